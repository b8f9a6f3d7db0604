/*
 * Robolectric tests that drive booking and order screens end to end against the test server. They
 * cover booking from a business page, a refused submit, the paged order list and its detail page,
 * cancelling and commenting from a row's action button, and the paged message list. Tests log in
 * first, and some seed orders through book, which calls the createOrder endpoint directly so that
 * the lists start with a known count. In every list count the tests use, the number of items is
 * the count minus two, because position 0 precedes the first row and the last position is the
 * load-more footer.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class OrderJobsTest extends AppTestBase {

	@Test
	public void bookingFromBusinessDetailOpensOrderListWithNewOrder() throws Exception {
		logIn();
		// The default car is saved before the detail screen opens, and the booking form then fills
		// its model and plate fields from it.
		Map<String, Object> car = new HashMap<String, Object>();
		car.put("carModelID", 9.0);
		car.put("carBrandName", "大众");
		car.put("carSeriesName", "朗逸");
		car.put("carModelName", "2013款 1.6L 自动舒适版");
		car.put("carPlateNumber", "浙J12345");
		AppApplication.saveUserDefaultCar(RuntimeEnvironment.getApplication(), car);
		Intent in = new Intent().putExtra(BusinessDetailActivity.EXT_ID, "2");
		final BusinessDetailActivity detail = Robolectric.buildActivity(BusinessDetailActivity.class, in).setup().get();
		// The booking button is clicked only once the title is filled, that is, once the business
		// detail reply has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		detail.findViewById(R.id.btn_submit).performClick();
		final CreateOrderActivity form = start(CreateOrderActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("椒江车之家快修店", text(form, R.id.tv_business_name));
		assertEquals("张三", text(form, R.id.et_name));
		assertEquals("13800000000", text(form, R.id.et_mobile));
		// The model field is brand and series joined with no space, then a space and the model
		// name: 大众 + 朗逸 + " " + 2013款 1.6L 自动舒适版.
		assertEquals("大众朗逸 2013款 1.6L 自动舒适版", text(form, R.id.tv_car_model_name));
		assertEquals("浙J12345", text(form, R.id.et_car_plate_number));

		form.findViewById(R.id.tv_car_model_name).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(CarModelListActivity.class.getName(), picker.getComponent().getClassName());
		// The picker's result is delivered straight to the form without building
		// CarModelListActivity, and the form shows the returned carModelName.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("carModelID", "6").putExtra("carModelName", "本田雅阁 2014款 2.0L EX"));
		assertEquals("本田雅阁 2014款 2.0L EX", text(form, R.id.tv_car_model_name));

		form.findViewById(R.id.tv_order_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so (2030, 0, 15) is 15 January and appears as
		// 2030-01-15.
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the time dialog, which opens after the date is confirmed, become the latest
		// dialog.
		idleFor(10);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("2030-01-15 09:30", text(form, R.id.tv_order_date));

		form.findViewById(R.id.btn_submit).performClick();
		// Submitting opens a confirmation dialog, and its positive button is what sends the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals("预约成功，请等待商家确认", ShadowToast.getTextOfLatestToast());
		UserOrderListActivity orders = start(UserOrderListActivity.class, shadowOf(form).getNextStartedActivity());
		// A count of 4 is two orders: the one already on the server and the new one at row 1.
		ListView list = loaded(orders, 4);
		assertEquals("椒江车之家快修店", row(list, 1, R.id.tv_business_name));
		assertEquals("预约时间：2030-01-15 09:30", row(list, 1, R.id.tv_order_date));
		assertEquals("待确认", row(list, 1, R.id.tv_order_status));
	}

	@Test
	public void refusedOrderShowsServerMessageAndStays() throws Exception {
		logIn();
		// Submitting with no date picked gets a refusal from the server; the wait below matches
		// its message as the toast.
		final CreateOrderActivity form = start(CreateOrderActivity.class, new Intent().putExtra(CreateOrderActivity.EXT_ID, "1"));
		form.findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请选择预约时间".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After a refusal the form stays open and starts no other screen.
		assertFalse(form.isFinishing());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void orderListPagesNewestFirstAndRowOpensDetail() throws Exception {
		logIn();
		// This books 2030-02-11 to 2030-02-21. With the existing order that makes 12 orders, so
		// the first page holds 10 rows and the count is 12.
		for (int i = 1; i <= 11; i++) {
			book("2030-02-" + (10 + i) + " 10:00");
		}
		UserOrderListActivity orders = start(UserOrderListActivity.class, drawer(5));
		final ListView list = loaded(orders, 12);
		assertEquals("预约时间：2030-02-21 10:00", row(list, 1, R.id.tv_order_date));
		clickText(list, "查看更多");
		idleFor(1100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the second page the count is 12 rows plus two, and row 12 is the oldest
				// order, the one already on the server.
				return list.getAdapter().getCount() == 12 + 2;
			}
		});
		assertEquals("订单编号：201405080001", row(list, 12, R.id.tv_order_number));

		// Position 1 is the newest order, the 2030-02-21 booking, and the detail assertions below
		// read it.
		list.performItemClick(null, 1, 0);
		final UserOrderDetailActivity detail = start(UserOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The status prefix 订单状态： is five characters, so a length above five means the
				// status value has arrived.
				return text(detail, R.id.tv_order_status).length() > 5;
			}
		});
		assertEquals("保养单位：台州大众4S店", text(detail, R.id.tv_business_name));
		// The detail page writes the same date as 2030年02月21日 10时00分, while the list shows
		// 2030-02-21 10:00.
		assertEquals("预约时间：2030年02月21日 10时00分", text(detail, R.id.tv_order_date));
		assertEquals("订单状态：待确认", text(detail, R.id.tv_order_status));
		assertEquals("备注：memo", text(detail, R.id.tv_order_memo));
		assertEquals("车主：张三", text(detail, R.id.tv_user_name));
		assertEquals("手机：13800000000", text(detail, R.id.tv_user_mobile));
		assertEquals("车牌：浙J12345", text(detail, R.id.tv_car_plate_number));
		assertEquals("车型：大众朗逸 2013款 1.6L 自动舒适版", text(detail, R.id.tv_car_model_name));
		// The order and creation numbers are generated by the server, so only their formats are
		// checked.
		assertTrue(text(detail, R.id.tv_order_number).matches("订单编号：\\d{12}"));
		assertTrue(text(detail, R.id.tv_create_date).matches("下单时间：\\d{4}年.*分"));
	}

	@Test
	public void cancellingPendingOrderChangesStatusAndWritesMessage() throws Exception {
		logIn();
		book("2030-03-01 08:00");
		UserOrderListActivity orders = start(UserOrderListActivity.class, drawer(5));
		final ListView list = loaded(orders, 4);
		// rowAction first checks the button label: the pending order offers 取消, and the input
		// becomes the cancel reason.
		rowAction(list, 1, "取消", "没空");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count stays at 4, so the cancelled order remains in the list with its new
				// status instead of being removed.
				return list.getAdapter().getCount() == 4 && "已取消".equals(row(list, 1, R.id.tv_order_status));
			}
		});
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

		UserMsgListActivity msgs = start(UserMsgListActivity.class, drawer(4));
		// The count 5 is three messages, newest first: the cancellation carrying the reason, the
		// submission, then the welcome message.
		ListView msgList = loaded(msgs, 5);
		assertEquals("预约已取消", row(msgList, 1, R.id.tv_title));
		assertTrue(row(msgList, 1, R.id.tv_content).endsWith("已取消，原因：没空"));
		assertEquals("预约已提交", row(msgList, 2, R.id.tv_title));
		assertEquals("欢迎使用", row(msgList, 3, R.id.tv_title));
	}

	@Test
	public void commentingFinishedOrderAddsBusinessEvaluation() throws Exception {
		logIn();
		UserOrderListActivity orders = start(UserOrderListActivity.class, drawer(5));
		// The count 3 is the single order already on the server; its row offers 评价, which takes
		// the comment text.
		ListView list = loaded(orders, 3);
		rowAction(list, 1, "评价", "师傅很专业");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评价成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		BusinessEvaluateListActivity evals = start(BusinessEvaluateListActivity.class,
				new Intent().putExtra(BusinessEvaluateListActivity.EXT_ID, "1"));
		ListView evalList = loaded(evals, 7);
		assertEquals("师傅很专业", row(evalList, 2, R.id.tv_evaluate_content));
		// The comment is listed under the logged-in user's nickname, 测试车主, the same name the
		// profile test reads.
		assertEquals("测试车主", row(evalList, 2, R.id.tv_evaluate_nickname));
	}

	@Test
	public void messagesArePaged() throws Exception {
		logIn();
		// Ten bookings make ten submission messages plus the welcome message, 11 in all. The first
		// page shows 10, giving a count of 12, and after the next page loads the count is 13, with
		// the welcome message last at row 11.
		for (int i = 0; i < 10; i++) {
			book("2030-04-10 10:00");
		}
		UserMsgListActivity msgs = start(UserMsgListActivity.class, drawer(4));
		final ListView list = loaded(msgs, 12);
		assertEquals(12, list.getAdapter().getCount());
		clickText(list, "查看更多");
		idleFor(1100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 11 + 2;
			}
		});
		assertEquals("欢迎使用", row(list, 11, R.id.tv_title));
	}

	/** Books at business 1 on the server replacement, as the booking form would. */
	private void book(String when) throws Exception {
		// Only the space in the date is encoded here, for example 2030-02-11%2010:00; the other
		// values are already in encoded form.
		String q = "userID=1&businessID=1&carModelID=9&name=%E5%BC%A0%E4%B8%89&mobile=13800000000&carPlateNumber=%E6%B5%99J12345&memo=memo&orderDate=" + when.replace(" ", "%20");
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/createOrder?" + q).openConnection();
		// Requiring 200 makes a failed booking stop the test here instead of showing up later as a
		// wrong list count.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row's action button, types the text into its dialog and submits it. */
	private static void rowAction(ListView list, int position, String label, String input) {
		// The row view is built from the adapter and not taken from the list on screen. Its action
		// button opens a dialog whose view is the EditText filled below.
		TextView button = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.btn_order_action);
		assertEquals(label, button.getText().toString());
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void clickText(ListView list, String s) {
		// The load-more footer is the adapter's last item, and its first child is the label; the
		// label text is checked before it is clicked.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView tv = (TextView) footer.getChildAt(0);
		assertEquals(s, tv.getText().toString());
		tv.performClick();
	}
}
