/*
 * Sets up the application process and acts as a shared store of settings, login data and car data
 * for the rest of the app. On creation it records the singleton, reads version info, configures
 * the image loader, starts the Baidu SDKs and a location client, and registers the WeChat API.
 * Static helpers read and write two private SharedPreferences files: one holds settings such as
 * city, coordinates, cached weather and oil prices, and the other holds the logged-in user and
 * their default car. Changing the city or the user also swaps the matching Baidu push tags. The
 * first location fix fills in the coordinates and, when no city is stored yet, the city, then
 * stops the client. Cached weather JSON is rebuilt on each read into a three-day view with icons
 * and a car-wash hint.
 */
package cn.lannelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.lannelix.app.entity.LoginUser;
import cn.lannelix.app.entity.ResultWeatherData;
import cn.lannelix.app.entity.Weather;
import cn.lannelix.app.ui.LoginActivity;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sw.core.utils.GsonUtils;
import com.sw.core.utils.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its onCreate must have run before getInstance returns this object and before getLocClient can be
 * called without failing.
 */
public class AppApplication extends FrontiaApplication {
	/**
	 * Set in onCreate, so getInstance returns null before that point.
	 */
	private static AppApplication mInstance;
	/**
	 * Filled in by initVersion from the package info; it keeps its default of null, or 0 for
	 * versionCode, if that lookup fails.
	 */
	public String versionName;
	public int versionCode;
	public String packageName;
	// 微信api
	public static IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before every later step so that any callback calling getInstance already sees
		// this object.
		mInstance = this;
		initVersion();
		// ImageLoader needs init before any display call, so this runs before any screen can ask
		// for an image.
		initImageLoader();
		// 初始化百度开发套件
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		// 初始化地图
		SDKInitializer.initialize(getApplicationContext());
		// 初始化定位
		locationListener = new MyLocationListener();
		// The listener must exist before it is registered, and setLocationOption needs the client,
		// so these steps keep this order before start.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(locationListener);
		setLocationOption();
		// An explicit request follows start, and the listener then handles the first fix and stops
		// the client.
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
		// 初始化微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * App settings go in this private file: the first-launch flag, city, coordinates, weather and
	 * oil prices.
	 */
	public static SharedPreferences getSettingSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
	}

	/**
	 * User fields and the default car share this second file, which is why getUserDefaultCar can
	 * return the user id along with the car data.
	 */
	public static SharedPreferences getLoginUserSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences("loginuser_file", Context.MODE_PRIVATE);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////应用设置/////////////////////////////////////////
	/**
	 * 判断应用是否第一次启动
	 */
	public static Boolean isFirst(Context ctx) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		// Defaults to true, so a fresh install counts as a first launch until saveFirst stores
		// false.
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 保存是否是第一次启动的状态
	 */
	public static void saveFirst(Context ctx, Boolean isFirst) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("isFirst");
		editor.putBoolean("isFirst", isFirst);
		// commit writes synchronously, so isFirst sees the new value as soon as this returns.
		editor.commit();
	}

	/**
	 * 保存城市名称，更新推送标签
	 */
	public static void saveCity(Context ctx, String city) {
		// 推送消息tag
		List<String> oldTags = new ArrayList<String>();
		// The old city is read before the new one is stored, because the reverse order would
		// delete the new city's tag. When nothing is stored, getCity returns its default, so the
		// tag removed is the one for that default city.
		oldTags.add("city-" + getCity(ctx));
		PushManager.delTags(ctx, oldTags);
		// 推送消息tag
		List<String> tags = new ArrayList<String>();
		tags.add("city-" + city);
		// The device keeps one city tag at a time, in the form "city-" followed by the name.
		PushManager.setTags(ctx, tags);
		// 保存到本地
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("city");
		editor.putString("city", city);
		editor.commit();
	}

	/**
	 * 获取城市名称
	 */
	public static String getCity(Context ctx) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		// Falls back to a fixed default city name when no value is stored.
		return sp.getString("city", "台州市");
	}

	/**
	 * 保存经纬度
	 */
	public static void saveLongitudeAndLatitude(Context ctx, String longitude,
			String latitude) {
		// Both values are stored as strings, and readers get "0" for a coordinate that was never
		// saved.
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("longitude");
		editor.remove("latitude");
		editor.putString("longitude", longitude);
		editor.putString("latitude", latitude);
		editor.commit();
	}

	/**
	 * 获取经度
	 */
	public static String getLongitude(Context ctx) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		// The default "0" matches what the location listener writes when the SDK reports no
		// coordinate.
		return sp.getString("longitude", "0");
	}

	/**
	 * 获取纬度
	 */
	public static String getLatitude(Context ctx) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		return sp.getString("latitude", "0");
	}

	/**
	 * 保存天气
	 */
	public static void saveWeather(Context ctx, ResultWeatherData weatherEntity) {
		// The whole API result is cached as JSON, and getWeather reverses this with the same Gson
		// helper, rebuilding the view on every read.
		String weatherJsonStr = GsonUtils.getInstance()
				.toJson(weatherEntity);
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("weather");
		editor.putString("weather", weatherJsonStr);
		editor.commit();
	}

	/**
	 * 获取天气
	 */
	public static Weather getWeather(Context ctx) {
		Weather result = null;
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		String weatherJsonStr = sp.getString("weather", "");
		// With no cache yet the result is null, so callers must handle a missing forecast.
		if (StringUtils.isEmpty(weatherJsonStr)) {
			result = null;
		} else {
			ResultWeatherData weatherEntity = GsonUtils.getInstance()
					.fromJson(weatherJsonStr, ResultWeatherData.class);
			result = parseWeather(ctx, weatherEntity);
		}
		return result;
	}

	/**
	 * 天气JSON解析
	 */
	private static Weather parseWeather(Context ctx,
			ResultWeatherData weatherEntity) {
		Weather result = null;
		// Null, missing or empty results give null rather than an empty Weather.
		if (weatherEntity == null || weatherEntity.getResults() == null
				|| weatherEntity.getResults().length == 0) {
			return result;
		}
		result = new Weather();
		String today = weatherEntity.getDate();
		// Only the first result entry is used, both for PM2.5 and for the daily data.
		String pm25 = weatherEntity.getResults()[0].getPm25();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		Calendar calendar = Calendar.getInstance();
		try {
			// If the date does not parse as yyyy-MM-dd, the calendar stays at the current time and
			// the labels start from today instead of the API date.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(today));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		List<Weather.WeatherDay> weatherDays = new ArrayList<Weather.WeatherDay>();
		// Exactly three days are built, so weather_data must hold at least three entries or the
		// index throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			String temperature = weatherEntity.getResults()[0]
					.getWeather_data()[i].getTemperature();
			String weather = weatherEntity.getResults()[0]
					.getWeather_data()[i].getWeather();
			Weather.WeatherDay weatherDay = new Weather.WeatherDay();
			// Labels use a two-digit month and day in the 月/日 pattern set above.
			weatherDay.setDate(sdf.format(calendar.getTime()));
			weatherDay.setWeather(weather);
			weatherDay.setWeatherDrawable(getWeatherDrawable(ctx, weather));
			weatherDay.setTemperature(temperature);
			weatherDay.setWash(getWashCarString(weather));
			weatherDays.add(weatherDay);
			// Calendar is lenient by default, so moving one past the month's last day rolls into
			// the next month; a 31st is followed by the 1st.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		}
		result.setWeatherDays(weatherDays);
		result.setPm25(pm25);
		// The PM2.5 icon is chosen from the same string stored just above.
		result.setPm25Drawable(getPmDrawable(ctx, pm25));
		return result;
	}

	/**
	 * 根据天气设置洗车提示语
	 */
	private static String getWashCarString(String weather) {
		// 不适宜洗车
		String WASH_CAR_1 = "不宜洗车";
		// 适宜洗车
		String WASH_CAR_2 = "适宜洗车";
		// 晴
		String weather_day_1 = "晴";
		// 阴
		String weather_day_2 = "阴";
		// 多云
		String weather_day_3 = "多云";
		// 少云
		String weather_day_9 = "少云";
		// 阴转多云
		String weather_day_10 = "阴转多云";
		// 判断洗车
		if (weather_day_1.equals(weather) || weather_day_2.equals(weather)
				|| weather_day_3.equals(weather)
				|| weather_day_9.equals(weather)
				|| weather_day_10.equals(weather)) {
			// Only the five exact texts above count as suitable for washing. Any other text gets
			// the unsuitable hint, including a compound form such as sunny turning cloudy, or
			// null.
			return WASH_CAR_2;
		} else {
			return WASH_CAR_1;
		}
	}

	/**
	 * 根据获取天气图标
	 */
	private static Drawable getWeatherDrawable(Context ctx, String weather) {
		// Matching uses exact string equality against the API's Chinese texts. The constant is the
		// receiver of equals, so a null weather falls through to the default.
		Resources res = ctx.getResources();
		Drawable result;
		// 晴
		String weather_day_1 = "晴";
		// 阴
		String weather_day_2 = "阴";
		// 多云
		String weather_day_3 = "多云";
		// 少云
		String weather_day_4 = "少云";
		// 小雨
		String weather_day_5 = "小雨";
		// 中雨
		String weather_day_6 = "中雨";
		// 大雨
		String weather_day_7 = "大雨";
		// 阵雨
		String weather_day_8 = "阵雨";
		// 雷阵雨
		String weather_day_9 = "雷阵雨";
		// 暴雨
		String weather_day_10 = "暴雨";
		// 雾
		String weather_day_11 = "雾";
		// 霾
		String weather_day_12 = "霾";
		// 霜冻
		String weather_day_13 = "霜冻";
		// 扬沙
		String weather_day_14 = "扬沙";
		// 台风
		String weather_day_15 = "台风";
		// 暴风雪
		String weather_day_16 = "暴风雪";
		// 大雪
		String weather_day_17 = "大雪";
		// 中雪
		String weather_day_18 = "中雪";
		// 小雪
		String weather_day_19 = "小雪";
		// 雨夹雪
		String weather_day_20 = "雨夹雪";
		// 冰雹
		String weather_day_21 = "冰雹";
		// 浮尘
		String weather_day_22 = "浮尘";
		// 雷阵雨伴有冰雹
		String weather_day_23 = "雷阵雨伴有冰雹";
		// 大暴雨
		String weather_day_24 = "大暴雨";
		// 特大暴雨
		String weather_day_25 = "特大暴雨";
		// 暴雪
		String weather_day_26 = "暴雪";
		// 冻雨
		String weather_day_27 = "冻雨";
		// 沙尘暴
		String weather_day_28 = "沙尘暴";
		// 小雨转中雨
		String weather_day_29 = "小雨转中雨";
		// 中雨转大雨
		String weather_day_30 = "中雨转大雨";
		// 大雨转暴雨
		String weather_day_31 = "大雨转暴雨";
		// 暴雨转大暴雨
		String weather_day_32 = "暴雨转大暴雨";
		// 大暴雨转特大暴雨
		String weather_day_33 = "大暴雨转特大暴雨";
		// 小雪转中雪
		String weather_day_34 = "小雪转中雪";
		// 中雪转大雪
		String weather_day_35 = "中雪转大雪";
		// 大雪转暴雪
		String weather_day_36 = "大雪转暴雪";
		// 强沙尘暴
		String weather_day_37 = "强沙尘暴";
		// The first equal text wins, and each text appears only once, so the order of the checks
		// does not change the result.
		if (weather_day_1.equals(weather)) {
			result = res.getDrawable(R.drawable.sunny_day);
		} else if (weather_day_2.equals(weather)) {
			result = res.getDrawable(R.drawable.cloudy_day);
		} else if (weather_day_3.equals(weather)) {
			result = res.getDrawable(R.drawable.cloudy);
		} else if (weather_day_4.equals(weather)) {
			result = res.getDrawable(R.drawable.partly_cloudy);
		} else if (weather_day_5.equals(weather)) {
			result = res.getDrawable(R.drawable.light_rain);
		} else if (weather_day_6.equals(weather)) {
			result = res.getDrawable(R.drawable.moderate_rain);
		} else if (weather_day_7.equals(weather)) {
			result = res.getDrawable(R.drawable.heavy_rain);
		} else if (weather_day_8.equals(weather)) {
			result = res.getDrawable(R.drawable.shower);
		} else if (weather_day_9.equals(weather)) {
			result = res.getDrawable(R.drawable.thunder_shower);
		} else if (weather_day_10.equals(weather)) {
			result = res.getDrawable(R.drawable.rainstorm);
		} else if (weather_day_11.equals(weather)) {
			result = res.getDrawable(R.drawable.fog);
		} else if (weather_day_12.equals(weather)) {
			result = res.getDrawable(R.drawable.haze);
		} else if (weather_day_13.equals(weather)) {
			result = res.getDrawable(R.drawable.frost);
		} else if (weather_day_14.equals(weather)) {
			result = res.getDrawable(R.drawable.blowing_sand);
		} else if (weather_day_15.equals(weather)) {
			result = res.getDrawable(R.drawable.typhoon);
		} else if (weather_day_16.equals(weather)) {
			result = res.getDrawable(R.drawable.snowstorm);
		} else if (weather_day_17.equals(weather)) {
			result = res.getDrawable(R.drawable.great_snow);
		} else if (weather_day_18.equals(weather)) {
			result = res.getDrawable(R.drawable.moderate_snow);
		} else if (weather_day_19.equals(weather)) {
			result = res.getDrawable(R.drawable.light_snow);
		} else if (weather_day_20.equals(weather)) {
			result = res.getDrawable(R.drawable.rain_and_snow_mixed);
		} else if (weather_day_21.equals(weather)) {
			result = res.getDrawable(R.drawable.hail);
		} else if (weather_day_22.equals(weather)) {
			result = res.getDrawable(R.drawable.fly_ash);
		} else if (weather_day_23.equals(weather)) {
			result = res.getDrawable(R.drawable.thunderstorm_with_hail);
		} else if (weather_day_24.equals(weather)) {
			result = res.getDrawable(R.drawable.downpour);
		} else if (weather_day_25.equals(weather)) {
			result = res.getDrawable(R.drawable.extraordinary_rainstorm);
		} else if (weather_day_26.equals(weather)) {
			result = res.getDrawable(R.drawable.heavy_snow);
		} else if (weather_day_27.equals(weather)) {
			result = res.getDrawable(R.drawable.ice_rain);
		} else if (weather_day_28.equals(weather)) {
			result = res.getDrawable(R.drawable.sand_storm);
		} else if (weather_day_29.equals(weather)) {
			result = res.getDrawable(R.drawable.light_rain_to_moderate_rain);
		} else if (weather_day_30.equals(weather)) {
			result = res.getDrawable(R.drawable.the_rain_to_heavy_rain);
		} else if (weather_day_31.equals(weather)) {
			result = res.getDrawable(R.drawable.the_heavy_rain_to_heavy_rain);
		} else if (weather_day_32.equals(weather)) {
			result = res.getDrawable(R.drawable.heavy_rain_to_rainstorm_in);
		} else if (weather_day_33.equals(weather)) {
			result = res.getDrawable(R.drawable.heavy_rain_to_rainstorm);
		} else if (weather_day_34.equals(weather)) {
			result = res.getDrawable(R.drawable.light_snow_snow_in_turning);
		} else if (weather_day_35.equals(weather)) {
			// This text uses the same icon as the heavy-snow entry above.
			result = res.getDrawable(R.drawable.heavy_snow);
		} else if (weather_day_36.equals(weather)) {
			result = res.getDrawable(R.drawable.the_heavy_snow_to_blizzard);
		} else if (weather_day_37.equals(weather)) {
			result = res.getDrawable(R.drawable.severe_sand_storms);
		} else {
			// Unknown or null weather text shows the cloudy icon rather than nothing.
			result = res.getDrawable(R.drawable.cloudy);
		}
		return result;
	}

	/**
	 * 根据PM2.5获取aqi图标
	 */
	private static Drawable getPmDrawable(Context ctx, String pmStr) {
		Resources res = ctx.getResources();
		Drawable result;
		int pm = 0;
		try {
			// A null or non-numeric string throws here and leaves pm at 0, which selects the
			// lowest level.
			pm = Integer.parseInt(pmStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The bands are 0–50 level1, 51–100 level2, 101–150 level3, 151–200 level4 and 201–300
		// level5, so "120" gives level3. Anything above 300, or negative, falls to level6.
		if (pm >= 0 && pm <= 50) {
			result = res.getDrawable(R.drawable.level1);
		} else if (pm > 50 && pm <= 100) {
			result = res.getDrawable(R.drawable.level2);
		} else if (pm > 100 && pm <= 150) {
			result = res.getDrawable(R.drawable.level3);
		} else if (pm > 150 && pm <= 200) {
			result = res.getDrawable(R.drawable.level4);
		} else if (pm > 200 && pm <= 300) {
			result = res.getDrawable(R.drawable.level5);
		} else {
			result = res.getDrawable(R.drawable.level6);
		}
		return result;
	}

	/**
	 * 保存油价信息
	 */
	public static void saveOilPrice(Context ctx, Map<String, Object> data,
			String cityName) {
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		// Old values are cleared and committed first, so if the new data is incomplete no stale
		// price stays paired with another city.
		editor.remove("oil_city");
		editor.remove("oil_93");
		editor.remove("oil_97");
		editor.commit();
		// All three inputs must be present; otherwise the keys stay removed and getOilPrice
		// returns its defaults.
		if (data != null && data.get("price93") != null
				&& data.get("price97") != null && !StringUtils.isEmpty(cityName)) {
			// format(Object) accepts any Number and rounds it to two decimals, so 7.5 becomes
			// "7.50". A value that is not a number throws IllegalArgumentException.
			String oil_93 = new DecimalFormat("#0.00").format(data
					.get("price93"));
			String oil_97 = new DecimalFormat("#0.00").format(data
					.get("price97"));
			// The editor is reused after its first commit, and the second commit writes these
			// puts.
			editor.putString("oil_city", cityName);
			editor.putString("oil_93", oil_93);
			editor.putString("oil_97", oil_97);
			editor.commit();
		}
	}

	/**
	 * 获取油价信息
	 */
	public static Map<String, String> getOilPrice(Context ctx) {
		// All three keys are always present; with nothing saved the city is empty and both prices
		// are "0.00".
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences sp = getSettingSharedPreferences(ctx);
		result.put("oil_city", sp.getString("oil_city", ""));
		result.put("oil_93", sp.getString("oil_93", "0.00"));
		result.put("oil_97", sp.getString("oil_97", "0.00"));
		return result;
	}

	/**
	 * 保存登录信息
	 */
	public static void saveLoginUser(Context ctx, Map<String, Object> data) {
		// A null map does nothing, leaving any earlier login in place.
		if (data != null) {
			// 删除以前保存的登录信息
			removeLoginUser(ctx);
			// 记录
			SharedPreferences sp = getLoginUserSharedPreferences(ctx);
			// removeLoginUser has already run, so the old user's push tag was deleted using the
			// old id before these fields are replaced.
			SharedPreferences.Editor editor = sp.edit();
			// The id must be a Number and is stored as a whole number, so 42.0 is saved as "42".
			editor.putString("id", new DecimalFormat("#0").format(data
					.get("id")));
			// The remaining fields must be String or null; any other type throws
			// ClassCastException.
			editor.putString("avatar", (String) data.get("avatar"));
			editor.putString("nickname", (String) data.get("nickname"));
			editor.putString("email", (String) data.get("email"));
			editor.putString("name", (String) data.get("name"));
			editor.putString("mobile", (String) data.get("mobile"));
			editor.putString("cityName", (String) data.get("cityName"));
			editor.putString("userCarBrandNames",
					(String) data.get("userCarBrandNames"));
			editor.commit();
			// 推送消息tag
			List<String> tags = new ArrayList<String>();
			// The id is read back after the commit, so the tag carries the new id.
			tags.add("user-" + getLoginUserID(ctx));
			PushManager.setTags(ctx, tags);
		}
	}

	/**
	 * 删除登录信息
	 */
	public static void removeLoginUser(Context ctx) {
		// 推送消息tag
		List<String> tags = new ArrayList<String>();
		// The id is read before the fields are cleared; with no user stored, the tag is just
		// "user-".
		tags.add("user-" + getLoginUserID(ctx));
		PushManager.delTags(ctx, tags);
		// 记录
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		// The default-car keys in this same file are left alone here; removeUserDefaultCar clears
		// those.
		editor.remove("id");
		editor.remove("avatar");
		editor.remove("nickname");
		editor.remove("email");
		editor.remove("name");
		editor.remove("mobile");
		editor.remove("cityName");
		editor.remove("userCarBrandNames");
		editor.commit();
	}

	/**
	 * 获取登录用户id
	 */
	public static String getLoginUserID(Context ctx) {
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		// An empty string means no user is logged in, and isLogin relies on that.
		return sp.getString("id", "");
	}

	/**
	 * 获取登录用户昵称
	 */
	public static String getLoginNickname(Context ctx) {
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		return sp.getString("nickname", "");
	}

	/**
	 * 获取登录用户头像
	 */
	public static String getLoginAvatar(Context ctx) {
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		return sp.getString("avatar", "");
	}

	/**
	 * 获取登录信息
	 */
	public static LoginUser getLoginUser(Context ctx) {
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		// An object is always returned, and absent fields come back as empty strings rather than
		// null.
		LoginUser loginUser = new LoginUser();
		loginUser.setId(sp.getString("id", ""));
		loginUser.setAvatar(sp.getString("avatar", ""));
		loginUser.setNickname(sp.getString("nickname", ""));
		loginUser.setEmail(sp.getString("email", ""));
		loginUser.setName(sp.getString("name", ""));
		loginUser.setMobile(sp.getString("mobile", ""));
		loginUser.setCityName(sp.getString("cityName", ""));
		loginUser.setUserCarBrandNames(sp.getString("userCarBrandNames", ""));
		return loginUser;
	}

	/**
	 * 判断是否登录
	 */
	public static Boolean isLogin(Context ctx) {
		// Login state is defined only by a non-empty stored id.
		return StringUtils.isNotEmpty(getLoginUserSharedPreferences(ctx)
				.getString("id", ""));
	}

	/**
	 * 判断是否登录
	 */
	public static Boolean isNotLogin(Context ctx) {
		return !isLogin(ctx);
	}

	/**
	 * 检测登录
	 */
	public static Boolean checkLogin(Context ctx) {
		// When the user is not logged in, this opens LoginActivity and returns false so the caller
		// can stop. ctx must be an Activity, or the cast below throws ClassCastException.
		Boolean result = true;
		if (isLogin(ctx)) {
			result = true;
		} else {
			ctx.startActivity(new Intent(ctx, LoginActivity.class));
			((Activity) ctx).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			result = false;
		}
		return result;
	}

	/**
	 * 保存默认车辆车型
	 */
	public static void saveUserDefaultCar(Context ctx,
			Map<String, Object> defaultUserCar) {
		// The old car keys are cleared even when the new map is null, so passing null erases the
		// default car.
		removeUserDefaultCar(ctx);
		if (defaultUserCar != null) {
			SharedPreferences sp = getLoginUserSharedPreferences(ctx);
			SharedPreferences.Editor editor = sp.edit();
			// Concatenating with "" turns a missing value into the text "null".
			editor.putString("carPlateNumber", defaultUserCar
					.get("carPlateNumber") + "");
			editor.putString("carBrandName", defaultUserCar.get("carBrandName")
					+ "");
			editor.putString("carSeriesName",
					defaultUserCar.get("carSeriesName") + "");
			editor.putString("carModelName", defaultUserCar.get("carModelName")
					+ "");
			// carModelID must be a Number and is stored without decimals, so 17.0 is saved as
			// "17".
			editor.putString("carModelID", new DecimalFormat("#0")
					.format(defaultUserCar.get("carModelID")));
			// A null registerDate gives an empty string; any other value must be a Date or a
			// Number for SimpleDateFormat to format it.
			editor.putString(
					"registerDate",
					defaultUserCar.get("registerDate") == null ? ""
							: new SimpleDateFormat("yyyy-MM-dd")
									.format(defaultUserCar
											.get("registerDate")));
			editor.commit();
		}
	}

	private static void removeUserDefaultCar(Context ctx) {
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("carPlateNumber");
		editor.remove("carBrandName");
		editor.remove("carSeriesName");
		editor.remove("carModelName");
		editor.remove("carModelID");
		editor.remove("registerDate");
		editor.commit();
	}

	/**
	 * 获取默认车辆车型
	 */
	public static Map<String, String> getUserDefaultCar(Context ctx) {
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences sp = getLoginUserSharedPreferences(ctx);
		// The id here is the logged-in user's id from the login keys, not a value from the car
		// map.
		result.put("id", sp.getString("id", ""));
		result.put("carPlateNumber", sp.getString("carPlateNumber", ""));
		result.put("carBrandName", sp.getString("carBrandName", ""));
		result.put("carSeriesName", sp.getString("carSeriesName", ""));
		result.put("carModelName", sp.getString("carModelName", ""));
		result.put("carModelID", sp.getString("carModelID", ""));
		result.put("registerDate", sp.getString("registerDate", ""));
		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////基础公用函数/////////////////////////////////////////
	public static AppApplication getInstance() {
		return mInstance;
	}

	private void initVersion() {
		try {
			// Looks up this app's own package; flag 0 asks for the basic fields only.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version fields keep their defaults.
			e.printStackTrace(System.err);
		}
	}

	private void initImageLoader() {
		// 初始化图片加载器
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// Every display call inherits these options: memory and disc caching, the empty-photo
		// image for an empty URI, and a 100 ms fade-in.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Created in onCreate and exposed to other classes through getLocClient.
	 */
	private LocationClient mLocationClient = null;
	public MyLocationListener locationListener;
	/**
	 * Coordinates of the first fix, or 0 when the SDK gave none.
	 */
	public double crtLon;
	public double crtLat;
	/**
	 * Makes the listener process only the first non-null fix in each process.
	 */
	private Boolean firstLocation = true;

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null && firstLocation) {
				// A value of Double.MIN_VALUE from the SDK is treated as no reading and stored as
				// 0.
				crtLon = location.getLongitude() == Double.MIN_VALUE ? 0
						: location.getLongitude();
				crtLat = location.getLatitude() == Double.MIN_VALUE ? 0
						: location.getLatitude();
				// 保存经纬度
				saveLongitudeAndLatitude(AppApplication.this,
						String.valueOf(crtLon), String.valueOf(crtLat));
				// 判断缓存的市是否为空
				if (StringUtils.isEmpty(getSettingSharedPreferences(AppApplication.this).getString("city", ""))) {
					// The raw key is checked with an empty default instead of calling getCity,
					// because getCity would return its fallback and hide that no city was ever
					// saved. A city saved earlier is therefore never overwritten by a fix.
					saveCity(AppApplication.this, location.getCity());
				}
				// The client is stopped after the first fix, so even with the 5000 ms scan span
				// set below, the listener handles one fix per process.
				mLocationClient.stop();
				firstLocation = false;
			}
		}
	}

	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		// Must be applied before start in onCreate; the coordinates saved by the listener are in
		// the coordinate type set below.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		option.setProdName("com.baidu.location.service"); // 设置产品线名称
		mLocationClient.setLocOption(option);
	}

	public static LocationClient getLocClient() {
		// Throws NullPointerException if called before onCreate has set the instance.
		return getInstance().mLocationClient;
	}
}
