/*
 * Builds one action event as a JSON object while it is constructed. Each constructor writes an
 * "event" key plus the fields of its kind through put, and toJson hands out that same object.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为打点（激活、注册、登录、支付等），由 Point.doPoint 记录。
 */
public class ActionData {

    private final JSONObject data = new JSONObject();

    /** 事件与一个数值（如激活来源 100 / 200 / 300） */
    public ActionData(String event, int value) {
        put("event", event);
        put("value", value);
    }

    /** 事件与会话 key（注册） */
    public ActionData(String event, String sessionKey) {
        put("event", event);
        put("sessionKey", sessionKey);
    }

    /** 登录：用户 id、实名年龄（-1 未实名）与是否已实名 */
    public ActionData(String event, String userId, int age, boolean verified) {
        put("event", event);
        put("userId", userId);
        put("age", age);
        put("verified", verified);
    }

    /** 支付：订单与商品信息，金额单位为分 */
    public ActionData(String event, String sessionKey, String serverId, String serverName, String roleName,
                      String roleId, String orderId, double amountFen, String productName, String productDesc,
                      String productId, String appId, String cpOrderId, String extra) {
        put("event", event);
        put("sessionKey", sessionKey);
        put("serverId", serverId);
        put("serverName", serverName);
        put("roleName", roleName);
        put("roleId", roleId);
        put("orderId", orderId);
        // A NaN or infinite amount makes org.json throw; put catches and prints the exception, so
        // the amountFen key is then missing.
        put("amountFen", amountFen);
        put("productName", productName);
        put("productDesc", productDesc);
        put("productId", productId);
        put("appId", appId);
        put("cpOrderId", cpOrderId);
        put("extra", extra);
    }

    private void put(String key, Object value) {
        try {
            // Mapping null to JSONObject.NULL keeps the key in the output, because org.json drops
            // a mapping whose value is a plain null.
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, not a copy, so a change a caller makes to it shows in every later
     * call.
     */
    public JSONObject toJson() {
        return data;
    }
}
