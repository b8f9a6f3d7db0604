package cn.lannelix.app;

import static org.junit.Assert.assertEquals;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class HomeDataTest extends AppTestBase {

	@Test
	public void homeShowsWeatherAndOilOfSavedCity() throws Exception {
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(1100);
		final TextView oil93 = (TextView) main.findViewById(R.id.tv_oilPrice1);
		final TextView temp = (TextView) main.findViewById(R.id.tv_weather_temp1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"0.00".equals(oil93.getText().toString()) && temp.getText().length() > 0;
			}
		});
		assertEquals("7.52", oil93.getText().toString());
		assertEquals("8.01", ((TextView) main.findViewById(R.id.tv_oilPrice2)).getText().toString());
		assertEquals("26 ~ 18℃", temp.getText().toString());
		assertEquals("适宜洗车", ((TextView) main.findViewById(R.id.tv_weather_wash1)).getText().toString());
		assertEquals("不宜洗车", ((TextView) main.findViewById(R.id.tv_weather_wash3)).getText().toString());
		assertEquals("空气质量  58", ((TextView) main.findViewById(R.id.tv_pm)).getText().toString());
	}
}
