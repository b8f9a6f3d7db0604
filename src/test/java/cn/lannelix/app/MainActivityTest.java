/*
 * Robolectric tests of the home screen against the per-test server that AppTestBase starts. They
 * cover the first run, pull-to-refresh, a failed request, picking a city from the header or the
 * drawer, and double-back exit. Replies arrive asynchronously, so waitFor idles the main looper
 * until a view shows the expected text. Before that, idleFor moves the looper clock on so posts
 * delayed by about a second get run.
 */
package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.ui.CityListActivity;

import com.sw.core.utils.HttpClientUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

public class MainActivityTest extends AppTestBase {

	private static MainActivity home() {
		// Marking the first run done skips the shortcut broadcast and the city picker, which only
		// firstRunAddsShortcutAndLoadsPickedCity expects.
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static int resId(View v) {
		// Image views are checked by their drawable and other views by their background.
		// Robolectric's shadow records the resource id each one was created from.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	/** Picks the city in the picker the intent opens and hands its answer back to home. */
	private static void pick(MainActivity main, Intent picker, String city) {
		assertEquals(CityListActivity.class.getName(), picker.getComponent().getClassName());
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, picker).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		int i = 0;
		// Walks the picker's rows until one equals the wanted city name.
		while (!city.equals(lv.getItemAtPosition(i))) {
			i++;
		}
		shadowOf(lv).performItemClick(i);
		// Hands the picker's result code and intent to home as if the picker had returned, which
		// triggers home's result handling.
		shadowOf(main).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static void waitForTemp(final MainActivity main, final String temp) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return temp.equals(text(main, R.id.tv_weather_temp1).getText().toString());
			}
		});
	}

	@Test
	public void firstRunAddsShortcutAndLoadsPickedCity() throws Exception {
		// No saveFirst is called here, so this is a first run: a launcher shortcut broadcast goes
		// out and the city picker opens.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		pick(main, shadowOf(main).getNextStartedActivity(), "北京市");
		assertEquals("北京市", AppApplication.getCity(main));
		assertEquals("北京市", ((Button) actionBarView(main, R.id.btn_action_right)).getText().toString());
		// Advancing the clock 1.1 s lets the delayed load fire before the test waits for its
		// reply.
		idleFor(1100);
		waitForTemp(main, "22 ~ 11℃");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "7.48".equals(text(main, R.id.tv_oilPrice1).getText().toString());
			}
		});
		// The oil panel background depends on the city: bg2 is expected here for 北京市, and bg1 in
		// the pull test for the unpicked city.
		assertEquals(R.drawable.petrol_brand_bg2, resId(main.findViewById(R.id.ll_oilPrice)));
	}

	private static void pull(MainActivity main) {
		View layout = main.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		// Drags from y=1 down half the layout's height in one move, long enough to start a
		// refresh. All three events share one timestamp.
		float end = layout.getHeight() * 0.5f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, end, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, end, 0));
	}

	@Test
	public void pullRefreshShowsWeekWeatherAndOil() throws Exception {
		final MainActivity main = home();
		pull(main);
		waitForTemp(main, "26 ~ 18℃");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "7.52".equals(text(main, R.id.tv_oilPrice1).getText().toString());
			}
		});
		assertEquals("8.01", text(main, R.id.tv_oilPrice2).getText().toString());
		assertEquals("适宜洗车", text(main, R.id.tv_weather_wash1).getText().toString());
		assertEquals("不宜洗车", text(main, R.id.tv_weather_wash3).getText().toString());
		assertEquals("空气质量  58", text(main, R.id.tv_pm).getText().toString());
		Calendar day = Calendar.getInstance();
		String[] weeks = {"星  期  日", "星  期  一", "星  期  二", "星  期  三", "星  期  四", "星  期  五", "星  期  六"};
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the labels. On a
		// Wednesday, 4 − 1 = 3 picks 星  期  三.
		assertEquals(weeks[day.get(Calendar.DAY_OF_WEEK) - 1], text(main, R.id.tv_week).getText().toString());
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日");
		assertEquals(f.format(day.getTime()), text(main, R.id.tv_weather_date1).getText().toString());
		// The third forecast day is today plus two, formatted the same way.
		day.add(Calendar.DATE, 2);
		assertEquals(f.format(day.getTime()), text(main, R.id.tv_weather_date3).getText().toString());
		assertEquals("22 ~ 16℃", text(main, R.id.tv_weather_temp3).getText().toString());
		assertEquals(R.drawable.sunny_day, resId(main.findViewById(R.id.iv_weather_image1)));
		assertEquals(R.drawable.light_rain, resId(main.findViewById(R.id.iv_weather_image3)));
		assertEquals(R.drawable.level2, resId(main.findViewById(R.id.iv_pm)));
		assertEquals(R.drawable.petrol_brand_bg1, resId(main.findViewById(R.id.ll_oilPrice)));
	}

	@Test
	public void failedRequestShowsConnectFail() throws Exception {
		// An unknown path on the live server makes the requests fail, which should surface the
		// connection-failure toast.
		HttpClientUtils.server = server.url() + "/none";
		home();
		idleFor(1100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void headerAndDrawerOpenCityPickerAndReload() throws Exception {
		MainActivity main = home();
		actionBarView(main, R.id.btn_action_right).performClick();
		assertEquals(CityListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The drawer fragment is held here so that after the pick it can be checked as replaced,
		// which shows the reload rebuilt the menu.
		Object drawer = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
		// Drawer item 0 opens the same city picker as the header button does.
		shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
		pick(main, shadowOf(main).getNextStartedActivity(), "杭州市");
		assertEquals("杭州市", ((Button) actionBarView(main, R.id.btn_action_right)).getText().toString());
		idleFor(1100);
		assertNotSame(drawer, main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left));
		waitForTemp(main, "27 ~ 19℃");
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		MainActivity main = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Keys other than back are not consumed, so volume up returns false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// This security manager permits everything except exit. System.exit therefore throws a
		// SecurityException carrying the status, and the test process survives to check it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Waiting 2.1 s lets the first press expire. The next press then only shows the toast
			// again, and the one after it, within two seconds, exits.
			idleFor(2100);
			main.dispatchKeyEvent(back);
			main.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Clearing the manager in finally lets later tests run normally.
			System.setSecurityManager(null);
		}
		// Before exiting, home is expected to start the launcher's home screen.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
