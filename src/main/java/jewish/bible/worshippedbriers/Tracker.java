/*
 * Singleton that writes screen and event records to the Android log at info level under the tag
 * Tracker; Logger and every screen report through INSTANCE.
 */
package jewish.bible.worshippedbriers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records the screens and events of the app. The analytics service is not part of the app: the
 * records go to the log.
 */
public class Tracker {
	public static final Tracker INSTANCE = new Tracker();
	private static final String TAG = "Tracker";

	private Tracker() {
	}

	public void trackScreen(Activity activity, String name) {
		Log.i(TAG, "screen " + name);
	}

	public void trackEvent(Context context, String category, String action, String label) {
		// category, action and label are joined with " / " into one log line.
		Log.i(TAG, "event " + category + " / " + action + " / " + label);
	}

}
