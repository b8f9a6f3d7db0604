/*
 * Completes sign-up for a user whose profile arrives as JSON in the EXT_DATA extra. onCreate
 * parses that JSON into a map, keeps openid, sex, head image URL and city in fields, loads the
 * avatar as a rounded image and prefills the nickname. Submit sends those kept values together
 * with the four edited fields to UserApi.wxRegister. On success it stores the returned user as
 * logged in and opens MainActivity.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;
import cn.lannelix.app.api.UserApi;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sw.core.entity.base.ResultData;
import com.sw.core.ui.base.SuperActivity;
import com.sw.core.utils.GsonUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.apache.http.Header;

/**
 * 微信注册界面
 *
 */
public class RegisterWxActivity extends SuperActivity {
	/**
	 * Intent extra key for a JSON object; the keys read from it are openid, sex, headimgurl, city
	 * and nickname.
	 */
	public static final String EXT_DATA = "EXT_DATA";
	
	private ImageView imageIv;
	private EditText nicknameEt;
	private EditText emailEt;
	private EditText nameEt;
	private EditText mobileEt;
	
	private Button submitBtn;
	
	private Map<String, Object> data;
	
	/**
	 * Copied from EXT_DATA in onCreate and sent unchanged by onSubmit. They stay null when the
	 * data is absent or has no openid.
	 */
	private String openid;
	private String sex;
	private String headimgurl;
	private String city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_wx);
		
		initHeaderView();
		
		imageIv = (ImageView) findViewById(R.id.iv_image);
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

		data = GsonUtils.getInstance().fromJson(getStringExtra(EXT_DATA), new TypeToken<Map<String, Object>>() {}.getType());
		// Profile values are read only when an openid is present; otherwise the form starts empty
		// and no avatar is requested.
		if(data != null && data.get("openid") != null) {
			// Formats the numeric sex value with no decimals, so 1.0 becomes 1, and that text is
			// what submit sends.
			sex = new DecimalFormat("#0").format(data.get("sex"));
			openid = data.get("openid") + "";
			// String concatenation turns a missing value into the text null rather than a null
			// reference.
			headimgurl = data.get("headimgurl") + "";
			city = data.get("city") + "";
			String nickname = data.get("nickname") + "";
			
	        // empty_photo is shown for an empty URL or a failed load. Images are cached in memory
	        // and on disk, and the corners are rounded with a 100 pixel radius.
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.empty_photo)
	        .showImageOnFail(R.drawable.empty_photo)
	        .cacheInMemory(true) 
	        .cacheOnDisk(true) 
	        .displayer(new RoundedBitmapDisplayer(100))
	        .build();
			// Runs asynchronously; the view updates when the image arrives.
			ImageLoader.getInstance().displayImage(headimgurl, imageIv, options);
			nicknameEt.setText(nickname);
		}
	}
	
	private void onSubmit() {
		// Only these four values come from the form; the identity values come from EXT_DATA.
		String nickname = nicknameEt.getText() + "";
		String email = emailEt.getText() + "";
		String name = nameEt.getText() + "";
		String mobile = mobileEt.getText() + "";
		
		UserApi.wxRegister(openid, headimgurl, sex, city, nickname, email, name, mobile, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Same three outcomes as plain registration: an unparsable body gives do_fail, a
				// failure shows the server message, and a success stores the user and opens
				// MainActivity.
				ResultData result = parseResult(ResultData.class, new String(responseBody));
				if(result != null) {
					if(result.success()) {
						Map<String, Object> userInfo = result.getData();
						AppApplication.saveLoginUser(RegisterWxActivity.this, userInfo);
						openActivity(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						showLongToast(result.getMsg());
					}
				} else {
					showLongToast(R.string.do_fail);
				}
			}		
		});
	}
	
	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("还差最后一步");
		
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
