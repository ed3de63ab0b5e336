/*
 * Builds the role-report body sent under the short name UserRole from fifteen role and server
 * values fixed at construction. Text values go through putText, so both null and empty strings are
 * omitted, while profession, gender and mainQuest are always written, even when 0. The object is
 * write-only: parseJson ignores any response.
 */
package com.abc.sdk.login.request;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用户角色信息请求（RECORD_USERROLE）。"a" 为角色事件（如 "EV-CreateRole"），其余为区服与
 * 角色信息；空字符串与 null 不发送。
 */
public class UserRoleReq implements JsonEntity {
    public static final String SHORT_NAME = "UserRole";
    /**
     * Keys a to o are the wire names of the fields; changing a letter changes the JSON that is
     * sent.
     */
    private final String KEY_EVENT = "a";
    private final String KEY_SERVER_ID = "b";
    private final String KEY_SERVER_NAME = "c";
    private final String KEY_ROLE_ID = "d";
    private final String KEY_ROLE_NAME = "e";
    private final String KEY_ROLE_LEVEL = "f";
    private final String KEY_EXT_INFO = "g";
    private final String KEY_PROFESSION = "h";
    private final String KEY_GENDER = "i";
    private final String KEY_GUANQIA = "j";
    private final String KEY_GUILD = "k";
    private final String KEY_VIP = "l";
    private final String KEY_POWER = "m";
    private final String KEY_MOSHI = "n";
    private final String KEY_MAIN_QUEST = "o";

    private String event;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String extInfo;
    private int profession;
    private int gender;
    private String guanqia;
    private String guild;
    private String vip;
    private String power;
    /**
     * Boxed so that a missing value can be told apart from 0.0.
     */
    private Double moshi;
    private int mainQuest;

    /**
     * 构造函数。
     * @param event 角色事件
     * @param guanqia 关卡
     * @param moshi 模式，可为 null
     * @param mainQuest 主线任务
     */
    public UserRoleReq(String event, String serverId, String serverName, String roleId, String roleName,
                       String roleLevel, String extInfo, int profession, int gender, String guanqia, String guild,
                       String vip, String power, Double moshi, int mainQuest) {
        this.event = event;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.extInfo = extInfo;
        this.profession = profession;
        this.gender = gender;
        this.guanqia = guanqia;
        this.guild = guild;
        this.vip = vip;
        this.power = power;
        this.moshi = moshi;
        this.mainQuest = mainQuest;
    }

    /**
     * Writes value only when it is non-null and not empty: a roleName of "" leaves key e out
     * entirely, but a whitespace-only string such as " " is still sent.
     */
    private static void putText(JSONObject json, String key, String value) throws JSONException {
        if (null != value && !"".equals(value)) {
            json.put(key, value);
        }
    }

    /**
     * The ints are always sent; moshi only when not null. Returns null on a JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            putText(json, KEY_EVENT, event);
            putText(json, KEY_SERVER_ID, serverId);
            putText(json, KEY_SERVER_NAME, serverName);
            putText(json, KEY_ROLE_ID, roleId);
            putText(json, KEY_ROLE_NAME, roleName);
            putText(json, KEY_ROLE_LEVEL, roleLevel);
            putText(json, KEY_EXT_INFO, extInfo);
            json.put(KEY_PROFESSION, profession);
            json.put(KEY_GENDER, gender);
            putText(json, KEY_GUANQIA, guanqia);
            putText(json, KEY_GUILD, guild);
            putText(json, KEY_VIP, vip);
            putText(json, KEY_POWER, power);
            if (moshi != null) {
                // org.json rejects NaN and infinite doubles with a JSONException, so such a moshi
                // makes the whole build return null rather than just dropping key n.
                json.put(KEY_MOSHI, moshi.doubleValue());
            }
            json.put(KEY_MAIN_QUEST, mainQuest);
            return json;
        } catch (JSONException e) {
            // The stack trace is only printed; callers receive null and must check for it.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getShortName() {
        return SHORT_NAME;
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
