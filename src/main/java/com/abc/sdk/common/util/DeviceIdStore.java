/*
 * Saves the three MSA device ids in a named preference file and reads them back as a map keyed by
 * the public constants. init stores the Application and starts DeviceIdFetcher. saveIds and
 * loadIds both use that stored Application, so init must run before either of them. Both methods
 * synchronize on the single shared instance.
 */
package com.abc.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.abc.sdk.DeviceIdFetcher;
import com.bun.miitmdid.core.JLibrary;

import java.util.HashMap;

public class DeviceIdStore {

    public static final String OAID_KEY = "MSA_OAID";
    public static final String VAID_KEY = "MSA_VAID";
    public static final String AAID_KEY = "MSA_AAID";

    /**
     * Static, set only by init, and shared by every caller of saveIds and loadIds.
     */
    private static Application application;

    private final String prefsName = "cmsadeviceids";
    private HashMap<String, String> ids = null;

    private static DeviceIdStore instance;
    public synchronized static DeviceIdStore getInstance() {
        if (instance == null) {
            instance = new DeviceIdStore();
        }
        return instance;
    }

    public static void init(Application app) {
        application = app;
        DeviceIdFetcher deviceIdFetcher = new DeviceIdFetcher();
        deviceIdFetcher.fetchDeviceIds(application.getApplicationContext());
    }

    /**
     * Setup exceptions are printed and swallowed, so callers cannot tell whether the library
     * initialized.
     */
    public static void initLibrary(Context context){
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty values are skipped, so an id saved earlier is never overwritten with a blank.
     */
    public synchronized void saveIds(String oaid, String vaid, String aaid) {
        if (!TextUtils.isEmpty(oaid)) {
            PrefStore.putString(application, prefsName, OAID_KEY, oaid);
        }

        if (!TextUtils.isEmpty(vaid)) {
            PrefStore.putString(application, prefsName, VAID_KEY, vaid);
        }

        if (!TextUtils.isEmpty(aaid)) {
            PrefStore.putString(application, prefsName, AAID_KEY, aaid);
        }
    }

    /**
     * Each call builds a new map and replaces ids; all three keys are always present, holding
     * whatever PrefStore.getString returns for an id never saved.
     */
    public synchronized HashMap<String, String> loadIds() {
    	ids = new HashMap<String, String>();
        String oaid = PrefStore.getString(application, prefsName, OAID_KEY);
        String vaid = PrefStore.getString(application, prefsName, VAID_KEY);
        String aaid = PrefStore.getString(application, prefsName, AAID_KEY);

        ids.put(OAID_KEY, oaid);
        ids.put(VAID_KEY, vaid);
        ids.put(AAID_KEY, aaid);

        return ids;
    }
}
