/*
 * Robolectric tests for the application's stored weather, PM2.5 level, oil prices and location
 * state. Each weather case builds a JSON reply, parses it with Gson into ResultWeatherData and
 * saves it with saveWeather. It then reads back a Weather, so each check covers the save-and-read
 * pair. Location cases plant a GPS last-known fix and use a Geocoder shadow that answers 杭州市 for
 * any coordinates. They then idle the main looper so the location callback runs before the
 * assertions.
 */
package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.lannelix.app.entity.ResultWeatherData;
import cn.lannelix.app.entity.Weather;

import com.sw.core.utils.GsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppApplicationTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Saves one result whose weather_data holds a day per given kind, each at 20℃, and returns the
	 * Weather read back. For example, kinds 晴 and 阴 give two day objects in that order.
	 */
	private Weather weather(String date, String pm, String... kinds) {
		String days = "";
		for (String kind : kinds) {
			// The comma goes only before the second and later entries, which keeps the JSON array
			// valid.
			days += (days.isEmpty() ? "" : ",") + "{\"weather\":\"" + kind + "\",\"temperature\":\"20℃\"}";
		}
		String json = "{\"date\":\"" + date + "\",\"results\":[{\"pm25\":\"" + pm + "\",\"weather_data\":[" + days + "]}]}";
		AppApplication.saveWeather(app, GsonUtils.getInstance().fromJson(json, ResultWeatherData.class));
		return AppApplication.getWeather(app);
	}

	@Test
	public void weatherHasThreeDaysFromItsDateAndWashAdviceForFairKinds() {
		// Four days go in but three are expected back. They are dated from the reply's own date
		// onward and cross the year end, so the third day reads 01月02日.
		List<Weather.WeatherDay> days = weather("2014-12-31", "1", "晴", "阴", "多云", "小雨").getWeatherDays();
		assertEquals(3, days.size());
		assertEquals("12月31日", days.get(0).getDate());
		assertEquals("01月02日", days.get(2).getDate());
		assertEquals("适宜洗车", days.get(1).getWash());
		assertEquals("适宜洗车", days.get(2).getWash());
		// Compound kinds such as 阴转多云 are expected to count as fair for washing, while rain does
		// not.
		days = weather("2014-06-01", "1", "少云", "阴转多云", "小雨").getWeatherDays();
		assertEquals("适宜洗车", days.get(0).getWash());
		assertEquals("适宜洗车", days.get(1).getWash());
		assertEquals("不宜洗车", days.get(2).getWash());
	}

	@Test
	public void pmLevelFollowsItsBandsAndUnparsableCountsAsZero() {
		// Each reading is paired with its expected drawable. Bands 0–50, 51–100, 101–150, 151–200
		// and 201–300 map to level1 through level5, values above 300 map to level6, and the
		// non-numeric 暂无 maps to level1 as if it were zero.
		String[] pm = {"0", "50", "51", "100", "101", "150", "151", "200", "201", "300", "301", "暂无"};
		int[] level = {R.drawable.level1, R.drawable.level1, R.drawable.level2, R.drawable.level2, R.drawable.level3,
				R.drawable.level3, R.drawable.level4, R.drawable.level4, R.drawable.level5, R.drawable.level5,
				R.drawable.level6, R.drawable.level1};
		for (int i = 0; i < pm.length; i++) {
			Weather w = weather("2014-06-01", pm[i], "晴", "晴", "晴");
			// The reading is passed as the assertion message, so a failure names the band that
			// broke.
			assertEquals(pm[i], level[i], shadowOf(w.getPm25Drawable()).getCreatedFromResId());
		}
	}

	@Test
	public void oilPriceKeepsTwoDecimalsAndIncompleteDataClears() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("price93", 7.5);
		data.put("price97", 8.0);
		AppApplication.saveOilPrice(app, data, "杭州市");
		assertEquals("7.50", AppApplication.getOilPrice(app).get("oil_93"));
		assertEquals("8.00", AppApplication.getOilPrice(app).get("oil_97"));
		// Without price97 the data is incomplete, so the city is expected to clear and the 93
		// price to read 0.00.
		data.remove("price97");
		AppApplication.saveOilPrice(app, data, "杭州市");
		assertEquals("", AppApplication.getOilPrice(app).get("oil_city"));
		assertEquals("0.00", AppApplication.getOilPrice(app).get("oil_93"));
	}

	/** Android's Geocoder answering 杭州市 for any place. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("杭州市");
			return Arrays.asList(address);
		}
	}

	/**
	 * Plants a GPS fix in the shadow LocationManager and asks the app's location client for a
	 * position. It then idles the main looper so the client's callback runs.
	 */
	private static void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.125);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AppApplication.getLocClient().requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void firstFixSavesPositionAndCityAndMovesCityTag() {
		locate();
		assertEquals("120.125", AppApplication.getLongitude(app));
		assertEquals("30.25", AppApplication.getLatitude(app));
		// The city comes from the Geocoder shadow. The PushManager log must show the city tag
		// moved from 台州市 to the new city.
		assertEquals("杭州市", AppApplication.getCity(app));
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
			log += item.msg + "\n";
		}
		assertTrue(log, log.contains("delTags [city-台州市]") && log.contains("setTags [city-杭州市]"));
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void fixKeepsSavedCity() {
		// A city that is already saved wins over the geocoded one, while the coordinates still
		// update.
		AppApplication.saveCity(app, "北京市");
		locate();
		assertEquals("120.125", AppApplication.getLongitude(app));
		assertEquals("北京市", AppApplication.getCity(app));
	}
}
