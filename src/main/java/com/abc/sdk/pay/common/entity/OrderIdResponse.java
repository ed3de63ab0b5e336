/*
 * Reads an order-placement reply: the base class reads the common result fields, then the nested
 * order block supplies the order id.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

/**
 * 运营商下单的应答：Result 块的 code/message，加上 "OrderResp" 块中的订单号。
 */
public class OrderIdResponse extends BaseResult {
    public String orderId = "";

    @Override
    public void parseJson(JSONObject src) {
        if (src == null) {
            return;
        }
        super.parseJson(src);
        OrderResponse order = new OrderResponse();
        // A missing block gives null here, which OrderResponse.parseJson ignores, so orderId stays
        // empty.
        order.parseJson(src.optJSONObject(order.getShortName()));
        orderId = order.getOrderId();
    }
}
