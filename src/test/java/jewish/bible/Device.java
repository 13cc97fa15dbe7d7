/*
 * Gives every Robolectric test the same fresh start and a way to drive the app to a known screen.
 * reset closes the database singleton, deletes its files and puts static flags, night mode and the
 * billing stub back as at a first start. launch runs the launch screen until it finishes, takes
 * the Intent it started and builds the home from it. idleUntil advances the main looper until a
 * condition holds. The remaining helpers read adapter cells, the preferences and the options menu
 * of a home built this way.
 */
package jewish.bible;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import billing.Billing;
import database.BibleDatabase;
import database.PreferenceHelper;

/**
 * The device under Robolectric: a fresh state for each test, and the app started from its
 * launcher. The database lies in data/data/jewish.bible/databases of the working directory.
 */
public final class Device {

	/**
	 * A relative path, so it resolves against the working directory of the test run; reset deletes
	 * it and its side files.
	 */
	public static final File DB = new File("data/data/jewish.bible/databases/bible.db");

	private Device() {
	}

	//No database file, no open helper and the app's statics as at a first start
	public static void reset() throws Exception {
		// The singleton is reached by reflection and closed before its field is nulled, so no
		// helper from an earlier test keeps the deleted file open.
		Field instance = BibleDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((BibleDatabase) instance.get(null)).close();
			instance.set(null, null);
		}
		// mkdirs makes sure the folder exists on a first run; File.delete below just returns false
		// for a file that is not there.
		DB.getParentFile().mkdirs();
		// The suffixes are SQLite's write-ahead log, shared-memory and rollback journal files,
		// which must go with the database so a new bible.db starts without them.
		for (String suffix : new String[]{"", "-wal", "-shm", "-journal"}) {
			new File(DB.getPath() + suffix).delete();
		}
		BearethHeaven.databaseReady = false;
		BearethHeaven.blessingAttempts = 0;
		MosesLand.initialized = false;
		MosesLand.servicesStarted = false;
		// The default night mode is static for the whole process, so a test that switched it would
		// otherwise change the theme of later tests.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		Billing.setPaidForTest(false);
	}

	//Runs the main looper, in steps of 100 ms of its clock, until done (at most 10 s)
	public static void idleUntil(BooleanSupplier done) {
		// The 10 s limit is wall-clock time, not looper time. A condition that is already true
		// returns at once without idling. The short sleep gives other threads time to run between
		// looper steps.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	//The screen that the launch screen opens once the database is ready
	public static Intent launchIntent(Intent start) {
		// setup drives the launch screen through create, start and resume. getNextStartedActivity
		// then gives the first Intent it started, or null if it started none.
		BearethHeaven splash = Robolectric.buildActivity(BearethHeaven.class, start).setup().get();
		idleUntil(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	//Starts the app from its launcher and returns the home screen, its grid loaded
	public static ActivityController<GovernorsSay> launch() {
		return home(launchIntent(new Intent()));
	}

	public static ActivityController<GovernorsSay> home(Intent intent) {
		ActivityController<GovernorsSay> home = Robolectric.buildActivity(GovernorsSay.class, intent).setup();
		// Returns only once the grid has at least one cell, so callers can read cells at once; a
		// grid that stays empty ends in the timeout.
		idleUntil(() -> grid(home.get()).getCount() > 0);
		return home;
	}

	public static GridView grid(GovernorsSay home) {
		return home.findViewById(R.id.pzionSaying);
	}

	//The text of a cell, or of one view in a row, as the adapter binds it
	public static String text(AdapterView<?> list, int position, int viewId) {
		// Asking the adapter for a new view (convertView null) binds a fresh row, so this works
		// even for positions the GridView never laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	public static SharedPreferences prefs() {
		return PreferenceHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
	}

	//Picks an item of the home's options menu and returns the Intent it started, or null
	public static Intent select(GovernorsSay home, int itemId) {
		// A new RoboMenu is inflated on each call. getNextStartedActivity takes the Intent off the
		// shadow's queue, so each call sees only what this selection started.
		RoboMenu menu = menu(home);
		home.onOptionsItemSelected(menu.findItem(itemId));
		return shadowOf(home).getNextStartedActivity();
	}

	public static RoboMenu menu(GovernorsSay home) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu;
	}

}
