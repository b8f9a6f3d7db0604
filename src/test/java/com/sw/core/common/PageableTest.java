/*
 * Unit tests of Pageable's paging arithmetic: setting the page moves the start offset, and
 * hasNextPage compares the page with totalPage.
 */
package com.sw.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lannelix.app.AppTestBase;

import org.junit.Test;

public class PageableTest extends AppTestBase {

	@Test
	public void setPageMovesStartAndIgnoresPagesBelowOne() {
		Pageable p = new Pageable();
		assertEquals(Integer.valueOf(1), p.getPage());
		p.setPage(3);
		// Page 3 starts at (3 − 1) × 10 = 20; setting page 0 is ignored, so start stays at 20.
		assertEquals(Integer.valueOf(20), p.getStart());
		assertEquals(Integer.valueOf(3), p.getPage());
		p.setPage(0);
		assertEquals(Integer.valueOf(20), p.getStart());
	}

	@Test
	public void hasNextPageOnlyBeforeTheLastPage() {
		Pageable p = new Pageable();
		// A new Pageable has no next page; with totalPage 2, page 1 has a next page and page 2
		// does not.
		assertFalse(p.hasNextPage());
		p.setTotalPage(2);
		assertTrue(p.hasNextPage());
		p.setPage(p.getPage() + 1);
		assertFalse(p.hasNextPage());
	}
}
