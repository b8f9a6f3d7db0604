/*
 * Launches the splash screen and follows the intent it starts into the home screen. The checks are
 * that the menu grid holds six items and the action bar's city button reads 台州市.
 */
package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherOpensHomeWithGridAndCity() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Marking the first run done keeps home from opening the city picker on start;
		// MainActivityTest's first-run case shows that flow.
		AppApplication.saveFirst(splash, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gv_menu);
		assertEquals(6, grid.getAdapter().getCount());
		Button city = (Button) main.getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		assertEquals("台州市", city.getText().toString());
	}
}
