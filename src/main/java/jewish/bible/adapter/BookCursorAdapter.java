/*
 * SimpleCursorAdapter whose view binder rewrites three columns before display: encoded texts are
 * decoded with BearethHeaven.textKey and libro ids become book names from BibleDatabase, while
 * other columns use the stock binding.
 */
package jewish.bible.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import database.BibleDatabase;
import database.PreferenceHelper;
import jewish.bible.BearethHeaven;

/**
 * A SimpleCursorAdapter over bible.db's rows that shows their stored texts decoded.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

	public BookCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		// Installed in the constructor so every binding, the first included, passes through
		// CursorViewBinder.
		setViewBinder(new CursorViewBinder(context));
	}

	/**
	 * Decodes the book names (nombre) and verse texts (texto), and shows a libro id as its book's
	 * name. Other columns are bound as they are.
	 */
	public static class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {

		private final Context context;

		public CursorViewBinder(Context context) {
			this.context = context;
		}

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			String column = cursor.getColumnName(columnIndex);

			// Matched by column name, not index, so one binder serves any projection; the views
			// mapped to these columns must be TextViews for the casts.
			if (column.equals("nombre") || column.equals("texto")) {
				((TextView) view).setText(PreferenceHelper.INSTANCE.decodeText(cursor.getString(columnIndex), BearethHeaven.textKey));
				return true;
			} else if (column.equals("libro")) {
				((TextView) view).setText(BibleDatabase.getInstance(context).getBookName(cursor.getInt(columnIndex)));
				return true;
			}
			// Returning false hands the column back to SimpleCursorAdapter's own binding.
			return false;
		}

	}

}
