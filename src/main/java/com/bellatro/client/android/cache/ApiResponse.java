/*
 * Wraps a server JSON reply into code, data and message fields. It accepts those keys either at
 * the top level or nested under a "Result" object, and isSuccess treats code 0 as success.
 */
package com.bellatro.client.android.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bellatro.util.StringUtils;

/**
 * 
 * 接口响应的json处理
 *
 */
public final class ApiResponse {

	public JSONObject rawJson;

	public int code = -1;

	public JSONObject body;

	public JSONObject dataObject = null;

	public JSONArray dataArray = null;

	public Object data = null;

	public String message = null;

	public ApiResponse() {
		this.code = -1;
		this.dataObject = null;
		this.dataArray = null;
		this.message = null;
	}

	/**
	 * 把json对象解析成自定义的主流型的json结构
	 * 
	 * @param rawJson
	 * @throws JSONException
	 */
	public ApiResponse(JSONObject rawJson) throws JSONException {
		this.rawJson = rawJson;
		this.body = rawJson;
		if (null != this.rawJson) {
			// isNull is true for a missing key as well as for a JSON null, so the top-level shape
			// is chosen when either code or data is present. A reply with neither of them and no
			// Result object leaves code at -1, which isSuccess reports as failure.
			if (false == this.rawJson.isNull("code") || false == this.rawJson.isNull("data")) {
				this.code = rawJson.optInt("code", -1);
				this.dataObject = rawJson.optJSONObject("data");
				this.dataArray = rawJson.optJSONArray("data");
				this.data = rawJson.opt("data");
				this.message = rawJson.optString("message", "").trim();
			} else if (false == this.rawJson.isNull("Result")) {
				this.body = this.rawJson.optJSONObject("Result");
				if (null != this.body) {
					this.code = body.optInt("code", -1);
					this.dataObject = body.optJSONObject("data");
					this.dataArray = body.optJSONArray("data");
					this.data = body.opt("data");
					this.message = body.optString("message", "").trim();
				}
			}
		}
	}

	/**
	 * 判断业务数据是否成功
	 * 
	 * @return 返回true表示处理成功，false表示错误
	 */
	public final boolean isSuccess() {
		return this.code == 0;
	}

	public final boolean hasMessage() {
		return StringUtils.isNotBlank(message);
	}
}
