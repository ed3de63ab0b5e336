/*
 * Keeps the SDK's process-wide state as public static fields: debug and test switches, network
 * timing, app credentials, the logged-in user, flags taken from the game-login response, business
 * switches, and channel and server info. Fixed constants for URLs, codes and image size sit
 * alongside them. Any class can read or assign the mutable fields directly, and each read sees the
 * last value written, with the defaults here applying until then. The three agreement and privacy
 * URLs are derived from ApiUrls.LO_SERVER_URL when this class loads.
 */
package com.abc.sdk.common.config;

/** SDK设置管理类 集中管理SDK的全局配置、状态标志和业务参数 */
public class SdkSettings {

  // ========== 调试与测试模式 ==========
  /** 是否为调试模式 */
  public static boolean debugMode = false;

  /** 是否为测试模式 */
  public static boolean testMode = false;

  /** 是否启用日志输出 */
  public static boolean logEnabled = false;

  // ========== SDK状态 ==========
  /** SDK是否已初始化 */
  public static boolean sdkInitialized = false;

  // ========== 网络配置 ==========
  /** 请求超时时间(秒) */
  public static int timeoutSeconds = 30;

  /** 请求失败重试间隔(秒) */
  public static int retryIntervalSeconds = 180;

  // ========== 应用基础信息 ==========
  /** 应用ID */
  public static String appId = "";
  /** 应用Key */
  public static String appKey = "";

  // ========== 登录相关 ==========
  /** 是否自动登录 */
  public static boolean autoLogin = true;

  /** 账号名 */
  public static String accountName = "";

  /** 密码 */
  public static String password = "";

  /** token */
  public static String token = "";

  /** 用户唯一标识 */
  public static String openId = "";

  /** 用户id */
  public static String userId = "";

  /** 用户昵称 */
  public static String nickName = "";

  /** 游戏id */
  public static String gameId = "";

  /** 登录类型 */
  public static int loginType = 1;

  /** 登录状态标志 */
  public static boolean isLoggedIn = false;

  /** 是否可切换到账号输入登录（游戏登录应答 "br" 不为1时） */
  public static boolean inputLoginMode = false;

  /** QQ登录是否可用（游戏登录应答缺少 "i" 时关闭） */
  public static boolean qqLoginEnabled = true;

  /** 第三方登录是否可用（游戏登录应答缺少 "j" 或 "ak" 时关闭） */
  public static boolean thirdLoginEnabled = true;

  /** 是否第三方版本（游戏登录应答 "as" 为 "1"） */
  public static boolean isThirdVersion = false;

  /** 登录应答的服务器标志 */
  public static int serverFlag = 0;

  /** 有游客登录提示待显示 */
  public static boolean loginTipPending = false;

  // ========== 业务开关 ==========
  /** 是否启用广告 */
  public static boolean adEnabled = false;

  /** 是否启用支付 */
  public static boolean payEnabled = false;

  /** 绑定yaya的值（游戏登录应答 "r"，默认30） */
  public static int bindYayaValue = 30;

  /** yaya等级值（游戏登录应答 "t"，默认180） */
  public static int lvYayaValue = 180;

  // ========== 渠道相关 ==========
  /** 渠道ID */
  public static String channelId;

  /** 渠道名称 */
  public static String channelName;

  /** SDK版本 */
  public static String sdkVersion = "";

  /** SDK渠道号 */
  public static String sdkChannel = "";

  // ========== UI配置 ==========
  /** 是否显示浮动窗口 */
  public static boolean showFloatWindow = true;

  /** 默认通用值 */
  public static final String DEFAULT_VALUE = "0";

  /** 成功状态码 */
  public static final int SUCCESS_CODE = 1;

  // ========== 第三方平台URL ==========
  /** 新浪主页URL */
  public static final String SINA_HOME_URL = "http://www.sina.com";

  /** 微博授权范围 */
  public static final String WEIBO_SCOPE =
      "email,direct_messages_read,direct_messages_write,"
          + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
          + "follow_app_official_microblog";

  public static String GAME_CONVENTION_URL =
      ApiUrls.LO_SERVER_URL + "service/gameConvention/gameConvention.html";
  public static String CHILD_RULE_URL =
      ApiUrls.LO_SERVER_URL + "service/gameConvention/childRule.html";

  public static String USER_PRIVACY_URL =
      ApiUrls.LO_SERVER_URL + "privacy/userPrivacy.html";

  // ========== 类型标识常量 ==========
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;

  /**
   * These two are Strings while the TYPE_ and CODE_ values are ints, so the Strings compare with
   * equals and the ints with ==.
   */
  public static final String STATUS_ONE = "1";
  public static final String STATUS_TWO = "2";
  public static final int CODE_ELEVEN = 11;

  public static final int CODE_EIGHT = 8;
  public static final int CODE_FOURTEEN = 14;

  // ========== 实名认证 ==========
  /** 实名认证标志 */
  public static boolean isRealNameVerified = false;

  /**
   * Both error codes lie far from SUCCESS_CODE 1, so neither can be mistaken for success.
   */
  public static final int ERROR_CODE_SERVER = 20000;
  public static final int ERROR_CODE_NETWORK = 20001;

  // ========== 客服系统配置 ==========
  public static final String KF_HOST = "kf.sdk-vendor.example/wap";
  /**
   * Unlike the URLs above, these hosts carry no scheme. SDK_API_SUFFIX_BACKUP differs from
   * SDK_API_SUFFIX only by an "e" before ".com".
   */
  public static final String ACCOUNT_MODIFY_URL = "www.sdk-vendor.example/sdktest/accountmodify";
  public static final String SDK_API_SUFFIX = ".com/sdkv2";
  public static final String SDK_API_SUFFIX_BACKUP = "e.com/sdkv2";

  // 客服服务器配置
  public static final String KF_SERVER_PREFIX = "kf.s";
  public static final String KF_CLIENT_PREFIX = "kf.c";

  // 备用客服服务器配置
  public static final String KF2_SERVER_PREFIX = "kf2.s";
  /**
   * Each kf2 prefix is its kf counterpart with a 2 added after kf.
   */
  public static final String KF2_CLIENT_PREFIX = "kf2.c";

  // ========== 服务器信息 ==========
  /** 服务器名称 */
  public static String serverName = "";

  /** 服务器ID */
  public static String serverId = "";

  // ========== 图片压缩配置 ==========
  /** 压缩后的图片宽度 */
  public static final int IMAGE_WIDTH = 200;

  /** 压缩后的图片高度 */
  public static final int IMAGE_HEIGHT = 320;
}
