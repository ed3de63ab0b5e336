/*
 * Holds the real-name settings: it is parsed from server JSON, persisted to and restored from the
 * "ABCRealNameSwitch" preference file through PrefStore, and passed between components as a
 * Parcelable. parseJson fills the fields, save writes them, and load reads them back, treating
 * Integer.MIN_VALUE as absent. resetAll clears the stored copy without touching any instance. The
 * single-game flag lives only in preferences and is read and written by its own methods, not held
 * in a field.
 */
package com.abc.sdk.common.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.abc.sdk.common.util.PrefStore;

import org.json.JSONObject;

public class RealNameSwitch implements Parcelable, JsonEntity
{
	private static final String PREF_NAME = "ABCRealNameSwitch";
	private static final String KEY_REAL_NAME_TYPE = "a";
	private static final String KEY_SWITCH = "b";
	private static final String KEY_FLAG = "c";
	private static final String KEY_NAME = "d";
	private static final String KEY_SINGLE_GAME = "singlegame";
	private static final String KEY_F = "f";
	private static final String KEY_G = "g";
	private static final String KEY_GAME_TIME_LIMIT = "gameTimeLimitSwitch";
	private int realNameType;
	private int switchState;
	private int enabled;
	private String tips;
	private int timeLimit;
	private int gameTimeLimit;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The field order here must match the Parcel constructor exactly, since values are read
		// back by position.
		dest.writeInt(realNameType);
		dest.writeInt(switchState);
		dest.writeInt(enabled);
		dest.writeString(tips);
		dest.writeInt(timeLimit);
		dest.writeInt(gameTimeLimit);
	}

	public RealNameSwitch()
	{
		realNameType = 0;
		switchState = 0;
		enabled = 0;
		tips = null;
		timeLimit = 0;
		gameTimeLimit = 0;
	}

	/**
	 * timeLimit and gameTimeLimit are not set here and keep Java's default of 0.
	 */
	public RealNameSwitch(int realNameType, int switchState, int enabled, String tips)
	{
		this.realNameType = realNameType;
		this.switchState = switchState;
		this.enabled = enabled;
		this.tips = tips;
	}

	public RealNameSwitch(Parcel parcel)
	{
		realNameType = parcel.readInt();
		switchState = parcel.readInt();
		enabled = parcel.readInt();
		tips = parcel.readString();
		timeLimit = parcel.readInt();
		gameTimeLimit = parcel.readInt();
	}

	public static final Parcelable.Creator<RealNameSwitch> CREATOR = new Parcelable.Creator<RealNameSwitch>()
	{
		@Override
		public RealNameSwitch createFromParcel(Parcel source)
		{
			return new RealNameSwitch(source);
		}

		@Override
		public RealNameSwitch[] newArray(int size)
		{
			return new RealNameSwitch[size];
		}
	};

	@Override
	public String getShortName()
	{
		return null;
	}

	@Override
	public JSONObject buildJson()
	{
		return null;
	}

	/**
	 * 实名类型
	 */
	public RealNameType getRealNameType()
	{
		// Values other than 1 or 2, including negatives, map to NOT_NEED.
		return RealNameType.getRealNameType(realNameType);
	}

	/**
	 * 是否打开KEY_SWITCH开关
	 */
	public boolean isSwitchOn()
	{
		// Only exactly 1 means on; 2 or -1 are off.
		return 1 == switchState ? true : false;
	}

	/**
	 * 是否是单机游戏
	 */
	public boolean isSingleGame(Context context)
	{
		// Reads preferences, not instance fields; within this class only setSingleGame writes this
		// value.
		return PrefStore.getBoolean(context, PREF_NAME, KEY_SINGLE_GAME);
	}

	/**
	 * 实名认证类型
	 * 
	 */
	public enum RealNameType
	{
		// 不需要实名
		NOT_NEED(0),
		// 实名不强制
		NOT_MUST(1),
		// 实名强制
		MUST(2);

		int value;

		private RealNameType(int value)
		{
			this.value = value;
		}

		public static RealNameType getRealNameType(int value)
		{
			RealNameType type = null;
			switch (value)
			{
			case 1:
				type = NOT_MUST;
				break;
			case 2:
				type = MUST;
				break;
			default:
				type = NOT_NEED;
				break;
			}
			return type;
		}

		public int getValue()
		{
			return value;
		}
	}

	@Override
	public void parseJson(JSONObject jObj)
	{
		if (jObj == null)
		{
			return;
		}

		try
		{
			// Missing keys default to 0, so an empty object resets type, switch, flags and
			// gameTimeLimit to 0 and tips to null.
			realNameType = jObj.optInt(KEY_REAL_NAME_TYPE, 0);

			switchState = jObj.optInt(KEY_SWITCH, 0);

			// The whole KEY_F value is kept, while timeLimit below takes only bit value 4: f=5
			// gives enabled 5 and timeLimit 1, and f=3 gives enabled 3 and timeLimit 0.
			enabled = jObj.optInt(KEY_F, 0);

			tips = jObj.optString(KEY_NAME, null);

			// 时长限制开关取自 KEY_F 的第 3 位
			timeLimit = (jObj.optInt(KEY_F, 0) & 4) >> 2;
			gameTimeLimit = jObj.optInt(KEY_G, 0);
		}
		catch (Exception ex)
		{
			// An exception stops parsing, leaving fields already read updated and the rest
			// unchanged.
			return;
		}
	}

	/**
	 * 是否实名认证
	 */
	public boolean isEnabled()
	{
		return 0 != enabled;
	}

	/**
	 * 界面提示文字
	 */
	public String getTips()
	{
		return tips;
	}

	public void load(Context context)
	{
		// A PrefStore.getInt result equal to Integer.MIN_VALUE is treated as never stored and
		// becomes 0; tips is taken as returned.
		realNameType = PrefStore.getInt(context, PREF_NAME, KEY_REAL_NAME_TYPE);
		if (Integer.MIN_VALUE == realNameType)
		{
			realNameType = 0;
		}
		switchState = PrefStore.getInt(context, PREF_NAME, KEY_SWITCH);
		if (Integer.MIN_VALUE == switchState)
		{
			switchState = 0;
		}
		// enabled is read from KEY_FLAG, the key save writes it under, not from the KEY_F that
		// parseJson reads.
		enabled = PrefStore.getInt(context, PREF_NAME, KEY_FLAG);
		if (Integer.MIN_VALUE == enabled)
		{
			enabled = 0;
		}
		tips = PrefStore.getString(context, PREF_NAME, KEY_NAME);
		timeLimit = PrefStore.getInt(context, PREF_NAME, KEY_GAME_TIME_LIMIT);
		if (Integer.MIN_VALUE == timeLimit)
		{
			timeLimit = 0;
		}
		gameTimeLimit = PrefStore.getInt(context, PREF_NAME, KEY_G);
		if (Integer.MIN_VALUE == gameTimeLimit)
		{
			gameTimeLimit = 0;
		}
	}

	public void save(Context context)
	{
		// Writes every field, tips as held, under the same keys that load reads.
		PrefStore.putInt(context, PREF_NAME, KEY_REAL_NAME_TYPE, realNameType);
		PrefStore.putInt(context, PREF_NAME, KEY_SWITCH, switchState);
		PrefStore.putInt(context, PREF_NAME, KEY_FLAG, enabled);
		PrefStore.putString(context, PREF_NAME, KEY_NAME, tips);
		PrefStore.putInt(context, PREF_NAME, KEY_GAME_TIME_LIMIT, timeLimit);
		PrefStore.putInt(context, PREF_NAME, KEY_G, gameTimeLimit);
	}

	public static void setSingleGame(Context context, boolean singlegame)
	{
		PrefStore.putBoolean(context, PREF_NAME, KEY_SINGLE_GAME, singlegame);
	}

	public void applyDefaults(Context context)
	{
		// Sets the type to NOT_MUST, the switch off and enabled on, keeps the stored tips, and
		// leaves both time limits unchanged; nothing is saved.
		realNameType = 1;
		switchState = 0;
		enabled = 1;
		tips = PrefStore.getString(context, PREF_NAME, KEY_NAME);
	}

	public static void resetAll(Context context)
	{
		// Clears the stored copy to zeros and empty tips; the single-game flag and any live
		// instance are untouched.
		PrefStore.putInt(context, PREF_NAME, KEY_REAL_NAME_TYPE, 0);
		PrefStore.putInt(context, PREF_NAME, KEY_SWITCH, 0);
		PrefStore.putInt(context, PREF_NAME, KEY_FLAG, 0);
		PrefStore.putString(context, PREF_NAME, KEY_NAME, "");
		PrefStore.putInt(context, PREF_NAME, KEY_GAME_TIME_LIMIT, 0);
		PrefStore.putInt(context, PREF_NAME, KEY_G, 0);
	}


	public int getTimeLimit()
	{
		// 0 or 1 after parseJson; after load, whatever value was saved.
		return timeLimit;
	}

	public int getGameTimeLimit()
	{
		return gameTimeLimit;
	}
}
