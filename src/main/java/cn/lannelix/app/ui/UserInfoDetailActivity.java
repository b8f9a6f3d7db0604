/*
 * Lets the logged-in user view and edit their nickname, email, name and mobile number. loadData
 * fetches the user's details into data, and setData copies four string fields into the edit boxes.
 * Submit sends the four current texts. On success it saves the returned user as the login user and
 * closes the screen. The right action-bar button opens the password screen, and a failed detail
 * load shows an empty layout that retries when tapped.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.BaseActivity;

import java.util.Map;

import org.apache.http.Header;

public class UserInfoDetailActivity extends BaseActivity {

	private EditText nicknameEt, emailEt, nameEt, mobileEt;
	private Button submitBtn;

	/**
	 * The latest user map from the server. Both the detail fetch and a successful update replace
	 * it.
	 */
	private Map<String, Object> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppApplication.checkLogin(UserInfoDetailActivity.this)) {
			this.finish();
		}
	}

	@Override
	public void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("修改个人资料");

		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserInfoDetailActivity.this.closeActivity();
			}
		});

		Button rightBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		// The right-hand action-bar button is relabelled and shown only on this screen, where it
		// opens the password change screen.
		rightBtn.setText("修改密码");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openActivity(UpdatePasswordActivity.class);
			}
		});
	}

	@Override
	public void initView() {
		// Sets the content view and looks up every field again on each call.
		setContentView(R.layout.activity_user_info_detail);
		nicknameEt = (EditText) findViewById(R.id.et_nickname);
		emailEt = (EditText) findViewById(R.id.et_email);
		nameEt = (EditText) findViewById(R.id.et_name);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	@Override
	public void loadData() {
		UserApi.userDetail(AppApplication.getLoginUserID(UserInfoDetailActivity.this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				// If parsing fails or the result is unsuccessful, data keeps its previous value
				// (null at first). No toast is shown, and setData then leaves the fields as they
				// are.
				if (result != null && result.success()) {
					data = result.getData();
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideLoadingView();
				// On a network failure the form is replaced by the empty layout. Tapping it shows
				// the loading view, rebuilds the action bar and requests the details again.
				setContentView(R.layout.load_empty);
				findViewById(R.id.load_empty_content).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadingView();
						initHeaderView();
						loadData();
					}
				});
			}
		});
	}

	@Override
	public void setData() {
		if (data != null) {
			// Each value is cast to String, so these keys must hold strings or null. A number here
			// would throw ClassCastException.
			nicknameEt.setText((String) data.get("nickname"));
			emailEt.setText((String) data.get("email"));
			nameEt.setText((String) data.get("name"));
			mobileEt.setText((String) data.get("mobile"));
		}
	}

	protected void onSubmit() {
		// Appending "" turns each Editable into a String, so an empty box is sent as "".
		UserApi.updateUser(AppApplication.getLoginUserID(UserInfoDetailActivity.this), nicknameEt.getText() + "", emailEt.getText() + "", nameEt.getText() + "",
				mobileEt.getText() + "", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						ResultData result = parseResult(ResultData.class, new String(responseBody));
						if (result != null) {
							// The server's message is shown whether or not the update succeeded.
							// Only a successful result changes data.
							showLongToast(result.getMsg());
							if (result.success()) {
								data = result.getData();
								// The new user is saved as the login user before the screen
								// closes, so later reads of the saved user see the edited values.
								AppApplication.saveLoginUser(UserInfoDetailActivity.this, data);
								closeActivity();
							}
						} else {
							showLongToast(R.string.data_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A connection failure only shows a toast and leaves the form filled in
						// for another try.
						showShortToast(R.string.connect_fail);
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
