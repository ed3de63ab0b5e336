/*
 * Response with no payload of its own: it reads only the base result fields and ignores a null
 * object.
 */
package com.abc.sdk.login.model;

import com.abc.sdk.common.entity.BaseResult;

import org.json.JSONObject;

public class EmptyResp extends BaseResult {
	@Override
	public void parseJson(JSONObject jsonObj) {
		if( jsonObj == null ) {
			return;
		}
		super.parseJson(jsonObj);
	}
}
