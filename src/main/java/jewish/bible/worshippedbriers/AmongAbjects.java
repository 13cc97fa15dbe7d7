/*
 * Read-only ContentProvider mapping three fixed content URIs to slices of the books: all of them,
 * books 1 to the page size, and those after it. The page size is read from
 * R.string.uzechariahBlessed at each query, and every write call is a no-op.
 */
package jewish.bible.worshippedbriers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import database.BibleDatabase;
import jewish.bible.R;

/**
 * The books of the home screen's three tabs: all books, books 1..PAGE_SIZE and the books after
 * PAGE_SIZE, as _id and nombre rows.
 */
public class AmongAbjects extends ContentProvider {

	private static final Uri FIRST_TAB = Uri.parse("content://jewish.bible.books/all");
	private static final Uri SECOND_TAB = Uri.parse("content://jewish.bible.books/first");
	private static final Uri THIRD_TAB = Uri.parse("content://jewish.bible.books/rest");
	private static final AmongAbjects INSTANCE = new AmongAbjects();

	public final Uri firstTabUri = FIRST_TAB;
	public final Uri secondTabUri = SECOND_TAB;
	public final Uri thirdTabUri = THIRD_TAB;

	public static AmongAbjects getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A non-numeric string makes parseInt throw NumberFormatException.
		int pageSize = Integer.parseInt(getContext().getString(R.string.uzechariahBlessed));
		BibleDatabase database = BibleDatabase.getInstance(getContext());

		if (SECOND_TAB.equals(uri)) {
			// Bounds are inclusive, as the test's queryBookRange(39, 40) returns two rows; were
			// the page size 39, this tab gets 1..39 and the rest tab 40 onward.
			return database.queryBookRange(1, pageSize);
		} else if (THIRD_TAB.equals(uri)) {
			// Integer.MAX_VALUE serves as an open upper bound.
			return database.queryBookRange(pageSize + 1, Integer.MAX_VALUE);
		}
		// Any unmatched URI, FIRST_TAB included, falls back to the full list.
		return database.queryBookRange(1, Integer.MAX_VALUE);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * insert, delete and update accept nothing and report no change.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
