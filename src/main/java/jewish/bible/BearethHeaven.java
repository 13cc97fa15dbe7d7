/*
 * Launch screen that stores any screen request from its intent, starts database setup through
 * AppHelper, then polls every 100 ms on the main thread until databaseReady turns true, opens
 * GovernorsSay and finishes. textKey is the key the adapters pass to decodeText.
 */
package jewish.bible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import database.PreferenceHelper;
import jewish.bible.worshippedbriers.AppHelper;

/**
 * The launch screen. It prepares the app, waits until the database is ready and then opens the
 * home screen. It also holds the database's shared state.
 */
public class BearethHeaven extends BaseActivity {

	public static String textKey = "DEFAULT";
	/**
	 * volatile so the polling runnable sees a write made by another thread.
	 */
	public static volatile boolean databaseReady;
	public static int blessingAttempts;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//A screen to open on the home, e.g. "Daily" from the reminder
		String extraData = getIntent().getStringExtra("ExtraData");
		if (extraData != null) {
			// Kept in BiblePreferences so it outlasts this screen; ReminderReceiver sends "Daily"
			// here.
			PreferenceHelper.INSTANCE.getPreferences(this).edit().putString("ExtraData", extraData).apply();
		}

		AppHelper.INSTANCE.initialize(getApplicationContext());
		handler.post(new Runnable() {

			@Override
			public void run() {

				if (!databaseReady) {
					handler.postDelayed(this, 100);
					return;
				}

				Intent home = new Intent(BearethHeaven.this, GovernorsSay.class);
				home.putExtra("Ref", "Splash");
				startActivity(home);
				// finish removes the launch screen, so Back from the home does not return to it.
				finish();

			}

		});
	}

}
