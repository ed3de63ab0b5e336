/*
 * Turns JSON text into JsonEntity subclasses: one object or an array, taken either from the whole
 * text or from the field named by the entity's getShortName. Each entity is created through
 * cls.newInstance and then filled by its own parseJson. Every method returns null on null text or
 * on a JSON, access or instantiation failure, after printing the stack trace.
 */
package com.abc.sdk.common.util;

import java.lang.reflect.Array;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static <T extends JsonEntity> T fromJson(Class<T> cls, String json) {
		if (json == null)
			return null;
		try {
			JSONObject jObj = new JSONObject(json);
			// newInstance needs an accessible no-argument constructor in cls; otherwise the
			// exception is caught and null is returned.
			T entity = cls.newInstance();
			entity.parseJson(jObj);
			Logger.log("Response Jason is all parsed without exceptions");
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T extends JsonEntity> T[] arrayFromJson(Class<T> cls, String json) {
		if (json == null) {
			return null;
		}
		try {
			// The whole text must be a JSON array here; an object throws JSONException and gives
			// null. For example, "[{..},{..}]" yields an array of length 2.
			JSONArray jArray = new JSONArray(json);
			// Array.newInstance makes an array whose runtime type is cls, so the unchecked cast to
			// T[] holds.
			@SuppressWarnings("unchecked")
			T[] list = (T[]) Array.newInstance(cls,
					jArray.length());
			for (int i = 0; i < jArray.length(); i++) {
				T entity = cls.newInstance();
				entity.parseJson(jArray.getJSONObject(i));
				list[i] = entity;
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T extends JsonEntity> T fromJsonNamed(Class<T> cls, String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// This instance is used only to read the wrapper field name from getShortName.
			T entity = cls.newInstance();
			// isNull is true both for a missing key and for a JSON null. Example: if the short
			// name is "user", {"user":{..}} parses the inner object, while {"other":1} returns
			// null.
			if (!jsonObject.isNull(entity.getShortName())) {
				jsonObject = jsonObject.getJSONObject(entity.getShortName());
				entity.parseJson(jsonObject);
				return entity;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T extends JsonEntity> T[] arrayFromJsonNamed(Class<T> cls, String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// As in fromJsonNamed, this first instance only supplies the field name; it is
			// replaced inside the loop.
			T entity = cls.newInstance();
			if (!jsonObject.isNull(entity.getShortName())) {
				JSONArray jArray = jsonObject.getJSONArray(entity.getShortName());
				if (jArray != null) {
					@SuppressWarnings("unchecked")
			T[] list = (T[]) Array.newInstance(cls,
							jArray.length());
					// An element that is not an object makes getJSONObject throw, so the whole
					// result is null rather than a partial array.
					for (int i = 0; i < jArray.length(); i++) {
						entity = cls.newInstance();
						entity.parseJson(jArray.getJSONObject(i));
						list[i] = entity;
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
