/*
 * Mirrors the weather reply shown in the class comment. Field names equal the JSON keys, with
 * weather_data keeping the key's underscore. Only getters exist, so the values come from a mapper
 * that fills fields by name.
 */
package cn.lannelix.app.entity;

import com.sw.core.entity.base.BaseEntity;

/**
 * 天气接口返回数据:
 * {"date":"yyyy-MM-dd","results":[{"pm25":"…","weather_data":[{"weather":"晴","temperature":"…"}, …]}]}
 */
public class ResultWeatherData extends BaseEntity {

	/**日期 yyyy-MM-dd*/
	private String date;

	/**
	 * Stays null until a mapper fills it from the reply.
	 */
	private WeatherResult[] results;

	public String getDate() {
		return date;
	}

	public WeatherResult[] getResults() {
		return results;
	}

	public static class WeatherResult extends BaseEntity {

		private String pm25;

		/**今天起每天的天气*/
		private WeatherData[] weather_data;

		public String getPm25() {
			return pm25;
		}

		public WeatherData[] getWeather_data() {
			return weather_data;
		}
	}

	public static class WeatherData extends BaseEntity {

		private String weather;

		private String temperature;

		public String getWeather() {
			return weather;
		}

		public String getTemperature() {
			return temperature;
		}
	}
}
