/*
 * Holds fixed external-storage file paths, switch key strings and the local config name; nothing
 * here is computed.
 */
package com.abc.sdk.common.config;

/** SDK配置常量 包含文件路径、存储键等常量定义 */
public class SdkConstants {

  // ========== 文件路径常量 ==========
  /** NDQ文件路径 */
  public static final String NDQ_FILE_PATH = "/Android/data/code/abc/NDQ.DAT";

  /**
   * These paths and NDQ_FILE_PATH share the directory /Android/data/code/abc/ and differ only in
   * file name.
   */
  public static final String UUID_FILE_PATH = "/Android/data/code/abc/UUID.DAT";
  public static final String CAS_FILE_PATH = "/Android/data/code/abc/CAS.DAT";
  /** NDQ数据的键 */
  public static final String NDQ_KEY_PREFIX = "ndq";

  // ========== 开关键 ==========
  /** 三方开关键 */
  public static final String THIRD_SWITCH_KEY = "THIRDSWITCH";

  /** yaya开关键 */
  public static final String YAYA_SWITCH_KEY = "yayaSwitch";
  /** 爱拍开关键 */
  public static final String AIPAI_SWITCH_KEY = "aipaiSwitch";
  /** dealPay开关键 */
  public static final String DEAL_PAY_SWITCH_KEY = "dealPaySwitch";
  /** 广告开启时间 */
  public static final String AD_OPEN_TIME_KEY = "AD_OPEN_TIME";
  /** 实名开关键 */
  public static final String REAL_NAME_SWITCH_KEY = "ABCRealNameSwitch";

  /** 本地配置名 */
  public static final String LOCAL_CONFIG_NAME = "abc_sdk_local_config";
}
