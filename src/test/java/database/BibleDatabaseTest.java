/*
 * Robolectric tests that run BibleDatabase against the shipped bible.db after the same
 * initDatabase step the app uses. setUp calls Device.reset, starts initialization, waits until
 * BearethHeaven.databaseReady holds and opens the database; tearDown releases it. Each test then
 * checks one area: first-start copy and bless seeding, book lookups, chapters and verses, search,
 * notes, bookmarks, marks, blessings and commentaries.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jewish.bible.BearethHeaven;
import jewish.bible.Device;

/**
 * BibleDatabase's calls on the shipped bible.db, opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {

	private BibleDatabase db;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		prefs = PreferenceHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
		db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.initDatabase();
		// The test waits on the same flag the launch screen polls before touching the database.
		Device.idleUntil(() -> BearethHeaven.databaseReady);
		db.openDatabase();
	}

	@After
	public void tearDown() {
		db.releaseDatabase();
	}

	@Test
	public void firstStartCopiesTheFileAndSeedsBlessOnAFileWithoutIt() {
		// A fresh start leaves the copied file, the isUpgraded flag, a bookTotal of 66 and five
		// bless rows.
		assertTrue(Device.DB.exists());
		assertTrue(prefs.getBoolean("isUpgraded", false));
		assertEquals(66, prefs.getInt("bookTotal", 0));
		assertEquals(5, count("SELECT count(*) FROM bless"));

		SQLiteDatabase file = SQLiteDatabase.openDatabase(Device.DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Dropping bless and clearing isUpgraded and databaseReady makes the next initDatabase run
		// the upgrade again on a file without that table.
		file.execSQL("DROP TABLE bless");
		file.close();
		// commit, not apply, so the flag is written before initDatabase reads it.
		prefs.edit().putBoolean("isUpgraded", false).commit();
		BearethHeaven.databaseReady = false;
		db.initDatabase();
		Device.idleUntil(() -> BearethHeaven.databaseReady);

		// The upgrade recreates and reseeds the five rows.
		assertEquals(5, count("SELECT count(*) FROM bless"));
		assertTrue(prefs.getBoolean("isUpgraded", false));
	}

	@Test
	public void booksAreFoundByIdAndByNumber() {
		// Books have an id and a number, which in this file is the id times ten: id 43 is number
		// 430, so a lookup with the wrong kind returns null or 0.
		assertEquals(66, db.getBookCount());
		assertEquals("Genesis", db.getBookName(1));
		assertEquals("Matthew", db.getBookName(40));
		assertNull(db.getBookName(99));
		assertEquals("John", db.getBookNameByNumber(430));
		assertNull(db.getBookNameByNumber(43));
		assertEquals(43, db.getBookId(430));
		assertEquals(0, db.getBookId(43));
		assertEquals(660, db.getBookNumber(66));
		assertEquals(0, db.getBookNumber(99));

		// queryBookRange bounds are inclusive and its cursor is already on the first row; column 1
		// holds the stored name, decoded with the same key as BearethHeaven.textKey.
		Cursor range = db.queryBookRange(39, 40);
		assertEquals(2, range.getCount());
		assertEquals("Malachi", PreferenceHelper.INSTANCE.decodeText(range.getString(1), "DEFAULT"));
		range.close();
	}

	@Test
	public void chaptersAndVersesAreRead() {
		// getChapters(1) returns three rows positioned on the first, whose column 1 is chapter 1.
		Cursor chapters = db.getChapters(1);
		assertEquals(3, chapters.getCount());
		assertEquals(1, chapters.getInt(1));
		chapters.close();
		assertEquals(3, db.getChapterCount(40));
		// Book 3 has no chapters in this file, which is why the random verse walk passes over
		// empty books.
		assertEquals(0, db.getChapterCount(3));

		Cursor verses = db.getChapterVerses(43, 1);
		assertEquals(4, verses.getCount());
		verses.moveToFirst();
		assertEquals("In the beginning was the Word and the Word was with the Most High.", verses.getString(4));
		verses.close();

		// getVerseCursor takes the book number, not the id; John 2:3 is row id 47.
		Cursor verse = db.getVerseCursor(430, 2, 3);
		assertEquals(47, verse.getInt(0));
		verse.close();
		Cursor byId = db.getVerseById(47);
		assertEquals(3, byId.getInt(byId.getColumnIndexOrThrow("numero")));
		// getVerseById leaves out the mark column.
		assertEquals(-1, byId.getColumnIndex("mark"));
		byId.close();
	}

	@Test
	public void searchFindsLiteralTextInAnyCase() {
		// Matching ignores case and wraps each hit in the highlight span while keeping the verse's
		// own case.
		Cursor found = db.searchVerses(1, 1, "LIGHT");
		assertEquals(2, found.getCount());
		found.moveToFirst();
		assertEquals("<span style='background-color: #ffeb3b'><font color='#212121'>Light</font></span> rose over the waters and the darkness drew back.", found.getString(4));
		found.moveToNext();
		assertEquals(4, found.getInt(1));

		// The dot is matched literally, and with no match the method hands back a closed cursor,
		// so callers check isClosed rather than the count.
		assertTrue(db.searchVerses(1, 1, "l.ght").isClosed());
		assertTrue(db.searchVerses(1, 1, "Word").isClosed());
	}

	@Test
	public void notesAreSavedUpdatedListedAndDeleted() {
		assertEquals(0, db.getNoteId(10, 1, 1));
		assertNull(db.getNoteText(10, 1, 1));

		// A second save on the same verse updates the note in place, keeping its id; a save on
		// another verse adds a row.
		db.saveNote(10, 1, 1, "First");
		int id = db.getNoteId(10, 1, 1);
		db.saveNote(10, 1, 1, "Second");
		db.saveNote(430, 1, 2, "Other");
		assertEquals(id, db.getNoteId(10, 1, 1));
		// getNoteText packs note, date and id joined by "|", the date in the yyyy-MM-dd HH:mm:ss
		// form that formatDate parses.
		String[] note = db.getNoteText(10, 1, 1).split("\\|");
		assertEquals("Second", note[0]);
		assertTrue(note[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(String.valueOf(id), note[2]);

		Cursor notes = db.getNotesCursor();
		assertEquals(2, notes.getCount());
		notes.moveToLast();
		assertEquals(42, notes.getInt(0));
		assertEquals("Other", notes.getString(notes.getColumnIndexOrThrow("notas")));
		// The notes cursor's date column is already shaped by the query and begins with "(".
		assertTrue(notes.getString(notes.getColumnIndexOrThrow("date")).startsWith("("));
		notes.close();

		// After a delete, the id lookup falls back to 0.
		db.deleteNote(id);
		assertEquals(0, db.getNoteId(10, 1, 1));
	}

	@Test
	public void bookmarksToggle() {
		// toggleVerseBookmark returns the new state; ids are strings, and an unknown id reads as
		// not bookmarked.
		assertTrue(db.toggleVerseBookmark("1"));
		assertTrue(db.toggleVerseBookmark("41"));
		assertTrue(db.isVerseBookmarked("41"));
		assertEquals(2, db.getBookmarkedVerses().getCount());
		assertFalse(db.toggleVerseBookmark("1"));
		assertFalse(db.isVerseBookmarked("1"));
		assertEquals(1, db.getBookmarkedVerses().getCount());
		assertFalse(db.isVerseBookmarked("999"));
	}

	@Test
	public void marksOfAnyValueToggle() {
		assertTrue(db.setVerseMark("3", 2));
		assertTrue(db.setVerseMark("5", 1));
		assertTrue(db.isVerseMarked("3"));
		assertEquals(2, db.getMarkedVerses().getCount());
		// Setting the same mark value again clears it, so a mark of any value toggles.
		assertFalse(db.setVerseMark("3", 2));
		assertFalse(db.isVerseMarked("3"));
		assertEquals(1, db.getMarkedVerses().getCount());
		assertFalse(db.isVerseMarked("999"));
	}

	@Test
	public void blessingsComeLeastSentFirst() {
		Set<String> verses = new HashSet<>();
		// Five calls return the five bless rows once each, least sent first, and every row ends
		// with sent = 1.
		for (int i = 0; i < 5; i++) {
			ArrayList<String> blessing = db.getBlessing();
			assertEquals(5, blessing.size());
			// Fields 3, 2 and 0 form the reference: book name, chapter, verse.
			verses.add(blessing.get(3) + " " + blessing.get(2) + ":" + blessing.get(0));
			if (blessing.get(3).equals("Genesis")) {
				assertEquals("1", blessing.get(1));
				assertEquals("Before all things the Maker stood above the silent deep.", blessing.get(4));
			}
		}
		assertEquals(Set.of("Genesis 1:1", "Psalms 1:2", "Proverbs 1:2", "John 1:1", "Romans 1:2"), verses);
		assertEquals(5, count("SELECT count(*) FROM bless WHERE sent = ?", "1"));
	}

	@Test
	public void commentariesSubheadingsAndTables() {
		// Commentaries are keyed by book number, 10 for Genesis; subheadings likewise, 400 for
		// Matthew.
		assertEquals("The opening verse presents the Maker as present before all creation.", db.getCommentary(10, 1, 1));
		assertNull(db.getCommentary(10, 1, 2));
		assertEquals("The Family Line of the Promised One", db.getSubheading(400, 1, 1));
		assertNull(db.getSubheading(400, 1, 2));

		SQLiteDatabase file = SQLiteDatabase.openDatabase(Device.DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// tableExists checks the open database handle passed in, not the helper's own.
		assertTrue(db.tableExists(file, "comentarios"));
		assertFalse(db.tableExists(file, "missing"));
		file.close();
	}

	/**
	 * Opens its own read-only handle so counts see what is in the file.
	 */
	private int count(String sql, String... args) {
		SQLiteDatabase file = SQLiteDatabase.openDatabase(Device.DB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = file.rawQuery(sql, args);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		file.close();
		return count;
	}

}
