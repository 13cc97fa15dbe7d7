/*
 * Tests the home's flows across several launches in one test. Each test starts from Device.reset,
 * then calls Device.launch one or more times. Every launch builds a new launch screen and home,
 * but the preferences carry over, so counters such as numRun, sessionCount and exits build up from
 * launch to launch. Dialogs, alarms, notifications and started Intents are read back through
 * Robolectric shadows.
 */
package jewish.bible;

import static jewish.bible.Device.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import jewish.bible.saidsent.ShaphanIniquity;
import jewish.bible.saidsent.ViolenceEthbaal;

/**
 * The home's launch and exit flows: tool menu, daily reminder, promotion, exit and font size.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void toolMenuAtLaunchOpensThePickedScreen() {
		// After the first launch from a reset state, numRun is 1 and the tool dialog is showing,
		// with five items.
		GovernorsSay home = Device.launch().get();
		assertEquals(1, prefs().getInt("numRun", 0));
		AlertDialog tool = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tool.isShowing());
		assertEquals(5, shadowOf(tool).getItems().length);

		// Item 1 of the tool dialog starts ViolenceEthbaal, the screen that MenuTest reaches
		// through the notes menu item.
		shadowOf(tool).clickOnItem(1);
		assertEquals(ViolenceEthbaal.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailyReminderIsSetOnceAndLeadsToTheDailyVerse() {
		GovernorsSay home = Device.launch().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// The first launch stores isAlarm 1; after a second launch there is still exactly one
		// scheduled alarm.
		assertEquals(1, prefs().getInt("isAlarm", 0));
		Device.launch();
		assertEquals(1, alarms.getScheduledAlarms().size());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The reminder is scheduled for 8:00 and repeats every day.
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// Firing the alarm delivers its broadcast. Idling the main looper lets it post the
		// notification, whose content PendingIntent holds the Intent that opens the app.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();

		// The notification's Intent goes through the launch screen like a launcher start. The home
		// built from it then starts the verse screen with from=daily and a verse text that is not
		// empty.
		GovernorsSay daily = Device.home(Device.launchIntent(open)).get();
		Intent verse = shadowOf(daily).getNextStartedActivity();
		assertEquals(ShaphanIniquity.class.getName(), verse.getComponent().getClassName());
		assertEquals("daily", verse.getStringExtra("from"));
		assertFalse(verse.getStringExtra("v_text").isEmpty());
	}

	@Test
	public void promotionShowsAtLaunchThreeWhenOnlineAndOnATitleTap() {
		// With numRun preset to 2, this launch is the third, and it shows the promotion instead of
		// the tool dialog. The positive button opens the store page of jewish.bible.
		prefs().edit().putInt("numRun", 2).apply();
		GovernorsSay home = Device.launch().get();
		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.promo_title), shadowOf(promo).getTitle().toString());
		promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("details?id=jewish.bible"));

		Device.launch();
		// The next launch is the fourth, and it is back to the tool dialog.
		assertEquals(home.getString(R.string.tool_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A tap on the action bar's custom title view shows the promotion whatever the launch
		// count.
		home.getSupportActionBar().getCustomView().performClick();
		assertEquals(home.getString(R.string.promo_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		prefs().edit().putInt("numRun", 4).apply();
		// With no active network, this launch shows the tool dialog and not the promotion.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Device.launch();
		assertEquals(home.getString(R.string.tool_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void exitDialogKeepsOrClosesTheApp() {
		ActivityController<GovernorsSay> controller = Device.launch();
		GovernorsSay home = controller.get();
		// Back opens the exit dialog instead of leaving. "no" dismisses it and keeps the home
		// running; "more" starts the ewhomsoeverPillars link and finishes the home.
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
		assertEquals(home.getString(R.string.ewhomsoeverPillars), shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(home.isFinishing());

		//First session: no ad, the exits stay
		home = Device.launch().get();
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertTrue(home.isFinishing());
		// yes finishes the home, and in a first session no exits key is written.
		assertFalse(prefs().contains("exits"));
	}

	@Test
	public void exitAdsCountDownAndAnExitedHomeClosesItself() {
		// A sessionCount preset to 2 makes these launches a later session. The first yes-exit
		// stores exits 2, then 1, then 0. The assertion reads -1 when the key is missing.
		prefs().edit().putInt("sessionCount", 2).apply();
		ActivityController<GovernorsSay> other = Device.launch();
		for (int exits = 3; exits > 0; exits--) {
			GovernorsSay home = Device.launch().get();
			home.onBackPressed();
			ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
			assertTrue(home.isFinishing());
			assertEquals(exits - 1, prefs().getInt("exits", -1));
		}
		// The home launched before the exits is taken through pause, stop and start after they
		// ran, and on that start it finishes itself.
		other.pause().stop().start();
		assertTrue(other.get().isFinishing());
	}

	@Test
	public void savedFontSizeScalesTheText() {
		prefs().edit().putInt("fontSize", 2).apply();
		GovernorsSay home = Device.launch().get();
		// A saved fontSize of 2 gives a configuration fontScale of 1.2.
		assertEquals(1.2f, home.getResources().getConfiguration().fontScale, 0.001f);
	}

}
