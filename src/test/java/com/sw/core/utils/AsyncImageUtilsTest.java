/*
 * Tests of AsyncImageUtils against the test server. loadDrawable returns null at first and
 * delivers the image to the callback, then returns the cached drawable directly. loadImageFromUrl
 * returns a drawable, or null for a missing image or a malformed URL.
 */
package com.sw.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import cn.lannelix.app.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AsyncImageUtilsTest extends AppTestBase {

	private static final String PIC = "http://www.appserver.example/img/pic1.png";

	@Test
	public void loadDrawableCallsBackWithTheImageThenServesItFromCache() throws Exception {
		final List<Drawable> loaded = new ArrayList<Drawable>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				assertEquals(PIC, imageUrl);
				loaded.add(imageDrawable);
			}
		};
		// The first call finds nothing cached, returns null and later passes the image to the
		// callback.
		assertNull(AsyncImageUtils.loadDrawable(RuntimeEnvironment.getApplication(), PIC, callback));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loaded.isEmpty();
			}
		});
		// 96 is the size of the image the test server serves.
		assertEquals(96, loaded.get(0).getIntrinsicWidth());
		// Stopping the server first shows that the second call is served from the cache and
		// returns the very same object.
		server.stop();
		assertSame(loaded.get(0), AsyncImageUtils.loadDrawable(RuntimeEnvironment.getApplication(), PIC, callback));
	}

	@Test
	public void loadImageFromUrlReturnsTheImageOrNull() {
		assertEquals(96, AsyncImageUtils.loadImageFromUrl(RuntimeEnvironment.getApplication(), PIC).getIntrinsicHeight());
		assertNull(AsyncImageUtils.loadImageFromUrl(RuntimeEnvironment.getApplication(), "http://www.appserver.example/img/none.jpg"));
		assertNull(AsyncImageUtils.loadImageFromUrl(RuntimeEnvironment.getApplication(), "not a url"));
	}
}
