/*
 * Robolectric tests of the home screen's drawer menu. They cover the login area while logged out
 * and while logged in, logging out, and which screen each menu item starts. A user is placed by
 * saving a login map before home is built, so the drawer shows that user as soon as it is created.
 * Every case reads the started intents from the home activity's shadow.
 */
package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.ui.CityListActivity;
import cn.lannelix.app.ui.FeedbackActivity;
import cn.lannelix.app.ui.LoginActivity;
import cn.lannelix.app.ui.MaintenanceHistoryListActivity;
import cn.lannelix.app.ui.UserCarListActivity;
import cn.lannelix.app.ui.UserFavoriteListActivity;
import cn.lannelix.app.ui.UserInfoDetailActivity;
import cn.lannelix.app.ui.UserMsgListActivity;
import cn.lannelix.app.ui.UserOrderListActivity;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MenuFragmentTest extends AppTestBase {

	private static MainActivity home(Intent intent) {
		// Skipping the first-run picker leaves the started-activity queue holding only what the
		// menu itself starts.
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static String nickname(Activity main) {
		return ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString();
	}

	@Test
	public void loggedOutLoginAreaOpensLogin() {
		MainActivity main = home(null);
		main.findViewById(R.id.ll_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInShowsUserAndLogoutReturnsToFreshHome() throws Exception {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", 1.0);
		user.put("nickname", "测试车主");
		// The avatar URL points at the test server, so the image loader fetches a real file. The
		// wait ends once the loaded image is shown as a rounded drawable.
		user.put("avatar", server.url() + "/img/avatar.png");
		AppApplication.saveLoginUser(RuntimeEnvironment.getApplication(), user);
		MainActivity main = home(null);
		assertEquals("测试车主", nickname(main));
		final ImageView avatar = (ImageView) main.findViewById(R.id.iv_headimg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
			}
		});
		main.findViewById(R.id.ll_login).performClick();
		// Tapping the login area while logged in asks to log out. The positive button confirms,
		// and idleFor(0) runs the posts that confirmation queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertFalse(AppApplication.isLogin(main));
		Intent next = shadowOf(main).getNextStartedActivity();
		// Logging out restarts home with CLEAR_TOP, and a home built from that intent shows the
		// logged-out label again.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("点击登录", nickname(home(next)));
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
			log += item.msg + "\n";
		}
		// The push log must show the user tag set at login and removed at logout.
		assertTrue(log, log.contains("setTags [user-1]") && log.contains("delTags [user-1]"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void itemsOpenTheirScreensAndUserScreensAskForLogin() {
		// Expected target screens, in menu order.
		Class<?>[] screens = {CityListActivity.class, UserInfoDetailActivity.class, UserCarListActivity.class,
				UserFavoriteListActivity.class, UserMsgListActivity.class, UserOrderListActivity.class,
				MaintenanceHistoryListActivity.class, FeedbackActivity.class};
		MainActivity main = home(null);
		ListView items = (ListView) main.findViewById(R.id.listView);
		for (int i = 0; i < screens.length; i++) {
			shadowOf(items).performItemClick(i);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Positions 1 to 6 are the user screens. With no user saved, each one finishes at once
			// and starts the login screen instead.
			if (i >= 1 && i <= 6) {
				Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
				assertTrue(screen.isFinishing());
				assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}
}
