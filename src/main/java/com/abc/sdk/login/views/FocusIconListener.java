/*
 * Ties one icon's selected state to one view's focus, so a state_selected drawable on the icon
 * switches with focus; use one instance per field and icon pair.
 */
package com.abc.sdk.login.views;

import android.view.View;
import android.widget.ImageView;

/**
 * 输入框获得焦点时，把它旁边的图标设为选中（高亮），失去焦点时取消。
 */
public class FocusIconListener implements View.OnFocusChangeListener {

	private final ImageView icon;

	public FocusIconListener(ImageView icon) {
		this.icon = icon;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		icon.setSelected(hasFocus);
	}
}
