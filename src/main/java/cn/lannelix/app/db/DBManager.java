/*
 * Provides the bundled city database. The constructor records the app's database directory.
 * openDatabase copies the asset file there in 8 KB chunks the first time and then opens it, and
 * closeDatabase closes what the last successful open returned.
 */
package cn.lannelix.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 城市数据库: 首次打开时从assets复制china_city_name.db到应用的数据库目录
 */
public class DBManager {

	private static final String DB_NAME = "china_city_name.db";

	/**数据库所在目录*/
	public static String DB_PATH;

	private SQLiteDatabase database;

	private Context context;

	public DBManager(Context context) {
		this.context = context;
		// DB_PATH is static, so every instance overwrites it with the same directory.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public SQLiteDatabase openDatabase() {
		File file = new File(DB_PATH, DB_NAME);
		try {
			// An existing file is opened as it is and is never copied again.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream is = context.getAssets().open(DB_NAME);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a copy error the caller gets null and database keeps its earlier value.
			return null;
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
