/*
 * Abstract Activity base that is also a ViewHost and lets subclasses show or hide a title close
 * button.
 */
package com.abc.sdk.common.entity;

import android.app.Activity;

import com.abc.sdk.common.views.ViewHost;

public abstract class BaseActivity extends Activity implements ViewHost
{
	public abstract void showTitileCloseButton(boolean enable);
}
