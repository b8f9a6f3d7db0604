/*
 * Builds dialogs that let the user pick a date, or a date and then a time, and writes the choice
 * back into a TextView as formatted text. Each dialog starts from the value already in the
 * TextView if it parses with the same pattern, and otherwise from now. The listeners keep and
 * update the Calendar the dialog started from. The date-time dialog opens a 24-hour time picker
 * only after a date has been set.
 */
package cn.lannelix.app.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期/时间选择对话框, 选择结果写入TextView
 */
public class TimePickerUtils {

	/**
	 * 日期选择, 写入yyyy-MM-dd
	 */
	public static Dialog createDateDialog(Context context, final TextView textView) {
		// One formatter both parses the current text and formats the result, so text written here
		// is read back when the dialog is built again.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar calendar = getCalendar(sdf, textView);
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day change; any time of day already held by the Calendar
				// stays but this pattern does not show it.
				calendar.set(year, monthOfYear, dayOfMonth);
				textView.setText(sdf.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 先选日期再选时间, 写入yyyy-MM-dd HH:mm
	 */
	public static Dialog createDateTimeDialog(final Context context, final TextView textView) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final Calendar calendar = getCalendar(sdf, textView);
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				// The time picker opens only once a date is chosen; the TextView is written only
				// when a time is set, although the Calendar already holds the new date.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						textView.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * TextView中已有的日期, 不能解析时为当前时间
	 */
	private static Calendar getCalendar(SimpleDateFormat sdf, TextView textView) {
		Calendar calendar = Calendar.getInstance();
		try {
			// Text that does not match the pattern, including empty text, throws ParseException,
			// which is swallowed so the Calendar keeps the current time.
			calendar.setTime(sdf.parse(textView.getText().toString()));
		} catch (ParseException e) {
		}
		return calendar;
	}
}
