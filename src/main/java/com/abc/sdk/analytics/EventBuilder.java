/*
 * Builds ThirdPartyEventData for one channel. App id, name and extra are fixed at construction,
 * while channel and action set id can change afterwards. Each event captures the values current
 * when it is created, so later setter calls do not alter events already built.
 */
package com.abc.sdk.analytics;

import android.content.Context;

import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

/**
 * 为一个渠道生成 Point 的三方事件：带上该渠道的应用 id、名称、渠道号、附加信息和当前的 action set id。
 */
public class EventBuilder {

    private final String appId;
    private final String appName;
    private final String extra;
    private String channel;
    /**
     * Empty until setActionSetId is called, so events built before then carry "".
     */
    private String actionSetId = "";

    public EventBuilder(Context context, String appId, String appName, String channel, String extra) {
        this.appId = appId;
        this.appName = appName;
        this.channel = channel;
        this.extra = extra;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setActionSetId(String actionSetId) {
        this.actionSetId = actionSetId;
    }

    public ThirdPartyEventData createEvent(String thirdType, String eventType) {
        // Non-payment events pass a null order id and an amount of 0.
        return new ThirdPartyEventData(thirdType, eventType, appId, appName, channel, actionSetId, extra, null, 0);
    }

    /** 付费事件：orderId 与金额（分） */
    public ThirdPartyEventData createEvent(String thirdType, String eventType, String orderId, int amountFen) {
        return new ThirdPartyEventData(thirdType, eventType, appId, appName, channel, actionSetId, extra, orderId, amountFen);
    }
}
