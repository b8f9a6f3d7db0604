/*
 * Robolectric tests for the car screens: the user's car list, the add and detail forms, the brand
 * and model picker, the maintenance helper and its item list, and the maintenance history. Screens
 * are built one by one from the intents their predecessors record. A sub-form's outcome is checked
 * by waiting for it to finish with RESULT_OK, and the result is then fed back through
 * receiveResult so the list reloads. pickModel stands in for the picker by answering the form's
 * start request with a model id and name. The brands, models and header helpers reach into the
 * sticky-header lists to read the rows and section headers the picker builds. swipe sends a raw
 * touch drag across the picker's window.
 */
package cn.lannelix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.AppApplication;
import cn.lannelix.app.AppTestBase;
import cn.lannelix.app.MainActivity;
import cn.lannelix.app.R;

import com.sw.core.utils.HttpClientUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarJobsTest extends AppTestBase {

	@Test
	public void addingCarReloadsListAndSavesDefaultCar() throws Exception {
		logIn();
		// logIn stores a logged-in user, and drawer(2) gives the intent for the car list, which
		// the user can only see while logged in.
		UserCarListActivity cars = start(UserCarListActivity.class, drawer(2));
		// The seeded user starts with one car.
		loaded(cars, 1);
		actionBarView(cars, R.id.btn_action_right).performClick();
		// The for-result record keeps the intent so that the same request can later be answered to
		// the list.
		ShadowActivity.IntentForResult add = shadowOf(cars).getNextStartedActivityForResult();
		final UserAddCarActivity form = start(UserAddCarActivity.class, add.intent);
		form.findViewById(R.id.tv_car_model_name).performClick();
		pickModel(form, "6", "本田雅阁 2014款 2.0L EX");
		((EditText) form.findViewById(R.id.et_car_plate_number)).setText("浙J88888");
		form.findViewById(R.id.tv_register_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2014, 2, 1) is shown as 2014-03-01.
		date.updateDate(2014, 2, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the dialog's click result reach the form before the text is read.
		idleFor(10);
		assertEquals("2014-03-01", text(form, R.id.tv_register_date));
		((CheckBox) form.findViewById(R.id.cb_is_default)).setChecked(true);
		form.findViewById(R.id.btn_submit).performClick();
		finished(form);
		// The default-car checkbox was ticked, so submitting also saved this car as the stored
		// default.
		Map<String, String> car = AppApplication.getUserDefaultCar(form);
		assertEquals("6", car.get("carModelID"));
		assertEquals("浙J88888", car.get("carPlateNumber"));
		assertEquals("2014-03-01", car.get("registerDate"));

		// Answering the list's request with RESULT_OK makes it reload from the server, after which
		// it has two rows.
		shadowOf(cars).receiveResult(add.intent, Activity.RESULT_OK, null);
		ListView list = loaded(cars, 2);
		assertEquals("本田雅阁 2014款 2.0L EX", row(list, 1, R.id.tv_car_model_name));
		// The new car at row 1 carries the default mark, and the earlier car at row 0 has lost it.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_default).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_default).getVisibility());
	}

	@Test
	public void carDetailUpdatesAndDeletesAfterConfirm() throws Exception {
		logIn();
		final UserCarListActivity cars = start(UserCarListActivity.class, drawer(2));
		ListView list = loaded(cars, 1);
		// Tapping a row opens the detail screen for a result, which later triggers the list's
		// reload.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(cars).getNextStartedActivityForResult();
		UserCarDetailActivity detail = start(UserCarDetailActivity.class, open.intent);
		assertEquals("大众朗逸 2013款 1.6L 自动舒适版", text(detail, R.id.tv_car_model_name));
		assertEquals("2012-05-20", text(detail, R.id.tv_register_date));
		// The seeded car is the default one, so its detail form opens with the box ticked.
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_is_default)).isChecked());
		((EditText) detail.findViewById(R.id.et_car_plate_number)).setText("浙J54321");
		detail.findViewById(R.id.btn_submit).performClick();
		finished(detail);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("浙J54321", AppApplication.getUserDefaultCar(detail).get("carPlateNumber"));
		// The reload replaces the list view, so the wait holds until list_view resolves to a
		// different object than before; the copy is final so the anonymous class can capture it.
		final ListView before = list;
		shadowOf(cars).receiveResult(open.intent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cars.findViewById(R.id.list_view) != before;
			}
		});
		list = loaded(cars, 1);
		assertEquals("浙J54321", row(list, 0, R.id.tv_car_plate_number));

		list.performItemClick(null, 0, 0);
		// The second open is only needed to reach the delete action, so its for-result record is
		// not kept.
		detail = start(UserCarDetailActivity.class, shadowOf(cars).getNextStartedActivity());
		actionBarView(detail, R.id.btn_action_right).performClick();
		// Deletion asks for confirmation first; the positive button goes ahead with it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finished(detail);
		// Deleting the default car clears the stored default, which leaves an empty carModelID.
		assertEquals("", AppApplication.getUserDefaultCar(detail).get("carModelID"));
	}

	@Test
	public void modelPickerGroupsSeriesAndSwipesBackToBrands() throws Exception {
		final CarModelListActivity picker = Robolectric.buildActivity(CarModelListActivity.class).setup().get();
		StickyListHeadersListView brands = brands(picker);
		// Brands are grouped by initial letter. The header id is the letter's char value ('D' is
		// 68), and row 1 starts the B section.
		assertEquals("大众", row(brands.getWrappedList(), 5, R.id.tv_name));
		assertEquals("B", header(brands, 1).getText().toString());
		assertEquals('D', brands.getAdapter().getHeaderId(5));

		// Tapping a brand pushes a page of its models into second_view and titles the action bar
		// with the brand.
		brands.getWrappedList().performItemClick(null, 5, 5);
		final ViewGroup second = (ViewGroup) picker.findViewById(R.id.second_view);
		ExpandableStickyListHeadersListView models = models(picker, 4);
		assertEquals("大众", ((TextView) actionBarView(picker, R.id.tv_action_title)).getText().toString());
		// Series sections start collapsed. Ids 8, 9 and 10 are the header ids of this brand's
		// three series.
		assertTrue(models.isHeaderCollapsed(8) && models.isHeaderCollapsed(9) && models.isHeaderCollapsed(10));
		TextView series = header(models, 0);
		assertEquals("朗逸", series.getText().toString());
		((View) series.getParent()).performClick();
		// Tapping the first series header expands only that section, leaving the others collapsed.
		assertFalse(models.isHeaderCollapsed(8));
		assertTrue(models.isHeaderCollapsed(9));

		// A rightward drag from x 20 to 240 pops the model page and returns the picker to the
		// brand list.
		swipe(picker, 20, 240);
		assertEquals(0, second.getChildCount());

		brands.getWrappedList().performItemClick(null, 2, 2);
		models = models(picker, 2);
		// Picking a model finishes the picker with RESULT_OK and puts the model id and full
		// display name in the result.
		models.getWrappedList().performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("6", result.getStringExtra("carModelID"));
		assertEquals("本田雅阁 2014款 2.0L EX", result.getStringExtra("carModelName"));
	}

	@Test
	public void modelPickerShowsRetryPanelWhenConnectionFails() throws Exception {
		// The address is set before the picker is built, so its first load is the one that fails.
		HttpClientUtils.server = "http://127.0.0.1:1";
		final CarModelListActivity picker = Robolectric.buildActivity(CarModelListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.findViewById(R.id.load_empty_content) != null;
			}
		});
		assertEquals(picker.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		// server.url() points back at the test server before the retry click.
		HttpClientUtils.server = server.url();
		picker.findViewById(R.id.load_empty_content).performClick();
		// brands() waits until all 11 brands are listed again, which shows that the retry reloaded
		// them.
		assertEquals(11, brands(picker).getAdapter().getCount());
	}

	@Test
	public void helperListsDueItemsOfDefaultModelAndOpensBusinesses() throws Exception {
		// The expected date uses the same pattern as the helper's buy-date field.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Map<String, Object> car = new HashMap<String, Object>();
		// Numbers are given as doubles and registerDate as the current time in milliseconds, so
		// the helper shows today as the buy date.
		car.put("carModelID", 9.0);
		car.put("carBrandName", "大众");
		car.put("carSeriesName", "朗逸");
		car.put("carModelName", "2013款 1.6L 自动舒适版");
		car.put("registerDate", (double) System.currentTimeMillis());
		AppApplication.saveUserDefaultCar(RuntimeEnvironment.getApplication(), car);
		MaintenanceHelperActivity helper = start(MaintenanceHelperActivity.class, homeGrid(1));
		// The helper joins brand, series and model names into one label.
		assertEquals("大众朗逸 2013款 1.6L 自动舒适版", text(helper, R.id.tv_car_model_name));
		assertEquals(today, text(helper, R.id.tv_buy_date));
		((EditText) helper.findViewById(R.id.et_mileage)).setText("6000");
		// A model and a mileage of 6000 are both present, so submitting opens the list of due
		// items.
		helper.findViewById(R.id.btn_submit).performClick();

		final MaintenanceProjectListActivity items = start(MaintenanceProjectListActivity.class, shadowOf(helper).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListView l = (ExpandableListView) items.findViewById(R.id.expandableListView);
				// The view may not exist yet, or may have no groups, until the due items arrive.
				return l != null && l.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		ExpandableListView groups = (ExpandableListView) items.findViewById(R.id.expandableListView);
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("常规保养", groups.getExpandableListAdapter().getGroup(0));
		// The single group is expanded on arrival, with its two items visible.
		assertTrue(groups.isGroupExpanded(0));
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
		View item = groups.getExpandableListAdapter().getChildView(0, 1, true, null, groups);
		assertEquals("更换机油滤清器", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		items.findViewById(R.id.btn_submit).performClick();
		// The item list's submit button opens the business list.
		assertEquals(BusinessListActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helperWithoutModelOrMileageSaysSoAndStays() throws Exception {
		MaintenanceHelperActivity helper = start(MaintenanceHelperActivity.class, homeGrid(1));
		((EditText) helper.findViewById(R.id.et_mileage)).setText("6000");
		helper.findViewById(R.id.btn_submit).performClick();
		// No default car is stored here, so the model check fails first and nothing is started.
		assertEquals("请选择一款品牌车型", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(helper).getNextStartedActivity());

		helper.findViewById(R.id.tv_car_model_name).performClick();
		pickModel(helper, "9", "大众朗逸 2013款 1.6L 自动舒适版");
		((EditText) helper.findViewById(R.id.et_mileage)).setText("");
		// With a model chosen but the mileage empty, the mileage check fails and again nothing is
		// started.
		helper.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入当前里程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(helper).getNextStartedActivity());
	}

	@Test
	public void historyListsRecordsNewestFirstAndRowOpensDetail() throws Exception {
		logIn();
		MaintenanceHistoryListActivity history = start(MaintenanceHistoryListActivity.class, drawer(6));
		// drawer(6) opens the history, which holds 4 records, newest first.
		ListView list = loaded(history, 4);
		assertEquals("2014年05月10日 11点00分", row(list, 1, R.id.tv_upkeep_time));
		assertEquals("15200公里", row(list, 2, R.id.tv_upkeep_mileage));
		list.performItemClick(null, 2, 2);
		MaintenanceHistoryDetailActivity detail = start(MaintenanceHistoryDetailActivity.class, shadowOf(history).getNextStartedActivity());
		// The detail screen prefixes each field with its label and lists the items joined by a
		// Chinese enumeration comma.
		assertEquals("保养时间：2013年11月16日 16时30分", text(detail, R.id.tv_upkeep_time));
		assertEquals("保养单位：台州大众4S店", text(detail, R.id.tv_business_name));
		assertEquals("保养里程：15200公里", text(detail, R.id.tv_upkeep_mileage));
		assertEquals("车  架  号：LSVNV2182D2000001", text(detail, R.id.tv_car_frame_number));
		assertEquals("更换机油、更换机油滤清器", text(detail, R.id.tv_upkeep_names));
		assertEquals("首次常规保养", text(detail, R.id.tv_memo));
	}

	/** Answers the model picker the form started with the chosen model. */
	private static void pickModel(Activity form, String id, String name) {
		Intent picker = shadowOf(form).getNextStartedActivity();
		// This check fails unless the form's last start request was the model picker, so the click
		// before it must have opened one.
		assertEquals(CarModelListActivity.class.getName(), picker.getComponent().getClassName());
		// The answer carries the extras the picker itself returns: carModelID and carModelName.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("carModelID", id).putExtra("carModelName", name));
		assertEquals(name, text(form, R.id.tv_car_model_name));
	}

	private static StickyListHeadersListView brands(final Activity picker) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View l = picker.findViewById(R.id.list_view);
				// The instanceof test is false for null and for any other view with this id, so
				// the wait holds until the sticky brand list is shown with all 11 brands.
				return l instanceof StickyListHeadersListView && ((StickyListHeadersListView) l).getAdapter().getCount() == 11;
			}
		});
		return (StickyListHeadersListView) picker.findViewById(R.id.list_view);
	}

	private static ExpandableStickyListHeadersListView models(Activity picker, final int n) throws Exception {
		ViewGroup second = (ViewGroup) picker.findViewById(R.id.second_view);
		// Exactly one model page must have been pushed; a swipe back leaves none.
		assertEquals(1, second.getChildCount());
		final ExpandableStickyListHeadersListView l = (ExpandableStickyListHeadersListView) second.getChildAt(0).findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The model rows arrive after the page is pushed, so the wait holds until the
				// wrapped list reaches n rows.
				return l.getWrappedList().getAdapter().getCount() == n;
			}
		});
		return l;
	}

	private static TextView header(StickyListHeadersListView l, int position) {
		ListView inner = l.getWrappedList();
		View row = inner.getAdapter().getView(position, null, inner);
		// Each adapter row is a WrapperView, and only a row that starts a section carries a
		// header. Callers pass positions 0 and 1, where a section begins.
		return (TextView) ((se.emilsjolander.stickylistheaders.WrapperView) row).getHeader().findViewById(R.id.tv_header);
	}

	/** A finger drag from x1 to x2 across the middle of the screen. */
	private static void swipe(Activity a, float x1, float x2) {
		View root = a.getWindow().getDecorView();
		// One timestamp is advanced 10 ms per event, so the events arrive in increasing time
		// order.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		// For 20 to 240, moves are sent at 60, 100, 140, 180 and 220; 260 would pass x2, so the
		// loop stops and the up event lands at 240.
		for (float x = x1 + 40; x <= x2; x += 40) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x2, 300, 0));
	}

	private static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// Finishing alone is not enough; each form here must report RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	private static Intent homeGrid(int position) {
		AppApplication.saveFirst(RuntimeEnvironment.getApplication(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) main.findViewById(R.id.gv_menu)).performItemClick(null, position, position);
		// Only the intent is returned; the caller builds the screen it names.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
