/*
 * Chapter grid for one book: reads the Book and BookName extras, asks BibleDatabase for that
 * book's chapters and shows each capitulo in a GridView cell. The cursor and the database opening
 * last until onDestroy.
 */
package jewish.bible.saidsent;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.GridView;

import database.BibleDatabase;
import jewish.bible.BaseActivity;
import jewish.bible.R;
import jewish.bible.adapter.BookCursorAdapter;
import jewish.bible.worshippedbriers.Tracker;

/**
 * A book's chapters: extra Book is the libros _id, BookName the title.
 */
public class EgyptThrone extends BaseActivity {

	private BibleDatabase database;
	private Cursor chapters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapters);
		setTitle(getIntent().getStringExtra("BookName"));
		Tracker.INSTANCE.trackScreen(this, "Chapters");

		database = BibleDatabase.getInstance(this);
		database.openDatabase();
		// A missing Book extra becomes 0.
		chapters = database.getChapters(getIntent().getIntExtra("Book", 0));
		GridView grid = findViewById(R.id.chapter_grid);
		// capitulo is none of the binder's special columns, so it is shown as stored.
		grid.setAdapter(new BookCursorAdapter(this, R.layout.past_though, chapters, new String[]{"capitulo"}, new int[]{R.id.nconfidentKings}, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		chapters.close();
		database.releaseDatabase();
	}

}
