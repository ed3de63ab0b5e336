/*
 * Reads both the "Result" envelope and the "GameLoginResp" block from one reply root, the second
 * into loginResp.
 */
package com.abc.sdk.common.entity;

import org.json.JSONObject;

public class GameLoginResult extends BaseResult implements JsonEntity {
	// 游戏登录申请结果
	public GameLoginResp loginResp = new GameLoginResp();

	@Override
	public void parseJson(JSONObject src) {
		if (src == null)return;
		super.parseJson(src);

		loginResp.parseJson(src);
		}
}
