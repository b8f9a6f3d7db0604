/*
 * Lets a logged-in user change their password. onCreate finishes at once for anyone not logged in;
 * otherwise it inflates the form, sets a titled action bar with a back button and wires submit to
 * onSubmit. onSubmit checks the three fields locally, and the request carrying the logged-in
 * user's ID is sent only when every check passes. The server's message is shown, and the screen
 * closes only on a successful reply. Page visits are reported to Baidu Mobile Statistics.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.StringUtils;

import org.apache.http.Header;

/**
 * Description: 修改密码
 */
public class UpdatePasswordActivity extends SuperActivity {
	private EditText passwordEt;
	private EditText newPasswordEt;
	private EditText rePasswordEt;
	private Button submitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, no views are bound and submit is never wired, so the field
		// references stay null until finish() ends the activity.
		if(AppApplication.checkLogin(this) == false){
			finish();
		}else{
			setContentView(R.layout.activity_update_password);
			initHeaderView();
			
			passwordEt = (EditText) findViewById(R.id.et_password);
			newPasswordEt = (EditText) findViewById(R.id.et_new_password);
			rePasswordEt = (EditText) findViewById(R.id.et_repassword);
			submitBtn = (Button) findViewById(R.id.btn_submit);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSubmit();
				}
			});
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initHeaderView(){
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title)).setText("修改密码");
		final Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdatePasswordActivity.this.closeActivity();
			}
		});
	}
	
	/**
	 * 提交
	 */
	protected void onSubmit() {
		// Appending an empty string turns the editable text into a String; trim means surrounding
		// spaces are neither checked nor sent.
		String password = (passwordEt.getText() + "").trim();
		String newPassword = (newPasswordEt.getText() + "").trim();
		String rePassword = (rePasswordEt.getText() + "").trim();
		
		// Checks run in this order and only the first failure is shown, e.g. old password "abc"
		// with new password "12345" gives the too-short message even if the confirmation differs.
		if(StringUtils.isEmpty(password)){
			showShortToast("请输入旧密码");
		}else if (StringUtils.isEmpty(newPassword)) {
			showShortToast("请输入新密码");
		} else if(newPassword.length() < 6){
			showShortToast("新密码不能小于6位");			
		} else if(newPassword.equals(rePassword) == false){
			showShortToast("两次密码不一致");			
		} else {
			// rePassword is sent as well, although at this point it always equals newPassword.
			UserApi.updatePassword(AppApplication.getLoginUserID(this), password, newPassword, rePassword, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					ResultData result = parseResult(ResultData.class, new String(responseBody));
					// A null parse result shows the generic data_fail string; a parsed result
					// always shows its message, and only a successful one closes the screen.
					if(result != null){
						showLongToast(result.getMsg());
						if(result.success()){
							closeActivity();
						}
					}else{
						 showLongToast(R.string.data_fail);
					}
				}
			});
		}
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
