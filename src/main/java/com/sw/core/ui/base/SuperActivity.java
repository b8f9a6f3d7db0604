/*
 * Base activity on the action-bar fragment activity that locks portrait, hides the keyboard and
 * turns off every part of the action bar on create. It wraps navigation so that opening a screen
 * slides in one way and closing slides back. It also offers toast, alert and progress-dialog
 * helpers, setters for view text, getters for intent extras, and JSON parsing through GsonUtils.
 * Progress dialogs share the single loadingDialog field with subclasses, so showing one replaces
 * the reference to the other.
 */
package com.sw.core.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sw.core.R;
import com.sw.core.utils.GsonUtils;
import com.sw.core.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.MessageFormat;

import org.json.JSONObject;

public abstract class SuperActivity extends SherlockFragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Holds the one progress dialog that showProgressDialog, hideProgressDialog and BaseActivity's
	 * loading view all show and dismiss. Each new show replaces the reference.
	 */
	protected ProgressDialog loadingDialog;
	
	/**
	 * Refers to the most recent dialog from showAlertDialog. An earlier dialog is no longer
	 * referenced here, even if it is still showing.
	 */
	protected AlertDialog mAlertDialog;

	private Context mContext;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up item closes with the reverse slide. Super still receives the item afterward,
		// and its return value is what this method returns.
		case android.R.id.home:
			closeActivity();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏幕方向为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//软键盘的隐藏,默认隐藏状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		// Null when the theme has no action bar. Otherwise home, up, logo and title are all turned
		// off, so the bar shows none of them.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Android 4.3 上手动为内容区设置 windowContentOverlay 前景
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View contentView = findViewById(android.R.id.content);
            // setForeground belongs to FrameLayout, so other content roots are left alone. A
            // resourceId of 0 means the attribute did not resolve to a drawable resource.
            if(contentView instanceof FrameLayout) {
            	TypedValue tv = new TypedValue();
            	if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, tv, true)) {
            		if (tv.resourceId != 0) {
            			((FrameLayout) contentView).setForeground(getResources().getDrawable(tv.resourceId));
            		}
            	}
            }
        }
	}

	/**
	 * 短时间显示Toast
	 */
	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 短时间显示Toast
	 */
	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示Toast
	 */
	protected void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 长时间显示Toast
	 */
	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 启动Activity
	 */
	protected void openActivity(Intent intent) {
		// Unlike the Class overloads, this one overrides no transition, so the system default
		// animation plays.
		startActivity(intent);
	}

	/**
	 * 启动Activity
	 */
	protected void openActivity(Class<?> pClass) {
		// -1 is the no-flags sentinel. For example, openActivity(X.class) becomes
		// openActivity(X.class, null, -1), which starts X with no extras, no added flags and the
		// slide-in transition.
		openActivity(pClass, null, -1);
	}

	/**
	 * 启动Activity
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		openActivity(pClass, pBundle, -1);
	}

	/**
	 * 启动Activity
	 */
	protected void openActivity(Class<?> pClass, int flag) {
		openActivity(pClass, null, flag);
	}

	/**
	 * 启动Activity
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle, int flag) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// Any other value is OR-ed into the intent's flags, so callers can pass several
		// Intent.FLAG_ constants combined.
		if (flag != -1) {
			intent.addFlags(flag);
		}
		startActivity(intent);
		// Called right after startActivity so the custom enter and exit animations replace the
		// default for this transition.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	/**
	 * 跳转页面并获取返回结果
	 */
	protected void openActivityForResult(Class<?> pClass, int requestCode) {
		openActivityForResult(pClass, requestCode, null);
	}
	
	/**
	 * 跳转页面并获取返回结果
	 */
	protected void openActivityForResult(Class<?> pClass, int requestCode,Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// The result later arrives in onActivityResult with this requestCode. This path takes no
		// flags.
		startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}

	/**
	 * 关闭Activity
	 */
	protected void closeActivity() {
		finish();
		// Mirrors the opening slide, so closing appears to move back the way the screen came in.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}

	/**
	 * 关闭Activity,返回参数resultCode
	 */
	protected void closeActivityForResult(int resultCode) {
		// The result has to be set before finish for the caller to receive it.
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}

	/**
	 * 关闭Activity,返回参数resultCode,intent
	 */
	protected void closeActivityForResult(int resultCode, Intent intent) {
		setResult(resultCode,intent);
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}

	/**
	 * 显示对话框
	 */
	protected AlertDialog showAlertDialog(int pTitle, int pMessage) {
		// Both arguments are string resource ids resolved here. With no listeners the dialog has
		// no buttons and is closed by back or by a touch outside it.
		return showAlertDialog(getString(pTitle), getString(pMessage), null, null);
	}

	/**
	 * 显示对话框
	 */
	protected AlertDialog showAlertDialog(String pTitle, String pMessage) {
		return showAlertDialog(pTitle, pMessage, null, null);
	}

	/**
	 * 显示对话框
	 */
	protected AlertDialog showAlertDialog(String pTitle, String pMessage,DialogInterface.OnClickListener pPositiveListener) {
		return showAlertDialog(pTitle, pMessage, pPositiveListener, null);
	}

	/**
	 * 显示对话框
	 */
	protected AlertDialog showAlertDialog(String pTitle, String pMessage,
			DialogInterface.OnClickListener pPositiveListener,
			DialogInterface.OnClickListener pNegativeListener) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(pTitle);
		mBuilder.setMessage(pMessage);
		// Each button is added only when its listener is non-null, and it is labelled with the
		// platform OK or Cancel string.
		if (pPositiveListener != null) {
			mBuilder.setPositiveButton(android.R.string.ok, pPositiveListener);
		}
		if (pNegativeListener != null) {
			mBuilder.setNegativeButton(android.R.string.cancel,pNegativeListener);
		}
		// show() builds and displays the dialog in one step. Canceling on an outside touch is then
		// turned on for the shown dialog.
		mAlertDialog = mBuilder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		return mAlertDialog;
	}
	
	/**
	 * 显示对话框
	 */
	protected AlertDialog showAlertDialog(String pTitle, String pMessage,String pPositiveText,
			DialogInterface.OnClickListener pPositiveListener,String pNegativeText,
			DialogInterface.OnClickListener pNegativeListener) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(pTitle);
		mBuilder.setMessage(pMessage);
		// A custom label is ignored when its listener is null, because the button is then not
		// added.
		if (pPositiveListener != null) {
			mBuilder.setPositiveButton(pPositiveText, pPositiveListener);
		}
		if (pNegativeListener != null) {
			mBuilder.setNegativeButton(pNegativeText,pNegativeListener);
		}
		mAlertDialog = mBuilder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		return mAlertDialog;
	}

	/**
	 * 显示等待框
	 */
	protected ProgressDialog showProgressDialog(int pTitle, int pMessage) {
		return showProgressDialog(getString(pTitle), getString(pMessage));
	}

	/**
	 * 显示等待框
	 */
	protected ProgressDialog showProgressDialog(String pTitle, String pMessage) {
		// The old dialog is dismissed first because its reference is about to be overwritten and
		// could not be reached later.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = ProgressDialog.show(this, pTitle, pMessage);
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}

	/**
	 * 隐藏等待框
	 */
	protected void hideProgressDialog() {
		// Also hides BaseActivity's loading dialog, since both use loadingDialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	protected TextView setTextValue(int resId, int pValue) {
		return setTextValue(resId, getString(pValue));
	}

	protected TextView setTextValue(int resId, String pValue) {
		// findViewById returns null when the id is not in the current layout, and the call then
		// sets nothing and returns null. A view of another type makes the cast throw
		// ClassCastException.
		TextView mTextView = (TextView) findViewById(resId);
		if (mTextView != null) {
			mTextView.setText(pValue);
		}
		return mTextView;
	}

	protected TextView setTextValue(TextView pTextView, String pValue) {
		if (pTextView != null) {
			pTextView.setText(pValue);
		}
		return pTextView;
	}

	protected EditText setEditValue(int resId, int pValue) {
		return setEditValue(resId, getString(pValue));
	}

	protected EditText setEditValue(int resId, String pValue) {
		EditText mEditText = (EditText) findViewById(resId);
		if (mEditText != null) {
			mEditText.setText(pValue);
		}
		return mEditText;
	}
	
	/** 
	 * 获取String类型参数值
	 */
	protected String getStringExtra(String pName) {
		return getIntent().getStringExtra(pName);
	}
	
	/** 
	 * 获取Integer类型参数值 
	 */
	protected Integer getIntExtra(String pName) {
		// A missing extra yields 0, the same as a stored 0.
		return getIntent().getIntExtra(pName,0);
	}
	
	/** 
	 * 获取Boolean 类型参数值 
	 */
	protected boolean getBooleanExtra(String pName) {
		return getIntent().getBooleanExtra(pName, false);
	}
	
	/**
     * 反序列化
     **/
	protected <T> T parseResult(Class<T> pClass, String json) {
    	try {
    		// Any exception thrown while parsing is caught: the trace is printed, a short error
    		// toast is shown, and null is returned, so callers must check for null.
    		return GsonUtils.getInstance().fromJson(json, pClass);
    	} catch (Exception e) {
    		e.printStackTrace();
    		showShortToast("数据错误");
    		return null;
    	}
    }
    
    /**
     * 反序列化
     **/
	protected <T> T parseResult(Class<T> pClass, String json, Boolean toastFlag) {
    	try {
    		return GsonUtils.getInstance().fromJson(json, pClass);
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Same as the two-argument form, except the error toast appears only when toastFlag is
    		// true.
    		if (toastFlag) {
        		showShortToast("数据错误");
			}
    		return null;
    	}
    }

	/**
	 * 获取Json内data字段的值 
	 */
	protected Object parseData(String result) {
		return parseData(result, null, null);
	}
	
	/**
	 * 获取Json内data字段下node节点的值
	 */
	protected Object parseData(String result, String pNode) {
		return parseData(result, pNode, null);
	}
	
	/**
	 * 获取Json内data字段的值
	 */
	protected Object parseData(String result, Type type) {
		return parseData(result, null, type);
	}
	
	/**
	 * 获取Json内data字段下node节点的值并返回该类型对象.
     * type: new TypeToken<List<T>>() {}.getType()
	 */
	protected Object parseData(String result, String pNode, Type type) {
        Object obj = null;
        try {
        	// A null result throws here and falls into the catch, giving null.
        	result = result.trim();
        	JSONObject jsonObj = new JSONObject(result);
        	// Without a node, "data" comes back as text; for example, {"data":{"id":1}} gives the
        	// text {"id":1}. With a node, data must be an object, and data.<node> is taken as text
        	// the same way. A missing key gives an empty string.
        	if (StringUtils.isEmpty(pNode)) {
        		obj = jsonObj.optString("data");
        	} else {
        		JSONObject jsonData = jsonObj.optJSONObject("data");
            	obj = jsonData.optString(pNode);
        	}
        	// Only when a type is given is the text handed to Gson. Otherwise the caller receives
        	// the String itself.
        	if (type != null) {
        		obj = GsonUtils.getInstance().fromJson((String) obj, type);
			}
        } catch (Exception e) {
            // Not JSON, no "data" object for the node, or data that is not of the type: null
            obj = null;
            System.out.println("result json parse error");
            e.printStackTrace();
        }
		return obj;
	}
	
	/**
	 * 消息格式化
	 */
	protected String messageFormat(String pattern, Object... arguments) {
		// Placeholders are {0}, {1} and so on, and single quotes act as escapes. For example,
		// ("{0} of {1}", 3, 5) gives "3 of 5", and numbers get locale grouping, so 1234 becomes
		// "1,234" in an English locale.
		return MessageFormat.format(pattern, arguments);
	}
	
	/**
	 * 消息格式化
	 */
	protected String messageFormat(Integer pattern, Integer... arguments){
		Object[] argumentValues = new Object[arguments.length];
		if(arguments != null){
			for(int i=0;i<arguments.length;i++){
				// Each argument is a string resource id resolved to its text before formatting.
				// For example, a pattern resource "{0}: {1}" with ids for "Name" and "Age" gives
				// "Name: Age".
				argumentValues[i] = this.getString(arguments[i]);
			}
		}
		return this.messageFormat(this.getString(pattern), argumentValues);
	}
	
	//重写的onBackPressed
	@Override
	public void onBackPressed() {
		// super pops a fragment off the back stack, or else finishes the activity. Only a finish
		// gets closeActivity's reverse slide.
		super.onBackPressed();
		if (isFinishing()) {
			closeActivity();
		}
	}
}
