/*
 * Robolectric tests for password login, registration and WeChat login against the test server.
 * Each flow is driven by filling fields and clicking, then following the recorded start requests
 * with started(), which drains the application's queue of started intents up to the first one of
 * the wanted class. Results are read back from what AppApplication stores: login user id, nickname
 * and default car. Failures are checked through the toast text, waiting with waitForToast because
 * replies arrive asynchronously. fill, started and waitForToast are package-visible so other tests
 * can reuse them.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.wxapi.WXEntryActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.utils.HttpClientUtils;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import appserver.AppServer;

public class LoginTest extends AppTestBase {

	/**
	 * The application context is used both to seed stored flags and to read login state back.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginFromDrawerSavesUserAndGoesHome() throws Exception {
		AppApplication.saveFirst(app, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		submit(login, "test", "123456");
		// A successful login starts MainActivity; the nickname is filled in asynchronously, so the
		// test waits for it.
		main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
		final TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "测试车主".equals(nickname.getText().toString());
			}
		});
	}

	@Test
	public void loginShowsServerRefusalThenConnectFail() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A wrong password is refused by the server, which shows the server's message rather than
		// a connection error.
		submit(login, "test", "654321");
		waitForToast("用户名或密码错误");
		AppServer dead = AppServer.start(0);
		HttpClientUtils.server = dead.url();
		// The address is taken while the server still runs and then closed, so the next submit
		// cannot connect.
		dead.stop();
		submit(login, "test", "123456");
		waitForToast(app.getString(R.string.connect_fail));
		assertFalse(AppApplication.isLogin(app));
	}

	@Test
	public void registerFromLoginLogsNewAccountIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		actionBarView(login, R.id.btn_action_right).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get();
		// Fields are given as id and text pairs; the new account gets id "2" after the seeded user
		// 1.
		fill(register, R.id.et_username, "zhao", R.id.et_password, "abcdef", R.id.et_nickname, "赵车主", R.id.et_mobile, "13900000000");
		register.findViewById(R.id.btn_submit).performClick();
		started(MainActivity.class);
		assertEquals("2", AppApplication.getLoginUserID(app));
		assertEquals("赵车主", AppApplication.getLoginNickname(app));
	}

	@Test
	public void registerTakenUsernameShowsServerMessage() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, R.id.et_username, "test", R.id.et_password, "abcdef");
		register.findViewById(R.id.btn_submit).performClick();
		waitForToast("用户名已存在");
		assertFalse(AppApplication.isLogin(app));
	}

	@Test
	public void weChatRegistersUnboundAccountAndNextLoginFindsIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_wx_login).performClick();
		// The WeChat button starts WXEntryActivity; building it carries out the exchange, which
		// leads to the WeChat registration form for an unbound account.
		Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
		RegisterWxActivity register = Robolectric.buildActivity(RegisterWxActivity.class, started(RegisterWxActivity.class)).setup().get();
		// The form is prefilled with the nickname from the WeChat profile.
		assertEquals("微信车主", ((EditText) register.findViewById(R.id.et_nickname)).getText().toString());
		fill(register, R.id.et_name, "钱五", R.id.et_mobile, "13700000000");
		register.findViewById(R.id.btn_submit).performClick();
		started(MainActivity.class);
		assertEquals("2", AppApplication.getLoginUserID(app));
		assertEquals("微信车主", AppApplication.getLoginNickname(app));

		// The bound account gets a default car; the WeChat screen's own button logs it in again.
		final boolean[] added = { false };
		// A default car is added directly through the API so that the later WeChat login can be
		// checked for it.
		UserApi.addUserCar("2", "9", "浙J00002", "2014-01-01", true, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				added[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return added[0];
			}
		});
		// Logging out first means the second WeChat login is what sets user "2" and its default
		// car.
		AppApplication.removeLoginUser(app);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.findViewById(R.id.btn_submit).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
		started(MainActivity.class);
		assertEquals("2", AppApplication.getLoginUserID(app));
		assertEquals("9", AppApplication.getUserDefaultCar(app).get("carModelID"));
	}

	@Test
	public void weChatReplyThatDoesNotParseClosesTheScreen() throws Exception {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// the server's address now answers every request with a picture, not JSON
		HttpClientUtils.server = server.url() + "/img/reply.png?";
		entry.findViewById(R.id.btn_submit).performClick();
		final WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return callback.isFinishing();
			}
		});
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatAnswerOnLoginScreenLogsBoundAccountIn() throws Exception {
		// The seed is rewritten so that an existing account carries the openid the exchange
		// yields; the test expects user 1 to be logged in as a result.
		reseed("\"openid\": null", "\"openid\": \"oWX-local-0001\"");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.token = "wxcode-1";
		// Calling onResp directly acts as the WeChat SDK's successful auth answer carrying the
		// code.
		login.onResp(resp);
		started(MainActivity.class);
		assertEquals("1", AppApplication.getLoginUserID(app));
		assertEquals("9", AppApplication.getUserDefaultCar(app).get("carModelID"));
	}

	private static void submit(LoginActivity login, String username, String password) {
		fill(login, R.id.et_username, username, R.id.et_password, password);
		login.findViewById(R.id.btn_submit).performClick();
	}

	/** Types into fields given as id, text, id, text... */
	static void fill(Activity activity, Object... idsAndTexts) {
		// Entries are read two at a time; each id must be an Integer and each text a String, or
		// the cast throws.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The next started activity of the given class (others started before it are passed over). */
	static Intent started(final Class<?> activity) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				// Each intent taken from the queue is consumed, so non-matching ones are dropped
				// and a later call sees only newer starts.
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent().getClassName().equals(activity.getName())) {
						found[0] = next;
						return true;
					}
				}
				return false;
			}
		});
		// Non-null here, because the wait ends only after a match was stored.
		return found[0];
	}
}
