/*
 * Registers a new account from six text fields through UserApi. Submit reads the fields, shows a
 * progress dialog and waits for the asynchronous reply. If the result succeeds, the returned user
 * data is stored as the logged-in user and MainActivity is opened; otherwise a message is shown.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.Map;

import org.apache.http.Header;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends SuperActivity {
	/**
	 * Form fields, read only in onSubmit and passed to register in this order.
	 */
	private EditText usernameEt;
	private EditText passwordEt;
	private EditText nicknameEt;
	private EditText emailEt;
	private EditText nameEt;
	private EditText mobileEt;
	
	private Button submitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initHeaderView();
		
		usernameEt = (EditText) findViewById(R.id.et_username);
		passwordEt = (EditText) findViewById(R.id.et_password);
		nicknameEt = (EditText) findViewById(R.id.et_nickname);
		emailEt = (EditText) findViewById(R.id.et_email);
		nameEt = (EditText) findViewById(R.id.et_name);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}
	
	private void onSubmit() {
		// Appending an empty string turns each Editable into plain text. No field is checked here,
		// so an empty field is sent as an empty string.
		String username = usernameEt.getText() + "";
		String password = passwordEt.getText() + "";
		String nickname = nicknameEt.getText() + "";
		String email = emailEt.getText() + "";
		String name = nameEt.getText() + "";
		String mobile = mobileEt.getText() + "";
		
		// Both callbacks hide this dialog, so every reply path closes it.
		showProgressDialog(null, "正在提交...");
		UserApi.register(username, password, nickname, email, name, mobile, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDialog();
				
				// There are three outcomes: an unparsable body gives do_fail, a parsed failure
				// shows the server's message, and a success logs the user in.
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				if(result != null) {
					if(result.success()) {
						Map<String, Object> userInfo = result.getData();
						AppApplication.saveLoginUser(RegisterActivity.this, userInfo);
						// FLAG_ACTIVITY_CLEAR_TOP is handed to openActivity; when it is applied to
						// the launch, screens above an existing MainActivity in the task are
						// closed.
						openActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						showLongToast(result.getMsg());
					}
				} else {
					showLongToast(R.string.do_fail);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network or HTTP errors show connect_fail without parsing the body.
				showLongToast(R.string.connect_fail);
				hideProgressDialog();
			}			
		});
	}
	
	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("注册");
		
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
