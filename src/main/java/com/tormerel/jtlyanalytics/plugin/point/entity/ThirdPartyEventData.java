/*
 * Captures one ad-channel event in immutable fields and renders it as a new JSON object on each
 * toJson call. The constants name the two channels and eight event kinds that callers combine.
 * Nothing here checks that the strings passed in are among them.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告渠道事件（头条、快手 Turbo 上报后同时记一份），由 EventBuilder 生成，Point.doThirdPartyEvent
 * 记录。
 */
public class ThirdPartyEventData {

    public static final String THIRD_TYPE_TT = "toutiao";
    public static final String THIRD_TYPE_TURBO = "turbo";

    public static final String EVENT_TYPE_START = "start";
    public static final String EVENT_TYPE_CREATE_ROLE = "create_role";
    public static final String EVENT_TYPE_LEVEL_UP = "level_up";
    public static final String EVENT_TYPE_LOGIN = "login";
    public static final String EVENT_TYPE_REGISTER = "register";
    public static final String EVENT_TYPE_PURCHASE = "purchase";
    public static final String EVENT_TYPE_PAGE_PAUSE = "page_pause";
    public static final String EVENT_TYPE_PAGE_RESUME = "page_resume";

    private final String thirdType;
    private final String eventType;
    private final String appId;
    private final String appName;
    private final String channel;
    private final String actionSetId;
    private final String extra;
    private final String orderId;
    /**
     * Amount in fen as an int; toJson reads it only when orderId is set.
     */
    private final int amountFen;

    public ThirdPartyEventData(String thirdType, String eventType, String appId, String appName, String channel,
                               String actionSetId, String extra, String orderId, int amountFen) {
        this.thirdType = thirdType;
        this.eventType = eventType;
        this.appId = appId;
        this.appName = appName;
        this.channel = channel;
        this.actionSetId = actionSetId;
        this.extra = extra;
        this.orderId = orderId;
        this.amountFen = amountFen;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Joins channel and kind with an underscore: "toutiao" and "purchase" give
            // "toutiao_purchase". A null part shows up as the text "null" in this name, while its
            // own key below is dropped.
            json.put("event", thirdType + "_" + eventType);
            json.put("thirdType", thirdType);
            json.put("eventType", eventType);
            // Optional text fields become JSONObject.NULL when null, so their keys are always
            // present. This differs from thirdType and eventType, whose keys vanish when they are
            // null.
            json.put("appId", appId == null ? JSONObject.NULL : appId);
            json.put("appName", appName == null ? JSONObject.NULL : appName);
            json.put("channel", channel == null ? JSONObject.NULL : channel);
            json.put("actionSetId", actionSetId == null ? JSONObject.NULL : actionSetId);
            json.put("extra", extra == null ? JSONObject.NULL : extra);
            // Order fields appear only together with a non-null orderId. An event built without an
            // order therefore carries no amount, and amountFen is ignored then even when nonzero.
            if (orderId != null) {
                json.put("orderId", orderId);
                json.put("amountFen", amountFen);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
