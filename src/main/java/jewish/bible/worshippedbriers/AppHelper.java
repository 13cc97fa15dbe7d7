/*
 * Singleton holding the app's shared jobs for the launch screen, settings and list screens.
 * Preference calls go through getPreferences into the single BiblePreferences file, apart from the
 * reminder time, kept in the default preferences. The screenActive flag and the isRunning
 * preference drive the exit flow: attach sets both, setScreenActive flips the first, and
 * handleExit shows the ad only while it is set before writing isRunning false. getDailyVerse
 * reorders a bless row into the list that screenIntent turns into ShaphanIniquity's extras.
 */
package jewish.bible.worshippedbriers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import ads.InterstitialAds;
import database.BibleDatabase;
import database.PreferenceHelper;
import jewish.bible.MosesLand;
import jewish.bible.R;
import jewish.bible.saidsent.BeholdIsrael;
import jewish.bible.saidsent.ShaphanIniquity;
import jewish.bible.saidsent.ViolenceEthbaal;

/**
 * The app's shared jobs: setup, preferences, dialogs, the daily reminder and the exit flow.
 */
public class AppHelper {
	public static final AppHelper INSTANCE = new AppHelper();
	private final Random random = new Random();
	//Whether the home screen is up; the exit ad shows only then
	private boolean screenActive;

	private AppHelper() {
	}

	//One-time setup of the app: the database
	public void initialize(Context ctx) {
		// The launch screen's databaseReady wait depends on this call; the test likewise waits for
		// that flag after initDatabase.
		BibleDatabase.getInstance(ctx).initDatabase();
		MosesLand.initialized = true;
	}

	//Starts what runs beside the screens: the ad service
	public void startServices(Context ctx) {
		InterstitialAds.start(ctx);
		MosesLand.servicesStarted = true;
	}

	public void applyWindowStyle(Context ctx, Window window) {
		window.setStatusBarColor(ContextCompat.getColor(ctx, R.color.colorPrimaryDark));
	}

	//Every screen shares the "BiblePreferences" file
	public SharedPreferences getPreferences(Context ctx, String name) {
		// Every name maps to the same BiblePreferences file, so "isRunning" and "exits" both live
		// there as keys.
		return PreferenceHelper.INSTANCE.getPreferences(ctx);
	}

	public String getDefaultReminderTime() {
		return "8:00";
	}

	//The tool menu: a pick opens the screen that its ExtraData name stands for
	public Dialog showToolDialog(final Context ctx, final Tracker tracker, final String category) {
		// The order must match R.array.tool_items, since the tapped index which picks the name;
		// "Random" has no case below and reaches the default.
		final String[] screens = {"Favorites", "Notes", "Random", "Settings", "Daily"};
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setTitle(R.string.tool_title)
				.setItems(R.array.tool_items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						tracker.trackEvent(ctx, category, "Click", screens[which]);
						ctx.startActivity(screenIntent(ctx, screens[which]));
					}

				}).create();
		// The cast needs ctx to be an Activity; show then skips a screen that is finishing.
		show(dialog, (Activity) ctx);
		return dialog;
	}

	private Intent screenIntent(Context ctx, String name) {
		switch (name) {
			case "Favorites":
				return new Intent(ctx, BeholdIsrael.class);
			case "Notes":
				return new Intent(ctx, ViolenceEthbaal.class);
			case "Settings":
				return new Intent(ctx, TheseThem.class);
			case "Daily":
				Intent daily = new Intent(ctx, ShaphanIniquity.class);
				// Read at tap time, so it takes the next least-sent bless row; an empty list
				// leaves the intent without "from", and ShaphanIniquity then shows a random verse.
				ArrayList<String> verse = getDailyVerse(ctx);
				if (verse.size() > 0) {
					// Indexes follow getDailyVerse's list: 0 chapter count, 1 text, 2 book id, 3
					// book name, 4 verse, 5 chapter, 7 background.
					daily.putExtra("ChapQuant", Integer.parseInt(verse.get(0))).putExtra("v_text", verse.get(1))
							.putExtra("b_id", Integer.parseInt(verse.get(2))).putExtra("b_name", verse.get(3))
							.putExtra("v_number", Integer.parseInt(verse.get(4))).putExtra("c_number", Integer.parseInt(verse.get(5)))
							.putExtra("imgBg", Integer.parseInt(verse.get(7))).putExtra("from", "daily");
				}
				return daily;
			default:
				// "Random" and any other name get no extras, so a random verse.
				return new Intent(ctx, ShaphanIniquity.class);
		}
	}

	//Sets the daily alarm at "H:M"; its broadcast reaches ReminderReceiver
	public void scheduleReminder(int id, String time, Context ctx, String repeat, String action, int type, String prefKey) {
		// time must be "H:M" with both parts numeric, or parseInt throws.
		String[] parts = time.split(":");
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);

		// A time already past today moves to tomorrow: at 9:30, "8:00" next fires at 8:00 the
		// following day, while "21:15" fires today.
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}

		Intent intent = new Intent(action).setClass(ctx, ReminderReceiver.class).putExtra("type", type);
		// The same request code, action and receiver give the same PendingIntent each call, so
		// FLAG_UPDATE_CURRENT refreshes it and setRepeating replaces the earlier alarm rather than
		// adding one.
		PendingIntent pending = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		//"day" is the one repeat the app sets
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
		// The time is saved under prefKey in the default preferences, not in BiblePreferences.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefKey, time).apply();
	}

	//Whether the active network is connected
	public boolean isOnline(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no network, counted as offline.
		return network != null && network.isConnected();
	}

	//Invites the user to rate the app
	public Dialog showPromoDialog(final Tracker tracker, final Context ctx, Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.promo_title)
				.setMessage(R.string.promo_message)
				.setPositiveButton(R.string.promo_rate, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						tracker.trackEvent(ctx, "Promo", "Click", "Rate");
						rateApp(ctx);
					}

				})
				.setNegativeButton(R.string.promo_later, null)
				.create();
		show(dialog, activity);
		return dialog;
	}

	//Dialogs show only while their screen is up
	private void show(Dialog dialog, Activity activity) {
		// Showing a window on a finishing activity can fail, so the dialog is then just not shown.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public void animateView(View view, int ms) {
		view.setAlpha(0f);
		// Starts from fully transparent, so every call fades in from 0 to 1 over ms milliseconds.
		view.animate().alpha(1f).setDuration(ms);
	}

	//The home screen is up and the app runs
	public void attach(Application app) {
		// Both are set together: screenActive enables the exit ad and isRunning true keeps
		// shouldFinish from closing screens.
		screenActive = true;
		setRunning(app, true);
	}

	public boolean isFeatureEnabled(Context ctx, String feature) {
		// A feature counts as on when its link string is non-empty.
		return !featureLink(ctx, feature).isEmpty();
	}

	public void openFeature(Context ctx, String feature) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(featureLink(ctx, feature))));
	}

	//"str" is the store's link, "vid" the videos'
	private String featureLink(Context ctx, String feature) {
		// Any name other than "str" selects the videos link.
		return ctx.getString(feature.equals("str") ? R.string.link_str : R.string.link_vid);
	}

	//Opens the app's store page
	public void rateApp(Context ctx) {
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
		// NEW_TASK lets a non-activity context, such as the application, start the store page.
		rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(rate);
	}

	public void setScreenActive(boolean active, Activity activity) {
		// Only the flag changes; activity plays no part.
		screenActive = active;
	}

	//A screen shown after the user exited the app closes itself
	public boolean shouldFinish(Activity activity) {
		// A missing key reads as running, so screens stay open before the first attach or exit.
		return !getPreferences(activity, "isRunning").getBoolean("isRunning", true);
	}

	public void setRunning(Context ctx, boolean running) {
		getPreferences(ctx, "isRunning").edit().putBoolean("isRunning", running).apply();
	}

	public void applyFontScale(Activity activity, Configuration config, float scale) {
		config.fontScale = scale;
		// config is changed in place and then pushed to the activity's resources.
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}

	/**
	 * The verse of the day from the bless table, in the order the home reads it: chapter count,
	 * text, book id, book name, verse, chapter, book number and background. Empty when there is
	 * none.
	 */
	public ArrayList<String> getDailyVerse(Context ctx) {
		BibleDatabase database = BibleDatabase.getInstance(ctx);
		database.openDatabase();
		ArrayList<String> blessing = database.getBlessing();
		ArrayList<String> verse = new ArrayList<>();

		// A full bless row has five fields; any other size yields an empty list, which callers
		// take as no verse.
		if (blessing.size() == 5) {
			// Blessing fields are 0 verse, 1 book id, 2 chapter, 3 book name, 4 text, as the
			// test's Genesis 1:1 row shows.
			int bookId = Integer.parseInt(blessing.get(1));
			verse.add(String.valueOf(database.getChapterCount(bookId)));
			verse.add(blessing.get(4));
			verse.add(blessing.get(1));
			verse.add(blessing.get(3));
			verse.add(blessing.get(0));
			verse.add(blessing.get(2));
			// In the shipped file the book number is the id times ten, 43 giving 430.
			verse.add(String.valueOf(database.getBookNumber(bookId)));
			// A background index into ShaphanIniquity.BACKGROUNDS, drawn fresh on each call.
			verse.add(String.valueOf(random.nextInt(ShaphanIniquity.BACKGROUNDS.length)));
		}

		// Released before returning, pairing the openDatabase above.
		database.releaseDatabase();
		return verse;
	}

	//Shows the exit ad while the home is up, then counts the exit and closes the app
	public void handleExit(final int exitCount, final Context ctx, final Activity activity) {
		// Without the home up, the app closes at once: no ad, and exits is left as it was.
		if (!screenActive) {
			setRunning(ctx, false);
			activity.finishAffinity();
			return;
		}

		InterstitialAds.show(activity, new InterstitialAds.Listener() {

			@Override
			public void onAdClosed() {
				// Written only after the ad closes, as exitCount - 1: an exitCount of 3 stores 2.
				getPreferences(ctx, "exits").edit().putInt("exits", exitCount - 1).apply();
				setRunning(ctx, false);
				// finishAffinity closes every screen of this task.
				activity.finishAffinity();
			}

		});
	}

}
