/*
 * A draggable floating icon is added straight to the WindowManager as an overlay and kept as one
 * instance in a static field. Tapping it opens a ControllerMenu beside it, dragging it snaps it to
 * the nearest side edge, and five seconds after the last touch it shrinks to a half-hidden edge
 * image. show checks the session token and login flags, then addToWindow2 picks a window type,
 * adds the view, starts the hide timer and may register an accelerometer listener that toggles the
 * icon on a shake. Every move edits the shared windowParams and pushes it with updateViewLayout.
 * The static ControllerMenu.isShowing flag blocks dragging, hiding and shake toggling while the
 * menu is open, and stop detaches both views.
 */
package com.abc.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.sdk.common.config.SdkSettings;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.DensityUtil;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.utils.ResUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *这个是一个个唯一的红包悬浮框
 */

@SuppressLint("ClickableViewAccessibility")
public class DragonControllerView extends FrameLayout {
	/**
	 * Static, so every listener instance shares it; a shake toggles the icon only if more than
	 * 2000 ms have passed since the value stored here.
	 */
	static long lastShakeTime;// 上次摇动时间
        /**
         * Static, so it can be set before the instance exists; it is read only inside show, so
         * changing it later neither registers nor unregisters the sensor.
         */
        private static boolean shakeEnabled;// 是否开启了摇一摇
	private static DragonControllerView instance = null;// 单例模式
	private SensorManager sensorManager;// 传感器
	private TextView leftMsgView;// 左边消息提示框
	private TextView rightMsgView;// 右边消息提示框

	/**
	 * Later calls ignore mCon, so the view keeps the first context, and its Activity if one was
	 * passed, for its whole life.
	 */
	public static synchronized DragonControllerView getInstance(Context mCon) {// 获取实例
		if (instance == null) {
			instance = new DragonControllerView(mCon);
		}
		return instance;
	}

	/**
	 * When the stored switch is 0 or Integer.MIN_VALUE it returns at once, leaving both bubbles in
	 * whatever state they already have. Callers pass 1 when the icon sits on the left half and 0
	 * when it sits on the right.
	 */
	private void updateMessageVisibility(int state) {
		// 1为左边显示，2为都不显示，其他值为右边显示
		// 获取消息打开值
		int messageState = SdkBaseInfo.getMessageOpen(getContext());
		// 如果关闭则直接返回不显示
		if (0 == messageState || Integer.MIN_VALUE == messageState) {
			return;
		}
		// 获取消息链接
		String messageUrl = SdkBaseInfo.getMessageUrl(getContext()).trim();

		// 如果没有消息链接也不显示
		if (null == messageUrl || "".equals(messageUrl) || state == 2) {
			leftMsgView.setVisibility(View.GONE);
			rightMsgView.setVisibility(View.GONE);
		} else {
			if (state == 1) {
				// 1 显示左边
				leftMsgView.setVisibility(View.VISIBLE);
				rightMsgView.setVisibility(View.GONE);
			} else {
				// 其他值显示右边
				leftMsgView.setVisibility(View.GONE);
				rightMsgView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置摇一摇
	 */
	public static void setIsshake(boolean isshake) {
		// Read only by show, so it must be set before show is called to take effect.
		shakeEnabled = isshake;
	}

	/**
	 * Icon size in dp, turned into pixels with DensityUtil.dip2px each time an edge position or a
	 * menu offset is computed.
	 */
	private int iconSizeDp = 50;
	private int menuSizeDp = 50;
	View contentView;
	WindowManager windowManager;
	Activity activity;

	private int statusBarHeight = 0;// 通知栏高度
	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度

	/**
	 * One LayoutParams object is shared by every positioning step. With the LEFT|TOP gravity set
	 * in addToWindow2, x and y are the pixel offsets of the icon's top-left corner.
	 */
	private WindowManager.LayoutParams windowParams = null;// 记录结构体

	/**
	 * Last touch point in screen pixels, with Y measured below the status bar.
	 */
	private int rawX;
	private int rawY;
	private int downRawX;
	private int downRawY;
	/**
	 * Finger position inside the view at ACTION_DOWN, subtracted while dragging so the icon does
	 * not jump to put its corner under the finger.
	 */
	private int touchOffsetX = 0;
	private int touchOffsetY = 0;
	private boolean attached = false;// 是否附加到Window
	/**
	 * Kept false during a touch so a timer that finishes mid-gesture does not hide the icon.
	 */
	private boolean canHide = true;// 是否允许隐藏
	private CountDownTimer hideTimer;
	/**
	 * When true, the half image replaces the icon; a tap then restores the icon instead of opening
	 * the menu, and drags are ignored.
	 */
	private boolean hidden = false;
	private View iconLayout = null;
	private ImageView iconView = null;
	private ImageView vipIconView = null;
	private ImageView hideIconView = null;// 隐藏之后的
	ControllerMenu controllerMenu;

	private DragonControllerView(Context context) {
		super(context);
		Logger.info("DragonControllerView is Created.");

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取windowManager
		windowParams = new WindowManager.LayoutParams();
		// MIN_VALUE marks "never placed"; addToWindow2 uses its x and y arguments only while this
		// mark remains, so a later show keeps the last position.
		windowParams.x = Integer.MIN_VALUE;
		windowParams.y = Integer.MIN_VALUE;

		this.controllerMenu = new ControllerMenu(this, windowManager);

		Logger.info("ControllerMenu instance is Created.");
		// 设置activity
		if (context instanceof Activity) {
			activity = (Activity) context;
			controllerMenu.hostActivity = activity;
		}
		initView();
	}

	/**
	 * Called before each edge calculation and on every draw, so rotation changes are reflected in
	 * screenWidth and screenHeight.
	 */
	private void updateScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);// 以像素为单位得到屏幕大小信息
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	private void initView() {
		updateScreenSize();// 更新屏幕大小
		// 先设置子布局
		contentView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "abc_dragon_controller"), null);
		iconLayout = contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_layout"));
		vipIconView = (ImageView) contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_vip"));
		iconView = (ImageView) contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon"));
		iconView.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img"));
		hideIconView = (ImageView) contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_hide"));

		leftMsgView = (TextView) contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_msg_left"));
		rightMsgView = (TextView) contentView.findViewById(ResUtil.getId(getContext(), "abc_dragon_icon_msg_right"));
		// 初始化数据
		// 获取消息打开值
		int messageState = SdkBaseInfo.getMessageOpen(getContext());
		// 如果关闭则不显示
		if (0 == messageState || Integer.MIN_VALUE == messageState) {
			leftMsgView.setVisibility(View.GONE);
			rightMsgView.setVisibility(View.GONE);
		} else {
			// Both bubbles start visible; addToWindow2 then keeps only one side through
			// updateMessageVisibility.
			leftMsgView.setVisibility(View.VISIBLE);
			rightMsgView.setVisibility(View.VISIBLE);
		}

		addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Does nothing while the menu is open. Each call stores a fresh timer in hideTimer, and
	 * ACTION_DOWN cancels only the stored one.
	 */
	private void startHideTimer() {// 显示定时器
		if (ControllerMenu.isShowing) {
			return;
		}

		hideTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Rechecked at the end because a touch, removal or open menu may have arrived
				// during the five seconds.
				if (canHide && attached && !ControllerMenu.isShowing) {
					hidden = true;
					iconLayout.setVisibility(View.GONE);
					hideIconView.setVisibility(View.VISIBLE);

					updateScreenSize();// 更新一下屏幕大小
					// Example: with screenWidth 1080 and a 150 px icon at x 900, 900 > 540, so x
					// becomes 1080 - 75 = 1005 and only half an icon width stays inside the
					// screen; a left-half icon goes to x 0.
					if (windowParams.x > screenWidth / 2) {
						hideIconView.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_left"));
						windowParams.x = screenWidth - (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.5);
					} else {
						hideIconView.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img_hide_right"));
						windowParams.x = 0;
					}

					try {
						windowManager.updateViewLayout(DragonControllerView.this, windowParams);
					} catch (Exception e) {

					}
				}
			}
		}.start();
	}

	/**
	 * Closes the menu first, then the icon; attached is cleared even if removeView throws.
	 */
	public void removeControllerView2() {
		if (ControllerMenu.isShowing) {
			Logger.info("removeControllerView()- now remove menu");
			controllerMenu.hide();
		}
		if (attached) {
			Logger.info("removeControllerView()- now remove dragon");
			try {
				windowManager.removeView(this);
			} catch (Exception e) {
			}
			attached = false;
		}
	}

	public void addToWindow2(int x, int y) {
		Logger.info("DragonControllerView - addToWindow(" + x + "," + y + ") called");
		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;
		// On API 28 and later, the default cutout mode is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
		}

		Logger.info("DragonControllerView - 1");

		// API 26 and later require TYPE_APPLICATION_OVERLAY. On API 23 and 24 without the overlay
		// permission it falls back to TYPE_TOAST unless the app-ops check below reports the mode
		// allowed. Every other level uses TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			if (ActivityCompat.checkSelfPermission(getContext(),
					"android.permission.SYSTEM_ALERT_WINDOW")
					!= PackageManager.PERMISSION_GRANTED) {
				windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				try {
					// 通过反射检查悬浮窗权限是否已被允许
					Class cls = Class.forName("android.content.Context");
					Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
					declaredField.setAccessible(true);
					Object obj = declaredField.get(cls);
					if (!(obj instanceof String)) {
						windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
					}
					String appOpsService = (String) obj;
					obj = cls.getMethod("getSystemService", String.class).invoke(getContext(), appOpsService);
					cls = Class.forName("android.app.AppOpsManager");
					Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
					modeAllowedField.setAccessible(true);
					Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
					int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), getContext().getPackageName());
					if (result == modeAllowedField.getInt(cls)) {
						windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					}
				} catch (Exception e) {

				}
			} else {
				windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		} else {
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// Not focusable, so the host keeps key focus; not touch modal, so touches outside the icon
		// reach the windows behind it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		Logger.info("DragonControllerView - 2");
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.format = PixelFormat.RGBA_8888;
		Logger.info("DragonControllerView - 3");
		// Keeps a position from an earlier session instead of the caller's coordinates.
		if (windowParams.x == Integer.MIN_VALUE) {
			windowParams.x = x;
		}
		if (windowParams.y == Integer.MIN_VALUE) {
			windowParams.y = y;
		}
		Logger.info("DragonControllerView - 4");
		try {
			// With an Activity context, the window becomes a sub-window on the activity's
			// decor-view token, overriding the type chosen above.
			if (activity != null) {// 传入的是activity context
				windowParams.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
				windowParams.token = activity.getWindow().getDecorView().getWindowToken();
			}
			windowManager.addView(this, windowParams);

			// At this point attached is still false, so removeControllerView2 removes nothing but
			// the menu, and only if it reports showing; the menu is hidden while this runs.
			controllerMenu.setVisibility(View.GONE);
			addMenuView2(getContext());
			removeControllerView2();
			controllerMenu.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			return;

		}

		this.attached = true;
		Logger.info("isExist is now equals to true");

		startHideTimer();
		// 更新显示消息规则
		if (windowParams.x > screenWidth / 2) {
			updateMessageVisibility(0);
		} else {
			updateMessageVisibility(1);
		}
	}

	/**
	 * Keeps the finger at the same spot on the icon. Example: finger at (600, 800) with a down
	 * offset of (40, 30) puts the icon at (560, 770).
	 */
	public void updatePosition() {
		windowParams.x = rawX - touchOffsetX;
		windowParams.y = rawY - touchOffsetY;

		windowManager.updateViewLayout(this, windowParams);
	}

	// 实现摇一摇信息
	/**
	 * 摇一摇监听器
	 */
	public final SensorEventListener shakeListener = new SensorEventListener() {
		long curTime = 0;
		long lastSensorTime = 0;// 上次传感器检测状态的时间
		float lastX = 0;
		float lastY = 0;
		float lastZ = 0;
		float shakeMagnitude = 0;// 晃动幅度

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {// 获取传感器数据
				// event.values数组是三个方向轴的加速度值
				// X就是event.values[0];Y就是event.values[1];Z就是event.values[2];
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				curTime = System.currentTimeMillis();

				Logger.debug("Test", "当前时间====curTime:" + curTime + "+==上次时间：" + lastSensorTime + "==上次摇动时间：" + lastShakeTime);

				// Samples are thinned to one every 500 ms or more; the ones in between are dropped
				// without updating the baseline.
				if ((curTime - lastSensorTime) > 500) {// 增加时间限制，我们假设用户两次晃动至少需要0.5秒

					// 检测到震动
					if (lastX == 0 && lastY == 0 && lastZ == 0) {
						shakeMagnitude = 0;
					} else {
						// 根据变化趋势计算震动强度
						shakeMagnitude = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
						Logger.debug("Test", "晃动幅度====shake:" + shakeMagnitude);
					}

					if (shakeMagnitude > 15) {
						Logger.debug("Test", "当前时间====curTime:" + curTime + "+==上次时间：" + lastSensorTime + "==上次摇动时间：" + lastShakeTime);
						// 确定时间间隔合适且震动幅度达到要求后，我们才认为用户真的晃动了手机，而不是误操作
						if ((curTime - lastShakeTime > 2000) && !ControllerMenu.isShowing) {
							// 切换悬浮图标的显示状态
							if (getInstance(getContext()).getVisibility() == View.GONE) {
								getInstance(getContext()).setVisibility(View.VISIBLE);
							} else {
								getInstance(getContext()).setVisibility(View.GONE);
							}

							Logger.debug("Test", "晃动幅度====shake:" + shakeMagnitude);
							Logger.debug("Test", "==========摇动===========");
							lastShakeTime = curTime;
						}
					}
					// The baseline moves on every accepted sample, whether or not it counted as a
					// shake.
					lastX = x;
					lastY = y;
					lastZ = z;
					lastSensorTime = curTime;
				}
			}

		}
	};

	/**
	 * Returns early when the token is null or empty, when the icon is already attached, or when
	 * neither debug mode nor login is set.
	 */
	public synchronized void show(int x, int y) {

		if (iconView != null) {
			iconView.setBackgroundResource(ResUtil.getDragonImageWithRedPackage(getContext(), "abc_dragon_img"));
		}

		// 检查Token情况
		String token = SessionPrefs.getToken(getContext());
		SessionPrefs.getInt(getContext(), "vipLevel");
		SessionPrefs.getInt(getContext(), "vipValid");
		// 检查token的有效性
		if (null == token || "".equals(token) || attached || !(SdkSettings.debugMode || SdkSettings.isLoggedIn)) {
			return;
		}
		Logger.info("Dragon is going to be attached to window");

		addToWindow2(x, y);

		// 检测是否需要摇一摇功能
		if (shakeEnabled) {
			// 初始化 摇一摇
			sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);// 获取传感器
			// 注册加速度传感器
			Logger.info("==================" + sensorManager.registerListener(shakeListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST));
		}
	}

	/**
	 * Right half: the menu sits left of the icon, overlapping 30% of it. Example: icon 150 px,
	 * menuWidth 600, icon x 930 gives menu x 930 - 555 = 375. If that would be negative, the icon
	 * moves right to 555 (capped at screenWidth - 150) and the menu stays at 0. Left half: the
	 * menu starts 70% of an icon to the right and is clamped to screenWidth - menuWidth; the icon
	 * shifts left when needed.
	 */
	protected void addMenuView2(Context context) {// 添加菜单view
		updateScreenSize();

		WindowManager.LayoutParams wmParams = getWMParams();// 对其进行修改，实现换图按钮移动
		int x = 0;

		Logger.info("addMenuView()- 1");
		if (wmParams.x > getWindow_width() / 2) {
			// 菜单靠右显示
			controllerMenu.menuView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "abc_dragon_right"));
			controllerMenu.updateItemVisibility();
			if (wmParams.x - (controllerMenu.menuWidth - (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.3)) < 0) {
				wmParams.x = controllerMenu.menuWidth - (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.3);
				if (wmParams.x > getWindow_width() - DensityUtil.dip2px(getContext(), iconSizeDp)) {
					wmParams.x = getWindow_width() - DensityUtil.dip2px(getContext(), iconSizeDp);
				}
			} else {
				x = wmParams.x - (controllerMenu.menuWidth - (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.3));
			}
		} else {
			// 菜单靠左显示
			controllerMenu.menuView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "abc_dragon_left"));
			controllerMenu.updateItemVisibility();

			// wmParams.x定位的是图标的x坐标
			wmParams.x = wmParams.x < 0 ? 0 : wmParams.x;
			x = wmParams.x + (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.7);
			x = x > (getWindow_width() - controllerMenu.menuWidth) ? (getWindow_width() - controllerMenu.menuWidth) : x;
			if ((wmParams.x + ((int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.7))) > (getWindow_width() - controllerMenu.menuWidth)) {
				wmParams.x = getWindow_width() - controllerMenu.menuWidth - ((int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.7));
				if (wmParams.x < 0) {
					wmParams.x = 0;
					x = (int) (DensityUtil.dip2px(getContext(), iconSizeDp) * 0.7);
				}
			}
		}
		Logger.info("addMenuView()- 2");
		// Applies any icon shift before the menu is shown next to it.
		setWMParams(wmParams);

		// Adds half the difference between menuSizeDp and ControllerMenu.menuSize, both in pixels,
		// to centre the menu vertically on the icon.
		int y = wmParams.y + (DensityUtil.dip2px(getContext(), menuSizeDp) - DensityUtil.dip2px(getContext(), ControllerMenu.menuSize)) / 2;
		Logger.info("addMenuView()- 3");
		controllerMenu.show(x, y);
		Logger.info("addMenuView()- 4");
	}

	/**
	 * Unregisters the sensor only when the icon is attached.
	 */
	public synchronized void stop() {

		if (attached) {
			removeControllerView2();

			// 结束注册
			if (sensorManager != null) {// 注销传感器监听
				sensorManager.unregisterListener(shakeListener);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		updateScreenSize();

		super.dispatchDraw(canvas);
	}

	/**
	 * Returns the live shared object; edits take effect at the next updateViewLayout.
	 */
	public WindowManager.LayoutParams getWMParams() {
		return windowParams;
	}

	public int getWindow_width() {
		return screenWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();// 存储程序的绘制的有效范围
		getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height and subtracted from every
		// raw Y.
		statusBarHeight = frame.top;// 通知栏高度

		rawX = (int) event.getRawX();// 当前X坐标
		rawY = (int) (event.getRawY() - statusBarHeight);// 当前Y坐标
		Logger.debug("当前x坐标：" + rawX + "=========当前y坐标:" + rawY);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.debug("===========按下============");
				// The first touch stores 0 for the message switch, so every later
				// updateMessageVisibility call returns early and the bubbles hidden here stay
				// hidden.
				SdkBaseInfo.putInt(getContext(), "SDK_EXT_MESSAAGE_OPEN", 0);
				leftMsgView.setVisibility(View.GONE);
				rightMsgView.setVisibility(View.GONE);

				if (hideTimer != null) {
					hideTimer.cancel();
				}

				canHide = false;

				downRawX = (int) event.getRawX();// 当前X坐标
				downRawY = (int) (event.getRawY() - statusBarHeight);// 当前Y坐标
				// Offsets inside the view, used by updatePosition during the drag.
				touchOffsetX = (int) event.getX();
				touchOffsetY = (int) event.getY();

				break;
			case MotionEvent.ACTION_MOVE:
				Logger.debug("===========拖动============");
				if (!ControllerMenu.isShowing && !hidden) {
					updatePosition();
				}
				break;
			case MotionEvent.ACTION_UP:

				Logger.debug("===========取消点击============");
				// Movement under 10 px on both axes counts as a tap.
				if (Math.abs(downRawX - rawX) < 10 && Math.abs(downRawY - rawY) < 10) {

					if (!hidden) {
						if (ControllerMenu.isShowing) {
							controllerMenu.hide();
							if (rawX > screenWidth / 2) {
								updateMessageVisibility(0);
							} else {
								updateMessageVisibility(1);
							}
						} else {
							// Opening the menu hides the bubbles and, on the right half, pins the
							// icon to the right edge before addMenuView2 places the menu beside
							// it.
							updateMessageVisibility(2);

							// 更新图标的位置
							if (rawX > (screenWidth / 2)) {
								windowParams.x = screenWidth - (DensityUtil.dip2px(getContext(), iconSizeDp));
							}
							windowManager.updateViewLayout(this, windowParams);

							addMenuView2(getContext());
						}
					} else {
						// 显示
						iconLayout.setVisibility(View.VISIBLE);
						hideIconView.setVisibility(View.GONE);
						// 图标显示时，如果处于右侧，自动移回到右边
						if (rawX > (screenWidth / 2)) {
							windowParams.x = screenWidth - (DensityUtil.dip2px(getContext(), iconSizeDp));
						}
						windowManager.updateViewLayout(this, windowParams);

						hidden = false;
					}
					// Resets the stored raw position back to the down point.
					rawX = downRawX;
					rawY = downRawY;
				} else if (!ControllerMenu.isShowing && !hidden) {// 如果不是点击事件,并且图标不是隐藏的状态

					int x, y;
					// A drag release keeps y and snaps x. Example: screenWidth 1080 and release at
					// 700 give x = 1080 minus the icon width.
					y = rawY - touchOffsetY;

					if (rawX < (screenWidth / 2)) {
						x = 0;
					} else {
						x = screenWidth - (DensityUtil.dip2px(getContext(), iconSizeDp));
					}

					windowParams.x = x;
					windowParams.y = y;
					windowManager.updateViewLayout(this, windowParams);

					if (x == 0) {
						// 在消息框左边,显示左边消息
						updateMessageVisibility(1);
					} else {
						// 在消息框右边，显示右边消息
						updateMessageVisibility(0);
					}

				}

				// canHide returns to true, but startHideTimer skips while the menu is open, so the
				// icon never hides while the menu shows.
				downRawX = 0;
				downRawY = 0;
				touchOffsetX = 0;
				touchOffsetY = 0;
				canHide = true;

				startHideTimer();
				break;
		}
		// Every event is consumed, so nothing underneath this view receives these touches.
		return true;
	}

	/**
	 * Replaces the shared params reference with the given object and applies it immediately.
	 */
	public void setWMParams(WindowManager.LayoutParams wmParams) {
		windowParams = wmParams;
		windowManager.updateViewLayout(this, windowParams);
	}

}
