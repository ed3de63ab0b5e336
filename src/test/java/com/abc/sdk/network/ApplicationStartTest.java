package com.abc.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.abc.sdk.ABCSdkApplication;
import com.abc.sdk.SdkTestBase;
import com.abc.sdk.UiDriver;
import com.abc.sdk.common.config.SdkConstants;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.PrefStore;
import com.abc.sdk.stub.BackendStub;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.kwai.monitor.log.TurboAgent;
import com.tormerel.jtlyanalytics.Point;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Application the manifest names: what its onCreate sets going, and the game login of the first start. */
public class ApplicationStartTest extends SdkTestBase {

    @Test
    public void onCreateStoresDeviceIdsStartsAnalyticsAndLogsInOnlyOnTheFirstStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ABCSdkApplication.class, app.getClass());
        // Clearing the local config removes the normalStart flag, which is what makes this a first
        // start.
        app.getSharedPreferences(SdkConstants.LOCAL_CONFIG_NAME, 0).edit().clear().commit();
        MdidSdkHelper.setIds("oaid-t3", "vaid-t3", "aaid-t3");
        try {
            app.onCreate();
        } finally {
            // The ids are reset even when onCreate throws, so later tests see no device ids.
            MdidSdkHelper.setIds(null, null, null);
        }
        assertSame(app, ABCSdkApplication.context);
        assertEquals("oaid-t3", DeviceIdStore.getInstance().loadIds().get(DeviceIdStore.OAID_KEY));

        List<String> turbo = TurboAgent.getEvents();
        // Only the newest event of each list is checked, so events recorded before this onCreate
        // do not matter.
        String active = turbo.get(turbo.size() - 1);
        assertTrue(active, active.startsWith("app_active") && active.endsWith("oaid=oaid-t3"));
        List<JSONObject> points = Point.getEvents();
        JSONObject common = points.get(points.size() - 1).getJSONObject("common");
        assertEquals("XR", common.getString("type_sdk"));
        assertEquals(SdkBaseInfo.versionCode, common.getInt("sdkVersion"));

        ui = new UiDriver();
        // normalStart turning true in the preferences marks the first-start login as done; the
        // wait lasts up to ten seconds.
        assertTrue("the first start logs in to the game server", ui.waitFor(() ->
                PrefStore.getBoolean(app, SdkConstants.LOCAL_CONFIG_NAME, "normalStart"), 10000));
        awaitFirstStart();
        assertEquals(1, new JSONArray(BackendStub.requests(1)).length());

        // The preferences are kept this time, so normalStart is already true and the request count
        // must stay at one.
        app.onCreate();
        ui.idle(300);
        awaitFirstStart();
        assertEquals("a second start does not", 1, new JSONArray(BackendStub.requests(1)).length());
    }
}
