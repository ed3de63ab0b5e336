/*
 * Builds request URLs for the SDK's server calls. Base addresses come from the system property
 * abc.sdk.server when it is set, and from fixed defaults otherwise. When the class loads, each
 * address is joined with the SDK version code into a query template. Each ApiAction holds a
 * numeric id: getUrl uses the LO template and getPayUrl the C template, choosing primary or backup
 * by the shared useBackupServer flag, then appends the id as r and the shared zParam as z. The
 * flag and zParam are read on every call, so changing them affects later URLs, but base addresses
 * and templates are fixed once the class has loaded.
 */
package com.abc.sdk.common.config;

import com.abc.sdk.common.entity.SdkBaseInfo;

/** API接口地址配置类 集中管理SDK所有API接口地址和域名配置 */
public class ApiUrls {

  // ========== 服务器域名配置 ==========
  /** 系统属性 abc.sdk.server（如 http://127.0.0.1:18931/）设置时，LO 与 C 服务器都指向它 */
  public static final String SERVER_PROPERTY = "abc.sdk.server";

  /** LO服务器地址 */
  public static final String LO_SERVER_URL = System.getProperty(SERVER_PROPERTY, "https://lo.sdk-host.example/");

  /** C服务器地址 */
  public static final String C_SERVER_URL = System.getProperty(SERVER_PROPERTY, "https://c.sdk-host.example/");

  /** LO备用服务器地址 */
  public static final String LO_BACKUP_URL = System.getProperty(SERVER_PROPERTY, "https://lo.sdk-host.example/");

  /** C备用服务器地址 */
  public static final String C_BACKUP_URL = System.getProperty(SERVER_PROPERTY, "https://c.sdk-host.example/");

  // ========== URL模板 ==========
  private static final String loUrlTemplate = LO_SERVER_URL + "a?v=" + SdkBaseInfo.versionCode;
  /**
   * Templates are computed once when ApiUrls initializes, so the property must be set before that,
   * and a later change to SdkBaseInfo.versionCode is not picked up. Each template already holds a
   * query, which is why callers add parameters with &.
   */
  private static final String loBackupUrlTemplate = LO_BACKUP_URL + "a?v=" + SdkBaseInfo.versionCode;
  private static final String cUrlTemplate = C_SERVER_URL + "a?v=" + SdkBaseInfo.versionCode;
  private static final String cBackupUrlTemplate = C_BACKUP_URL + "a?v=" + SdkBaseInfo.versionCode;

  // ========== 服务器切换标志 ==========
  /** 是否使用备用服务器 */
  public static boolean useBackupServer = false;

  /** 参数z的值 */
  public static String zParam = "";

  // ========== 主接口类型 ==========
  public static final int PRIMARY_TYPE = 2;

  // ========== 次接口类型 ==========
  public static final int SECONDARY_TYPE = 3;

  // ========== 备用接口类型 ==========
  public static final int BACKUP_TYPE = 4;

  // ========== 三方接口类型 ==========
  public static final int TERTIARY_TYPE = 3;

  /** API接口枚举，定义所有可用的API操作 */
  public enum ApiAction {
    /** 游戏登录 */
    GAME_LOGIN(1),
    /** 获取系统生成账号 */
    GET_GENERATED_ACCOUNT(2),
    /** 用户登录 */
    USER_LOGIN(3),
    /** 用户注册 */
    USER_REGISTER(4),
    /** 一键游戏 */
    ONE_KEY_GAME(5),
    /** 获取验证码 */
    GET_VERIFY_CODE(6),
    /** 修改密码 */
    MODIFY_PASSWORD(7),
    /** 绑定、解绑号码 */
    BIND_UNBIND_PHONE(8),
    /** 获取更多游戏 */
    GET_MORE_GAME(9),
    /** 获取更多游戏详情 */
    MORE_GAME_DETAIL(10),
    /** 更多游戏操作 */
    MORE_GAME_OPER(11),
    /** 验证用户 */
    VALID_USER(12),
    /** 获取支付列表 */
    GET_PAYLIST(51),
    /** 获取充值 */
    GET_CHARGE(52),
    /** 回传充值结果 */
    RETURN_CHARGERESULT(53),
    /** 获取短信渠道信息 */
    GET_SMS_CHANNELINFO(54),
    /** 获取第三方指令 */
    GET_THIRD_COMMAND(55),
    /** 获取账号验证码 */
    GET_ACCOUNT_VERIFY_CODE(65),
    /** 上报用户角色信息 */
    RECORD_USERROLE(66),
    /** 注册按钮操作 */
    REGBTN_ACTION(67),
    /** 激活 */
    ACTIVE_ACTION(68),
    /** 获取支付deal */
    GET_PAYDEAL(69),
    /** 实名认证 */
    REAL_NAME_ACTION(70),
    /** 广告闪屏图片 */
    AD_SPLASH_PIC(71),
    /** 微信二维码结果查询接口 */
    GET_WX_EWM_RESULT(72),
    /** 修改账号 */
    MODIFY_ACCOUNT(76),
    /** 获取分享信息 */
    GET_SHARE(78),
    /** 二维码接口 */
    QRCODE_ACTION(79),
    /** 用户协议信息获取接口 */
    QEQUEST_PRPTACOL_ACTION(81),
    /** 协议确认接口 */
    PROTOCOLIDENTIFY_ACTION(82),
    /** 验证用户状态（防沉迷） */
    CHECKUSERSTATUS_ACTION(13),
    /** 防沉迷用户下线 */
    KICKADDICTIONUSER_ACTION(14),
    /**
     * Ids are what the server receives, not enum order: CHECKUSERSTATUS_ACTION and
     * KICKADDICTIONUSER_ACTION carry 13 and 14 though declared after 82. Reordering constants is
     * harmless, but changing a number changes the request.
     */
    UCDATEREQ_ACTION(74),
    /** 注销账号验证 */
    CANCELLATIONACCOUNTVERIFY(83),
    /** 注销账号提交 */
    CANCELLATIONACCOUNTSUBMIT(84),
    /** 撤销协议确认 */
    PROTOCOLIDENTIFYREVOKE(85);

    /** 接口ID */
    private int id;

    ApiAction(int id) {
      this.id = id;
    }

    /** 获取支付相关接口URL */
    public String getPayUrl() {
      return (!useBackupServer ? cUrlTemplate : cBackupUrlTemplate) + "&r=" + id + "&z=" + zParam;
    }

    /** 获取普通接口URL */
    public String getUrl() {
      return (!useBackupServer ? loUrlTemplate : loBackupUrlTemplate) + "&r=" + id + "&z=" + zParam;
    }
  }
}
