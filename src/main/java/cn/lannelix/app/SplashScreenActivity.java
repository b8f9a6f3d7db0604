package cn.lannelix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher and target of the home-screen shortcut: opens the home screen and closes itself.
 */
public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
