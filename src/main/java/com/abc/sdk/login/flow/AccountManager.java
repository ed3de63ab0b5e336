/*
 * Keeps a list of account records, one per user name, as a single JSON array string in a private
 * preferences file, reached through a lazily created singleton bound to the application context.
 * Every change reads the whole list, edits it in memory and writes it all back with a synchronous
 * commit. All public methods lock the same instance, so one read-modify-write cannot interleave
 * with another. saveAccount builds a name-only record and chooses update or insert through
 * contains.
 */
package com.abc.sdk.login.flow;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.sdk.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本地账号列表：每个账号一条记录（账号名唯一），保存在 SharedPreferences 中。
 * 登录页在没有可自动登录的会话时，用它填充账号下拉列表；修改密码后在这里更新或新增记录。
 */
public class AccountManager {

	/**
	 * One stored account; the fields map to the JSON keys a through f in the order declared.
	 */
	public static class AccountRecord {
		public int status;
		public String userName;
		public String password;
		public int vipLevel;
		public int provider;
		public long updateTime;

		public AccountRecord() {
		}
	}

	private static final String PREFS_NAME = "abc_account_records";
	private static final String KEY_RECORDS = "records";

	private static AccountManager instance = null;

	private final SharedPreferences prefs;

	private AccountManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	/** 全部账号记录，按保存顺序；没有记录时为空列表。 */
	public synchronized ArrayList<AccountRecord> getAccounts() {
		ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
		try {
			// A missing key parses as an empty array; on malformed data, the records read before
			// the failure are still returned.
			JSONArray array = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AccountRecord record = new AccountRecord();
				record.status = obj.optInt("a", 0);
				record.userName = obj.optString("b", "");
				record.password = obj.optString("c", "");
				record.vipLevel = obj.optInt("d", 0);
				record.provider = obj.optInt("e", 0);
				record.updateTime = obj.optLong("f", 0);
				list.add(record);
			}
		} catch (JSONException e) {
			Logger.error("AccountManager: " + e.getMessage());
		}
		return list;
	}

	/** 是否已有同名账号的记录。 */
	public synchronized boolean contains(AccountRecord record) {
		return indexOf(getAccounts(), record.userName) >= 0;
	}

	/** 用新记录替换同名账号的记录。 */
	public synchronized void update(AccountRecord record) {
		ArrayList<AccountRecord> list = getAccounts();
		int index = indexOf(list, record.userName);
		if (index >= 0) {
			list.set(index, record);
			save(list);
		}
	}

	/**
	 * Appends without checking the name, so unique names rely on callers checking contains first,
	 * as saveAccount does.
	 */
	public synchronized void insert(AccountRecord record) {
		ArrayList<AccountRecord> list = getAccounts();
		list.add(record);
		save(list);
	}

	public synchronized void removeAccount(String userName) {
		ArrayList<AccountRecord> list = getAccounts();
		int index = indexOf(list, userName);
		if (index >= 0) {
			list.remove(index);
			save(list);
		}
	}

	/** 只记下账号名（不含密码）。 */
	public synchronized void saveAccount(String userName) {
		AccountRecord record = new AccountRecord();
		record.status = 1;
		record.userName = userName;
		record.password = "";
		record.provider = AccountProvider.DEFAULT_PROVIDER;
		record.updateTime = System.currentTimeMillis();
		// The lock is reentrant, so calling the synchronized contains, update and insert from here
		// does not block. An existing record is fully replaced, which clears its stored password
		// and resets its vip level to 0.
		if (contains(record)) {
			update(record);
		} else {
			insert(record);
		}
	}

	private static int indexOf(ArrayList<AccountRecord> list, String userName) {
		for (int i = 0; i < list.size(); i++) {
			// The first match wins; names searched here come from getAccounts, which defaults a
			// missing name to an empty string, so they are never null.
			if (list.get(i).userName.equals(userName)) {
				return i;
			}
		}
		return -1;
	}

	private void save(ArrayList<AccountRecord> list) {
		JSONArray array = new JSONArray();
		try {
			for (AccountRecord record : list) {
				JSONObject obj = new JSONObject();
				obj.put("a", record.status);
				obj.put("b", record.userName);
				obj.put("c", record.password);
				obj.put("d", record.vipLevel);
				obj.put("e", record.provider);
				obj.put("f", record.updateTime);
				array.put(obj);
			}
		} catch (JSONException e) {
			Logger.error("AccountManager: " + e.getMessage());
		}
		// The commit result is ignored, so a failed write goes unreported.
		prefs.edit().putString(KEY_RECORDS, array.toString()).commit();
	}
}
