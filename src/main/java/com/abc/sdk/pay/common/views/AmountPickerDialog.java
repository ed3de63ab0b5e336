/*
 * Shows the amounts in a grid with one plain text item each; the click listener reads the tapped
 * text back from the adapter by position.
 */
package com.abc.sdk.pay.common.views;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.utils.ResUtil;

import java.util.List;

/**
 * 充值金额选择框：列出可选金额，点选后写入金额输入框并关闭。
 */
public class AmountPickerDialog extends Dialog {

    public AmountPickerDialog(PayActivity activity, List<String> amounts, final EditText target) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must hold a grid with this id name, because name lookups give 0 when a
        // resource is absent.
        setContentView(ResUtil.getLayoutId(activity, "abc_pay_coupon_dialog"));
        setCanceledOnTouchOutside(true);
        GridView gridView = (GridView) findViewById(ResUtil.getId(activity, "abc_pay_amount_select"));
        gridView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, amounts));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Reading the item through the adapter keeps the copied text the same as what the
                // grid shows.
                target.setText((String) parent.getAdapter().getItem(position));
            }
        });
    }
}
