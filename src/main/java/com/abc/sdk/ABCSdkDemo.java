/*
 * A demo screen that drives ABCSdkManager through one button per SDK feature. onCreate inflates a
 * layout that ResUtil finds by name, looks up each button, registers the activity as its click
 * listener, and installs a user listener before opening the privacy dialog. onClick turns the
 * clicked view's id back into a resource name and sends it to a login, payment, account,
 * floating-controller or role-event call on the manager. Login callbacks share state with the rest
 * of the screen: they reveal the payment panel and raise the static roleSeq counter that every
 * role event reports, and some append to logList, whose text is copied into logView.
 */
package com.abc.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.sdk.pay.ABCPayListener;
import com.abc.sdk.pay.common.entity.PayCallbackInfo;
import com.abc.sdk.utils.ResUtil;

/**
 * Implementing View.OnClickListener lets one onClick serve every button that onCreate registers
 * with this activity.
 */
public class ABCSdkDemo extends Activity implements View.OnClickListener{

	/**
	 * Hidden in onCreate and made visible only by a successful login callback, so the payment
	 * inputs and buttons stay out of reach until then.
	 */
	private LinearLayout payLayout;
	private Button payOneBtn;
	private Button payOneBtnF;
	private Button payTwoBtn;
	private Button openFloatBtn;
	private Button closeFloatBtn;
	private Button openServiceBtn;
	private Button openUserCenterBtn;
	private Button openBPBtn;
	private Button singleOutBtn;
	private Button netOutBtn;
	private Button privacyBtn;
	private Button bindMBtn;
	private Button paycareBtn;
	private Button dorealNameBtn;
	private Button roleLoginBtn;
	private Button roleLogoutBtn;
	private Button roleSelectServerBtn;
	private Button roleLevelUpBtn;
	private Button roleVipLevelUpBtn;
	private Button roleEnterCopyBtn;
	private Button roleExitCopyBtn;
	private Button roleCreateBtn;

	private TextView demoMsg;
	private EditText propsId;
	private EditText money;

	private Button loginBtn;
	private Button singleBtn;
	private Button singleChangeBtn;
	private Button testLoginModuleBtn;
	private Button phoneLogin;
	private Button dialogPhoneLogin;

	//角色操作记录，测试用的 
	private static int roleSeq = 1;

	/**
	 * SDK callbacks may arrive off the main thread, so the toast is posted through runOnUiThread;
	 * msg is final so the Runnable can capture it.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ABCSdkDemo.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 返回键退出
	@Override
	public void onBackPressed() {
		 // Only the positive button calls finish. The cancel listener and the negative button's
		 // listener are empty, so either one just closes the dialog and the activity stays open.
		 new AlertDialog.Builder(this).setMessage("确定退出？")
           .setOnCancelListener(new DialogInterface.OnCancelListener() {

               @Override
               public void onCancel(DialogInterface dialog) {

               }})
           .setPositiveButton("确定", new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   finish();
               }
           })
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {

               }
           }).show();
	}
	
	/**
	 * Stays 0 until onCreate stores the resolved "privacy" id here. onClick compares against this
	 * cached value instead of asking ResUtil again.
	 */
	int privacyResId = 0; 
	@Override
	public void onClick(View btnView) {
		
		// Each branch below resolves a resource name through ResUtil.getId and compares it with
		// this id. The first match runs, and an id that matches no branch does nothing.
		int btnId = btnView.getId();

		//展示登陆界面  
		if (btnId == ResUtil.getId(getBaseContext(), "Button01")) {
				// This branch and testLoginModuleBtn pass identical callbacks and differ only in
				// the final boolean, true here and false there.
				logList.append("launchLoginActivity exe\n");
				ABCSdkManager.getInstance().launchLoginActivity(this, true, new ILoginCallback() {
					@Override
					public void callback(int stateCode, String msg, LoginResult loginEntity) {
						// A stateCode of 0 means success and -2 means the user left the login
						// screen, with msg logged. Any other code is ignored.
						if (stateCode == 0) {
							showToast("Demo: [" + loginEntity.userName + "] 登录成功 ,id = " + loginEntity.userId + "， 防成迷 value = "
									+ loginEntity.antiAddiction + "" + "手机号: " + loginEntity.phoneNumber);
							boolean value = loginEntity.antiAddiction;
							logList.append(loginEntity.toString() + "\n");
							logView.setText(logList.toString());
							// Reveals the payment panel that onCreate hid.
							payLayout.setVisibility(View.VISIBLE);
							// roleSeq is static, so every instance in the process shares it, and
							// recreating the activity does not reset it. It starts at 1, so the
							// first successful login raises it to 2 before it is reported.
							roleSeq++; 
							// Reports the just-raised counter as a string, so after the first
							// login the role event carries "2".
							ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "EV-RoleLogin", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
							// The three-argument overload is called with the fixed pair 0, 300.
							// The openfloat branch uses a four-argument overload instead.
							ABCSdkManager.getInstance(). showDragonController(ABCSdkDemo.this, 0, 300);
						} else if (stateCode == -2) {
							// 用户退出登录界面
							Log.e("abc_sdk_login_user_quit", msg);
							showToast("Demo: 退出登录模块");
						}
					}
				}, true);
		} else if (btnId == ResUtil.getId(getBaseContext(), "testLoginModuleBtn")) {
			logList.append("launchLoginActivity exe\n");
			// Same login flow and callback as Button01, but the last argument to
			// launchLoginActivity is false.
			ABCSdkManager.getInstance().launchLoginActivity(this, true,
					new ILoginCallback() {
						@Override
						public void callback(int stateCode, String msg,
								LoginResult loginEntity) {
							if (stateCode == 0) { // 登录成功
								showToast("Demo: [" + loginEntity.userName
										+ "] 登录成功 ,id = " + loginEntity.userId
										+ "， 防成迷 value = "
										+ loginEntity.antiAddiction + ""
										+ "手机号: " + loginEntity.phoneNumber);
								boolean value = loginEntity.antiAddiction;
								logList.append(loginEntity.toString() + "\n");
								logView.setText(logList.toString());
								payLayout.setVisibility(View.VISIBLE);
								roleSeq++; 
								ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "EV-RoleLogin", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
								ABCSdkManager.getInstance(). showDragonController(ABCSdkDemo.this, 0, 300);
							} else if (stateCode == -2) {
								// 用户退出登录界面
								Log.e("abc_sdk_login_user_quit", msg);
								showToast("Demo: 退出登录模块");
							}
						}
					}, false);
		}  else if (btnId == ResUtil.getId(getBaseContext(), "paymentBtnOne")
				|| btnId == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {

				// Both payment buttons read the same two input fields.
				String propsIdText = propsId.getText().toString();
				String moneyText = money.getText().toString();
				// An empty props field falls back to "001".
				if ("".equals(propsIdText)) {//默认支付
					propsIdText = "001";
				}
				// The amount stays 1 when the field is empty. For example, "12" gives 12, "" keeps
				// 1, and "1.5" makes parseInt throw.
				int amount = 1;
				if (!"".equals(moneyText)) {
					try {
						amount = Integer.parseInt(moneyText);
					} catch (NumberFormatException e) {
						// A decimal or too large an amount pays nothing.
						showToast("Demo: 金额须为整数: " + moneyText);
						// Returning here skips both pay calls.
						return;
					}
				}
				// The two buttons send the same inputs. They differ only in the int passed before
				// the 0 (1 here, 2 for paymentBtnOneF) and in the toast prefix.
				if (btnId == ResUtil.getId(getBaseContext(), "paymentBtnOne")) {
					ABCSdkManager.getInstance().pay(
							// 必要参数
							ABCSdkDemo.this,
							// 厂商id
							"1010",
							// 渠道号
							"abc",
							// 游戏id
							"1010",
							// 游戏角色id
							"abc01",
							// 道具id
							propsIdText,
							// 金额，int 类型
							amount,
							"充值",
							"自定义参数。。。。", 1, 0,
							//支付回调
							new ABCPayListener() {
								@Override
								public void onPayFinish(PayCallbackInfo payInfo) {
									Toast.makeText(ABCSdkDemo.this, payInfo.toString(),
											Toast.LENGTH_SHORT).show();
								}
							});
				} else if (btnId == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {
					// Same arguments as the paymentBtnOne call except the int 2, and the result
					// toast is prefixed with "ＤＥＭＯ".
					ABCSdkManager.getInstance().pay(ABCSdkDemo.this,
							"1010",
							"abc",
							"1010",//游戏id
							"abc01",//游戏角色
							propsIdText,
							amount,
							"充值",
							"自定义参数。。。。"
							, 2, 0,
					        new ABCPayListener() {
						       @Override
						       public void onPayFinish(PayCallbackInfo payInfo) {
							   Toast.makeText(ABCSdkDemo.this, "ＤＥＭＯ" + payInfo.toString(),
								Toast.LENGTH_SHORT).show();
						   }
					  });
			}
		} else if (btnId == ResUtil.getId(getBaseContext(), "paymentBtnTwo")) {
			//单机支付
		} else if (btnId == ResUtil.getId(getBaseContext(), "openMBtn")) {
			// 用户管理中心
			ABCSdkManager.getInstance().openUserManagementCenter(getBaseContext());

		} else if (btnId == ResUtil.getId(getBaseContext(), "openBPBtn")) {
			// 绑定手机
			ABCSdkManager.getInstance().launchBindPhoneView(getBaseContext(), new IBindPhoneCallback() {
				@Override
				public void callback(int stateCode, String userId, String userName, String mobileNum) {
					// The callback shows all four values whatever the stateCode, so failures are
					// reported in the same toast.
					showToast("user id:" + userId + "; user name:" + userName + "; code:" + stateCode + " 手机号: " + mobileNum);
				}
			});
		} else if (btnId == ResUtil.getId(getBaseContext(), "closefloat")) {
			// 关闭悬浮窗口
			ABCSdkManager.getInstance().hideDragonController(getBaseContext());
		} else if (btnId == ResUtil.getId(getBaseContext(), "openfloat")) {
			// 打开 悬浮窗口
			ABCSdkManager.getInstance(). showDragonController(getBaseContext(), 100, 100, true);
		} else if (btnId == ResUtil.getId(getBaseContext(), "netgameout")) {
			// 退出游戏
			ABCSdkManager.getInstance().onGameQuit(ABCSdkDemo.this);
		} else if (btnId == ResUtil.getId(getBaseContext(), "opensevercier")) {
			// 打开客服中心
			ABCSdkManager.getInstance().openServicer(ABCSdkDemo.this);
		} else if (btnId == ResUtil.getId(getBaseContext(), "Button03")) {
			// 手机快速登录

			ABCSdkManager.getInstance().lauchPhoneModelLogin(ABCSdkDemo.this, new ILoginCallback() {

						@Override
						public void callback(int stateCode, String msg, LoginResult loginEntity) {
							// Same success and quit handling as Button01, except nothing is
							// appended to logList or logView.
							if (stateCode == 0) { // 登录成功
								showToast("Demo: [" + loginEntity.userName
										+ "] 登录成功 ,id = " + loginEntity.userId
										+ "， 防成迷 value = "
										+ loginEntity.antiAddiction + ""
										+ "手机号: " + loginEntity.phoneNumber);
								payLayout.setVisibility(View.VISIBLE);
								roleSeq++; 
								ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "EV-RoleLogin", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
								ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
							} else if (stateCode == -2) {
								// 用户退出登录界面
								Log.e("abc_sdk_login_user_quit", msg);
								showToast("Demo: 退出登录模块");
							}
						}
					}, false);

		} else if (btnId == ResUtil.getId(getBaseContext(),
				"dialogPhoneModelBtn")) {
			// 手机快速登录--dialog

			ABCSdkManager.getInstance().lauchPhoneModelLogin(ABCSdkDemo.this, new ILoginCallback() {

						// Identical to the Button03 branch except the last argument to
						// lauchPhoneModelLogin is true.
						@Override
						public void callback(int stateCode, String msg, LoginResult loginEntity) {
							if (stateCode == 0) { // 登录成功
								showToast("Demo: [" + loginEntity.userName
										+ "] 登录成功 ,id = " + loginEntity.userId
										+ "， 防成迷 value = "
										+ loginEntity.antiAddiction + ""
										+ "手机号: " + loginEntity.phoneNumber);
								payLayout.setVisibility(View.VISIBLE);
								roleSeq++; 
								ABCSdkManager.getInstance().recordUserRole(ABCSdkDemo.this, "EV-RoleLogin", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
								ABCSdkManager.getInstance(). showDragonController(ABCSdkDemo.this, 0, 300);
							} else if (stateCode == -2) {
								// 用户退出登录界面
								Log.e("abc_sdk_login_user_quit", msg);
								showToast("Demo: 退出登录模块");
							}
						}
					}, true);

		} else if (btnId == ResUtil.getId(getBaseContext(), "bindMBtn")) {
			// 切换账号
			ABCSdkManager.getInstance().switchLoginAccount(ABCSdkDemo.this, new ILoginCallback() {

						@Override
						public void callback(int stateCode, String msg,LoginResult loginEntity) {
							// After switching account, roleSeq is raised and the floating
							// controller is shown, but unlike the login branches no role event is
							// recorded.
							if (stateCode == 0) { // 登录成功
								showToast("Demo: [" + loginEntity.userName
										+ "] 登录成功 ,id = " + loginEntity.userId
										+ "， 防成迷 value = "
										+ loginEntity.antiAddiction + ""
										+ "手机号: " + loginEntity.phoneNumber);
								payLayout.setVisibility(View.VISIBLE);
								roleSeq++; 
								ABCSdkManager.getInstance().showDragonController(ABCSdkDemo.this, 0, 300);
							} else if (stateCode == -2) {
								// 用户退出登录界面
								Log.e("abc_sdk_login_user_quit", msg);
								showToast("Demo: 退出登录模块");
							}
						}
					}, false);

		} else if (btnId == ResUtil.getId(getBaseContext(), "paycare")) {
			// Every argument is a fixed sample value, and none come from the input fields.
			ABCSdkManager.getInstance().showPayCare(ABCSdkDemo.this, "role123", "14", "S12", "S12N", 60000, "97");
		} else if (btnId == privacyResId) {
			// Matched through the cached privacyResId, not a fresh ResUtil lookup.
			ABCSdkManager.getInstance().openPrivacyDailog(ABCSdkDemo.this);
		} else if (btnId == ResUtil.getId(getBaseContext(), "dorealName")) {
			ABCSdkManager.getInstance().doRealName(this);
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_login")) {
			// Each role-event branch sends its own event name with the same fixed role data and
			// the current roleSeq, and none of them change the counter.
			ABCSdkManager.getInstance().recordUserRole(this, "EV-RoleLogin", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_logout")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-RoleLogout", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_selectServer")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-SelectServer", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_levelup")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-RoleLevelUp", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_viplevelup")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-VipLevelUp", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_enter_copy")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-EnterInstance", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_exit_copy")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-QuitInstance", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "role_create")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-CreateRole", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "finish_launch")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-FinishLaunch", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "finish_guide")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-FinishGuide", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		} else if (btnId == ResUtil.getId(getBaseContext(), "key_pass")) {
			ABCSdkManager.getInstance().recordUserRole(this, "EV-onPassKeyGameCard", "s123", "serverId", "r123", "熊猫", roleSeq+"", ""); 
		}

	}

	/**
	 * Collects log lines for the screen's whole lifetime. Each writer sets logView to the entire
	 * buffer, so the displayed text only grows.
	 */
	StringBuffer logList = new StringBuffer();
	/**
	 * Null until onCreate runs. The login and updateReal callbacks that write to it rely on
	 * onCreate having set it.
	 */
	TextView logView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view below are resolved by resource name through ResUtil rather
		// than by generated R constants.
		setContentView(ResUtil.getLayoutId(getBaseContext(), "abc_demo"));
		logView = (TextView) findViewById(ResUtil.getId(getBaseContext(),
				"textView1"));

		demoMsg = (TextView) findViewById(ResUtil.getId(getBaseContext(),
				"DemoMsg"));

		testLoginModuleBtn = (Button) findViewById(ResUtil.getId(
				getBaseContext(), "testLoginModuleBtn"));
		testLoginModuleBtn.setOnClickListener(ABCSdkDemo.this);
		testLoginModuleBtn.setVisibility(View.VISIBLE);
		
		
		phoneLogin = (Button) findViewById(ResUtil.getId(getBaseContext(),
		"Button03"));
		phoneLogin.setOnClickListener(ABCSdkDemo.this);
		phoneLogin.setVisibility(View.VISIBLE);

		dialogPhoneLogin = (Button) findViewById(ResUtil.getId(getBaseContext(),
		"dialogPhoneModelBtn"));
		dialogPhoneLogin.setOnClickListener(ABCSdkDemo.this);
		dialogPhoneLogin.setVisibility(View.VISIBLE);
		

		singleBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"singleLoginModuleBtn"));
		// Hidden and given no click listener, so these buttons cannot reach onClick.
		singleBtn.setVisibility(View.GONE);

		singleChangeBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"singleChangebuttom"));
		singleChangeBtn.setVisibility(View.GONE);

		loginBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"Button01"));
		loginBtn.setOnClickListener(ABCSdkDemo.this);
		loginBtn.setVisibility(View.VISIBLE);


		// The assignment inside the argument caches the "privacy" id for the comparison in
		// onClick.
		privacyBtn = (Button) findViewById(privacyResId = ResUtil.getId(getBaseContext(), "privacy"));
		privacyBtn.setOnClickListener(this);
		privacyBtn.setVisibility(View.VISIBLE);
		// updateReal appends the real-name info to the log as well as toasting it. killApp is left
		// empty.
		ABCSdkManager.getInstance().setUserListener(new IUserCallback(){
			@Override
			public void agreeProtocol() {
				showToast("Demo: 完成了隐私");
			}

			@Override
			public void killApp() {

			}

			@Override
			public void updateReal(RealNameInfo realnameInfo) {
				logList.append(realnameInfo.toString() + "\n");
				logView.setText(logList.toString());
				showToast("Demo: 更新实名信息" + realnameInfo.toString());
			}
		});
		// Opened on every onCreate, after the user listener above is installed, so agreeProtocol
		// and updateReal already have a handler when the dialog runs.
		ABCSdkManager.getInstance().openPrivacyDailog(ABCSdkDemo.this);

		payLayout = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"abc_demo_pay"));
		// Hidden until a login callback reveals it.
		payLayout.setVisibility(View.GONE);

		money = (EditText) findViewById(ResUtil.getId(getBaseContext(),
				"abc_demo_money"));
		propsId = (EditText) findViewById(ResUtil.getId(getBaseContext(),
				"abc_demo_propsid"));

		payOneBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"paymentBtnOne"));
		payOneBtn.setOnClickListener(this);
		
		payOneBtnF = (Button) findViewById(ResUtil.getId(getBaseContext(),
		"paymentBtnOneF"));
		payOneBtnF.setOnClickListener(this);

		payTwoBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"paymentBtnTwo"));
		// The label set here replaces whatever text the layout gives this button.
		payTwoBtn.setText("单机支付");
		payTwoBtn.setOnClickListener(this);

		openBPBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"openBPBtn"));
		openBPBtn.setOnClickListener(this);

		openUserCenterBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"openMBtn"));
		openUserCenterBtn.setOnClickListener(this);

		bindMBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"bindMBtn"));
		bindMBtn.setOnClickListener(this);

		openFloatBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"openfloat"));
		openFloatBtn.setOnClickListener(this);

		closeFloatBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"closefloat"));
		closeFloatBtn.setOnClickListener(this);

		openServiceBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"opensevercier"));
		openServiceBtn.setOnClickListener(this);

		netOutBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"netgameout"));
		netOutBtn.setOnClickListener(this);

		singleOutBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"singlegameout"));
		singleOutBtn.setOnClickListener(this);


		paycareBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"paycare"));
		paycareBtn.setOnClickListener(this);

		dorealNameBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"dorealName"));
		dorealNameBtn.setOnClickListener(this);


		roleLoginBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_login"));
		roleLoginBtn.setOnClickListener(this);

		roleLogoutBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_logout"));
		roleLogoutBtn.setOnClickListener(this);

		roleSelectServerBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_selectServer"));
		roleSelectServerBtn.setOnClickListener(this);

		roleLevelUpBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_levelup"));
		roleLevelUpBtn.setOnClickListener(this);

		roleVipLevelUpBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_viplevelup"));
		roleVipLevelUpBtn.setOnClickListener(this);

		roleEnterCopyBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_enter_copy"));
		roleEnterCopyBtn.setOnClickListener(this);

		roleExitCopyBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_exit_copy"));
		roleExitCopyBtn.setOnClickListener(this);

		roleCreateBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"role_create"));
		roleCreateBtn.setOnClickListener(this);

		// Kept as locals rather than fields. onClick still handles them by matching their resource
		// names.
		Button finishGuideBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"finish_guide"));
		Button finishLaunchBtn = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"finish_launch"));
		finishGuideBtn.setOnClickListener(this);
		finishLaunchBtn.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		// The manager's quit hook runs before super.onDestroy tears down the activity.
		ABCSdkManager.getInstance().onGameQuit(getBaseContext());
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The floating controller is hidden before pause is forwarded. onResume does not show it
		// again; only a later login or the openfloat button does.
		ABCSdkManager.getInstance().hideDragonController(getBaseContext());
		ABCSdkManager.getInstance().onPause(ABCSdkDemo.this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The manager is told about the resume before super.onResume runs.
		ABCSdkManager.getInstance().onResume(ABCSdkDemo.this);
		super.onResume();
	}

}
