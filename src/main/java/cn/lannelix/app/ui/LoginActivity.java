/*
 * Signs a user in either with username and password through UserApi.login or with a WeChat
 * authorisation code exchanged through UserApi.wxLogin. onCreate sets up the WeChat API object,
 * hands it the launching intent, builds the header and wires the submit, WeChat and register
 * buttons; onNewIntent hands later intents to the same API so onResp can fire. A password login
 * saves the returned user and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP. A WeChat login does
 * the same for an account the server already knows, or sends the returned data to
 * RegisterWxActivity when only an openid comes back.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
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

public class LoginActivity extends SuperActivity implements IWXAPIEventHandler {
	
	private EditText usernameEt;
	private EditText passwordEt;
	private Button submitBtn;
	/**
	 * Static, so every instance of this activity shares it, and each run of onCreate replaces it.
	 */
	private static IWXAPI api;
	private Button wxLoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// If the launching intent carries a WeChat SDK message, handleIntent delivers it to onReq
		// or onResp on this activity.
		api.handleIntent(getIntent(), this);
		
		initHeaderView();
		
		usernameEt = (EditText) findViewById(R.id.et_username);
		passwordEt = (EditText) findViewById(R.id.et_password);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		
		submitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Appending "" turns the Editable into a String; both values are sent exactly as
				// typed.
				String username = usernameEt.getText() + "";
				String password = passwordEt.getText() + "";
				
				LoginActivity.this.showProgressDialog(null, "正在登录...");
				UserApi.login(username ,password ,new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The dialog is hidden before parsing so it closes on every success path,
						// including a body that fails to parse.
						LoginActivity.this.hideProgressDialog();
						ResultData result = LoginActivity.this.parseResult(ResultData.class,new String(responseBody));
						
						if(result != null){
							if(result.success()){
								Map<String, Object> data = result.getData();
								AppApplication.saveLoginUser(LoginActivity.this, data);
								LoginActivity.this.openActivity(MainActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}else{
								LoginActivity.this.showLongToast(result.getMsg());
							}
						}else{
							LoginActivity.this.showLongToast(R.string.do_fail);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						LoginActivity.this.showLongToast(R.string.connect_fail);
						LoginActivity.this.hideProgressDialog();
					}
				});
			}
		});
		
		wxLoginBtn = (Button) findViewById(R.id.btn_wx_login);
		wxLoginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onWxLogin();
			}
		});

		// Runs after initHeaderView because the right button lives in the custom action bar view
		// that initHeaderView installs.
		Button rightBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		rightBtn.setText("注册");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LoginActivity.this.openActivity(RegisterActivity.class);
			}
		});
		
	}

	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		tv_title.setText("用户登录");
		
		Button leftBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoginActivity.this.closeActivity();
			}
			
		});
	}
	
	protected void onWxLogin() {
		showProgressDialog(null, "正在打开微信登录...");
		// The progress dialog is not tied to the WeChat reply, so it is dismissed after 4000 ms
		// whatever happens; the null check covers a dialog the base class never created.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (LoginActivity.this.loadingDialog != null) {
					LoginActivity.this.loadingDialog.dismiss();
				}
			}
		}, 4000);
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks WeChat for permission to read the user's profile, and state is
		// returned unchanged with the response.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent, and handleIntent routes any WeChat
		// response in it to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {}
	
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// On ERR_OK the response is an authorisation reply, and its token is the one-time code
			// sent to the server.
			SendAuth.Resp r = (SendAuth.Resp) resp;
			String code = r.token; //微信授权后的临时票据

			UserApi.wxLogin(code, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					ResultData result = LoginActivity.this.parseResult(ResultData.class,new String(responseBody));
					// Branches run in order: an unsuccessful result shows its message; a
					// successful one whose data has an id logs in; otherwise an openid leads to
					// registration. A null result, or data with neither key, does nothing.
					if(result != null && !result.success()){
						showLongToast(result.getMsg());
					} else if (result != null && result.getData().get("id") != null) {
						// A bound WeChat account logs in as on the WeChat screen.
						AppApplication.saveLoginUser(LoginActivity.this, result.getData());
						AppApplication.saveUserDefaultCar(LoginActivity.this, (Map<String, Object>) result.getData().get("userDefaultCar"));
						LoginActivity.this.openActivity(MainActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (result != null && result.getData().get("openid") != null) {
						// Not yet bound: go to registration
						Bundle bundle = new Bundle();
						// The whole data map goes to registration as a JSON string under EXT_DATA.
						bundle.putString("EXT_DATA", GsonUtils.getInstance().toJson(result.getData()));
						LoginActivity.this.openActivity(RegisterWxActivity.class, bundle);
					}
				}
			});
			
			break;
		default:
			// Any other code, such as a user cancel, only shows the SDK's error text.
			showShortToast(resp.errStr);
		}
	}
	
	public void onResume() {  
		super.onResume();
		StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}	

}
