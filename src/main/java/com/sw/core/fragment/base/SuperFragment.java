/*
 * Helper base for fragments. It covers toasts, starting and finishing activities, alert and
 * progress dialogs, setting text by view id, reading the activity's intent extras, unwrapping JSON
 * responses shaped as {"data": ...}, and MessageFormat formatting. Most helpers first check
 * getActivity() and quietly do nothing, or return null or false, while the fragment is detached.
 * The overloads funnel into one full method per group, and the dialog helpers keep the most recent
 * dialog in mAlertDialog or mProgressDialog.
 */
package com.sw.core.fragment.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sw.core.utils.GsonUtils;
import com.sw.core.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * Fragment基类封装
 */
public abstract class SuperFragment extends Fragment {
	/**ProgressDialog*/
	protected ProgressDialog mProgressDialog;
	/**AlertDialog*/
	protected AlertDialog mAlertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**Toast-1*/
	protected void showShortToast(int id) {
		// getActivity() is null before attach and after detach, so the toast is skipped then.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**Toast-2*/
	protected void showShortToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**Toast-3*/
	protected void showLongToast(int id) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
		}
	}
	
	/**Toast-4*/
	protected void showLongToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**Intent-1*/
	protected void openActivity(Class<?> cls) {
		// -1 means no flag. Through the varargs it arrives as {-1}, and the loop in the
		// four-argument overload drops it.
		openActivity(cls, null, -1);
	}
	
	/**Intent-2*/
	protected void openActivity(Class<?> cls, Bundle bundle) {
		openActivity(cls, bundle, -1);
	}
	
	/**Intent-3*/
	protected void openActivity(Class<?> cls, int... flags) {
		openActivity(cls, null, flags);
	}
	
	/**Intent-4*/
	protected void openActivity(Class<?> cls, Bundle bundle, int... flags) {
		if (getActivity() == null) {
			return;
		}
		
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (flags.length > 0) {
			for (int flag : flags) {
				// Example: openActivity(A.class, FLAG_ACTIVITY_CLEAR_TOP, -1) adds only CLEAR_TOP.
				if (flag != -1) {
					intent.addFlags(flag);
				}
			}
		}
		startActivity(intent);
	}
	
	/**Intent-5*/
	protected void openActivity(Intent intent) {
		startActivity(intent);
	}
	
	/**Intent (forResult)-1*/
	protected void openActivityForResult(Class<?> cls, int code) {
		Intent intent = new Intent(getActivity(), cls);
		// Fragment.startActivityForResult delivers the result to this fragment's onActivityResult
		// with the same code.
		startActivityForResult(intent, code);
	}
	
	/**Intent (forResult)-2*/
	protected void openActivityForResult(Class<?> cls, Bundle bundle, int code) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, code);
	}
	
	/**finish()*/
	protected void closeActivity() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
	
	/**AlertDialog (back)-1*/
	protected AlertDialog showAlertDialog(int titleId, int msgId) {
		return showAlertDialog(getString(titleId), getString(msgId), null, null);
	}
	
	/**AlertDialog (back)-2*/
	protected AlertDialog showAlertDialog(int titleId, int msgId,
			DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
		return showAlertDialog(getString(titleId), getString(msgId), okClickListener, cancelClickListener);
	}
	
	/**AlertDialog (back)-3*/
	protected AlertDialog showAlertDialog(String title, String msg) {
		return showAlertDialog(title, msg, null, null);
	}
	
	/**AlertDialog (back)-4*/
	protected AlertDialog showAlertDialog(String title, String msg,
			DialogInterface.OnClickListener okClickListener) {
		return showAlertDialog(title, msg, okClickListener, null);
	}
	
	/**AlertDialog (back)-5*/
	protected AlertDialog showAlertDialog(String title, String msg,
			DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
		// Returns null when detached, so callers must null-check before using the dialog.
		if (getActivity() == null) {
			return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null listener leaves out that button. With both null, the dialog has no buttons and
		// closes only by back or an outside touch.
		if (okClickListener != null) {
			builder.setPositiveButton(android.R.string.ok, okClickListener);
		}
		if (cancelClickListener != null) {
			builder.setNegativeButton(android.R.string.cancel, cancelClickListener);
		}
		// mAlertDialog is overwritten on each call, so it refers to the most recently shown
		// dialog.
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		return mAlertDialog;
	}
	
	/**AlertDialog (back) (+title,+action btns)*/
	protected AlertDialog showAlertDialog(
			String title, 
			String msg,
			String actionPositive,
			DialogInterface.OnClickListener okClickListener, 
			String actionNegative,
			DialogInterface.OnClickListener cancelClickListener) {
		if (getActivity() == null) {
			return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);
		// The button texts are used only when their listener is non-null.
		if (okClickListener != null) {
			builder.setPositiveButton(actionPositive, okClickListener);
		}
		if (cancelClickListener != null) {
			builder.setNegativeButton(actionNegative, cancelClickListener);
		}
		mAlertDialog = builder.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		return mAlertDialog;
	}
	
	/**ProgressDialog-1*/
	protected ProgressDialog showProgressDialog(int title, int msg) {
		return showProgressDialog(getString(title), getString(msg));
	}
	
	/**ProgressDialog-2*/
	protected ProgressDialog showProgressDialog(String title, String msg) {
		if (getActivity() == null) {
			return null;
		}
		// Kept in mProgressDialog so subclasses can dismiss it when their work ends. An outside
		// touch also cancels it.
		mProgressDialog = ProgressDialog.show(getActivity(), title, msg);
		mProgressDialog.setCanceledOnTouchOutside(true);
		return mProgressDialog;
	}
	
	/**setText value-1*/
	protected TextView setTextValue(int resId, int strId) {
		return setTextValue(resId, getString(strId));
	}
	
	/**setText value-2*/
	protected TextView setTextValue(int resId, String str) {
		if (getActivity() == null) {
			return null;
		}
		// Searches the whole activity layout, not just this fragment's view. A missing id gives
		// null, and a view of another type throws ClassCastException.
		TextView tv = (TextView) getActivity().findViewById(resId);
		if (tv == null) {
			return null;
		}
		tv.setText(str);
		
		return tv;
	}
	
	/**setEdit value-1*/
	protected EditText setEditValue(int resId, int strId) {
		return setEditValue(resId, getString(strId));
	}
	
	/**setEdit value-2*/
	protected EditText setEditValue(int resId, String str) {
		if (getActivity() == null) {
			return null;
		}
		// Same lookup as setTextValue, but cast to EditText.
		EditText et = (EditText) getActivity().findViewById(resId);
		if (et == null) {
			return null;
		}
		et.setText(str);
		
		return et;
	}
	
	/**getIntent String*/
	protected String getStringExtra(String key) {
		// Null both when detached and when the activity's intent lacks the key.
		return getActivity() == null ? null : getActivity().getIntent().getStringExtra(key);
	}
	
	/**getIntent boolean*/
	protected boolean getBooleanExtra(String key) {
		// False when detached, when the key is absent, or when the stored value is false; callers
		// cannot tell these apart.
		return getActivity() == null ? false : getActivity().getIntent().getBooleanExtra(key, false);
	}
	
	/**
	 * 方便构建Result,解析转化后的对象{json[CommonResult]}
	 * 
	 * @param clazz			需要返回的对象数据
	 * @param result		json【格式=CommonResult】
	 */
	protected <T> T parseResult(Class<T> clazz, String result) {
		T t = null;
		try {
			// Any exception while parsing is caught. The caller then gets null, and a short toast
			// is shown.
			t = GsonUtils.getInstance().fromJson(result, clazz);
		} catch (Exception e) {
			System.out.println("result json parse error");
			showShortToast("数据错误");
		}
		return t;
	}
	/**
	 * 方便构建Result,解析转化后的对象{json[CommonResult]}
	 * 
	 * @param clazz			需要返回的对象数据
	 * @param result		json【格式=CommonResult】
	 * @param errorShow		解析错误时是否需要提示
	 */
	protected <T> T parseResult(Class<T> clazz, String result, Boolean errorShow) {
		T t = null;
		try {
			t = GsonUtils.getInstance().fromJson(result, clazz);
		} catch (Exception e) {
			System.out.println("result json parse error");
			// Only the toast depends on errorShow; the result is null on failure either way.
			if (errorShow) {
				showShortToast("数据错误");
			}
		}
		return t;
	}
	
	/**
	 * 方便构建Result,提取转化后的result
	 * 
	 * @param result		json【格式=CommonResult】
	 */
	protected Object parseData(String result, String key) {
		return parseData(result, key, null);
	}
	
	/**
	 * 方便构建Result,解析转化后的对象{json[CommonResult]}
	 * 
	 * @param result		json【格式=CommonResult】
	 * @param type : 如果是集合对象，需要TypeToken<列表框类型>
	 */
	protected Object parseData(String result, Type type) {
		return parseData(result, null, type);
	}
	
	/**
	 * 方便构建Result
	 * 
	 * @param result		json【格式=CommonResult】
	 * @param key	    	解析的key,如不解析传null
	 * @param type			需要返回的对象数据
	 */
	protected Object parseData(String result, String key, Type type) {
		if (result == null) {
			return null;
		}
		Object object = null;
		try {
			// Trimmed first, so surrounding whitespace is accepted. A body that is not a JSON
			// object throws and ends as null.
			JSONObject obj = new JSONObject(result.trim());
			// Example: with {"data":{"id":"7"}}, key "id" gives "7". With no key, the whole data
			// value comes back as a string, such as "[1,2]".
			if (obj != null) {
				//返回解析指定类型
				if (!StringUtils.isEmpty(key)) {
					//has one column
					object = obj.optJSONObject("data").optString(key);
					
				//返回没解析前json
				} else {
					//column list
					object = obj.optString("data");
				}
				
				// With a type, the extracted string is parsed a second time. For a list, pass the
				// type from a TypeToken of that list.
				if (type != null) {
					object = GsonUtils.getInstance().fromJson(String.valueOf(object), type);
				}
			}
		} catch (Exception e) {
			// Not JSON, no "data" object for the key, or data that is not of the type: null
			object = null;
			// The trace is printed, and the caller only sees null.
			System.out.println("result json parse error");
			e.printStackTrace();
		}
		
		return object;
	}
	
	/**
	 * 字符串格式化工具
	 * 
	 * @param patternId : 模式串(国际化)
	 * @param argIds : 模式参数(国际化)
	 */
	protected String messageFormat(Integer patternId, Integer... argIds) {
		// Each id is resolved with getString, so args[i] is the localized text for argIds[i].
		Object[] args = new Object[argIds.length];
		if (argIds != null) {
			for (int i = 0; i < argIds.length; i++) {
				args[i] = getString(argIds[i]);
			}
		}
		// The Object[] is passed as the varargs array, so each element fills {0}, {1} and so on in
		// order.
		return this.messageFormat(getString(patternId), args);
	}
	
	/**
	 * 字符串格式化工具
	 * 
	 * @param pattern
	 * @param args
	 */
	protected String messageFormat(String pattern, Object... args) {
		// MessageFormat treats apostrophes as quotes, so a literal apostrophe in a pattern must be
		// doubled, as in "it''s {0}".
		return MessageFormat.format(pattern, args);
	}
	
}
