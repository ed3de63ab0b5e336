/*
 * Assembles the order body sent under the short name OrderId from values copied in through
 * setters, then writes all twenty-seven of them in buildJson under keys a to z and aa. Nothing is
 * read back: parseJson is empty, and the getters return only what was set. With Android's org.json
 * a null string removes its key rather than storing JSON null, so any text field left unset is
 * absent from the body, while the ints and the amount are always present, as 0 when unset.
 * buildJson never returns null; a failure yields a partial object.
 */
package com.abc.sdk.pay.common.entity;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单请求块 "OrderId"，各支付页下单、运营商下单和支付结果上报都发送它。
 */
public class OrderIdRequest implements JsonEntity {
    /**
     * Keys run from a to z and then aa for the twenty-seventh field. Each letter is the wire name
     * of one field, so changing a letter changes the request format.
     */
    private final String keyServerId = "a";
    private final String keyServerName = "b";
    private final String keyRoleId = "c";
    private final String keyRoleName = "d";
    private final String keyChargeType = "e";
    private final String keyChannelId = "f";
    private final String keyCpOrderId = "g";
    private final String keyYunwa = "h";
    private final String keyAmountType = "i";
    private final String keyProductId = "j";
    private final String keyPower = "k";
    private final String keyRoleVip = "l";
    private final String keyRoleLevel = "m";
    private final String keyUserId = "n";
    private final String keyChannel = "o";
    private final String keyAmount = "p";
    private final String keyExtra = "q";
    private final String keyCallbackUrl = "r";
    private final String keyNotifyUrl = "s";
    private final String keyProductName = "t";
    private final String keyProductDesc = "u";
    private final String keyProductCount = "v";
    private final String keySign = "w";
    private final String keyAppId = "x";
    private final String keyCouponId = "y";
    private final String keyGameCurrency = "z";
    private final String keyGameName = "aa";

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Sent as key e; 0 when never set.
     */
    private int chargeType;
    private String channelId;
    private String cpOrderId;
    private int yunwa;
    private String amountType;
    private String productId;
    private int power;
    private String roleVip;
    private String roleLevel;
    private String userId;
    private String channel;
    /**
     * A double, so a fractional amount such as 6.5 goes out as 6.5 instead of being truncated like
     * the int fields.
     */
    private double amount;
    private String extra;
    private String callbackUrl;
    private String notifyUrl;
    private String productName;
    private String productDesc;
    private int productCount;
    private String sign;
    private String appId;
    /**
     * couponId has a setter but no getter; when it is left null, key y is omitted from the body.
     */
    private String couponId;
    private String gameCurrency;
    private String gameName;
    /** 支付后提示给用户的文字；没有任何调用设置它 */
    private String notice;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setYunwa(int yunwa) {
        this.yunwa = yunwa;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Stores the value unchecked; only the put in buildJson rejects NaN or infinite values.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Returns the double exactly as stored, with no rounding to cents.
     */
    public double getAmount() {
        return amount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setGameCurrency(String gameCurrency) {
        this.gameCurrency = gameCurrency;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getNotice() {
        return notice;
    }

    @Override
    public JSONObject buildJson() {
        // The object is created before the try, so whatever was put before a JSONException is
        // still returned.
        JSONObject json = new JSONObject();
        try {
            json.put(keyServerId, serverId);
            json.put(keyServerName, serverName);
            json.put(keyRoleId, roleId);
            json.put(keyRoleName, roleName);
            // Ints go through the int overload and are never removed, so an unset chargeType is
            // sent as 0 rather than being omitted.
            json.put(keyChargeType, chargeType);
            json.put(keyChannelId, channelId);
            json.put(keyCpOrderId, cpOrderId);
            json.put(keyYunwa, yunwa);
            json.put(keyAmountType, amountType);
            json.put(keyProductId, productId);
            json.put(keyPower, power);
            json.put(keyRoleVip, roleVip);
            json.put(keyRoleLevel, roleLevel);
            json.put(keyUserId, userId);
            json.put(keyChannel, channel);
            // If amount is NaN or infinite, put throws here, and key p and every key after it, q
            // to aa, are missing from the returned object.
            json.put(keyAmount, amount);
            json.put(keyExtra, extra);
            json.put(keyCallbackUrl, callbackUrl);
            json.put(keyNotifyUrl, notifyUrl);
            json.put(keyProductName, productName);
            json.put(keyProductDesc, productDesc);
            json.put(keyProductCount, productCount);
            json.put(keySign, sign);
            json.put(keyAppId, appId);
            json.put(keyCouponId, couponId);
            json.put(keyGameCurrency, gameCurrency);
            json.put(keyGameName, gameName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        return "OrderId";
    }

    /**
     * Request only: no response is ever parsed into this object, so every getter reflects local
     * state alone.
     */
    @Override
    public void parseJson(JSONObject json) {
    }
}
