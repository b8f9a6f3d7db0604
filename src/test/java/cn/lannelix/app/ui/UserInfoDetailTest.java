/*
 * Robolectric tests for the profile and password screens. They load the profile from the drawer
 * and save a new nickname that the home screen shows after resuming, check an empty field for a
 * null email, change the password and log in with the new one, and run the password form's checks.
 * Capturing intents, filling fields and waiting for toasts use LoginTest's static helpers.
 */
package cn.lannelix.app.ui;

import static cn.lannelix.app.ui.LoginTest.fill;
import static cn.lannelix.app.ui.LoginTest.started;
import static cn.lannelix.app.ui.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class UserInfoDetailTest extends AppTestBase {

	@Test
	public void profileFromDrawerLoadsAndSaves() throws Exception {
		logIn();
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(0);
		// Item 1 in the drawer list opens the profile screen, and started fetches the intent that
		// the click recorded.
		shadowOf((ListView) home.get().findViewById(R.id.listView)).performItemClick(1);
		final UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class, started(UserInfoDetailActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				EditText email = (EditText) detail.findViewById(R.id.et_email);
				return email != null && email.getText().length() > 0;
			}
		});
		assertEquals("测试车主", text(detail, R.id.et_nickname));
		assertEquals("test@example.com", text(detail, R.id.et_email));
		assertEquals("张三", text(detail, R.id.et_name));
		assertEquals("13800000000", text(detail, R.id.et_mobile));
		fill(detail, R.id.et_nickname, "老张");
		detail.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The new nickname is checked after home is paused and resumed, which is when it is
		// expected to refresh.
		home.pause().resume();
		assertEquals("老张", text(home.get(), R.id.tv_nickname));
	}

	@Test
	public void missingValueShowsEmptyField() throws Exception {
		// A JSON null for email shows as an empty field, not as the text null.
		reseed("\"email\": \"test@example.com\"", "\"email\": null");
		logIn();
		final UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
		// The wait checks the name field, because the email field stays empty even after the
		// profile has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				EditText name = (EditText) detail.findViewById(R.id.et_name);
				return name != null && name.getText().length() > 0;
			}
		});
		assertEquals("", text(detail, R.id.et_email));
	}

	@Test
	public void passwordFromProfileChangesIt() throws Exception {
		logIn();
		UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
		// The right action bar button opens the password screen.
		actionBarView(detail, R.id.btn_action_right).performClick();
		final UpdatePasswordActivity password = Robolectric.buildActivity(UpdatePasswordActivity.class, started(UpdatePasswordActivity.class)).setup().get();
		fill(password, R.id.et_password, "123456", R.id.et_new_password, "654321", R.id.et_repassword, "654321");
		password.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return password.isFinishing();
			}
		});
		// Logging in with 654321 and reaching MainActivity shows the server stored the new
		// password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.et_username, "test", R.id.et_password, "654321");
		login.findViewById(R.id.btn_submit).performClick();
		started(MainActivity.class);
	}

	@Test
	public void passwordChecksInOrderThenServerRefusesWrongOld() throws Exception {
		logIn();
		UpdatePasswordActivity password = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// Each case passes the checks before it and fails the next one, so the toasts prove the
		// order: old password, new password, a length of at least 6, a matching repeat, then the
		// server's 原密码错误 for the wrong old password 111111.
		String[][] cases = { { "", "", "", "请输入旧密码" }, { "123456", "", "", "请输入新密码" }, { "123456", "12345", "12345", "新密码不能小于6位" },
				{ "123456", "654321", "654320", "两次密码不一致" }, { "111111", "654321", "654321", "原密码错误" } };
		for (String[] c : cases) {
			fill(password, R.id.et_password, c[0], R.id.et_new_password, c[1], R.id.et_repassword, c[2]);
			password.findViewById(R.id.btn_submit).performClick();
			waitForToast(c[3]);
		}
		// The four checks sent nothing: one toast each and the server's answer to the last try.
		assertEquals(5, ShadowToast.shownToastCount());
		// The screen stays open after the last refusal.
		assertFalse(password.isFinishing());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
