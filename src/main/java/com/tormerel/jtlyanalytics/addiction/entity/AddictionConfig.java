/*
 * A plain holder of anti-addiction limits. Every field is public and mutable, numbers start at 0
 * and texts at null, so an unfilled instance holds the "no limit" value in each numeric field.
 * Nothing here checks the values or reads them, so whoever fills it must keep the units
 * consistent.
 */
package com.tormerel.jtlyanalytics.addiction.entity;

/**
 * 防沉迷规则，由登录应答（RealNameQueryResp、实名开关）填写。时长单位为秒，0 表示不限制。
 */
public class AddictionConfig {

    /** 非 0 时开启游戏时长限制 */
    public int gameTimeLimitSwitch = 0;
    /** 非 0 时游客每次登录重新计时 */
    public int resetTouristGameTime = 0;
    /** 未成年人可玩到的时间点（毫秒时间戳），0 不限制 */
    public long juvenileLimitDatetime = 0;
    public String textWhenKickJuvenileForDateTime = null;
    /** 未成年人每日可玩时长 */
    public int juvenileLimitGameTime = 0;
    public String textWhenKickJuvenileForGameTime = null;
    /** 游客玩到此时长时提醒实名 */
    public int touristAlertGameTime = 0;
    public String textBeforeKickTouristForGameTime = null;
    /** 游客可玩时长 */
    public int touristLimitGameTime = 0;
    public String textWhenKickTouristForGameTime = null;
    public int gameTimeReportInterval = 0;
    public String textWhenTouristLogin = null;
    public String textWhenJuvenileLogin = null;
}
