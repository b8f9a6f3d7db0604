/*
 * Holds what the home screen shows for weather: a list of days plus the PM2.5 text and its
 * drawable. It is plain mutable state, and each field is null until its setter runs.
 */
package cn.lannelix.app.entity;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * 首页显示的天气
 */
public class Weather {

	private List<WeatherDay> weatherDays;

	private String pm25;

	/**
	 * Kept beside pm25 so a view can set both the text and the image from one object.
	 */
	private Drawable pm25Drawable;

	public List<WeatherDay> getWeatherDays() {
		return weatherDays;
	}

	public void setWeatherDays(List<WeatherDay> weatherDays) {
		this.weatherDays = weatherDays;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public Drawable getPm25Drawable() {
		return pm25Drawable;
	}

	public void setPm25Drawable(Drawable pm25Drawable) {
		this.pm25Drawable = pm25Drawable;
	}

	/**
	 * 一天的天气
	 */
	public static class WeatherDay {

		/**日期 MM月dd日*/
		private String date;

		/**
		 * Set only, with no getter; the day's image comes from weatherDrawable instead.
		 */
		private String weather;

		private Drawable weatherDrawable;

		/**温度*/
		private String temperature;

		/**洗车提示*/
		private String wash;

		/**
		 * Holds already formatted text, not a date object.
		 */
		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public Drawable getWeatherDrawable() {
			return weatherDrawable;
		}

		public void setWeatherDrawable(Drawable weatherDrawable) {
			this.weatherDrawable = weatherDrawable;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public String getWash() {
			return wash;
		}

		public void setWash(String wash) {
			this.wash = wash;
		}
	}
}
