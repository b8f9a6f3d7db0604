/*
 * Tests of SuperActivity's JSON helpers on a bare subclass. parseResult reads a whole reply into a
 * result type and shows a toast on broken JSON unless told not to. parseData returns the data
 * field, one node of it, or the data converted to a given type, and gives null when the input is
 * missing or fails to parse.
 */
package com.sw.core.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lannelix.app.AppTestBase;

import com.google.gson.reflect.TypeToken;
import com.sw.core.entity.base.ResultPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class SuperActivityParseTest extends AppTestBase {

	/** A caller's screen: the parsing helpers are all it needs. */
	public static class ProbeActivity extends SuperActivity {
	}

	private static SuperActivity screen() {
		return Robolectric.buildActivity(ProbeActivity.class).setup().get();
	}

	@Test
	public void parseResultReadsTheEnvelopeOrToastsOnBrokenJson() {
		SuperActivity screen = screen();
		ResultPage page = screen.parseResult(ResultPage.class, "{\"success\":true,\"msg\":\"\",\"list\":[{\"id\":1}],"
				+ "\"pageable\":{\"start\":10,\"limit\":10,\"total\":25,\"totalPage\":3}}");
		assertTrue(page.success());
		assertEquals(1, page.getList().size());
		// With start 10 and limit 10 the page is 2; a total of 25 spans 3 pages, so page 2 still
		// has a next page.
		assertEquals(Integer.valueOf(2), page.getPageable().getPage());
		assertTrue(page.getPageable().hasNextPage());

		assertNull(screen.parseResult(ResultPage.class, "{\"success\":tru"));
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		// The false argument suppresses the toast, so the count stays at the one toast from the
		// broken JSON above.
		assertNull(screen.parseResult(ResultPage.class, "<html>", false));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parseDataTakesDataOrItsNode() {
		SuperActivity screen = screen();
		// Surrounding spaces in the reply are tolerated.
		String json = " {\"success\":true,\"data\":{\"car\":\"浙J12345\",\"user\":{\"id\":1}}} ";
		assertEquals("浙J12345", screen.parseData(json, "car"));
		Map<String, Object> user = (Map<String, Object>) screen.parseData(json, "user", new TypeToken<Map<String, Object>>() {}.getType());
		// Gson reads numbers in a Map as Double, hence 1.0.
		assertEquals(1.0, user.get("id"));
		// Without a key, an object-valued data node comes back as its JSON text.
		assertTrue(((String) screen.parseData(json)).contains("浙J12345"));
		// A reply with no success field still yields its data.
		List<Map<String, Object>> rows = (List<Map<String, Object>>) screen.parseData("{\"data\":[{\"id\":2}]}",
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		assertEquals(2.0, rows.get(0).get("id"));
		assertNull(screen.parseData("not json"));
		assertNull(screen.parseData("{\"success\":false}", "car"));
		// A string data node that cannot become a list gives null instead of throwing.
		assertNull(screen.parseData("{\"data\":\"x\"}", new TypeToken<List<Map<String, Object>>>() {}.getType()));
	}
}
