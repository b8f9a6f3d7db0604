/*
 * Home screen of a sliding-menu app. It hosts a content fragment and a left menu fragment, shows a
 * menu grid, a weekday label, three days of weather and two fuel prices, and refreshes them on
 * pull-to-refresh. Network callbacks from SystemApi and UserApi first store their results through
 * AppApplication, and setWeatherData and setOilData then read that store back, so the screen
 * always shows the last saved values. Choosing a city in CityListActivity under request code 11
 * saves the city, rebuilds the header and menu, and reloads. The shared mHandler runs delayed
 * loads and refresh completion, and it also resets the double-back exit flag.
 */
package cn.lannelix.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannelix.app.adapter.GridViewMenuAdapter;
import cn.lannelix.app.api.SystemApi;
import cn.lannelix.app.api.UserApi;
import cn.lannelix.app.entity.ResultWeatherData;
import cn.lannelix.app.entity.Weather;
import cn.lannelix.app.fragment.MainFragment;
import cn.lannelix.app.ui.BusinessListActivity;
import cn.lannelix.app.ui.CityListActivity;
import cn.lannelix.app.ui.EncyclopediaListActivity;
import cn.lannelix.app.ui.MaintenanceHelperActivity;
import cn.lannelix.app.ui.MapActivity;
import cn.lannelix.app.ui.TrafficGuideListActivity;
import cn.lannelix.app.ui.base.BaseSlidingActivity;
import cn.lannelix.app.utils.UpdateUtils;
import cn.lannelix.app.utils.Utils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sw.core.entity.base.ResultData;
import com.sw.core.utils.GsonUtils;
import com.sw.core.utils.StringUtils;
import com.sw.core.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own listener for grid item clicks, header button clicks and pull-to-refresh starts.
 */
public class MainActivity extends BaseSlidingActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnRefreshListener {

    private GridView menuGv;
    private GridViewMenuAdapter adapter;
    /**
     * Filled once in initView from the title resource array and the icon list, in matching order;
     * the grid adapter reads this same list.
     */
    private List<cn.lannelix.app.entity.Menu> dataList = new ArrayList<cn.lannelix.app.entity.Menu>();
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Holds the last parsed weather response, but the views are filled from
     * AppApplication.getWeather, not from this field.
     */
    private ResultWeatherData weatherData;
    private TextView weekTv;
    private TextView pmTv;
    private ImageView pmIv;
    private TextView weatherDate1Tv;
    private TextView weatherDate2Tv;
    private TextView weatherDate3Tv;
    private TextView weatherTemp1Tv;
    private TextView weatherTemp2Tv;
    private TextView weatherTemp3Tv;
    private TextView weatherWash1Tv;
    private TextView weatherWash2Tv;
    private TextView weatherWash3Tv;
    private ImageView weatherImage1Iv;
    private ImageView weatherImage2Iv;
    private ImageView weatherImage3Iv;

    private Menu mMenu;

    private LinearLayout oilPriceLl;
    private TextView oilPrice1Tv;
    private TextView oilPrice2Tv;

    /**
     * The fragment currently in the content frame. onSaveInstanceState saves it under "mContent"
     * and onCreate restores it from there.
     */
    private Fragment mContent;

    public MainActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and before any content is set.
        // Overlay mode with a fully transparent action bar lets the content draw underneath it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        super.onCreate(savedInstanceState);

        // 百度推送
        PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY,
                Utils.getMetaValue(this, "com.baidu.lbsapi.API_KEY")
                );

        // On recreation the fragment manager's saved fragment is reused instead of creating a
        // second MainFragment.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        } else {
            mContent = new MainFragment();
        }

        // set the Above View
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mContent)
                .commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame_left);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame_left, new MenuFragment())
                .commit();

        // initView looks up the views that setData writes into, so it must run before setData; the
        // header comes first so the city button text is set.
        initHeaderView();
        initView();
        setData();

        // On first launch no city is chosen yet, so the city picker opens and the first data load
        // is left to onActivityResult. Later launches load after a one-second delay on mHandler
        // and check for an app update.
        if (AppApplication.isFirst(this)) {
            addShortcut();
            Intent intent = new Intent(this, CityListActivity.class);
            startActivityForResult(intent, 11);
            AppApplication.saveFirst(this, false);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                    UpdateUtils.getInstance().checkAppUpdate(MainActivity.this, false);
                }
            }, 1000);
        }

    }

    /**
     * Starts two independent requests for the saved city. Only the weather callbacks end the
     * refresh spinner, so it stops whether or not the oil request finishes.
     */
    public void loadData() {
        mPullToRefreshLayout.setRefreshing(true);
        SystemApi.getWeather(AppApplication.getCity(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setRefreshComplete();
                Toast.makeText(MainActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                // The parsed response is saved first, and setWeatherData then reads it back from
                // the application store.
                weatherData = GsonUtils.getInstance().fromJson(new String(responseBody), ResultWeatherData.class);
                AppApplication.saveWeather(MainActivity.this, weatherData);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setWeatherData();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setRefreshComplete();
                // On failure nothing is overwritten, so the last saved weather stays on screen.
                Toast.makeText(MainActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
            }
        });

        // There is no failure override here, so a failed oil request changes nothing and the
        // previously stored prices remain.
        UserApi.cityOil(AppApplication.getLoginUserID(this), AppApplication.getCity(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ResultData result = GsonUtils.getInstance().fromJson(new String(responseBody), ResultData.class);
                // Prices are saved only for a non-null, successful result, but setOilData runs
                // either way and shows whatever is stored.
                if (result != null) {
                    if (result.success()) {
                        AppApplication.saveOilPrice(MainActivity.this, result.getData(), result.getMsg());
                    }
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setOilData();
                    }
                });
            }
        });

    }

    private void setData() {
        setWeatherData();
        setOilData();
    }

    // 油价赋值
    private void setOilData() {
        // Reads the stored price map; a missing key gives null text in the price view.
        Map<String, String> data = AppApplication.getOilPrice(this);
        String oilCity = data.get("oil_city");
        String price93 = data.get("oil_93");
        String price97 = data.get("oil_97");

        oilPrice1Tv.setText(price93);
        oilPrice2Tv.setText(price97);
        // A city name containing 北京 or 上海 selects the second background. For example, "上海市" gives
        // petrol_brand_bg2, while an empty or null city or any other name gives petrol_brand_bg1.
        if (StringUtils.isNotEmpty(oilCity) && oilCity.indexOf("北京") >= 0) {
            oilPriceLl.setBackgroundResource(R.drawable.petrol_brand_bg2);
        }else if (StringUtils.isNotEmpty(oilCity) && oilCity.indexOf("上海") >= 0) {
            oilPriceLl.setBackgroundResource(R.drawable.petrol_brand_bg2);
        } else {
            oilPriceLl.setBackgroundResource(R.drawable.petrol_brand_bg1);
        }

    }

    private void setRefreshComplete() {
        // Delays completion by one second so the indicator stays visible briefly even after a fast
        // response. The isRefreshing check avoids completing an indicator that is already closed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }
        }, 1000);
    }

    private void setWeatherData() {
            Weather weather = AppApplication.getWeather(this);
            // With no stored weather the views keep their current contents. Otherwise the day list
            // must hold at least three entries, because indexes 0 to 2 are read without a size
            // check.
            if (weather != null) {
                List<Weather.WeatherDay> weatherDays = weather.getWeatherDays();
                pmTv.setText("空气质量  "+weather.getPm25());
                pmIv.setImageDrawable(weather.getPm25Drawable());

                weatherDate1Tv.setText(weatherDays.get(0).getDate());
                weatherDate2Tv.setText(weatherDays.get(1).getDate());
                weatherDate3Tv.setText(weatherDays.get(2).getDate());

                weatherTemp1Tv.setText(weatherDays.get(0).getTemperature());
                weatherTemp2Tv.setText(weatherDays.get(1).getTemperature());
                weatherTemp3Tv.setText(weatherDays.get(2).getTemperature());

                weatherWash1Tv.setText(weatherDays.get(0).getWash());
                weatherWash2Tv.setText(weatherDays.get(1).getWash());
                weatherWash3Tv.setText(weatherDays.get(2).getWash());

                weatherImage1Iv.setImageDrawable(weatherDays.get(0).getWeatherDrawable());
                weatherImage2Iv.setImageDrawable(weatherDays.get(1).getWeatherDrawable());
                weatherImage3Iv.setImageDrawable(weatherDays.get(2).getWeatherDrawable());
            }
    }

    /**
     * Runs again after a city change, so the right header button shows the newly saved city name.
     */
    public void initHeaderView() {
        getSupportActionBar().setCustomView(R.layout.layout_actionbar_index);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
        titleTv.setText(getString(R.string.app_name));
        Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
        leftButton.setOnClickListener(this);
        Button rightButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_right);
        rightButton.setText(AppApplication.getCity(this));
        rightButton.setOnClickListener(this);
    }

    protected void initView() {
        String[] menuTitles = getResources().getStringArray(R.array.menu_titles);
        // Icons are picked by the same index as the titles, so the title array must not be longer
        // than this list.
        Integer[] menuIcons = {R.drawable.gas_station_btn, R.drawable.assistant_btn, R.drawable.businessman_btn
                , R.drawable.park_btn, R.drawable.knowledge_btn, R.drawable.guide_btn
        };

        // Runs once per creation. Calling initView again would append a second copy of every item
        // to dataList.
        for (int i=0; i<menuTitles.length; i++) {
            cn.lannelix.app.entity.Menu menu = new cn.lannelix.app.entity.Menu();
            menu.setIconResId(menuIcons[i]);
            menu.setTitle(menuTitles[i]);
            dataList.add(menu);
        }

        adapter = new GridViewMenuAdapter(this, dataList);
        menuGv = (GridView) findViewById(R.id.gv_menu);
        menuGv.setAdapter(adapter);
        Utility.setGridViewHeightBasedOnChildren(menuGv, 3);
        menuGv.setOnItemClickListener(this);

        weekTv = (TextView) findViewById(R.id.tv_week);
        pmTv = (TextView) findViewById(R.id.tv_pm);
        pmIv = (ImageView) findViewById(R.id.iv_pm);
        weatherDate1Tv = (TextView) findViewById(R.id.tv_weather_date1);
        weatherDate2Tv = (TextView) findViewById(R.id.tv_weather_date2);
        weatherDate3Tv = (TextView) findViewById(R.id.tv_weather_date3);
        weatherTemp1Tv = (TextView) findViewById(R.id.tv_weather_temp1);
        weatherTemp2Tv = (TextView) findViewById(R.id.tv_weather_temp2);
        weatherTemp3Tv = (TextView) findViewById(R.id.tv_weather_temp3);
        weatherWash1Tv = (TextView) findViewById(R.id.tv_weather_wash1);
        weatherWash2Tv = (TextView) findViewById(R.id.tv_weather_wash2);
        weatherWash3Tv = (TextView) findViewById(R.id.tv_weather_wash3);
        weatherImage1Iv = (ImageView) findViewById(R.id.iv_weather_image1);
        weatherImage2Iv = (ImageView) findViewById(R.id.iv_weather_image2);
        weatherImage3Iv = (ImageView) findViewById(R.id.iv_weather_image3);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DAY_OF_WEEK yields 1 for Sunday up to 7 for Saturday, which getWeekString maps
        // to the Chinese label.
        weekTv.setText(getWeekString(calendar.get(Calendar.DAY_OF_WEEK)));
        // Shows any cached weather immediately, before the network load.
        setWeatherData();

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // scrollDistance(0.3f) sets how far the user must pull, as a fraction of the view height,
        // before a refresh starts. Every child of the layout can start the pull.
        ActionBarPullToRefresh.from(this)
                .options(Options.create().scrollDistance(0.3f).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        // A transparent header background suits the overlay action bar set up in onCreate.
        mPullToRefreshLayout.getHeaderView().setBackgroundResource(R.color.full_transparent);

        oilPriceLl = (LinearLayout) findViewById(R.id.ll_oilPrice);
        oilPrice1Tv = (TextView) findViewById(R.id.tv_oilPrice1);
        oilPrice2Tv = (TextView) findViewById(R.id.tv_oilPrice2);

    }

    @Override
    public void onRefreshStarted(View view) {
        loadData();
    }

    /**
     * Maps Calendar weekday numbers to labels. For example, 4 gives the Wednesday text, and any
     * value outside 1 to 7 gives an empty string.
     */
    private String getWeekString(Integer week) {
        String weekStr = "";
        switch (week) {
            case 1:
                weekStr = "星  期  日";
                break;
            case 2:
                weekStr = "星  期  一";
                break;
            case 3:
                weekStr = "星  期  二";
                break;
            case 4:
                weekStr = "星  期  三";
                break;
            case 5:
                weekStr = "星  期  四";
                break;
            case 6:
                weekStr = "星  期  五";
                break;
            case 7:
                weekStr = "星  期  六";
                break;
        }
        return weekStr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 3 both open MapActivity and differ only in EXT_INT_TYPE, 0 or 1.
        // Position 6 opens the city picker under request code 11, so its result goes through
        // onActivityResult like the header button.
        switch (position) {
            case 0:
                Intent intent = new Intent(MainActivity.this, MapActivity.class);
                intent.putExtra("EXT_INT_TYPE", 0);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(MainActivity.this, MaintenanceHelperActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(MainActivity.this, BusinessListActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(MainActivity.this, MapActivity.class);
                intent.putExtra("EXT_INT_TYPE", 1);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(MainActivity.this, EncyclopediaListActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(MainActivity.this, TrafficGuideListActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(MainActivity.this, CityListActivity.class);
                startActivityForResult(intent, 11);
                break;
        }
        // Runs for every position, including one that matches no case and starts nothing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the same content fragment after recreation.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * Swaps the content frame, closes the sliding menu, and lets a swipe anywhere on the content
     * open it again.
     */
    public void switchContent(Fragment fragment) {
        mContent = fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        getSlidingMenu().showContent();
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // 关闭options menu
        if (mMenu != null) {
            mMenu.clear();
        }
    }

    /**
     * Uses commitAllowingStateLoss because it runs from onActivityResult, which can arrive after
     * state was saved and before onResume; a plain commit would throw there.
     */
    public void refreshMenu() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame_left, new MenuFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void showContent() {
        getSlidingMenu().showContent();
    }

    @Override
    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    /**
     * Back is routed to the double-press exit. Other keys, such as volume, keep their usual handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True for two seconds after the first back press; only the handler message below clears it.
     */
    boolean isExit;
    /**
     * handleMessage runs only for sent messages, such as the delayed message from exit. Runnables
     * posted through postDelayed run on their own and never touch isExit.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            isExit = false;
        }
    };

    /**
     * The first press sets the flag and schedules a reset after 2000 ms. A second press within
     * that window goes to the home screen and ends the process. For example, presses 1.5 seconds
     * apart exit, while presses 3 seconds apart just show the hint again.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the city picker's request code, used from onCreate, the grid and the header
        // button. A cancelled pick changes nothing; on first launch that leaves no loaded data
        // until a refresh.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Saves the city before rebuilding the header, so the right button reads the new
                // value. The menu fragment is recreated, and the load waits one second on
                // mHandler.
                AppApplication.saveCity(this, data.getStringExtra("city"));
                initHeaderView();
                refreshMenu();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left header button opens or closes the sliding menu; the right one opens the city
        // picker for a result.
        switch (v.getId()) {
            case R.id.btn_action_left:
                toggle();
                break;
            case R.id.btn_action_right:
                startActivityForResult(new Intent(this, CityListActivity.class), 11);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * 添加快捷方式
     */
    private void addShortcut() {
        // Asks the launcher by broadcast to add a home screen shortcut that opens
        // SplashScreenActivity rather than this activity. It is called only on first launch.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        Intent shortcutIntent = new Intent(getApplicationContext(),
                SplashScreenActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(MainActivity.this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }

    @Override
    public void onResume() {
        // The StatService calls here and in onPause are paired, so one must not be removed without
        // the other.
        super.onResume();
        //百度移动统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //百度移动统计
        StatService.onPause(this);
    }

}
