/*
 * Holds a click event id and level, and builds a new JSON object from them on each toJson call.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击打点，由 Point.doCLICK 记录。
 */
public class ClickData {

    private final String eventId;
    private final String vipLevel;

    /**
     * @param eventId  点击事件 id，如 "EV-ClickUPAL02"
     * @param vipLevel 当前用户的等级（字符串）
     */
    public ClickData(String eventId, String vipLevel) {
        this.eventId = eventId;
        this.vipLevel = vipLevel;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventId);
            // A null vipLevel or eventId leaves that key out, since org.json drops a mapping whose
            // value is null.
            json.put("vipLevel", vipLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
