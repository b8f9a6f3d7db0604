/*
 * Tests the update check that home runs shortly after start-up. When the server offers a newer
 * version, a dialog appears; confirming it starts the update service, which downloads the package
 * and then starts an install intent for it. When the installed version code matches, no dialog
 * appears.
 */
package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sw.core.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

public class UpdateTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppApplication.saveFirst(app, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(1100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent start = shadowOf(app).getNextStartedService();
		// Robolectric records started services without running them, so the captured intent is
		// used to build and start the service by hand.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The install intent names the downloaded file by path with the package-archive MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("lannelix_v1.1.apk", apk.getName());
		assertEquals(app.getDir("apk", 0), apk.getParentFile());
		// The file is expected to be named after the offered version, placed in the app's private
		// apk directory and complete at 65536 bytes.
		assertEquals(65536, apk.length());
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// Raising the installed version code to 2 means no newer version is offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AppApplication.saveFirst(app, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(1100);
		// The wait also requires one more second after the success toast, giving a late dialog
		// time to appear before the test asserts none did.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "更新成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() > end;
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
