/*
 * Lets the logged-in user type feedback and submit it through SystemApi from a button in the
 * action bar. onCreate inflates the layout, builds the header and focuses the text box. The submit
 * handler posts the login user ID with the text as typed, shows the server's message, and closes
 * the screen only when the server reports success.
 */
package cn.lannelix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.R;
import cn.lannelix.app.api.SystemApi;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;

import org.apache.http.Header;

public class FeedbackActivity extends SuperActivity {
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initHeaderView();
		
		editText = (EditText) findViewById(R.id.editText);
		// Focus lands on the text box so typing can start at once.
		editText.requestFocus();
		
	}
	
	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		tv_title.setText("意见反馈");
		
		Button leftBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.closeActivity();
			}
			
		});
		
		// The right-hand button of the shared action bar layout is made visible and reused as the
		// submit control.
		Button rightBtn = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
		rightBtn.setText("提交");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SystemApi.feedback(AppApplication.getLoginUserID(FeedbackActivity.this),
						editText.getText().toString(),
						new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						ResultData result = FeedbackActivity.this.parseResult(ResultData.class,new String(responseBody));
						// A body that does not parse is ignored; a parsed one always shows its
						// message, and only success also closes the screen.
						if(result != null){
							showLongToast(result.getMsg());
							if(result.success()){
								closeActivity();
							}
						}
					}
				});
			}
			
		});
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
