/*
 * Shows a single verse with its reference over a colored background. A "daily" launch takes
 * everything from the extras built by AppHelper.screenIntent; any other launch draws a random
 * book, chapter and verse from BibleDatabase. Both paths end in showVerse, which fills the three
 * TextViews and colors the screen.
 */
package jewish.bible.saidsent;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Random;

import database.BibleDatabase;
import jewish.bible.BaseActivity;
import jewish.bible.R;
import jewish.bible.worshippedbriers.Tracker;

/**
 * One verse over a background: the verse of the day that the extras carry ("from" = "daily"),
 * or else a verse picked at random.
 */
public class ShaphanIniquity extends BaseActivity {

	//The backgrounds that imgBg picks from
	public static final int[] BACKGROUNDS = {0xFF3E2723, 0xFF1A237E, 0xFF1B5E20};
	private final Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verse_screen);
		Intent intent = getIntent();

		if ("daily".equals(intent.getStringExtra("from"))) {
			Tracker.INSTANCE.trackScreen(this, "Daily verse");
			showVerse(intent.getStringExtra("v_text"), intent.getStringExtra("b_name"), intent.getIntExtra("c_number", 0),
					intent.getIntExtra("v_number", 0), intent.getIntExtra("imgBg", 0));
		} else {
			Tracker.INSTANCE.trackScreen(this, "Random verse");
			showRandomVerse();
		}
	}

	//A random book that has verses, then a random chapter and verse of it
	private void showRandomVerse() {
		BibleDatabase database = BibleDatabase.getInstance(this);
		database.openDatabase();
		int books = database.getBookCount();
		// nextInt needs books above zero; start only picks where the search begins.
		int start = random.nextInt(books);

		for (int i = 0; i < books; i++) {
			// Walks every book once from start, wrapping: with 66 books and start 65, i = 0 gives
			// book 66 and i = 1 gives book 1. Book ids are taken as 1..books.
			int book = (start + i) % books + 1;
			int chapters = database.getChapterCount(book);

			// Books without chapters, such as id 3 in the shipped file, are passed over.
			if (chapters > 0) {
				Cursor verses = database.getChapterVerses(book, random.nextInt(chapters) + 1);

				// With no verses, nextInt(1) is 0 and moveToPosition(0) fails, so nothing is
				// shown, yet the loop still ends.
				if (verses.moveToPosition(random.nextInt(Math.max(verses.getCount(), 1)))) {
					showVerse(verses.getString(verses.getColumnIndexOrThrow("texto")), database.getBookName(book),
							verses.getInt(verses.getColumnIndexOrThrow("capitulo")), verses.getInt(verses.getColumnIndexOrThrow("numero")),
							random.nextInt(BACKGROUNDS.length));
				}
				verses.close();
				break;
			}
		}

		database.releaseDatabase();
	}

	private void showVerse(String text, String bookName, int chapter, int verse, int background) {
		((TextView) findViewById(R.id.verse_text)).setText(text);
		((TextView) findViewById(R.id.verse_book)).setText(bookName);
		((TextView) findViewById(R.id.verse_ref)).setText(chapter + ":" + verse);
		// The modulo keeps any index in range: 4 with three colors gives index 1.
		findViewById(R.id.verse_screen).setBackgroundColor(BACKGROUNDS[background % BACKGROUNDS.length]);
	}

}
