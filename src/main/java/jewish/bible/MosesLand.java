/*
 * Application class that counts process starts in BiblePreferences and exposes itself through a
 * static instance; AppHelper sets the initialized and servicesStarted flags.
 */
package jewish.bible;

import android.app.Application;
import android.content.SharedPreferences;

import database.PreferenceHelper;

/**
 * The application: holds the app-wide state and counts the app's starts.
 */
public class MosesLand extends Application {

	public static boolean initialized;
	public static boolean servicesStarted;
	public static String currentSetting;
	private static MosesLand instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences prefs = PreferenceHelper.INSTANCE.getPreferences(this);
		// A missing sessionCount counts as 0, so the first start stores 1.
		prefs.edit().putInt("sessionCount", prefs.getInt("sessionCount", 0) + 1).apply();
	}

	public static MosesLand getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	//How many times the app has been started
	public int getSessionCount() {
		return PreferenceHelper.INSTANCE.getPreferences(this).getInt("sessionCount", 0);
	}

}
