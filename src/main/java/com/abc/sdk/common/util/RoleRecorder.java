/*
 * Sends game role events to the server on a background thread and, for four specific event names,
 * also forwards them to ChannelManager on the calling thread. Both overloads funnel into the long
 * form, which logs, starts the report and then picks the channel callback. Level strings are
 * parsed into integers first, and the callback is skipped when they do not parse. Report outcomes
 * only reach the log, so callers get no success or failure signal.
 */
package com.abc.sdk.common.util;

import android.content.Context;

import com.abc.sdk.analytics.ChannelManager;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.request.UserRoleReq;
import com.abc.sdk.login.request.ValidUserReq;

/**
 * 角色事件记录：把角色事件上报服务器（RECORD_USERROLE），并把渠道关心的事件交给 ChannelManager
 * （创建角色、角色升级、VIP 升级、通过关卡）。第一个参数是事件名，即 ABCSdkManager 的 ROLE_* /
 * PASS_KEY_GAMECARD 常量；其后的区服、角色参数按 ABCSdkDemo 的用法：区服 id、区服名、角色 id、
 * 角色名、角色等级。
 */
public class RoleRecorder {

	public static void recordUserRole(Context context, String event, String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String vip) {
		// The short form fills the extra fields with empty strings, zeros and a null moshi.
		recordUserRole(context, event, serverId, serverName, roleId, roleName, roleLevel, "", 0, 0, "", "", vip,
				"", null, 0);
	}

	public static void recordUserRole(Context context, String event, String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String extInfo, int profession, int gender,
			String guanqia, String guild, String vip, String power, Double moshi, int mainQuest) {
		Logger.log("recordUserRole event=" + event + " server=" + serverId + " role=" + roleId + " level=" + roleLevel);
		// The report thread is started before the channel call, but nothing orders the two, so the
		// channel is notified whatever the server answers.
		send(context, new UserRoleReq(event, serverId, serverName, roleId, roleName, roleLevel, extInfo, profession,
				gender, guanqia, guild, vip, power, moshi, mainQuest));

		if ("EV-CreateRole".equals(event)) { // ABCSdkManager.ROLE_CREATE
			ChannelManager.onCreateRole(roleName);
		} else if ("EV-RoleLevelUp".equals(event)) { // ABCSdkManager.ROLE_LEVEL_UP
			Integer level = toInt(roleLevel);
			if (level != null) {
				ChannelManager.onRoleLevelUp(level);
			}
		} else if ("EV-VipLevelUp".equals(event)) { // ABCSdkManager.ROLE_VIP_LEVELUP
			Integer vipLevel = toInt(vip);
			if (vipLevel != null) {
				ChannelManager.onVipLevelUp(vipLevel);
			}
		} else if ("EV-onPassKeyGameCard".equals(event)) { // ABCSdkManager.PASS_KEY_GAMECARD
			ChannelManager.onPassKeyGameCard();
		}
	}

	public static void recordValidUser(Context context) {
		send(context, new ValidUserReq());
	}

	/** 等级不是整数时不报给渠道 */
	private static Integer toInt(String value) {
		try {
			// Surrounding whitespace is tolerated, so " 12 " gives 12; a non-numeric value or null
			// lands in the catch and yields null.
			return Integer.valueOf(value.trim());
		} catch (Exception e) {
			Logger.log("recordUserRole: not a level: " + value);
			return null;
		}
	}

	/** 在工作线程上发送，结果只记日志 */
	private static void send(final Context context, final UserRoleReq req) {
		// A new thread is started for each call, so successive reports may reach the server in any
		// order.
		new Thread() {
			@Override
			public void run() {
				report(LoginApi.getInstance(context).sendRequest(req), req.getShortName());
			}
		}.start();
	}

	private static void send(final Context context, final ValidUserReq req) {
		new Thread() {
			@Override
			public void run() {
				report(LoginApi.getInstance(context).sendRequest(req), req.getShortName());
			}
		}.start();
	}

	private static void report(BaseResult result, String name) {
		if (result == null) {
			Logger.log(name + " report failed: network");
		} else {
			Logger.log(name + " report result " + result.code + " " + result.message);
		}
	}
}
