package com.abc.sdk.common.entity;

import org.json.JSONObject;

/**
 * 与服务器交换的 JSON 实体。请求体中每个实体以 {@link #getShortName()} 为键。
 */
public interface JsonEntity {

	/** 请求体中的 JSON，仅作应答的类型返回 null */
	JSONObject buildJson();

	/** 请求信封中的键，仅作嵌套的类型可为 null */
	String getShortName();

	/** 从应答 JSON 中读取字段 */
	void parseJson(JSONObject json);
}
