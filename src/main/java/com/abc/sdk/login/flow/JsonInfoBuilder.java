/*
 * Assembles the device, run and session blocks that LoginApi also puts at the head of each
 * request, for a real-name web page to read. A singleton holds the application context and a
 * DevBase made once. Each build makes a new DevRun and exports the session again.
 */
package com.abc.sdk.login.flow;

import android.content.Context;

import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.DevRun;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端环境信息（设备、本次运行、会话），实名网页通过 JS callRealNameEnvironment 索取。
 * 每次 build 返回一个新的可修改对象。
 */
public class JsonInfoBuilder {

    private static JsonInfoBuilder instance;

    private final Context context;

    /** 设备信息在构造时取一次。 */
    private final DevBase devBase;

    private JsonInfoBuilder(Context context) {
        this.context = context.getApplicationContext();
        this.devBase = new DevBase(this.context);
    }

    public static synchronized JsonInfoBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new JsonInfoBuilder(context);
        }
        return instance;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put(devBase.getShortName(), devBase.buildJson());
            DevRun devRun = new DevRun();
            json.put(devRun.getShortName(), devRun.buildJson());
            json.put(SessionPrefs.SHORT_NAME, SessionPrefs.exportSession());
        } catch (JSONException e) {
            Logger.log("JsonInfoBuilder build failed: " + e);
        }
        return json;
    }
}
