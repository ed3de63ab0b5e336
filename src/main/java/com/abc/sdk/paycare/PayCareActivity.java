/*
 * start packs the order details into intent extras and launches the screen. onCreate reads them
 * back under the same keys and formats them into one text through a string resource. The close
 * button just finishes the activity.
 */
package com.abc.sdk.paycare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.abc.sdk.utils.ResUtil;

/**
 * 支付关怀：向玩家展示游戏传入的这笔充值（订单、商品、区服、金额、角色），点“知道了”关闭。
 */
public class PayCareActivity extends Activity {
    /**
     * These keys are shared by start and onCreate; changing one side alone drops that value from
     * the shown text.
     */
    private static final String EXTRA_ORDER_ID = "orderId";
    private static final String EXTRA_SKU_TITLE = "skuTitle";
    private static final String EXTRA_SKU_DESCRIPTION = "skuDescription";
    private static final String EXTRA_SERVER_ID = "serverId";
    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_ROLE_ID = "roleId";

    public static void start(Activity context, String orderId, String skuTitle, String skuDescription,
                             String serverId, int amount, String roleId) {
        Intent intent = new Intent(context, PayCareActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_SKU_TITLE, skuTitle);
        intent.putExtra(EXTRA_SKU_DESCRIPTION, skuDescription);
        intent.putExtra(EXTRA_SERVER_ID, serverId);
        // The amount is stored as an int extra, so it must be read with getIntExtra; a missing
        // amount shows as 0.
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_ROLE_ID, roleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "abc_pay_care_activity"));
        Intent intent = getIntent();
        TextView info = (TextView) findViewById(ResUtil.getId(this, "abc_pay_care_info"));
        // The format string's placeholders must match these six arguments in order: order id,
        // title, description, server id, the int amount and role id. A missing string extra is
        // passed as null.
        info.setText(getString(ResUtil.getStringId(this, "abc_pay_care_info"),
                intent.getStringExtra(EXTRA_ORDER_ID),
                intent.getStringExtra(EXTRA_SKU_TITLE),
                intent.getStringExtra(EXTRA_SKU_DESCRIPTION),
                intent.getStringExtra(EXTRA_SERVER_ID),
                intent.getIntExtra(EXTRA_AMOUNT, 0),
                intent.getStringExtra(EXTRA_ROLE_ID)));
        Button close = (Button) findViewById(ResUtil.getId(this, "abc_pay_care_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
