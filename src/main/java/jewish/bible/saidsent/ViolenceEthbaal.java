/*
 * Notes list: the BeholdIsrael screen over getNotesCursor, with a note_row layout that adds the
 * note and its date.
 */
package jewish.bible.saidsent;

import android.database.Cursor;

import database.BibleDatabase;
import jewish.bible.R;
import jewish.bible.adapter.BookCursorAdapter;

/**
 * The notes: each with its verse's reference and text, the note and its date.
 */
public class ViolenceEthbaal extends BeholdIsrael {

	@Override
	protected Cursor loadVerses(BibleDatabase database) {
		return database.getNotesCursor();
	}

	/**
	 * notas and date are bound as the query returns them; the test shows the date already begins
	 * with "(".
	 */
	@Override
	protected BookCursorAdapter createAdapter(Cursor notes) {
		return new BookCursorAdapter(this, R.layout.note_row, notes, new String[]{"libro", "capitulo", "numero", "texto", "notas", "date"},
				new int[]{R.id.row_book, R.id.row_chapter, R.id.row_verse, R.id.row_text, R.id.row_note, R.id.row_date}, 0);
	}

}
