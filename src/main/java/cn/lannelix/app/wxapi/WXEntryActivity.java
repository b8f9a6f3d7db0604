/*
 * Runs WeChat login. A button sends an authorization request through the WeChat SDK, and WeChat's
 * answer comes back as an intent that handleIntent turns into an onResp call. On success, the
 * returned code goes to UserApi.wxLogin. The server's reply either logs the user in and opens the
 * main screen, or, for an account that has only an openid, opens WeChat registration with the
 * reply data. Every outcome of onResp closes this activity.
 */
package cn.lannelix.app.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.ui.RegisterWxActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.http.Header;

public class WXEntryActivity extends SuperActivity implements IWXAPIEventHandler {
	
	/**
	 * Static, so one SDK handle is shared by every instance; onCreate creates it and onNewIntent
	 * reuses it.
	 */
	private static IWXAPI api;
	
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set. The overlay lets the
		// transparent action bar lie over the layout.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_entry);
		initHeaderView();
		initView();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// handleIntent delivers any WeChat callback carried by the launching intent to onReq or
		// onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it, then hands it to the SDK; this is how an
		// answer reaches the activity when it is reused.
		this.setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.argb(0, 0, 0, 0)));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTv = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.tv_action_title);
		titleTv.setText("用户登录");
		Button leftButton = (Button) getSupportActionBar().getCustomView()
				.findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	private void initView() {
		submitBtn = (Button) this.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog stays up until onResp dismisses it.
				showProgressDialog(null, "跳转中，请稍等...");
				
				SendAuth.Req req = new SendAuth.Req();
			    req.scope = "snsapi_userinfo";
			    req.state = "wechat_sdk_demo_test";
			    api.sendReq(req);
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK continues to the server. Any other code, such as a cancelled or denied
		// authorization, just closes the dialog and the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			showProgressDialog(null, "正在登录...");
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// The token field of the auth response is sent as the login code.
			String code = authResp.token;
			UserApi.wxLogin(code, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					ResultData result = parseResult(ResultData.class, new String(responseBody));
					if (result != null) {
						// The server's message is shown whatever the outcome.
						showLongToast(result.getMsg());
						if (result.success()) {
							Map<String, Object> data = result.getData();
							// A reply with an id is a known user. The user and their default car
							// are saved, and MainActivity opens with FLAG_ACTIVITY_CLEAR_TOP.
							if (data.get("id") != null) {
								AppApplication.saveLoginUser(WXEntryActivity.this, data);
								AppApplication.saveUserDefaultCar(WXEntryActivity.this, (Map<String, Object>) data.get("userDefaultCar"));
								openActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
							} else if (data.get("openid") != null) {
								// WeChat account not yet bound: go to registration
								Bundle bundle = new Bundle();
								// The whole reply map goes to registration as JSON under EXT_DATA.
								bundle.putString("EXT_DATA", GsonUtils.getInstance().toJson(data));
								openActivity(RegisterWxActivity.class, bundle);
							}
						}
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// Closes after any reply, whether or not login succeeded; parseResult has shown
					// "数据错误" for one that does not parse.
					finish();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// When no reply arrives, shows the connection failure message and closes the
					// same way as a reply does.
					showLongToast(R.string.connect_fail);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					finish();
				}
			});
			break;
		default:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			finish();
			break;
		}
	}

}
