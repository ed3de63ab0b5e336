/*
 * Holds static final build constants for the SDK: a debug switch, package names, build type,
 * channel id, platform id, version name and code, build time and SDK type. No methods are
 * declared, so callers read the fields directly.
 */
package com.abc.sdk.lib;

/**
 * SDK configuration file
 * 配置一些必要的信息
 */
public final class SdkConfig {

    /**
     * Compile-time false, so any code guarded by this constant is left out of the built class.
     */
    public static final boolean DEBUG       = false;    //是否Debug状态
    public static final String PACKAGE_NAME = "com.abc.sdk.lib";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.abc.sdk.lib";
    public static final String BUILD_TYPE = "release";          //SDK打包类型
    public static final String CHANNEL_ID = "samplechannel";    //渠道ID
    public static final int PLATFORM_ID = 8;                //平台
    public static final String VERSION_NAME = "ABC_SDK_CN_1.0.2";   //版本号
    public static final String BUILD_TIME = "20211229180252"; //SDK构建时间
    public static final int VERSION_CODE = 41262; //SDK版本號
    public static final int SDK_TYPE = 3;

}
