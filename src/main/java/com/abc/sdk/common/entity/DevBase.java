/*
 * Collects device, SIM, network, app and identifier details once in the constructor and serialises
 * them into a compact JSON object keyed by short letters. Most string fields are normalised so
 * that a missing value becomes an empty string rather than null, and only imsi can be re-read
 * later through refreshImsi. The nested PermissionFlags ORs its static flag fields into the devEnv
 * bitmask. The oaid, vaid and aaid ids are wrapped in an OaidInfo whose own JSON is nested under
 * one key. parseJson is empty, so the class only sends data.
 */
package com.abc.sdk.common.entity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.abc.sdk.common.util.DeviceIdStore;
import com.abc.sdk.common.util.DeviceIdentity;
import com.abc.sdk.common.util.NetworkUtil;
import com.tormerel.jtlyanalytics.utils.AssetsUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DevBase implements JsonEntity
{
	private final String shortName = "DevBase";
	/**
	 * imsi号
	 */
	private final String keyImsi = "a";
	private String imsi;

	/**
	 * imei号
	 */
	private final String keyImei = "b";
	private String imei;

	/**
	 * gameVerName 游戏版本号
	 */
	private final String keyGameVerName = "c";
	private String gameVerName;

	/**
	 * 游戏版本号
	 */
	private final String keyGameVerCode = "d";
	private int gameVerCode;

	/**
	 * 联网类型
	 */
	private final String keyNetworkInfo = "e";
	private String networkInfo;

	/**
	 * 项目ID
	 */
	private final String keyProjectId = "f";
	private String projectId;

	/**
	 * 包名
	 */
	private final String keyPackageName = "g";
	private String packageName;

	/**
	 * SDK 版本号
	 */
	private final String keySdkVersion = "h";
	private int sdkVersion;

	/**
	 * mac 与 imei 的摘要
	 */
	private final String keyDeviceParams = "i";
	private String deviceParams;

	/**
	 * 当前Imsi号
	 */
	private final String keyCurrentImsi = "j";
	/**
	 * Set only when READ_PHONE_STATE is granted; otherwise empty.
	 */
	private String currentImsi;

	/**
	 * 序列号
	 */
	private final String keyIccId = "k";
	private String iccId;

	/**
	 * mac地址
	 */
	private final String keyMac = "l";
	private String mac;

	/**
	 * 手机型号
	 */
	private final String keyPhoneMod = "n";
	private String phoneMod;

	/**
	 * 手机系统
	 */
	private final String keyOs = "o";
	private String os;

	/**
	 * 环境标记位组合
	 */
	private final String keyDevEnv = "p";
	private int devEnv;

	/**
	 * 游戏名称
	 */
	private final String keyGameName = "q";
	private String gameName;

	/*
	 * 设备语言
	 */
	private final String keyLocale = "r";
	private String locale;

	/**
	 * 通话功能标记 0:无 1:有
	 */
	private final String keyHasPhoneRadio = "s";
	private int hasPhoneRadio;

	/**
	 * android 设备
	 */
	private final String keyAndroidDevice = "w";
	private OaidInfo androidDevice;

	/**
	 * UA
	 */
	private final String keyUserAgent = "y";
	private String userAgent;

	/**
	 * 扩展信息
	 */
	private final String keyExtraInfo = "z";
	private String extraInfo;

	/**
	 * 打包时间
	 */
	private final String keyBuildTime = "ac";
	private String buildTime;

	/**
	 * 渠道ID
	 */
	private final String keyChannelSortId = "ad";
	private String channelSortId;

	public DevBase(Context context)
	{
		androidDevice = null;
		// Both permission branches below replace this starting value with 0 or 1.
		hasPhoneRadio = Integer.MIN_VALUE;

		// Without READ_PHONE_STATE the telephony reads are skipped; the else branch sets empty ids
		// and assumes a phone radio (1).
		if (DeviceIdentity.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
		{
			currentImsi = DeviceIdentity.getSubscriberId(context);
			if (currentImsi == null || currentImsi.equals(""))
			{
				currentImsi = "";
			}

			imei = DeviceIdentity.getDeviceId(context);
			if (imei == null || imei.equals(""))
			{
				imei = "";
			}

			TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

			// A thrown exception leaves iccId null, which the check further down turns into an
			// empty string.
			try
			{
				iccId = tm.getSimSerialNumber();
			}
			catch (Exception e)
			{
				// ignore
			}

			// 是否含有手机信号
			int phoneType = tm.getPhoneType();
			// Only PHONE_TYPE_NONE counts as no radio; GSM, CDMA or SIP types all give 1.
			if (TelephonyManager.PHONE_TYPE_NONE == phoneType)
			{
				hasPhoneRadio = 0;
			}
			else
			{
				hasPhoneRadio = 1;
			}
		}
		else
		{
			currentImsi = "";
			imei = "";
			iccId = "";
			hasPhoneRadio = 1;
		}

		// Runs whether or not the permission is granted, so imsi may be filled even when
		// currentImsi is empty.
		imsi = DeviceIdentity.resolveImsi(context);
		if (imsi == null || imsi.equals(""))
		{
			imsi = "";
		}
		if (iccId == null || iccId.equals(""))
		{
			iccId = "";
		}
		packageName = context.getPackageName();
		if (packageName == null || packageName.equals(""))
		{
			packageName = "";
		}
		sdkVersion = SdkBaseInfo.versionCode;
		PackageManager pm = context.getPackageManager();
		// versionName, versionCode and the app label all come from the running package; if it
		// cannot be found, all three fall back to empty or zero.
		try
		{
			PackageInfo applicationInfo = pm.getPackageInfo(context.getPackageName(), 0);
			gameVerName = applicationInfo.versionName;
			gameVerCode = applicationInfo.versionCode;
			gameName =
				(String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			gameVerName = "";
			gameVerCode = 0;
			gameName = "";
		}
		// versionName may be null even when the package is found, hence this second check.
		if (gameVerName == null || "".equals(gameVerName))
		{
			gameVerName = "";
		}

		// 网络类型
		networkInfo = NetworkUtil.getNetworkType(context);
		// A null type becomes "unknown"; otherwise a Wi-Fi connection is prefixed, so a type "abc"
		// on Wi-Fi is stored as "wifi_abc".
		if (networkInfo == null)
		{
			networkInfo = "unknown";
		}
		else
		{
			if (NetworkUtil.isWifi(context))
			{
				networkInfo = "wifi" + "_" + networkInfo;
			}
		}
		projectId = DeviceIdentity.resolveProjectId(context).trim();

		phoneMod = DeviceIdentity.getSafeDeviceModel(context);
		// Build.MODEL is used only when DeviceIdentity returns exactly the empty string; the next
		// check covers null from either source.
		if ("".equals(phoneMod))
		{
			phoneMod = Build.MODEL;
		}

		if (phoneMod == null || "".equals(phoneMod))
		{
			phoneMod = "";
		}

		os = "Android" + "_" + Build.VERSION.RELEASE;

		WifiManager wifiMan = (WifiManager) context
			.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		mac = wifiInfo.getMacAddress();

		// The fixed placeholder address is treated the same as no address.
		if (mac == null || "".equals(mac) || "02:00:00:00:00:00".equals(mac))
		{
			mac = "";
		}

		// The digest needs both values: with mac "" or imei "", deviceParams stays empty;
		// otherwise it is the md5 of mac followed by imei.
		if (mac == null || "".equals(mac))
		{
			deviceParams = "";
		}
		else if (imei == null || "".equals(imei))
		{
			deviceParams = "";
		}
		else
		{
			deviceParams = DeviceIdentity.md5((mac + imei));
		}

		locale = context.getResources().getConfiguration().locale.toString();
		// Upper-cased with a fixed locale so the result does not depend on the device's case
		// rules; "en_US" becomes "EN_US".
		locale = locale.toUpperCase(Locale.CHINA);
		// Falls back to the default Locale's language and country, joined by an underscore, when
		// the configuration gives an empty string.
		if (locale == null || "".equals(locale))
		{
			locale = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
			locale = locale.toUpperCase(Locale.CHINA);
		}
		if (locale == null || "".equals(locale))
		{
			locale = "";
		}

		// A snapshot of the PermissionFlags static fields at construction time; later changes to
		// those fields do not reach this instance.
		devEnv = PermissionFlags.getAllFlags();

		String oaid = null;
		String vaid = null;
		String aaid = null;
		// If loading throws, the three ids stay null. OaidInfo is still built, so androidDevice is
		// set once the constructor finishes.
		try
		{
			HashMap<String, String> mapInfo = DeviceIdStore.getInstance().loadIds();
			if (mapInfo != null)
			{
				oaid = mapInfo.get("MSA_OAID");
				vaid = mapInfo.get("MSA_VAID");
				aaid = mapInfo.get("MSA_AAID");
			}
		}
		catch (Exception e)
		{
			aaid = null;
		}
		androidDevice = new OaidInfo(context, oaid, vaid, aaid);

		userAgent = DeviceIdentity.getWebViewUserAgent(context);
		// An empty WebView agent falls back to the JVM "http.agent" property.
		if (userAgent.length() == 0)
		{
			userAgent = System.getProperty("http.agent");
		}

		extraInfo = DeviceIdentity.resolveUuid(context);
		// A fixed literal, the same for every instance.
		buildTime = "20211229180252";
		channelSortId = AssetsUtil.getChannelSortId(context);
	}

	@Override
	public String getShortName()
	{
		return shortName;
	}

	public String getImsi()
	{
		return imsi;
	}

	/**
	 * 更新Imsi
	 */
	public void refreshImsi(Context context)
	{
		// Only imsi is refreshed; currentImsi, imei and the rest keep their constructor values, so
		// call this before buildJson to send a newer IMSI.
		imsi = DeviceIdentity.resolveImsi(context);
		if (imsi == null || imsi.equals(""))
		{
			imsi = "";
		}
	}

	@Override
	public JSONObject buildJson()
	{
		try
		{
			// Every field is written on each call, so the object reflects current state, including
			// a refreshed imsi; org.json's put drops a key whose value is null.
			JSONObject jBase = new JSONObject();
			jBase.put(keyImsi, imsi);
			jBase.put(keyImei, imei);
			jBase.put(keyGameVerName, gameVerName);
			jBase.put(keyGameVerCode, gameVerCode);

			jBase.put(keyNetworkInfo, networkInfo);

			jBase.put(keyProjectId, projectId);
			jBase.put(keyPackageName, packageName);
			jBase.put(keySdkVersion, sdkVersion);
			jBase.put(keyDeviceParams, deviceParams);
			jBase.put(keyCurrentImsi, currentImsi);
			jBase.put(keyIccId, iccId);
			jBase.put(keyMac, mac);

			jBase.put(keyPhoneMod, phoneMod);
			jBase.put(keyOs, os);
			jBase.put(keyDevEnv, devEnv);
			jBase.put(keyGameName, gameName);
			jBase.put(keyLocale, locale);
			jBase.put(keyHasPhoneRadio, hasPhoneRadio);
			// Nests OaidInfo's own object, which holds only the non-empty ids plus the device id.
			jBase.put(keyAndroidDevice, androidDevice.buildJson());

			jBase.put(keyUserAgent, userAgent);
			jBase.put(keyExtraInfo, extraInfo);
			jBase.put(keyBuildTime, buildTime);

			jBase.put(keyChannelSortId, channelSortId);

			return jBase;
		}
		catch (JSONException e)
		{
			// On a JSON error the method returns null, so callers must handle a missing base
			// object.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Empty: this entity is only sent, never filled from a response.
	 */
	@Override
	public void parseJson(JSONObject jObj)
	{
	}

	@Override
	public String toString()
	{
		// Prints only some of the fields; androidDevice's toString adds just its three ids.
		return "DevBase [imsi=" + imsi + ", imei=" + imei + ", gameVerName="
			+ gameVerName + ", gameVerCode=" + gameVerCode + ", networkInfo="
			+ networkInfo + ", projectId=" + projectId + ", packageName="
			+ packageName + ",gameName" + gameName + ", sdkVersion=" + sdkVersion
			+ ", deviceParams=" + deviceParams + ", currentImsi=" + currentImsi
			+ ", iccId=" + iccId + ", mac=" + mac + ", phoneMod=" + phoneMod
			+ ", os=" + os + ",devEnv=" + devEnv + ",hasPhoneRadio="
			+ hasPhoneRadio + ", androidDevice=" + androidDevice.toString() + "]";
	}

	/**
	 * Bit flags whose static, mutable values are combined by getAllFlags; the FLAG_UNSET fields
	 * default to 0 and add no bit until some code assigns them.
	 */
	static public class PermissionFlags
	{
		// 不参与 getAllFlags 的组合
		public static int FLAG_01 = 0x00000001;
		public static int FLAG_UNSET_1;
		public static int FLAG_02 = 0x00000002;
		public static int FLAG_04 = 0x00000004;
		public static int FLAG_08 = 0x00000008;
		public static int FLAG_10 = 0x00000010;
		public static int FLAG_20 = 0x00000020;
		public static int FLAG_UNSET_2;
		public static int FLAG_80 = 0x00000080;
		public static int FLAG_100 = 0x00000100;
		public static int FLAG_200 = 0x00000200;
		public static int FLAG_UNSET_3;
		public static int FLAG_UNSET_4;
		public static int FLAG_UNSET_5;
		public static int FLAG_UNSET_6;
		public static int FLAG_4000 = 0x00004000;
		public static int FLAG_8000 = 0x00008000;
		public static int FLAG_200000 = 0x00200000;
		public static int FLAG_UNSET_7;
		public static int FLAG_1000000 = 0x01000000;
		public static int FLAG_2000000 = 0x02000000;
		public static int FLAG_4000000 = 0x04000000;
		public static int FLAG_10000000 = 0x10000000;
		public static int FLAG_20000000 = 0x20000000;
		// 为1时隐藏登录页的联系方式一行，不参与 getAllFlags 的组合
		public static int FLAG_HIDE_CONTACT;

		public static int getAllFlags()
		{
			// With the initial values and every FLAG_UNSET still 0, the OR gives 0x3720C3BE.
			int flag = 0;
			flag |= FLAG_UNSET_1;
			flag |= FLAG_02;
			flag |= FLAG_04;
			flag |= FLAG_08;
			flag |= FLAG_10;
			flag |= FLAG_20;
			flag |= FLAG_UNSET_2;
			flag |= FLAG_80;
			flag |= FLAG_100;
			flag |= FLAG_200;
			flag |= FLAG_UNSET_3;
			flag |= FLAG_UNSET_4;
			flag |= FLAG_UNSET_5;
			flag |= FLAG_UNSET_6;
			flag |= FLAG_4000;
			flag |= FLAG_8000;
			flag |= FLAG_200000;
			flag |= FLAG_UNSET_7;
			flag |= FLAG_1000000;
			flag |= FLAG_2000000;
			flag |= FLAG_4000000;
			flag |= FLAG_10000000;
			flag |= FLAG_20000000;

			return flag;
		}
	}
}
