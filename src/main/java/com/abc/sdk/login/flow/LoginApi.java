/*
 * Sends every SDK server call as a blocking HTTP POST and parses the reply. Most public methods
 * hand their request blocks to post, which adds the shared DevBase, DevRun and session blocks,
 * picks the normal or pay address, and passes the body to send. send encodes the body as UTF-8 and
 * calls exchange, which does the HTTP work. The two privacy methods build a smaller body and call
 * send directly, and submitCardPay posts a form to a gateway through exchange. The context is
 * static and set once, and the DevBase is cached in the singleton.
 */
package com.abc.sdk.login.flow;

import android.content.Context;

import com.abc.sdk.common.config.ApiUrls.ApiAction;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.DevBase;
import com.abc.sdk.common.entity.DevRun;
import com.abc.sdk.common.entity.GameLoginResult;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.entity.WxChargeResp;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.model.ConfigResp;
import com.abc.sdk.login.model.EmptyResp;
import com.abc.sdk.login.model.GenerateAccountWrapperResp;
import com.abc.sdk.login.model.InitExtraResp;
import com.abc.sdk.login.model.LoginVerifyWrapperResp;
import com.abc.sdk.login.model.OneKeyGameWrapperResp;
import com.abc.sdk.login.model.RealNameDetailWrapperResp;
import com.abc.sdk.login.model.UserLoginWrapperResp;
import com.abc.sdk.login.model.UserRegWrapperResp;
import com.abc.sdk.login.request.ActivateRequest;
import com.abc.sdk.login.request.AdSplashPicReq;
import com.abc.sdk.login.request.BindInfoReq;
import com.abc.sdk.login.request.CancellationAccountSubmitReq;
import com.abc.sdk.login.request.CancellationAccountTypeReq;
import com.abc.sdk.login.request.ChargeDetailReq;
import com.abc.sdk.login.request.CheckUserStatusReq;
import com.abc.sdk.login.request.GameLoginReq;
import com.abc.sdk.login.request.KickAddictionUserReq;
import com.abc.sdk.login.request.ProtocolIdentifyReq;
import com.abc.sdk.login.request.QrCodeLoginReq;
import com.abc.sdk.login.request.RealNameDetailRequest;
import com.abc.sdk.login.request.UpdateAccountReq;
import com.abc.sdk.login.request.UpdatePwdReq;
import com.abc.sdk.login.request.UserLoginReq;
import com.abc.sdk.login.request.UserRegRequest;
import com.abc.sdk.login.request.UserRoleReq;
import com.abc.sdk.login.request.ValidUserReq;
import com.abc.sdk.login.request.VerifyCodeRequest;
import com.abc.sdk.pay.common.entity.ChargeChannel;
import com.abc.sdk.pay.common.entity.ChargeConfig;
import com.abc.sdk.pay.common.entity.OrderIdRequest;
import com.abc.sdk.pay.common.entity.OrderIdResponse;
import com.abc.sdk.pay.common.entity.OrderRequest;
import com.abc.sdk.pay.common.entity.PayRecord;
import com.abc.sdk.pay.weixin.WeixinChargeResp;
import com.abc.sdk.privacy.device.DeviceInfo;
import com.abc.sdk.privacy.device.RunInfo;
import com.abc.sdk.privacy.request.IdentifyReq;
import com.abc.sdk.privacy.response.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 与SDK服务器通讯的接口。
 * <p>
 * 每个请求把一个JSON对象POST到 ApiAction 的地址：对象里以 getShortName() 为键放 buildJson() 的结果，
 * 公共部分为 DevBase、DevRun、Session（隐私协议同意前只发 DeviceInfo、RunInfo），其后是各请求自己的块。
 * 应答是同样形式的JSON对象，由调用方期望的应答类解析。所有方法都是同步阻塞调用，只在工作线程中使用；
 * 网络失败或HTTP状态不是200时返回 null。
 */
public class LoginApi {

	/** 单例 */
	public static LoginApi instance;
	/** 应用上下文 */
	public static Context appContext;
	/** 与 appContext 相同，供解析应答时写入配置使用 */
	public static Context context;

	/** 设备信息只在第一次请求时采集一次，之后只刷新 imsi */
	private DevBase devBase;

	private LoginApi() {
	}

	/**
	 * Every call offers its context to initContext, though only the first non-null one is kept;
	 * the singleton itself is created without any context.
	 */
	public static synchronized LoginApi getInstance(Context ctx) {
		initContext(ctx);
		if (instance == null) {
			instance = new LoginApi();
		}
		return instance;
	}

	/**
	 * 保存应用上下文；之后 appContext 与 context 非空。
	 */
	public static synchronized void initContext(Context ctx) {
		// Later calls are ignored once appContext is set, so the first caller's application
		// context wins; if getApplicationContext returns null, the given context is kept instead.
		if (appContext == null && ctx != null) {
			Context app = ctx.getApplicationContext();
			appContext = (app != null) ? app : ctx;
			context = appContext;
		}
	}

	// ========== 登录 ==========

	/** 游戏登录（初始化），应答写入 SdkBaseInfo 等配置 */
	public GameLoginResult gameLogin(GameLoginReq req) {
		GameLoginResult result = JsonParser.fromJson(GameLoginResult.class,
				post(ApiAction.GAME_LOGIN, false, req));
		// 应答中的 "u" 已由 GameLoginResp 存为新的 imsi
		if (result != null && devBase != null) {
			devBase.refreshImsi(appContext);
		}
		return result;
	}

	/** 用户登录，返回 UserLoginWrapperResp */
	public BaseResult login(String account, String password, int loginType, String extra) {
		return JsonParser.fromJson(UserLoginWrapperResp.class,
				post(ApiAction.USER_LOGIN, false, new UserLoginReq(account, password, loginType, extra)));
	}

	/** 一键游戏（生成账号并登录），返回 OneKeyGameWrapperResp */
	public BaseResult oneKeyLogin(ProtocolIdentifyReq req) {
		return JsonParser.fromJson(OneKeyGameWrapperResp.class,
				post(ApiAction.ONE_KEY_GAME, false, req));
	}

	/** 注册 */
	public UserRegWrapperResp register(String account, String password, String generatedUsername,
			String vcode, int type, ProtocolIdentifyReq protocolReq) {
		UserRegRequest req = new UserRegRequest(account, password, generatedUsername, vcode, type);
		// The protocol block goes after the registration block; passing null for it leaves it out,
		// since put skips null blocks.
		return JsonParser.fromJson(UserRegWrapperResp.class,
				post(ApiAction.USER_REGISTER, false, req, protocolReq));
	}

	/** 获取系统生成的账号 */
	public GenerateAccountWrapperResp generateAccount() {
		return JsonParser.fromJson(GenerateAccountWrapperResp.class,
				post(ApiAction.GET_GENERATED_ACCOUNT, false));
	}

	/** 点击注册按钮时上报 */
	public BaseResult preloadRegister() {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.REGBTN_ACTION, false));
	}

	/** 获取账号图片验证码 */
	public LoginVerifyWrapperResp fetchVerifyCode() {
		return JsonParser.fromJson(LoginVerifyWrapperResp.class,
				post(ApiAction.GET_ACCOUNT_VERIFY_CODE, false));
	}

	/** 获取短信验证码，返回 EmptyResp */
	public BaseResult getVerifyCode(String account, String phone, int type) {
		return JsonParser.fromJson(EmptyResp.class,
				post(ApiAction.GET_VERIFY_CODE, false, new VerifyCodeRequest(phone, account, type)));
	}

	/** 二维码登录确认，返回应答原文 */
	public String qrCodeLogin(QrCodeLoginReq req) {
		// Returns the reply text unparsed, or null when the exchange fails.
		return post(ApiAction.QRCODE_ACTION, false, req);
	}

	/** 防沉迷踢人 */
	public BaseResult kickAddictionUser(KickAddictionUserReq req) {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.KICKADDICTIONUSER_ACTION, false, req));
	}

	/** 验证用户状态，返回应答原文 */
	public String checkUserStatus(CheckUserStatusReq req) {
		return post(ApiAction.CHECKUSERSTATUS_ACTION, false, req);
	}

	// ========== 账号管理 ==========

	/** 修改密码（type 1）或通过手机找回密码（type 2） */
	public ConfigResp updatePassword(String account, String oldPassword, String newPassword,
			String token, int type) {
		// The argument order differs from the request constructor: old and new passwords come
		// before the account there.
		UpdatePwdReq req = new UpdatePwdReq(oldPassword, newPassword, account, token, type);
		return JsonParser.fromJson(ConfigResp.class, post(ApiAction.MODIFY_PASSWORD, false, req));
	}

	/** 修改账号 */
	public ConfigResp updateAccount(String newAccount, String oldAccount, String oldPassword,
			String newPassword) {
		UpdateAccountReq req = new UpdateAccountReq(newAccount, oldAccount, oldPassword, newPassword);
		return JsonParser.fromJson(ConfigResp.class, post(ApiAction.MODIFY_ACCOUNT, false, req));
	}

	/** 绑定（kind 1）或解绑（kind 2）手机号 */
	public InitExtraResp bindPhone(String username, String phone, String vcode, int kind) {
		BindInfoReq req = new BindInfoReq(username, phone, vcode, kind);
		return JsonParser.fromJson(InitExtraResp.class, post(ApiAction.BIND_UNBIND_PHONE, false, req));
	}

	/** 实名认证，返回 RealNameDetailWrapperResp */
	public BaseResult requestRealNameDetail(RealNameDetailRequest req) {
		return JsonParser.fromJson(RealNameDetailWrapperResp.class,
				post(ApiAction.REAL_NAME_ACTION, false, req));
	}

	/** 激活码激活 */
	public BaseResult activate(ActivateRequest req) {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.ACTIVE_ACTION, false, req));
	}

	/** 注销账号验证 */
	public BaseResult request(CancellationAccountTypeReq req) {
		return JsonParser.fromJson(EmptyResp.class,
				post(ApiAction.CANCELLATIONACCOUNTVERIFY, false, req));
	}

	/** 注销账号提交 */
	public BaseResult submitCancellation(CancellationAccountSubmitReq req) {
		return JsonParser.fromJson(EmptyResp.class,
				post(ApiAction.CANCELLATIONACCOUNTSUBMIT, false, req));
	}

	/** 获取分享信息，返回应答原文 */
	public String getShareContent() {
		// Share content comes back as raw text, and parsing is left to the caller.
		return post(ApiAction.GET_SHARE, false);
	}

	// ========== 隐私协议（同意前只发送精简的设备信息） ==========

	/** 获取用户协议信息，返回 ResponseParser */
	public BaseResult fetchProtocol(Context ctx) {
		JSONObject body = new JSONObject();
		// Only DeviceInfo and RunInfo are sent here, without DevBase or the session, and the
		// cached devBase is not touched.
		put(body, new DeviceInfo(ctx));
		put(body, new RunInfo());
		return JsonParser.fromJson(ResponseParser.class,
				send(ApiAction.QEQUEST_PRPTACOL_ACTION.getUrl(), body));
	}

	/** 协议确认 */
	public BaseResult sendRequest(IdentifyReq req) {
		JSONObject body = new JSONObject();
		// Uses the saved appContext rather than a passed context, so initContext must have run
		// first, for example through getInstance.
		put(body, new DeviceInfo(appContext));
		put(body, new RunInfo());
		put(body, req);
		return JsonParser.fromJson(EmptyResp.class,
				send(ApiAction.PROTOCOLIDENTIFY_ACTION.getUrl(), body));
	}

	/** 上报角色信息 */
	public BaseResult sendRequest(UserRoleReq req) {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.RECORD_USERROLE, false, req));
	}

	/** 验证用户 */
	public BaseResult sendRequest(ValidUserReq req) {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.VALID_USER, false, req));
	}

	/** 上报广告闪屏展示、点击状态 */
	public BaseResult sendRequest(AdSplashPicReq req) {
		return JsonParser.fromJson(EmptyResp.class, post(ApiAction.AD_SPLASH_PIC, false, req));
	}

	// ========== 支付 ==========

	/** 获取支付列表，返回应答原文 */
	public String requestChargeList(ChargeConfig config) {
		// Pay calls pass true to post, which selects the action's pay address instead of the login
		// one.
		return post(ApiAction.GET_PAYLIST, true, config);
	}

	/** 下单，返回应答原文 */
	public String requestOrder(OrderIdRequest req) {
		// Same as the two-argument form, with no order block.
		return requestOrder(req, null);
	}

	/** 下单（充值卡支付附带卡号密码），返回应答原文 */
	public String requestOrder(OrderIdRequest req, OrderRequest order) {
		// order may be null: put drops a null block, so the one-argument form sends just the order
		// id request.
		return post(ApiAction.GET_CHARGE, true, req, order);
	}

	/** 微信支付下单 */
	public WeixinChargeResp requestWeixinCharge(OrderIdRequest req) {
		return JsonParser.fromJson(WeixinChargeResp.class, post(ApiAction.GET_CHARGE, true, req));
	}

	/** 运营商支付下单 */
	public OrderIdResponse requestOrderId(OrderIdRequest req, ChargeChannel channel) {
		// The charge channel block follows the order id request in the body.
		return JsonParser.fromJson(OrderIdResponse.class, post(ApiAction.GET_CHARGE, true, req, channel));
	}

	/** 回传支付结果，返回应答原文；channel 可为 null */
	public String reportPayResult(OrderIdRequest req, PayRecord record, ChargeChannel channel) {
		// Blocks are added in argument order, and a null channel is simply left out of the body.
		return post(ApiAction.RETURN_CHARGERESULT, true, req, record, channel);
	}

	/** 查询微信二维码支付结果 */
	public WxChargeResp queryWxCharge(PayRecord record) {
		return JsonParser.fromJson(WxChargeResp.class, post(ApiAction.GET_WX_EWM_RESULT, true, record));
	}

	/** 充值明细，返回应答原文 */
	public String queryChargeDetail(ChargeDetailReq req) {
		return post(ApiAction.GET_PAYDEAL, true, req);
	}

	/**
	 * 向充值卡网关提交支付参数。payParams 为服务器下单时给出的 "网关地址?参数"，
	 * 参数以表单形式POST到网关地址；返回应答的各行（如 "r1_Code=1"），失败时返回 null。
	 */
	public List<String> submitCardPay(String payParams) {
		// A null parameter string means there is nothing to submit, so no request is made.
		if (payParams == null) {
			return null;
		}
		// Splits at the first question mark: "G?p=1&q=2" posts "p=1&q=2" to G, while a string
		// without one is used whole as the address with an empty form.
		int q = payParams.indexOf('?');
		String url = (q < 0) ? payParams : payParams.substring(0, q);
		String form = (q < 0) ? "" : payParams.substring(q + 1);
		byte[] reply = exchange(url, "application/x-www-form-urlencoded; charset=utf-8", form);
		if (reply == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(reply), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped, so the list holds only lines with text; an empty reply
				// gives an empty list, not null.
				if (line.length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			return null;
		}
		return lines;
	}

	// ========== 传输 ==========

	/**
	 * 组装 DevBase、DevRun、Session 和请求块，POST 到 LO（pay 为 false）或 C 服务器。
	 * 先组装请求体再取地址：DevRun 生成本次的 z 参数。
	 */
	private String post(ApiAction action, boolean pay, JsonEntity... blocks) {
		JSONObject body = new JSONObject();
		// Common blocks come first and request blocks after; JSONObject.put replaces by key, so a
		// later block with the same short name overrides an earlier one.
		put(body, getDevBase());
		put(body, new DevRun());
		try {
			// If the session export fails, the error is printed and the request still goes out
			// without a session block.
			body.put(SessionPrefs.SHORT_NAME, SessionPrefs.exportSession());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (JsonEntity block : blocks) {
			put(body, block);
		}
		return send(pay ? action.getPayUrl() : action.getUrl(), body);
	}

	/**
	 * Built lazily, once, from appContext, so initContext must have run first; it is synchronized
	 * so that concurrent worker threads create only one instance.
	 */
	private synchronized DevBase getDevBase() {
		if (devBase == null) {
			devBase = new DevBase(appContext);
		}
		return devBase;
	}

	/**
	 * Null blocks are skipped, which is how optional arguments such as a null channel drop out; a
	 * block whose JSON fails to build is printed and left out.
	 */
	private static void put(JSONObject body, JsonEntity block) {
		if (block == null) {
			return;
		}
		try {
			body.put(block.getShortName(), block.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** POST JSON，返回应答原文 */
	private String send(String url, JSONObject body) {
		Logger.debug("request " + url + " " + body);
		byte[] reply = exchange(url, "application/json; charset=utf-8", body.toString());
		if (reply == null) {
			return null;
		}
		try {
			// UnsupportedEncodingException is an IOException, which is why the decoding sits in
			// this catch; the raw body and reply both go to the debug log.
			String text = new String(reply, "UTF-8");
			Logger.debug("response " + text);
			return text;
		} catch (IOException e) {
			return null;
		}
	}

	/** 一次HTTP POST；网络失败或状态不是200时返回 null */
	private byte[] exchange(String url, String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// SdkSettings.timeoutSeconds is in seconds, so both timeouts use it times 1000; a
			// value of 15 gives 15000 ms for connecting and for each read.
			conn.setConnectTimeout(SdkSettings.timeoutSeconds * 1000);
			conn.setReadTimeout(SdkSettings.timeoutSeconds * 1000);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			byte[] data = body.getBytes("UTF-8");
			// The body is encoded up front so its exact byte length can be declared, letting the
			// connection stream it without buffering.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, including other 2xx codes, counts as failure and returns
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error("http " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until the end of the stream, collecting the whole reply in
			// memory.
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} catch (IOException e) {
			Logger.error("network error " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path (success, error status or exception) to release the
				// connection.
				conn.disconnect();
			}
		}
	}
}
