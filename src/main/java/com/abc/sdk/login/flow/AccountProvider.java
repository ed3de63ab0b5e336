/*
 * Stores remembered accounts (name with password) as a JSON array string in a private preferences
 * file, oldest first. Every operation loads the full list, changes it and writes it back; the
 * mutating and listing methods are locked on the class. saveSession keeps one entry per name by
 * removing the old entry and appending the new one, which makes the tail the most recent account
 * for getLastAccount. getSavedAccounts can filter the list to entries that have a password.
 */
package com.abc.sdk.login.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 记住的登录账号（账号、密码），保存在 SharedPreferences 中。
 * 列表按保存先后排列，最后一条是最近一次保存的账号；同名账号只保留一条。
 */
public class AccountProvider {

	/**
	 * Provider value given to entries saved through saveAccount, and used when a stored entry
	 * lacks one.
	 */
	public static final int DEFAULT_PROVIDER = 0;

	public static class SessionEntry {
		public String name;
		public String password;
		public int provider;
		public long time;

		public SessionEntry(String name, String password, int provider) {
			this(name, password, provider, System.currentTimeMillis());
		}

		public SessionEntry(String name, String password, int provider, long time) {
			this.name = name;
			this.password = password;
			this.provider = provider;
			this.time = time;
		}
	}

	private static final String PREFS_NAME = "abc_saved_accounts";
	private static final String KEY_SESSIONS = "sessions";

	/** 最近一次保存的账号；没有时返回 null。 */
	public static AccountInfo getLastAccount(Context context) {
		ArrayList<SessionEntry> list = load(context);
		if (list.isEmpty()) {
			return null;
		}
		// The tail is the latest saved entry; the 1 passed to AccountInfo is the same for every
		// account.
		SessionEntry last = list.get(list.size() - 1);
		return new AccountInfo(last.name, last.password, 1);
	}

	public static void saveAccount(Context context, String name, String password, long time) {
		saveSession(context, new SessionEntry(name, password, DEFAULT_PROVIDER, time));
	}

	/** 保存（或更新）这个账号，并使它成为最近的账号。 */
	public static synchronized void saveSession(Context context, SessionEntry entry) {
		if (entry == null || TextUtils.isEmpty(entry.name)) {
			return;
		}
		ArrayList<SessionEntry> list = load(context);
		// Removing before appending moves an existing name to the end: saving B into [A, B, C]
		// gives [A, C, B], and B's old password and time are replaced.
		remove(list, entry.name);
		list.add(entry);
		save(context, list);
	}

	public static synchronized void removeAccount(Context context, SessionEntry entry) {
		ArrayList<SessionEntry> list = load(context);
		if (remove(list, entry.name)) {
			save(context, list);
		}
	}

	public static synchronized void clearAccounts(Context context) {
		save(context, new ArrayList<SessionEntry>());
	}

	/**
	 * 保存的账号，最早的在前。autoLoginOnly 为 true 时只返回带密码（可自动登录）的账号。
	 */
	public static synchronized ArrayList<SessionEntry> getSavedAccounts(Context context, boolean autoLoginOnly) {
		// Each call returns a freshly loaded list, so editing it does not change what is stored.
		ArrayList<SessionEntry> list = load(context);
		if (autoLoginOnly) {
			ArrayList<SessionEntry> withPassword = new ArrayList<SessionEntry>();
			for (SessionEntry entry : list) {
				if (!TextUtils.isEmpty(entry.password)) {
					withPassword.add(entry);
				}
			}
			return withPassword;
		}
		return list;
	}

	private static boolean remove(ArrayList<SessionEntry> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			// Stops at the first match, which is enough because saveSession keeps names unique.
			if (list.get(i).name.equals(name)) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static ArrayList<SessionEntry> load(Context context) {
		ArrayList<SessionEntry> list = new ArrayList<SessionEntry>();
		try {
			// An absent key reads as an empty array; if parsing fails partway, the entries read so
			// far are kept.
			JSONArray array = new JSONArray(prefs(context).getString(KEY_SESSIONS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				list.add(new SessionEntry(obj.optString("a", ""), obj.optString("b", ""),
						obj.optInt("c", DEFAULT_PROVIDER), obj.optLong("d", 0)));
			}
		} catch (JSONException e) {
			Logger.error("AccountProvider: " + e.getMessage());
		}
		return list;
	}

	private static void save(Context context, ArrayList<SessionEntry> list) {
		JSONArray array = new JSONArray();
		try {
			for (SessionEntry entry : list) {
				JSONObject obj = new JSONObject();
				obj.put("a", entry.name);
				// A null password is written as an empty string, so after reloading the entry
				// counts as having no password for auto login.
				obj.put("b", entry.password == null ? "" : entry.password);
				obj.put("c", entry.provider);
				obj.put("d", entry.time);
				array.put(obj);
			}
		} catch (JSONException e) {
			Logger.error("AccountProvider: " + e.getMessage());
		}
		prefs(context).edit().putString(KEY_SESSIONS, array.toString()).commit();
	}
}
