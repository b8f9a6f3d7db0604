/*
 * Asks a version-check endpoint for the newest release of this package and offers to download it
 * when its version code is above the installed one. checkAppUpdate sends the package name and
 * platform, parses the reply as ResultData and compares data.versionCode with getVersionCode.
 * showUpdateDialog then starts UpdateService with the APK file name, the download URL and the app
 * label. A reply that fails to parse, reports failure or lacks versionCode ends the check
 * silently.
 */
package cn.lannelix.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sw.core.entity.UpdateVersionParam;
import com.sw.core.entity.base.ResultData;
import com.sw.core.service.UpdateService;
import com.sw.core.utils.GsonUtils;
import com.sw.core.utils.HttpClientUtils;

import java.util.Map;

import org.apache.http.Header;

/**
 * 检查应用更新
 */
public class UpdateUtils {

	/**
	 * Lazily created; getInstance is synchronized so concurrent first calls still create a single
	 * instance.
	 */
	private static UpdateUtils instance;

	private UpdateUtils() {
	}

	public static synchronized UpdateUtils getInstance() {
		if (instance == null) {
			instance = new UpdateUtils();
		}
		return instance;
	}

	/**
	 * 向服务器查询最新版本, 有新版本时提示更新
	 * 
	 * @param showNewest 已是最新版本时是否提示
	 */
	public void checkAppUpdate(final Context context, final boolean showNewest) {
		// This object holds the request values and is passed on to the dialog, which reuses its
		// APK name prefix.
		final UpdateVersionParam updateParam = new UpdateVersionParam();
		updateParam.setAppSn(context.getPackageName());
		updateParam.setPlatform("android");
		updateParam.setApkNamePre("lannelix_v");
		updateParam.setUpdateUrl("http://www.appserver.example/api/checkVersion");

		RequestParams params = new RequestParams();
		params.put("appSn", updateParam.getAppSn());
		params.put("platform", updateParam.getPlatform());
		// Only appSn and platform go to the server; the other fields stay local.
		HttpClientUtils.get(updateParam.getUpdateUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = null;
				try {
					// A malformed body is caught and leaves result null, which the check below
					// treats as no update.
					result = GsonUtils.getInstance().fromJson(new String(responseBody), ResultData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null || !result.success() || result.getData() == null
						|| result.getData().get("versionCode") == null) {
					return;
				}
				Map<String, Object> data = result.getData();
				// Gson parses JSON numbers inside a Map as Double, hence the cast; e.g. a
				// versionCode of 12 arrives as 12.0, becomes 12, and opens the dialog when 11 is
				// installed.
				if (((Double) data.get("versionCode")).intValue() > getVersionCode(context)) {
					showUpdateDialog(context, updateParam, data);
				} else if (showNewest) {
					Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提示更新, 确定后由UpdateService下载
	 */
	private void showUpdateDialog(final Context context, final UpdateVersionParam updateParam, final Map<String, Object> data) {
		// String.valueOf turns a missing versionName into the text "null" rather than failing.
		final String versionName = String.valueOf(data.get("versionName"));
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + versionName + "，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PackageManager pm = context.getPackageManager();
						Intent intent = new Intent(context, UpdateService.class);
						// The file name is the prefix, then the version name, then ".apk".
						intent.putExtra(UpdateService.EXT_APK_NAME, updateParam.getApkNamePre() + versionName + ".apk");
						intent.putExtra(UpdateService.EXT_APK_URL, String.valueOf(data.get("apkUrl")));
						intent.putExtra(UpdateService.EXT_APP_NAME, pm.getApplicationLabel(context.getApplicationInfo()).toString());
						context.startService(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * 当前安装的版本号
	 */
	private int getVersionCode(Context context) {
		try {
			// Flags of 0 request basic package info, which already includes versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returning 0 makes any positive server version code count as newer.
			return 0;
		}
	}
}
