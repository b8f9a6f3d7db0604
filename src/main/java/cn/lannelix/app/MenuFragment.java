/*
 * Builds the side-drawer menu: a header that shows the login state and a list whose titles come
 * from a string array, each paired with one of eight icons. initView wires every view inside mView
 * and runs from both onCreateView and onResume, so the header catches up with a login or logout
 * each time the fragment resumes. Tapping a row opens a screen chosen by its position. Position 0
 * starts the city picker with request code 11. onActivityResult then stores the chosen city and
 * has the hosting MainActivity refresh its header and menu, then reload data one second later.
 */
package cn.lannelix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.adapter.ListViewDrawerAdapter;
import cn.lannelix.app.ui.CityListActivity;
import cn.lannelix.app.ui.FeedbackActivity;
import cn.lannelix.app.ui.LoginActivity;
import cn.lannelix.app.ui.MaintenanceHistoryListActivity;
import cn.lannelix.app.ui.UserCarListActivity;
import cn.lannelix.app.ui.UserFavoriteListActivity;
import cn.lannelix.app.ui.UserInfoDetailActivity;
import cn.lannelix.app.ui.UserMsgListActivity;
import cn.lannelix.app.ui.UserOrderListActivity;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sw.core.fragment.base.SuperFragment;
import com.sw.core.utils.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * @Description 侧滑Menu容器
 * 
 */
public class MenuFragment extends SuperFragment implements AdapterView.OnItemClickListener {


	private ListViewDrawerAdapter adapter;
	private ListView listView;
	private LinearLayout loginLl;
	private ImageView headimgIv;
	private TextView nicknameTv;
	private View mView;

	/**
	 * Static, so every MenuFragment shares one instance, which each onCreateView replaces.
	 */
	private static IWXAPI api;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_menu_left, null);
		//注册到微信
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);			
		// Must run after the inflate above, because initView looks up every view through mView.
		initView();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		// 加载条目数据
		String[] values = getResources().getStringArray(R.array.drawer_titles);
		// 加载条目图标
		Integer[] imgres = {R.drawable.pic1, R.drawable.pic2,
				R.drawable.pic3, R.drawable.pic8,
				R.drawable.pic4, R.drawable.pic5,
				R.drawable.pic6, R.drawable.pic7};
		// The titles and the icon array go in as parallel arrays, and a row's position is also the
		// index used by onItemClick.
		adapter = new ListViewDrawerAdapter(getActivity(), values, imgres);
		listView = (ListView) mView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loginLl = (LinearLayout) mView.findViewById(R.id.ll_login);
		nicknameTv = (TextView) mView.findViewById(R.id.tv_nickname);
		headimgIv = (ImageView) mView.findViewById(R.id.iv_headimg);
		// This is the logged-out default: it opens the login screen. A view keeps only its last
		// click listener, so the logged-in branch below replaces it with the logout dialog.
		loginLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() returns null once the fragment is detached, so the click is
				// ignored then rather than failing.
				if(getActivity() != null) {
					openActivity(LoginActivity.class);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		});
		if (getActivity() != null && AppApplication.isLogin(getActivity())) {
			nicknameTv.setText(AppApplication.getLoginNickname(getActivity()));
			String avatar = AppApplication.getLoginAvatar(getActivity());
			if (StringUtils.isNotEmpty(avatar)) {
				// An empty URI or a failed download both fall back to the default avatar. The
				// displayer draws the bitmap with a 100-pixel corner radius, which gives the head
				// image its rounded shape.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
				ImageLoader.getInstance().displayImage(avatar, headimgIv, options);
			} else {
				headimgIv.setImageResource(R.drawable.avatar);
			}
			
			loginLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialog("注销登录", "注销后您将无法使用保养预约服务，确定要注销吗？", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored login, then reopens MainActivity with
									// FLAG_ACTIVITY_CLEAR_TOP so the activities above it are
									// dropped and the menu is rebuilt in its logged-out state.
									AppApplication.removeLoginUser(getActivity());
									showLongToast("账号已注销");
									openActivity(MainActivity.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
								}
							}, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			});
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume lets a login finished in LoginActivity show up as soon as the
		// user returns.
		initView();
		// Paired with StatService.onPause in onPause so the statistics service can time each visit
		// to this page.
		StatService.onResume(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 uses request code 11, which onActivityResult checks for. Positions outside 0
		// to 7 open nothing.
		switch (position) {
		case 0:
			openActivityForResult(CityListActivity.class, 11);
			break;
		case 1:
			openActivity(UserInfoDetailActivity.class);
			break;
		case 2:
			openActivity(UserCarListActivity.class);
			break;
		case 3:
			openActivity(UserFavoriteListActivity.class);
			break;
		case 4:
			openActivity(UserMsgListActivity.class);
			break;
		case 5:
			openActivity(UserOrderListActivity.class);
			break;
		case 6:
			openActivity(MaintenanceHistoryListActivity.class);
			break;
		case 7:
			openActivity(FeedbackActivity.class);
			break;
		default:
			break;
		}
		// Runs after the switch for every position, so the slide animation is applied even when no
		// activity was started.
		if (getActivity() != null) {
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getActivity() != null) {
			// Only a successful return from the city picker is handled, and its result Intent must
			// carry the choice under the "city" extra.
			if (requestCode == 11
					&& resultCode == getActivity().RESULT_OK) {
				// The cast assumes this fragment is hosted by MainActivity.
				final MainActivity context = (MainActivity) getActivity();
				if(context != null) {
					final String city = data.getStringExtra("city");
					AppApplication.saveCity(context, city);
					context.initHeaderView();
					context.refreshMenu();
					// A Handler made with no arguments posts to the current thread's looper, so
					// loadData runs on that same thread 1000 ms after the header and menu refresh.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							context.loadData();
						}
					}, 1000);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
}
