/*
 * Holds a share's title, text, image link and page link, read from a response's "ShareResp"
 * object. The fields stay null until parseJson reads them, and buildJson returns null because
 * nothing is sent.
 */
package com.abc.sdk.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareResponse implements JsonEntity {
	
	public static final String KEY_TITLE = "a";
	public static final String KEY_CONTENT = "b";
	public static final String KEY_IMAGE_URL = "c";
	public static final String KEY_LINK_URL = "d";

	private final String shortName = "ShareResp";
	private String title;// 分享标题
	private String content;// 分享内容
	private String imageUrl;// 分享图片的url地址
	private String linkUrl;// 分享页面的url地址

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public void parseJson(JSONObject jsonObj) {
		if (jsonObj == null) 
			return;		
		JSONObject jsonObject = (JSONObject) jsonObj.opt(getShortName());
		if (jsonObject != null) {
			// getString throws when a key is missing or null. The catch leaves the earlier fields
			// updated and the later ones unchanged: if "c" is missing, title and content change
			// but imageUrl and linkUrl do not.
			try {
				title = jsonObject.getString(KEY_TITLE);
				content = jsonObject.getString(KEY_CONTENT);
				imageUrl = jsonObject.getString(KEY_IMAGE_URL);
				linkUrl = jsonObject.getString(KEY_LINK_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}
}
