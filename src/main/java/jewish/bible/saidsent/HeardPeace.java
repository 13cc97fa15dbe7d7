/*
 * Marked-verses list: reuses BeholdIsrael's screen and row layout, swapping only the query to
 * getMarkedVerses.
 */
package jewish.bible.saidsent;

import android.database.Cursor;

import database.BibleDatabase;

/**
 * The marked verses, listed like the favourites.
 */
public class HeardPeace extends BeholdIsrael {

	@Override
	protected Cursor loadVerses(BibleDatabase database) {
		return database.getMarkedVerses();
	}

}
