package com.sw.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lannelix.app.AppTestBase;

import org.junit.Test;

public class PageableTest extends AppTestBase {

	@Test
	public void pageFollowsStartAndLimit() {
		assertEquals(Integer.valueOf(1), new Pageable().getPage());
		assertEquals(Integer.valueOf(3), new Pageable(20, 10).getPage());
		assertEquals(Integer.valueOf(3), new Pageable(25, 10).getPage());
		Pageable bad = new Pageable(-5, 0);
		assertEquals(Integer.valueOf(0), bad.getStart());
		assertEquals(Integer.valueOf(10), bad.getLimit());
		Pageable p = new Pageable(0, 5);
		p.setPage(3);
		assertEquals(Integer.valueOf(10), p.getStart());
		assertEquals(Integer.valueOf(3), p.getPage());
		p.setPage(0);
		assertEquals(Integer.valueOf(10), p.getStart());
	}

	@Test
	public void hasNextPageOnlyBeforeTheLastPage() {
		Pageable p = new Pageable();
		assertFalse(p.hasNextPage());
		p.setTotalPage(2);
		assertTrue(p.hasNextPage());
		p.setPage(p.getPage() + 1);
		assertFalse(p.hasNextPage());
	}
}
