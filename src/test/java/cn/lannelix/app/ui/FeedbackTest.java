/*
 * Robolectric test that sends feedback from MainActivity's drawer while logged in. It waits for
 * the feedback screen to finish, then reads the rows the test server stored for the "feedback"
 * table and checks the last one carries user id "1" and the typed text. The stored rows are read
 * by reflection: AppServer's private store field, then its private rows method.
 */
package cn.lannelix.app.ui;

import static cn.lannelix.app.ui.LoginTest.fill;
import static cn.lannelix.app.ui.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;

public class FeedbackTest extends AppTestBase {

	@Test
	public void feedbackFromDrawerIsSentWithUserId() throws Exception {
		logIn();
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor(0) runs the tasks already queued before the drawer row is tapped.
		idleFor(0);
		// Drawer row 7 opens the feedback screen; started() skips any other screen started before
		// it.
		shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(7);
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(FeedbackActivity.class)).setup().get();
		fill(feedback, R.id.editText, "希望能预约上门洗车");
		// The action bar's right button sends the feedback; the screen finishes once the send is
		// done.
		actionBarView(feedback, R.id.btn_action_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		List<Map<String, Object>> sent = storedFeedback();
		// Rows are appended in order, so the last one is this test's submission.
		Map<String, Object> last = sent.get(sent.size() - 1);
		assertEquals("1", last.get("userId"));
		assertEquals("希望能预约上门洗车", last.get("content"));
	}

	/** The feedback rows the server replacement has stored (it answers none back). */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> storedFeedback() throws Exception {
		Field field = AppServer.class.getDeclaredField("store");
		field.setAccessible(true);
		Object store = field.get(server);
		// getDeclaredMethod only finds a method declared on the store's own class, not an
		// inherited one.
		Method rows = store.getClass().getDeclaredMethod("rows", String.class);
		rows.setAccessible(true);
		return (List<Map<String, Object>>) rows.invoke(store, "feedback");
	}
}
