/*
 * Serializes a "DevRun" entity holding a newly generated run id under "a" and SdkBaseInfo.sdkFlag
 * under "b". Each buildJson call makes a new id and also stores it in the shared static
 * ApiUrls.zParam, so serializing has a side effect that other code reading that field will see.
 */
package com.abc.sdk.privacy.device;

import com.abc.sdk.common.config.ApiUrls;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.SessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RunInfo implements JsonEntity {

    private final String shortNameValue = "DevRun";

    private String timeKey;
    private String sdkKey;

    public RunInfo() {
        timeKey = "a";
        sdkKey = "b";
    }

    @Override
    public String getShortName() {
        return shortNameValue;
    }

    @Override
    public JSONObject buildJson() {
        try {
            JSONObject root = new JSONObject();

            // The id is stored in ApiUrls.zParam before it is written, so the static field and the
            // "a" value always match for the latest call.
            ApiUrls.zParam = SessionUtil.generateRunId();
            root.put(timeKey, ApiUrls.zParam);
            root.put(sdkKey, SdkBaseInfo.sdkFlag);

            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void parseJson(JSONObject root) {

    }

}
