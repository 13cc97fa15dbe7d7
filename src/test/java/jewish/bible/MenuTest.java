/*
 * Tests the home's options menu and the screens it starts, against a database written by the tests
 * themselves. setUp resets the app, launches the home and keeps the BibleDatabase from
 * getInstance. Each test writes rows between openDatabase and releaseDatabase, then opens a screen
 * through Device.select. The list helper checks which screen class was started and builds it
 * through resume. The last tests drive the verse screen by its extras and the home by the
 * ExtraData preference.
 */
package jewish.bible;

import static jewish.bible.Device.prefs;
import static jewish.bible.Device.select;
import static jewish.bible.Device.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import billing.Billing;
import database.BibleDatabase;
import jewish.bible.saidsent.AppointedBroughtest;
import jewish.bible.saidsent.BeholdIsrael;
import jewish.bible.saidsent.HeardPeace;
import jewish.bible.saidsent.ShaphanIniquity;
import jewish.bible.saidsent.ViolenceEthbaal;
import jewish.bible.worshippedbriers.TheseThem;

/**
 * The home screen's menu, the screens it opens, and the screens that ExtraData opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private GovernorsSay home;
	private BibleDatabase db;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// Every test begins on a loaded home from a first launch, so its menu and started Intents
		// can be read at once.
		home = Device.launch().get();
		db = BibleDatabase.getInstance(home);
	}

	@Test
	public void favouritesListTheBookmarkedVerses() {
		// Before any bookmark, the favourites screen has no rows and shows its empty view.
		assertTrue(emptyList(R.id.menu_fav, BeholdIsrael.class));
		db.openDatabase();
		// Verse ids are passed as strings. Row 0 shows Genesis verse 1, for id 1, and row 1 shows
		// the text of id 41.
		db.toggleVerseBookmark("1");
		db.toggleVerseBookmark("41");
		db.releaseDatabase();

		ListView list = list(R.id.menu_fav, BeholdIsrael.class);
		assertEquals(2, list.getCount());
		assertEquals("Genesis", text(list, 0, R.id.row_book));
		assertEquals("1", text(list, 0, R.id.row_verse));
		assertEquals("In the beginning was the Word and the Word was with the Most High.", text(list, 1, R.id.row_text));
	}

	@Test
	public void notesListTheNotesWithTheirVerses() {
		assertTrue(emptyList(R.id.menu_notes, ViolenceEthbaal.class));
		db.openDatabase();
		// The second note's row shows John, chapter 2, and a date that starts with "(".
		db.saveNote(10, 1, 2, "Light first");
		db.saveNote(430, 2, 3, "Good wine");
		db.releaseDatabase();

		ListView list = list(R.id.menu_notes, ViolenceEthbaal.class);
		assertEquals(2, list.getCount());
		assertEquals("Light rose over the waters and the darkness drew back.", text(list, 0, R.id.row_text));
		assertEquals("Light first", text(list, 0, R.id.row_note));
		assertEquals("John", text(list, 1, R.id.row_book));
		assertEquals("2", text(list, 1, R.id.row_chapter));
		assertTrue(text(list, 1, R.id.row_date).startsWith("("));
	}

	@Test
	public void markedListsTheMarkedVerses() {
		assertTrue(emptyList(R.id.menu_high, HeardPeace.class));
		db.openDatabase();
		// Ids 5 and 60 get marks 1 and 2. Row 0 shows id 5's text, and row 1 is in Revelation.
		db.setVerseMark("5", 1);
		db.setVerseMark("60", 2);
		db.releaseDatabase();

		ListView list = list(R.id.menu_high, HeardPeace.class);
		assertEquals(2, list.getCount());
		assertEquals("On the seventh day the Maker rested from every labor.", text(list, 0, R.id.row_text));
		assertEquals("Revelation", text(list, 1, R.id.row_book));
	}

	@Test
	public void settingsRescheduleTheReminder() {
		Intent intent = select(home, R.id.menu_settings);
		TheseThem settings = Robolectric.buildActivity(TheseThem.class, intent).setup().get();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
		EditTextPreference time = fragment.findPreference("verTime");
		// The default time is "8:0", with no zero padding on the minute; it matches the 8:00 alarm
		// set at launch.
		assertEquals("8:0", time.getText());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
		// The scheduled alarms are cleared first, so the one found next can only come from the
		// change listener. The listener returns true to accept "21:30" and schedules the reminder
		// for 21:30.
		alarms.getScheduledAlarms().clear();
		assertTrue(time.callChangeListener("21:30"));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
	}

	@Test
	public void nightModeSwitchesAndIsKept() {
		// Selecting the item stores MODE_NIGHT_YES under modType and sets it as the process-wide
		// default night mode.
		select(home, R.id.menu_night);
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs().getInt("modType", 0));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

		// A new home built afterwards titles the item "Day mode", and a second selection stores
		// MODE_NIGHT_NO.
		GovernorsSay recreated = Device.home(new Intent()).get();
		assertEquals("Day mode", Device.menu(recreated).findItem(R.id.menu_night).getTitle().toString());
		select(recreated, R.id.menu_night);
		assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs().getInt("modType", 0));
	}

	@Test
	public void removeAdsIsPaidOnlyWhenTheStoreSaysSo() {
		Intent intent = select(home, R.id.menu_ads);
		AppointedBroughtest screen = Robolectric.buildActivity(AppointedBroughtest.class, intent).setup().get();
		TextView status = screen.findViewById(R.id.purchase_status);

		// While the billing stub answers unpaid, the screen shows purchase_unpaid and isPurchased
		// stays false. After setPaidForTest(true), the same button gives purchase_done and stores
		// true; reset puts the stub back for the next test.
		screen.findViewById(R.id.purchase_buy).performClick();
		assertEquals(screen.getString(R.string.purchase_unpaid), status.getText().toString());
		assertFalse(prefs().getBoolean("isPurchased", false));

		Billing.setPaidForTest(true);
		screen.findViewById(R.id.purchase_buy).performClick();
		assertEquals(screen.getString(R.string.purchase_done), status.getText().toString());
		assertTrue(prefs().getBoolean("isPurchased", false));
	}

	@Test
	public void linkItemsStartTheirIntents() {
		// Each link item starts an Intent whose data is its URL or string resource. select takes
		// one Intent off the queue per call, so each assertion sees its own item's Intent.
		assertEquals("https://play.google.com/store/apps/details?id=jewish.bible", select(home, R.id.menu_rateus).getDataString());
		assertEquals(home.getString(R.string.ewhomsoeverPillars), select(home, R.id.menu_more).getDataString());
		assertEquals(home.getString(R.string.link_str), select(home, R.id.menu_store).getDataString());
		assertEquals(home.getString(R.string.link_vid), select(home, R.id.menu_video).getDataString());
		assertTrue(Device.menu(home).findItem(R.id.menu_store).isVisible());

		// Feedback and share start a chooser, so the Intent to check is the one inside its
		// EXTRA_INTENT extra.
		Intent mail = select(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback: jewish.bible", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent share = select(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=jewish.bible"));
	}

	@Test
	public void verseScreenShowsTheDailyOrARandomVerse() {
		// These extras describe a daily verse. c_number and v_number make the reference "1:2", and
		// imgBg 1 makes BACKGROUNDS[1] the screen's background colour.
		Intent daily = new Intent().putExtra("from", "daily").putExtra("v_text", "Some text").putExtra("b_name", "Psalms")
				.putExtra("c_number", 1).putExtra("v_number", 2).putExtra("imgBg", 1);
		ShaphanIniquity screen = Robolectric.buildActivity(ShaphanIniquity.class, daily).setup().get();
		assertEquals("Some text", ((TextView) screen.findViewById(R.id.verse_text)).getText().toString());
		assertEquals("1:2", ((TextView) screen.findViewById(R.id.verse_ref)).getText().toString());
		assertEquals(ShaphanIniquity.BACKGROUNDS[1], ((ColorDrawable) screen.findViewById(R.id.verse_screen).getBackground()).getColor());

		// Without extras the screen shows a random verse. The test looks up the shown book's id by
		// trying ids from 1 upward. It then moves the chapter cursor to verse minus one and
		// compares the text in column 4.
		screen = Robolectric.buildActivity(ShaphanIniquity.class).setup().get();
		String book = ((TextView) screen.findViewById(R.id.verse_book)).getText().toString();
		String[] ref = ((TextView) screen.findViewById(R.id.verse_ref)).getText().toString().split(":");
		db.openDatabase();
		int bookId = 1;
		while (!book.equals(db.getBookName(bookId))) {
			bookId++;
		}
		Cursor verses = db.getChapterVerses(bookId, Integer.parseInt(ref[0]));
		verses.moveToPosition(Integer.parseInt(ref[1]) - 1);
		assertEquals(verses.getString(4), ((TextView) screen.findViewById(R.id.verse_text)).getText().toString());
		verses.close();
		db.releaseDatabase();
	}

	@Test
	public void extraDataOpensItsScreenOnceOnResume() {
		// names and screens pair by index; Random and Daily both open ShaphanIniquity.
		String[] names = {"Favorites", "Notes", "Random", "Settings", "Daily"};
		Class<?>[] screens = {BeholdIsrael.class, ViolenceEthbaal.class, ShaphanIniquity.class, TheseThem.class, ShaphanIniquity.class};
		for (int i = 0; i < names.length; i++) {
			prefs().edit().putString("ExtraData", names[i]).apply();
			// Each new home opens the screen named by ExtraData and then leaves ExtraData as the
			// empty string, so it opens only once.
			GovernorsSay resumed = Device.home(new Intent()).get();
			Intent opened = shadowOf(resumed).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("", prefs().getString("ExtraData", null));
		}
	}

	//Opens a list screen from the menu; whether it shows its empty state
	private boolean emptyList(int itemId, Class<? extends Activity> screen) {
		ListView list = list(itemId, screen);
		// The empty state needs both a zero count and a visible verse_empty view; the list's
		// context is the screen that holds it.
		return list.getCount() == 0 && ((Activity) list.getContext()).findViewById(R.id.verse_empty).getVisibility() == View.VISIBLE;
	}

	private ListView list(int itemId, Class<? extends Activity> screen) {
		Intent intent = select(home, itemId);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the screen through resume, so the list has its adapter when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.verse_list);
	}

}
