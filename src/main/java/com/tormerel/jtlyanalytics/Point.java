/*
 * All state is static and guarded by the class lock. setParams and init supply the common
 * parameters, and the three do* entry points turn their data into JSON and pass it to record.
 * record assembles the event, appends it to a bounded list and logs it.
 */
package com.tormerel.jtlyanalytics;

import android.content.Context;
import com.abc.sdk.common.util.Logger;

import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 打点。每个事件连同公共参数（setParams 的参数、SDK 版本、构建时间、时间戳，以及 init 给出的
 * PointDataProxy 提供的设备信息（只读一次）、网络与当前用户）记成一条 JSON，写入日志并保存在内存中最近的 MAX_EVENTS 条里
 * （getEvents 可读取）。事件不发往任何服务器。
 */
public class Point {

    private static final String TAG = "Point";
    public static final int MAX_EVENTS = 500;

    private static final LinkedList<JSONObject> events = new LinkedList<JSONObject>();
    private static final HashMap<String, String> params = new HashMap<String, String>();
    private static int versionCode = 0;
    private static String buildTime = "";
    private static PointDataProxy proxy = null;
    /** 设备信息（imei、uuid、imsi、机型、UA），第一次打点时向 proxy 读取一次 */
    private static JSONObject device = null;

    /** 设置每个事件都带上的参数 */
    public static synchronized void setParams(HashMap<String, String> extraParams) {
        // Replaces rather than merges: earlier parameters are removed, and a null map just clears
        // them.
        params.clear();
        if (extraParams != null) {
            params.putAll(extraParams);
        }
    }

    public static synchronized void init(Context context, int sdkVersionCode, String sdkBuildTime, PointDataProxy dataProxy) {
        versionCode = sdkVersionCode;
        buildTime = sdkBuildTime;
        proxy = dataProxy;
        // Clearing the cached device block makes the next event read it again from the new proxy.
        device = null;
    }

    public static void doPoint(Context context, ActionData data) {
        record(context, "action", data.toJson());
    }

    public static void doCLICK(Context context, ClickData data) {
        record(context, "click", data.toJson());
    }

    public static void doThirdPartyEvent(Context context, ThirdPartyEventData data) {
        record(context, "third", data.toJson());
    }

    /** 已记录的事件，从旧到新 */
    public static synchronized List<JSONObject> getEvents() {
        // Returns a copy, so callers can iterate while new events are recorded; the JSON objects
        // inside are the same instances.
        return new ArrayList<JSONObject>(events);
    }

    private static synchronized void record(Context context, String kind, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
            event.put("time", System.currentTimeMillis());
            event.put("data", data);
            JSONObject common = new JSONObject();
            // Parameters are written first, so a parameter named sdkVersion, buildTime, device,
            // network, account or userId is overwritten by the values below.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                common.put(entry.getKey(), entry.getValue());
            }
            common.put("sdkVersion", versionCode);
            common.put("buildTime", buildTime);
            if (proxy != null && context != null) {
                // Device details are fetched once and reused until init clears them, while network
                // and user are read again on every event.
                if (device == null) {
                    device = new JSONObject();
                    device.put("imei", proxy.getCurrentImei(context));
                    device.put("uuid", proxy.getFirstUUID(context));
                    device.put("imsi", proxy.getIMSI(context));
                    device.put("model", proxy.getPhoneMod(context));
                    device.put("ua", proxy.getWebViewUA(context));
                }
                common.put("device", device);
                common.put("network", proxy.getNetworkTypeName(context));
                common.put("account", proxy.getUserAccount(context));
                common.put("userId", proxy.getUserId(context));
            }
            event.put("common", common);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.add(event);
        // Adding first and then trimming one keeps the size at most MAX_EVENTS; the 501st event
        // pushes out the oldest.
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Logger.log(TAG, event.toString());
    }
}
