/*
 * Holds a parsed paged API reply, with the rows under list and the paging details in a Pageable.
 */
package com.sw.core.entity.base;

import com.sw.core.common.Pageable;

import java.util.List;
import java.util.Map;

/**
 * 接口返回分页列表: {"success": true, "msg": "…", "list": [{…}, …], "pageable": {…}}
 */
public class ResultPage extends BaseEntity {

	private Boolean success;

	private List<Map<String, Object>> list;

	private Pageable pageable;

	/**
	 * 是否成功, 没有success字段时为false
	 */
	public boolean success() {
		// Same null-safe unboxing as ResultData: a missing success key leaves the field null,
		// which reads here as false.
		return success != null && success;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public Pageable getPageable() {
		return pageable;
	}
}
