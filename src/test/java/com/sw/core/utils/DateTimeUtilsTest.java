/*
 * Checks that DateTimeUtils turns well-formed date and date-time text into values and back
 * unchanged, and gives null for null, empty or wrongly shaped text.
 */
package com.sw.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.lannelix.app.AppTestBase;

import org.junit.Test;

public class DateTimeUtilsTest extends AppTestBase {

	@Test
	public void goodInputParsesAndFormatsBack() {
		assertEquals("2014-05-06", DateTimeUtils.getDateString(DateTimeUtils.getDate("2014-05-06")));
		assertEquals("2014-05-06 08:30:00", DateTimeUtils.getDateTimeString("2014-05-06 08:30:00"));
		// Date-time text passed to getDateString comes back as its date part only.
		assertEquals("2014-05-06", DateTimeUtils.getDateString("2014-05-06 08:30:00"));
	}

	@Test
	public void emptyOrBadInputGivesNull() {
		assertNull(DateTimeUtils.getDate(null));
		assertNull(DateTimeUtils.getDate(""));
		assertNull(DateTimeUtils.getDate("06/05/2014"));
		assertNull(DateTimeUtils.getDateTime(""));
		// A bare date fails where a time is also expected.
		assertNull(DateTimeUtils.getDateTime("2014-05-06"));
		assertNull(DateTimeUtils.getDateString(""));
		assertNull(DateTimeUtils.getDateTimeString("2014-05-06"));
	}
}
