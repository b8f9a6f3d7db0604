/*
 * Holds a parsed API reply whose data is a single JSON object read as a string-keyed map.
 */
package com.sw.core.entity.base;

import java.util.Map;

/**
 * 接口返回结果: {"success": true, "msg": "…", "data": {…}}
 */
public class ResultData extends BaseEntity {

	private Boolean success;

	private String msg;

	private Map<String, Object> data;

	/**
	 * 是否成功, 没有success字段时为false
	 */
	public boolean success() {
		// Unboxing a null Boolean would throw, so null is checked first.
		return success != null && success;
	}

	public String getMsg() {
		return msg;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
