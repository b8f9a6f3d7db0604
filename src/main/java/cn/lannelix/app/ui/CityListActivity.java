/*
 * Lets the user pick a city from a bundled SQLite database and returns it to the caller. onCreate
 * copies every city name, in NameSort order, into cityList and then binds that list to a plain
 * ListView. A tap sends the chosen name back as the "city" extra with RESULT_OK and closes the
 * screen. List positions match cityList indexes because the adapter is built on that same list.
 */
package cn.lannelix.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannelix.app.R;
import cn.lannelix.app.db.DBManager;

import com.baidu.mobstat.StatService;
import com.sw.core.ui.base.SuperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: the cities of the city database ordered by NameSort. A tap returns RESULT_OK with
 * the city name in the "city" extra.
 */
public class CityListActivity extends SuperActivity {

	/**
	 * Filled once in onCreate; the adapter and the click handler both index into it, so changing
	 * it later would need the adapter to be notified.
	 */
	private List<String> cityList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initHeaderView();

		// Same way in as BusinessListActivity: DBManager puts the database file in place, then it
		// is opened by path.
		DBManager dbManager = new DBManager(this);
		// The connection DBManager opens is closed straight away; all reading goes through the
		// separate connection opened on the file path below.
		dbManager.openDatabase();
		dbManager.closeDatabase();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/china_city_name.db", null);
		// Column 0 is CityName, the only column selected; an empty table leaves cityList empty and
		// the list blank.
		Cursor cursor = database.rawQuery("SELECT CityName FROM T_city ORDER BY NameSort", null);
		while (cursor.moveToNext()) {
			cityList.add(cursor.getString(0));
		}
		// The cursor and database can be closed before the UI is built because every row has
		// already been copied into cityList.
		cursor.close();
		database.close();

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position maps straight to a cityList index because this ListView has no header
				// views.
				intent.putExtra("city", cityList.get(position));
				closeActivityForResult(RESULT_OK, intent);
			}
		});
	}

	private void initHeaderView() {
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.main_top_bg));
		getSupportActionBar().setCustomView(R.layout.layout_actionbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView titleTv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_action_title);
		titleTv.setText("选择城市");
		Button leftButton = (Button) getSupportActionBar().getCustomView().findViewById(R.id.btn_action_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
