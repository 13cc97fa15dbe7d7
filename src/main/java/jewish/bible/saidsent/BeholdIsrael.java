/*
 * Verse list screen whose loadVerses and createAdapter hooks let HeardPeace and ViolenceEthbaal
 * swap the query and row layout while sharing setup and teardown. onCreate opens the database,
 * keeps the cursor in a field and binds it to the list; onDestroy closes that cursor before
 * releasing the database.
 */
package jewish.bible.saidsent;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import database.BibleDatabase;
import jewish.bible.BaseActivity;
import jewish.bible.R;
import jewish.bible.adapter.BookCursorAdapter;
import jewish.bible.worshippedbriers.Tracker;

/**
 * Favourites: the bookmarked verses, each with its book, chapter, verse and text. The notes and
 * marked screens list theirs the same way.
 */
public class BeholdIsrael extends BaseActivity {

	private BibleDatabase database;
	private Cursor verses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verse_list);
		Tracker.INSTANCE.trackScreen(this, getClass().getSimpleName());

		database = BibleDatabase.getInstance(this);
		database.openDatabase();
		verses = loadVerses(database);
		ListView list = findViewById(R.id.verse_list);
		// The empty view stands in when the cursor has no rows.
		list.setEmptyView(findViewById(R.id.verse_empty));
		list.setAdapter(createAdapter(verses));
	}

	protected Cursor loadVerses(BibleDatabase database) {
		return database.getBookmarkedVerses();
	}

	protected BookCursorAdapter createAdapter(Cursor verses) {
		// libro shows as the book name and texto decoded through BookCursorAdapter; capitulo and
		// numero are bound as stored.
		return new BookCursorAdapter(this, R.layout.verse_row, verses, new String[]{"libro", "capitulo", "numero", "texto"},
				new int[]{R.id.row_book, R.id.row_chapter, R.id.row_verse, R.id.row_text}, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed first, while the database it came from is still open.
		verses.close();
		database.releaseDatabase();
	}

}
