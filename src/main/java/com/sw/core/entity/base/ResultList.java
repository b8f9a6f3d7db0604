/*
 * Holds a parsed API reply whose data is a JSON array of objects, each read as a string-keyed map.
 */
package com.sw.core.entity.base;

import java.util.List;
import java.util.Map;

/**
 * 接口返回列表: {"success": true, "msg": "…", "data": [{…}, …]}
 */
public class ResultList extends BaseEntity {

	private Boolean success;

	private List<Map<String, Object>> data;

	/**
	 * 是否成功, 没有success字段时为false
	 */
	public boolean success() {
		// The null check is needed because unboxing a null Boolean would throw.
		return success != null && success;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}
}
