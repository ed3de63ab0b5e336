/*
 * Acts as the single entry point a game uses to drive the SDK. A lazily created singleton forwards
 * login, real-name, QR, pay, pay-care, role-recording and floating-controller requests to the
 * login, pay and recorder classes. It also wires the game activity's lifecycle callbacks to the
 * floating controller, the addiction statistics task and the channel manager. The public
 * userListener is shared state: set it through setUserListener before openPrivacyDailog, which
 * otherwise returns without acting, because the privacy flow reports to it through agreeProtocol
 * or killApp. onGameQuit tears down the init task, the login task, the session and the config
 * data, and finish runs it after stopping the statistics task.
 */
package com.abc.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.abc.google.zxing.activity.CaptureActivity;
import com.abc.google.zxing.camera.CameraHelper;
import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.privacy.manager.ActivationManager;
import com.abc.sdk.privacy.manager.PrivacyDialogManager;
import com.abc.sdk.protocol.privacy.ProtocolPrefs;
import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.RealNameSwitch;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.RoleRecorder;
import com.abc.sdk.login.DragonControllerView;
import com.abc.sdk.login.LoginActivity;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.ServerCenterActivity;
import com.abc.sdk.login.flow.LoginRequester;
import com.abc.sdk.login.views.QrCodeLoginDialog;
import com.abc.sdk.login.views.ViewId;
import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.PayActivity;
import com.abc.sdk.paycare.PayCareActivity;
import com.bytedance.applog.AppLog;
import com.tormerel.jtlyanalytics.addiction.AddictionUtil;
import com.tormerel.jtlyanalytics.utils.AssetsUtil;

import java.util.HashMap;

/**
 * 抽象出来的 SDK管理器，接入方通过这个类操作SDK
 *
 */
public class ABCSdkManager {





	/**
	 * Created on the first getInstance call; the private constructor keeps other classes from
	 * making a second instance.
	 */
	private static ABCSdkManager instance = null;

	

	/**
	 * Set to true on the first requestOverlays call and not reset anywhere in this class, so the
	 * overlay settings screen is offered at most once while this instance lives.
	 */
	public boolean requestOverlays = false;



	/**
	 * Event type names; SdkInitializer sends TYPE_ACTIVATION with the value 200 after a successful
	 * init, and none of the other names is used in this class.
	 */
	public static final String TYPE_ACTIVATION = "EV-Activation"; // 激活点

	public static final String TYPE_GAME_DELIVERY = "EV-Delivery"; // 游戏交付

	public static final String ROLE_CREATE = "EV-CreateRole"; // 角色创建

	public static final String ROLE_ENTER_GAME = "EV-RoleLogin"; // 进入游戏

	public static final String ROLE_EXIT_GAME = "EV-RoleLogout"; // 角色登出

	public static final String ROLE_LEVEL_UP = "EV-RoleLevelUp"; // 角色升级

	public static final String ROLE_ENTER_COPY = "EV-EnterInstance"; // 进入副本

	public static final String ROLE_EXIT_COPY = "EV-QuitInstance"; // 退出副本

	public static final String ROLE_VIP_LEVELUP = "EV-VipLevelUp"; // VIP等级提升

	public static final String ROLE_FINISH_GUIDE = "EV-FinishGuide"; // 完成引导

	public static final String ROLE_FINISH_LAUNCH = "EV-FinishLaunch"; // 完成发布

	public static final String ROLE_START_GUIDE = "EV-StartGuide"; // 开始引导

	public static final String PASS_KEY_GAMECARD = "EV-onPassKeyGameCard"; // 过卡点
	
	public static final String ROLE_SELECT_SERVER = "EV-SelectServer"; // 区服选择

	private ABCSdkManager() {}

	/**
	 * 获取 SDK 单例
	 * 
	 * @return
	 */
	public static synchronized ABCSdkManager getInstance() {
		// getInstance is synchronized, so two threads making the first call at the same time still
		// get one shared instance.
		if (instance == null) {
			instance = new ABCSdkManager();
		}
		return instance;
	}



	public String getChannelSortId(Context context) {
		return AssetsUtil.getChannelSortId(context);
	}

	public String getProjectId(Context context) {
		// A project id that is null or empty after trimming is replaced by "1".
		String pid = DeviceIdentity.resolveProjectId(context);
		if (pid == null || (pid = pid.trim()).equals("")) {
			return "1";
		}

		return pid;
	}

	/**
	 * The context argument is ignored; the map comes from the DeviceIdStore singleton, which
	 * DeviceIdFetcher.OnSupport fills, so those ids are available only after that callback has
	 * run.
	 */
	public HashMap<String, String> getDivieceIds(Context context) {
		return DeviceIdStore.getInstance().loadIds();
	}

	public String getUUID(Context context) {
		return DeviceIdentity.resolveUuid(context);
	}

	/**
	 * 设置用户监听类
	 * 
	 * @param listener
	 */
	public void setUserListener(IUserCallback listener) {
		// Stored in the public userListener field, which openPrivacyDailog needs to be non-null
		// before it does anything.
		userListener = listener;
	}

	/**
	 * 登录类
	 * 
	 * @param ac
	 * @param listener
	 */
	public void launchLoginActivity(Activity ac, ILoginCallback listener, boolean pullUpRealName) {
		// A null activity or callback makes the call a silent no-op with no error for the caller;
		// the other login and account-switch entry points below open with the same guard.
		if (ac == null || listener == null) {
			return;
		}
		// Clears the single-game flag before the login screen starts; the phone-model login just
		// below does not reset it, while the phone-model switch does.
		RealNameSwitch.setSingleGame(ac, false);
		// The two booleans are the auto-login flag and the account-switch flag, both false here,
		// as the isAutoLogin overload and switchLoginAccount show by passing their own values in
		// those positions.
		LoginActivity.startLogin(ac, false, false, listener, pullUpRealName);

	}

	/**
	 * 手机号登录类
	 * 
	 * @param ac
	 * @param listener
	 */
	public void lauchPhoneModelLogin(Activity ac, ILoginCallback listener, boolean pullUpRealName) {
		if (ac == null || listener == null) {
			return;
		}
		// Uses the four-argument startLogin, whose boolean is false here and true in
		// switchPhoneModelLogin, so that flag separates a first phone-mode login from a phone-mode
		// account switch.
		LoginActivity.startLogin(ac, false, listener, pullUpRealName);
	}

	public void launchLoginActivity(Activity ac, boolean isAutoLogin, ILoginCallback listener,
			boolean pullUpRealName) {
		if (ac == null || listener == null) {
			return;
		}
		RealNameSwitch.setSingleGame(ac, false);
		LoginActivity.startLogin(ac, isAutoLogin, false, listener, pullUpRealName);

	}

	/**
	 * 调起实名认证
	 *
	 * @param activity
	 */
	public void doRealName(Activity activity) {
		LoginActivity.checkRealNameOnStart(activity);

	}

	/**
	 * 切换账号类
	 * 
	 * @param ac
	 * @param listener
	 */
	public void switchLoginAccount(Activity ac, ILoginCallback listener, boolean pullUpRealName) {
		if (ac == null || listener == null) {
			return;
		}
		RealNameSwitch.setSingleGame(ac, false);
		// Same call as launchLoginActivity except that the third argument is true, which starts
		// the login screen as an account switch.
		LoginActivity.startLogin(ac, false, true, listener, pullUpRealName);
	}

	public void switchPhoneModelLogin(Activity ac, ILoginCallback listener, boolean pullUpRealName) {
		if (ac == null || listener == null) {
			return;
		}
		RealNameSwitch.setSingleGame(ac, false);
		LoginActivity.startLogin(ac, true, listener, pullUpRealName);
	}

	public void switchLoginAccount(Activity ac, boolean isAutoLogin, ILoginCallback listener,
			boolean pullUpRealName) {
		if (ac == null || listener == null) {
			return;
		}
		RealNameSwitch.setSingleGame(ac, false);
		LoginActivity.startLogin(ac, isAutoLogin, true, listener, pullUpRealName);
	}

	/**
	 * 扫码登录入口
	 * 
	 * @param iLoginCallback
	 */
	public void qrcodeLogin(Activity activity, final ILoginCallback iLoginCallback) {
		// Unlike the login entry points, neither argument is checked for null before the dialog is
		// built.
		new QrCodeLoginDialog(activity, iLoginCallback).show();
	}

	/**
	 * 扫码登录入口
	 * 
	 * @param activity
	 */
	public void qrcodeScanLogin(Activity activity) {
		// The runtime camera permission is checked only on API 23 and above, because older
		// versions grant it at install time.
		if (Build.VERSION.SDK_INT >= 23) {

			if (!DeviceIdentity.hasPermission(activity, Manifest.permission.CAMERA)) {
				// Without the permission the scanner is not opened; the request uses code 100 and
				// the result goes to the activity, so the caller has to call qrcodeScanLogin again
				// after the user grants it.
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 100);

				return;
			}
		}

		// 摄像头权限已打开，直接调用下一步

		if (CameraHelper.hasCamera()) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			activity.startActivity(intent); // 第一个参数是上下文，第二个参数是从这个Activity跳转到哪个Activity
		} else {
			// Reached when CameraHelper reports no camera; the toast text asks the user to enable
			// this app's camera permission.
			Toast.makeText(activity, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 游戏退出，交由SDK做相关处理
	 * 
	 * @param context
	 */
	public void onGameQuit(Context context) {

		// 取消SDK初始化的异步任务
		SdkInitializer.getInstance().cancelInit();
		// 取消登录操作
		LoginRequester.cancelCurrentTask();
		// 隐藏游戏控制图标
		hideDragonController(context);
		// 重置调试模式
		SdkSettings.debugMode = false;
		// 清除SDK配置
		SdkBaseInfo.clearSdkInfo(context);
		// 清空会话信息
		SessionPrefs.clearSession(context);
		// 重置实名开关
		RealNameSwitch.resetAll(context);
		// 清空字节统计中的userId
		AppLog.setUserUniqueID("");
		// 防沉迷统计任务重置
		AddictionUtil.getInstatnce().stopStaticscicsTask(context);
		// 渠道退出
		ChannelManager.onExit();
	}

	/**
	 * 用户控制中心
	 * 
	 * @param context
	 */
	public void openUserManagementCenter(Context context) {
		Logger.log("openUserManagementCenter() called in thread [" + Thread.currentThread().getId() + "]");
		ManagementCenterActivity.start(context);
	}

	/**
	 * 显示游戏控制图标
	 * 
	 * @param context
	 * @param touchEventSlop
	 */
	public void showDragonController(Context context, int viewId, int touchEventSlop) {
		// The Activity and Context branches only change the log text; the controller is always
		// taken from DragonControllerView.getInstance with the context as passed.
		Logger.log("showDragonController() called in thread [" + Thread.currentThread().getId() + "]");

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.getBaseContext();
			Logger.log("showDragonController() called by Activity");
		} else {
			Logger.log("showDragonController() called by Context");
		}

		// viewId and touchEventSlop pass through unchanged; onResume calls this with 0 and 300.
		DragonControllerView.getInstance(context).show(viewId, touchEventSlop);
	}

	/**
	 * 显示游戏控制图标
	 * 
	 * @param context
	 * @param touchEventSlop
	 * @param isShake
	 */
	public void showDragonController(Context context, int viewId, int touchEventSlop, boolean isShake) {
		Logger.log("showDragonController() called in thread [" + Thread.currentThread().getId() + "]");
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.getBaseContext();
			Logger.log("showDragonController() called by Activity");
		} else {
			Logger.log("showDragonController() called by Context");
		}
		// The shake flag is set through a static setter before the controller is shown, and the
		// three-argument overload never calls that setter.
		DragonControllerView.setIsshake(isShake);
		// Any Context, as in the 3-argument form (the demo passes getBaseContext()).
		DragonControllerView.getInstance(context).show(viewId, touchEventSlop);
	}

	/**
	 * 隐藏游戏控制图标
	 * 
	 * @param context
	 */
	public void hideDragonController(Context context) {
		Logger.log("hideDragonController() called in thread [" + Thread.currentThread().getId() + "]");

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.getBaseContext();
			Logger.log("hideDragonController() called by Activity");
		} else {
			Logger.log("hideDragonController() called by Context");
		}

		// stop hides the controller; onPause, onStop and onGameQuit all hide it through this
		// method.
		DragonControllerView.getInstance(context).stop();
	}

	/**
	 * 绑定手机号
	 */
	public void launchBindPhoneView(Context context, IBindPhoneCallback callback) {
		Logger.log("lauchBindPhoneView() called in thread [" + Thread.currentThread().getId() + "]");
		// The bind-phone flow runs inside ManagementCenterActivity, and the callback is handed
		// over together with the context.
		ManagementCenterActivity.startForBindPhone(context, callback);
	}



	/**
	 * Read by openPrivacyDailog both up front and later, inside its asynchronous callbacks, so
	 * those callbacks notify whatever listener is set at the moment they run.
	 */
	public IUserCallback userListener = null;

	/**
	 * 记录角色信息
	 * 
	 * @param context
	 */
	public void recordUserRole(Context context, String roleId, String roleName, String grade, String serverId,
			String serverName, String balance, String vip) {
		// Short form that takes only vip beyond the basic role and server fields; the long
		// overload below adds the extra role details, and both forward every argument unchanged to
		// RoleRecorder.
		RoleRecorder.recordUserRole(context, roleId, roleName, grade, serverId, serverName, balance, vip);
	}

	public void recordUserRole(Context context, String roleId, String roleName, String grade, String serverId,
			String serverName, String balance, String extInfo, int profession, int gender, String guanqia,
			String guild, String vip, String power, Double moshi, int mainQuest) {
		RoleRecorder.recordUserRole(context, roleId, roleName, grade, serverId, serverName, balance, extInfo,
				profession, gender, guanqia, guild, vip, power, moshi, mainQuest);
	}

	public void recordValidUser(Context context) {
		RoleRecorder.recordValidUser(context);
	}


	/**
	 * 支付方法
	 */
	public void pay(final Context context, String orderId, String skuTitle, String skuDescription,
			String serverId, int amount, String roleName, String roleLevel, int vipLevel, int roleType,
			String guildName, String zoneId, String power, String extInfo, ABCPayListener listener) {

		// Passes an empty role id and refType 0, so this is the overload of the fuller roleId and
		// refType form for callers without a role id.
		PayActivity.start(context, orderId, skuTitle, skuDescription, serverId, "", amount, roleName, roleLevel,
				vipLevel, 0, listener, roleType, guildName, zoneId, power, extInfo);

	}



	/**
	 * 支付方法
	 */

	public void pay(final Context context, String orderId, String skuTitle, String skuDescription,
                    String serverId, int amount, String roleName, String roleLevel, int vipLevel,
                    ABCPayListener listener) {
		// Same defaults, an empty role id and refType 0, but without the role type, guild, zone,
		// power and extra-info fields.
		PayActivity.start(context, orderId, skuTitle, skuDescription, serverId, "", amount, roleName, roleLevel,
				vipLevel, 0, listener);
	}

	/**
	 * 支付方法
	 */

	public void pay(final Context context, String orderId, String skuTitle, String skuDescription,
                    String serverId, String roleId, int amount, String roleName, String roleLevel, int vipLevel,
                    int refType, int roleType, String guildName, String zoneId, String power, String extInfo,
                    ABCPayListener listener) {

		PayActivity.start(context, orderId, skuTitle, skuDescription, serverId, roleId, amount, roleName,
				roleLevel, vipLevel, refType, listener, roleType, guildName, zoneId, power, extInfo);
	}

	/**
	 * 支付方法
	 */

	public void pay(final Context context, String orderId, String skuTitle, String skuDescription,
                    String serverId, String roleId, int amount, String roleName, String roleLevel, int vipLevel,
                    int refType, ABCPayListener listener) {

		PayActivity.start(context, orderId, skuTitle, skuDescription, serverId, roleId, amount, roleName,
				roleLevel, vipLevel, refType, listener);
	}

	
	
	
	/*************************** 支付关怀 *****************************/
	
	public void showPayCare(Activity context, String orderId, String skuTitle, String skuDescription,
                            String serverId, int amount,
                            String roleId) {
		PayCareActivity.start(context, orderId, skuTitle, skuDescription, serverId, amount, roleId);

	}
	
	
	/**
	 * Meant for the game activity's onPause: it hides the controller and stops the addiction
	 * statistics timing while the activity is paused.
	 */
	public void onPause(final Activity context) {

		hideDragonController(context);
		// 防沉迷统计计时任务结束
		AddictionUtil.getInstatnce().stopStaticscicsTask(context);

		ChannelManager.onPause(context);
	}

	public void onResume(final Activity context) {

		// Goes through getInstance although this is already the singleton; on each resume it shows
		// the controller with viewId 0 and slop 300, then restarts the statistics task that
		// onPause or onStop stopped.
		getInstance().showDragonController(context, 0, 300);
		// 防沉迷统计计时任务开始
		AddictionUtil.getInstatnce().startStaticscicsTask(context);

		ChannelManager.onResume(context);
	}

	/**
	 * Same as onPause except that ChannelManager is not notified.
	 */
	public void onStop(final Activity context) {

		hideDragonController(context);
		// 防沉迷统计计时任务结束
		AddictionUtil.getInstatnce().stopStaticscicsTask(context);

	}

	/**
	 * Only the channel manager receives permission results; the camera request from
	 * qrcodeScanLogin (code 100) is not handled here.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ChannelManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * With both agreements already stored, with no network, or when the activation request fails,
	 * it records both agreements and calls agreeProtocol without showing any dialog. Only a
	 * successful activation request leads to the privacy dialog.
	 */
	public void openPrivacyDailog(Activity activity) {
		if (userListener == null) {
			return;
		}

		boolean agreePrivacy = ProtocolPrefs.isPrivacyAgreed(activity);
		boolean agreeUse = ProtocolPrefs.isUseAgreed(activity);
		// Both stored flags are required; if only one is set, the call still goes through the
		// network and activation path below.
		if (agreePrivacy && agreeUse) {
			userListener.agreeProtocol();
			ChannelManager.reportFakePurchaseOrNot();
			return;
		}
		// When offline, both flags are saved as agreed, so later calls take the early return
		// above.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ProtocolPrefs.setPrivacyAgreed(activity, true);
			ProtocolPrefs.setUseAgreed(activity, true);
			userListener.agreeProtocol();
			ChannelManager.reportFakePurchaseOrNot();
		} else {

			// The result arrives later through the callback, and userListener is read again inside
			// it.
			ActivationManager.getInstance().requestLogin(activity, new ActivationManager.ActivationCallback() {
				@Override
				public void onResult(boolean success) {
					if (success) {
						// The second argument, 0, is passed unchanged to
						// PrivacyDialogManager.show.
						PrivacyDialogManager.show(activity, 0, new PrivacyDialogManager.PrivacyCallback() {
							@Override
							public void onResult(boolean agree) {
								if (agree) {

									ProtocolPrefs.setPrivacyAgreed(activity, true);
									ProtocolPrefs.setUseAgreed(activity, true);
									// adEnabled is turned on only on this explicit-agree path and
									// not on the offline or failed-activation paths.
									SdkSettings.adEnabled = true;
									userListener.agreeProtocol();
									ChannelManager.reportFakePurchaseOrNot();

								} else {
									// On refusal the agreement flags stay unset and killApp is
									// called; any exception it throws is swallowed, so the dialog
									// callback returns normally.
									try {
										if (userListener != null) {
											userListener.killApp();
										}
									} catch (Exception e) {
									}
								}
							}
						});
					} else {
						// A failed activation request is treated the same as having no network.
						ProtocolPrefs.setPrivacyAgreed(activity, true);
						ProtocolPrefs.setUseAgreed(activity, true);
						userListener.agreeProtocol();
						ChannelManager.reportFakePurchaseOrNot();
					}

				}
			});

		}
	}

	// 退出activity
	public void finish(final Activity activity) {
		// Stops the statistics task; onGameQuit then stops it again among its other resets.
		AddictionUtil.getInstatnce().stopStaticscicsTask(activity);

		onGameQuit(activity);
	}

	/**
	 * The method is synchronized around the flag check and set, so two concurrent calls cannot
	 * both open the settings screen.
	 */
	public synchronized void requestOverlays(Activity ac) {
		if (requestOverlays) {
			return;
		}
		requestOverlays = true;
		if (Build.VERSION.SDK_INT >= 23) {
			// Settings.canDrawOverlays exists only from API 23, hence the outer version check;
			// when the permission is already granted, the flag still stays true.
			if (!Settings.canDrawOverlays(ac)) {
				Intent intent = null;
				if (Build.VERSION.SDK_INT >= 26) {
					intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					intent.setData(Uri.parse("package:" + ac.getPackageName()));
					// Opens this app's overlay-permission settings page with request code 0x7b;
					// the result comes back through the activity's onActivityResult, not through
					// this class.
					ac.startActivityForResult(intent, 0x7b);

				} else if (Build.VERSION.SDK_INT >= 23) {
					intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					intent.setData(Uri.parse("package:" + ac.getPackageName()));
					ac.startActivityForResult(intent, 0x7b);

				}

			}
		}

	}

	public void openServicer(Activity activity) {

		// An empty auth tag means the service center is not opened at all.
		String auth = SdkBaseInfo.getAuthTag(activity).trim();
		if (auth == null || auth.equals("")) {
			return;
		}
		Intent intent = new Intent(activity, ServerCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A tag starting with "http" selects SERVICE_VIEW_ID, and any other non-empty tag selects
		// CUSTOMER_SERVICES_VIEW_ID; for example, the tag "qq123" gives the customer-services
		// view.
		if (auth == null || auth.equals("") || !auth.startsWith("http")) {
			intent.putExtra(ServerCenterActivity.VIEW_ID_EXTRA, ViewId.CUSTOMER_SERVICES_VIEW_ID.getValue());
		} else {
			intent.putExtra(ServerCenterActivity.VIEW_ID_EXTRA, ViewId.SERVICE_VIEW_ID.getValue());
		}

		activity.startActivity(intent);
	}

}
