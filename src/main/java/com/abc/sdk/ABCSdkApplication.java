/*
 * Application subclass that starts the SDK's device ID store, analytics and channel tracking when
 * the process starts. It then checks once, in the background, whether the SDK has completed a
 * first start. attachBaseContext initializes DeviceIdStore before onCreate runs. onCreate stores
 * the application in the static context, configures analytics, repeats the DeviceIdStore init,
 * starts ChannelManager and launches the first-start check.
 */
package com.abc.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.PrefStore;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.GameLoginReq;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;

import java.util.HashMap;

/**
 * 数据收集初始化
 *
 */
public class ABCSdkApplication extends Application {

    /**
     * Set in onCreate, so it is null before then.
     */
    public static Context context;

    /**
     * 获取sdk渠道
     */
    private String getSdkType() {
        return "XR";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Initialized here so device IDs are available to code that runs before onCreate; onCreate
        // calls init again.
        DeviceIdStore.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initAnalytics();

        DeviceIdStore.init(ABCSdkApplication.this);
        ChannelManager.init(ABCSdkApplication.this);
        ChannelManager.onAppStart();
        checkFirstStart();
    }

    private void initAnalytics() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type_sdk", getSdkType());
        Point.setParams(hashMap); // 设置所有收集参数；
        Point.init(this,
                SdkBaseInfo.versionCode, "20211229180252",
                new PointDataProxy() {
                    @Override
                    public String getCurrentImei(Context context) {
                        return DeviceIdentity.getDeviceId(context);
                    }

                    @Override
                    public String getFirstUUID(Context context) {
                        return DeviceIdentity.resolveUuid(context);
                    }

                    @Override
                    public String getIMSI(Context context) {
                        return DeviceIdentity.resolveImsi(context);
                    }

                    @Override
                    public String getNetworkTypeName(Context context) {
                        return NetworkUtil.getNetworkTypeName(context);
                    }

                    @Override
                    public String getPhoneMod(Context context) {
                        return DeviceIdentity.getSafeDeviceModel(context);
                    }

                    @Override
                    public String getUserAccount(Context context) {
                        return SessionPrefs.getToken(context);
                    }

                    @Override
                    public int getUserId(Context context) {
                        return SessionPrefs.getVipLevel(context);
                    }

                    @Override
                    public String getWebViewUA(Context context) {
                        return DeviceIdentity.getWebViewUserAgent(context);
                    }
                });
    }

    //检验sdk第一次起动
    private void checkFirstStart(){
        // Runs on a new thread because gameLogin makes a network request, which Android does not
        // allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag lives under key normalStart in the abc_sdk_local_config preferences.
                // Once it is true, later starts skip the login call entirely.
                if (!PrefStore.getBoolean(ABCSdkApplication.this, "abc_sdk_local_config", "normalStart")) {
                    GameLoginResult gameLoginResult = LoginApi.getInstance(getApplicationContext()).gameLogin(new GameLoginReq(false));
                    // null means the network failed; the check runs again on the next start.
                    if (gameLoginResult == null) {
                        return;
                    }
                    Log.i("abc_sdk", "gameLoginResult " + gameLoginResult.code + gameLoginResult.message);
                    // Only code 0 sets the flag, so a server error makes the check repeat on the
                    // next start, the same as a network failure.
                    if (gameLoginResult.code == 0){
                        PrefStore.putBoolean(ABCSdkApplication.this, "abc_sdk_local_config", "normalStart", true);
                        Log.i("abc_sdk", "first start app");
                    }
                }
            }
        }).start();
    }

}
