/*
 * A plain mutable holder for the game's payment parameters, with no validation and no defaults of
 * its own. Every setter stores its argument as given, null included, and every getter returns it
 * unchanged. It does no JSON work itself.
 */
package com.abc.sdk.pay.common.entity;

/**
 * 游戏（CP）传入的支付参数，由 PayActivity.onCreate 从 start 的 extras 填入。
 * 未被 PayActivity 设置的项（fixedFlag、payType、productCount、productDesc、notifyUrl、appId、userId、
 * channel、callbackUrl、sign、gameName、gameCurrency）保持默认值。
 */
public class CpPayment {
    /**
     * These fields all have setters and hold what the caller passed; any that are never set stay
     * null or 0.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String productId;
    private String productName;
    private String extra;
    private String cpOrderId;
    /**
     * amountType, roleVip and roleLevel are strings and power is an int, the same types that
     * OrderIdRequest uses for them.
     */
    private String amountType;
    private String roleVip;
    private String roleLevel;
    /**
     * amount is an int, while OrderIdRequest.setAmount takes a double, so copying it there widens
     * exactly, with no rounding.
     */
    private int amount;
    private int yunwa;
    private int power;
    private int type;

    /**
     * Getters only: with no setter, each of these returns 0 for the ints and null for the strings.
     */
    private int fixedFlag;
    private String payType;
    private int productCount;
    private String productDesc;
    private String notifyUrl;
    private String appId;
    private String userId;
    private String channel;
    private String callbackUrl;
    private String sign;
    private String gameName;
    private String gameCurrency;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Returns the int exactly as set; no unit conversion is done here.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getYunwa() {
        return yunwa;
    }

    public void setYunwa(int yunwa) {
        this.yunwa = yunwa;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFixedFlag() {
        return fixedFlag;
    }

    public String getPayType() {
        return payType;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameCurrency() {
        return gameCurrency;
    }
}
