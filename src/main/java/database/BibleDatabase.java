/*
 * Wraps a prebuilt SQLite Bible database that is copied from the app's assets into the app's
 * databases folder, and serves book, chapter, verse, note, bookmark, mark, commentary, subheading
 * and blessing queries over one shared SQLiteDatabase handle. initDatabase either marks the data
 * ready at once or runs DatabaseSetupTask, which copies the file or seeds the bless table off the
 * main thread and then sets readiness flags in shared preferences and on BearethHeaven.
 * openDatabase and releaseDatabase keep a reference count, so the handle opens on the first open
 * and closes when the count returns to zero. Several lookups cache their answers in shared
 * preferences under prefixed keys. Stored text is passed through decodeText with
 * BearethHeaven.textKey before it is returned.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import jewish.bible.BearethHeaven;
import jewish.bible.R;

/**
 * The SQLiteOpenHelper base is used only for construction and close. onCreate and onUpgrade do
 * nothing, and every query goes through the database field, which openDatabase opens directly by
 * file path instead of through getWritableDatabase.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    private final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    private final Logger logger = Logger.INSTANCE;
    /**
     * Lazily built by getInstance. The Context from the first call is kept for the life of the
     * process.
     */
    private static BibleDatabase instance;
    /**
     * Shared handle, null until openDatabase succeeds. Many methods use it without opening it, so
     * callers must call openDatabase before notes, marks, bookmarks or verse queries.
     */
    private SQLiteDatabase database;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Number of openDatabase calls not yet matched by releaseDatabase. Only the change from 0 to 1
     * opens the file, and only the change back to 0 closes it.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Mirrors the "isUpgraded" preference. It is read here and refreshed in seedBlessTable and
     * getBlessing, but initDatabase uses the value read when this instance was built.
     */
    private boolean upgraded;

    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);

        this.context = context;

        preferences = preferenceHelper.getPreferences(context);

        upgraded = preferences.getBoolean("isUpgraded", false);

        // Stores in a static field the key that every decodeText call in this class passes, so it
        // is set before any lookup can decode text.
        BearethHeaven.textKey = preferences.getString("dcontinHugk", "DEFAULT");

        // This also creates the app's databases folder, where copyDatabaseFromAssets writes.
        context.getDatabasePath("bible.db");
    }

    // Copy db file to data folder
    private void copyDatabaseFromAssets() {
        // Streams the bundled asset into the fixed databases path in 1 KB chunks. FileOutputStream
        // truncates any file already there, so the result is always a fresh copy of the asset.
        try {
            // Open your local db as the input stream
            InputStream myInput = context.getAssets().open("bible.db");

            // Path of the db in the data folder
            String outFileName = "data/data/" + "jewish.bible" + "/databases/" + "bible.db";

            // Open the db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. The > 0 test also stops on a zero-length read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            // Error is unchecked and is not caught by handlers for Exception, so a failed copy
            // propagates out of the background task instead of leaving a half-written file
            // silently in use.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }


    /**
     * The schema comes from the copied asset file, so the helper has nothing to create or migrate.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * synchronized so that two threads calling at once during startup still share one instance,
     * and with it one openCount and one handle.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Creates the bless table and runs bless.sql inside one non-exclusive transaction, reading
     * each line of the asset as one complete SQL statement. It runs only while "isUpgraded" is
     * false. The finally block always ends the transaction, balances the openDatabase call, and
     * sets the flag, so a second call does nothing.
     */
    private void seedBlessTable() {
        // Only seed the bless table once
        upgraded = preferences.getBoolean("isUpgraded", false);

        if (!upgraded) {
            try {
                this.openDatabase();
                // A non-exclusive transaction lets readers on other connections keep reading,
                // which works with the WAL mode set in openDatabase.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");

                String blessData = readStream(context.getResources().getAssets().open("bless.sql"));
                Scanner scanner = new Scanner(blessData);

                // Scanner splits on line breaks, so a statement that spans two lines would be run
                // as two broken halves. The asset must keep one statement per line.
                while (scanner.hasNextLine()) {
                    String sql = scanner.nextLine();
                    database.execSQL(sql);
                }
                scanner.close();

            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                this.releaseDatabase();
                preferences.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text in 2048-char chunks. The finally block closes the input
     * stream whether reading succeeds or throws.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * Returns false when the file is missing or is a directory. Otherwise it tries a read-write
     * open and counts the file as present only if that open succeeds. An SQLiteException is logged
     * and yields false. The probe connection is closed before returning, and the shared handle is
     * not touched.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            File file = new File("data/data/" + "jewish.bible" + "/databases/" + "bible.db");
            if (!file.exists() || file.isDirectory()) {
                return false;
            } else {
                checkDB = SQLiteDatabase.openDatabase("data/data/" + "jewish.bible" + "/databases/" + "bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                // Stamps user_version 1, the same version this helper passes to its super
                // constructor.
                checkDB.setVersion(1);
            }
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        // checkDB is non-null only when openDatabase returned, so this reports whether the open
        // worked even though the connection is now closed.
        return checkDB != null;
    }

    /**
     * Counts distinct libros ids. It returns 0 when the handle has never been opened, which
     * onPostExecute avoids by opening around the call.
     */
    public int getBookCount() {
        Cursor cursor;
        int count = 0;

        if (database != null) {
            cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Maps a libros _id to its book_number, caching the answer under "cneighbResound_" plus the
     * id, for example "cneighbResound_5" for row 5. Because 0 is the miss marker, a missing row or
     * a stored 0 is never cached and is queried again on each call. The handle is opened on
     * demand.
     */
    public int getBookNumber(int rowId) {
        // First, check if the value is already stored
        int cachedValue = preferences.getInt("cneighbResound_" + rowId, 0);

        if (cachedValue != 0) {
            // If the value is cached, return it immediately
            return cachedValue;
        }

        // If the value is not cached, open the database to query the book number
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Ensure the database is open
        }

        int bookNumber = 0;

        // Ensure the database is still open after opening
        if (database != null && database.isOpen()) {
            String query = "SELECT book_number FROM libros WHERE _id = " + rowId;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                bookNumber = cursor.getInt(0);

                // Store the book number in preferences for future use
                preferences.edit().putInt("cneighbResound_" + rowId, bookNumber).apply();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return bookNumber;
    }

    /**
     * Returns libros rows whose _id lies in the inclusive range, so 1 and 5 yield ids 1 through 5.
     * The nombre column comes back as stored, without the decodeText step that getBookName
     * applies. The cursor is positioned on its first row, the caller must close it, and the result
     * is null if the handle could not be opened.
     */
    public Cursor queryBookRange(int minId, int maxId) {
        String[] columns = {"_id", "nombre"}; // Select only required columns
        Cursor cursor = null;

        // Ensure the database is open before querying
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Reopen database if it was closed
        }

        if (database != null && database.isOpen()) {
            String selection = "_id BETWEEN " + minId + " AND " + maxId; // Query by book range
            cursor = database.query("libros", columns, selection, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst(); // Move to the first record
            }
        }

        return cursor; // Return the cursor with the book data
    }

    /**
     * Reverse of getBookNumber: maps a book_number to the libros _id and caches it under
     * "fswearRetur_" plus the number. A 0 result means no row was found and is never cached.
     */
    public int getBookId(int number) {
        // Check if the book ID is already stored in preferences
        int cachedId = preferences.getInt("fswearRetur_" + number, 0);

        // If the value is cached, return it immediately
        if (cachedId != 0) {
            return cachedId;
        }

        // Otherwise, open the database to query the book ID
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Reopen database if it was closed
        }

        int bookId = 0;

        if (database != null && database.isOpen()) {
            String query = "SELECT _id FROM libros WHERE book_number = " + number;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Retrieve the book ID from the cursor
                bookId = cursor.getInt(0);

                // Store the book ID in preferences for future use
                preferences.edit().putInt("fswearRetur_" + number, bookId).apply();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return bookId;
    }

    /**
     * Saves one note per book, chapter and verse. getNoteId finds any existing row, so a first
     * save inserts and later saves overwrite the text and timestamp of that row. For example, a
     * result of 0 inserts a new row, while 12 updates row 12. Each write runs in its own
     * transaction on an already open handle.
     */
    public void saveNote(int book_number, int chapter, int verse, String noteInput) {
        // Created per call because SimpleDateFormat keeps mutable state and is not safe to share
        // between threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        int note_id = getNoteId(book_number, chapter, verse);

        ContentValues values = new ContentValues();
        values.put("book_number", book_number);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", noteInput);
        values.put("date", dateFormat.format(date));

        // getNoteId returns 0 when no note matches, which selects the insert branch.
        if (note_id == 0) {

            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + note_id, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * Takes a fast path when the copied file opens and the bless seed is recorded: it flags
     * readiness at once. Otherwise the copy or seed runs on the AsyncTask, and readiness is
     * flagged in onPostExecute. Callers should not query until BearethHeaven.databaseReady is
     * true.
     */
    public void initDatabase() {
        if (this.databaseExists() && upgraded) {
            preferences.edit().putBoolean("jsamueAxqd", true).apply();
            BearethHeaven.databaseReady = true;
        } else {
            // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main
            // thread, so initDatabase must be called from the main thread.
            new DatabaseSetupTask(this).execute();
        }
    }

    /**
     * Toggles a verse's mark. An unmarked verse gets the given mark and the method returns true. A
     * marked verse is reset to "0" whatever mark is passed, and the method returns false. For
     * example, calling on id "42" with mark 3 stores 3 and returns true, and calling again stores
     * "0" and returns false.
     */
    public boolean setVerseMark(String id, int mark) {
        boolean toggle;
        ContentValues values = new ContentValues();

        if (!isVerseMarked(id)) {
            toggle = true;
            values.put("mark", mark);
        } else {
            toggle = false;
            values.put("mark", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return toggle;
    }

    /**
     * Same toggle pattern for bookmarks: it writes "1" when isVerseBookmarked is false and "0"
     * otherwise, and returns the new state.
     */
    public boolean toggleVerseBookmark(String id) {
        boolean toggle;
        ContentValues values = new ContentValues();

        if (!isVerseBookmarked(id)) {
            toggle = true;
            values.put("bis", "1");
        } else {
            toggle = false;
            values.put("bis", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return toggle;
    }

    /**
     * Returns every verse whose mark is not 0, positioned on the first row. The texto column is
     * left as stored, without decodeText, and the caller must close the cursor.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String where = "mark != 0";

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Picks one blessing verse and returns [numero, libro, capitulo, book name, decoded text], or
     * an empty list. It takes the bless row with the lowest sent count, breaking ties at random,
     * resolves that row's verse, and then increments sent so the row moves to the back of the
     * rotation. When the table is missing it seeds it and returns an empty list for this call.
     */
    public ArrayList<String> getBlessing() {
        ArrayList<String> data = new ArrayList<>();
        upgraded = preferences.getBoolean("isUpgraded", false);

        if (database != null) {

            if (upgraded && tableExists(this.database, "bless")) {
                try {
                    // Ordering by sent first makes the rotation fair. For example, with sent
                    // values 0, 0 and 1, one of the two 0 rows is chosen. After its count becomes
                    // 1, the next call picks the other 0 row before any row is reused.
                    String blessQuery = "SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1";

                    Cursor blessCursor = database.rawQuery(blessQuery, null);

                    if (blessCursor != null && blessCursor.moveToFirst()) {
                        // Columns are read by position, in the order the seed's CREATE TABLE
                        // declares them: id, book, chapter, verse, sent. The verse TEXT column is
                        // read as an int.
                        int id = blessCursor.getInt(0);
                        int bookNumber = blessCursor.getInt(1);
                        int chapter = blessCursor.getInt(2);
                        int verse = blessCursor.getInt(3);
                        int sent = blessCursor.getInt(4);

                        // The bless row holds a book_number, and getVerseCursor converts it to the
                        // libros _id that versiculos.libro stores.
                        Cursor cursor = getVerseCursor(bookNumber, chapter, verse);

                        if (cursor != null && cursor.moveToFirst()) {
                            data.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                            data.add(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                            data.add(cursor.getString(cursor.getColumnIndexOrThrow("capitulo")));

                            // libro holds a libros _id, which is the key getBookName expects.
                            int book_number = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                            String book_name = getBookName(book_number);

                            data.add(book_name);
                            data.add(preferenceHelper.decodeText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), BearethHeaven.textKey));

                            ContentValues values = new ContentValues();

                            values.put("sent", sent + 1);

                            String selection = "id=?";
                            String[] selectionArgs = {String.valueOf(id)};

                            try {
                                this.database.beginTransaction();
                                this.database.update("bless", values, selection, selectionArgs);
                                this.database.setTransactionSuccessful();
                            } finally {
                                this.database.endTransaction();
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (blessCursor != null) {
                        blessCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // An empty result is retried recursively while the static attempt counter stays
                // below 10. This class never resets the counter, so the limit applies across all
                // calls, not per call.
                if (data.isEmpty()) {
                    BearethHeaven.blessingAttempts++;
                    if (BearethHeaven.blessingAttempts < 10) {
                        data = getBlessing();
                    }
                }
            } else {
                // When the table exists but "isUpgraded" is still false, neither branch runs and
                // an empty list is returned.
                if (!tableExists(this.database, "bless")) {
                    seedBlessTable();
                }
            }
        }

        return data;
    }

    /**
     * Each call must match an earlier openDatabase. The handle is closed only when the count
     * reaches exactly zero, so nested users keep it open for each other.
     */
    public void releaseDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Closes the shared handle whatever openCount holds, then lets the helper close any connection
     * it opened itself.
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Returns true only when bis reads back as the string "1". A missing row counts as not
     * bookmarked.
     */
    public boolean isVerseBookmarked(String id) {
        String[] columns = {"bis"};
        String where = "_id = ?";

        String[] whereArgs = {id};

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                whereArgs,
                null,
                null,
                null
        );

        boolean isBookmarked = false;

        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(0).equals("1")) {
                isBookmarked = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return isBookmarked;
    }

    /**
     * Builds an in-memory cursor with one row per note, ordered by note _id. Each row combines the
     * note's verse columns with the note text and a formatted date. The verse text is copied as
     * stored, without decodeText. Each note must have a matching verse row, or the reads from the
     * verse cursor find no current row and throw.
     */
    public Cursor getNotesCursor() {
        MatrixCursor cursor = new MatrixCursor(
                new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"}
        );

        Cursor dbCursor = null;
        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};

        Cursor notesCursor = database.query("notas", columns, null, null, null, null, "_id");

        if (notesCursor != null) {
            notesCursor.moveToFirst();

            while (!notesCursor.isAfterLast()) {
                int book = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("book_number"));
                int chapter = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("chapter"));
                int verse = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("verse"));

                // Closes the previous note's verse cursor before replacing it, so at most one is
                // open during the loop. The last one is closed after the loop.
                if (dbCursor != null) {
                    dbCursor.close();
                }
                dbCursor = getVerseCursor(book, chapter, verse);

                int id = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("_id"));
                int number = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("numero"));
                int chapterNum = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("capitulo"));
                int libro = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("libro"));
                String text = dbCursor.getString(dbCursor.getColumnIndexOrThrow("texto"));
                int bis = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("bis"));
                int mark = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("mark"));

                String dateColumn = notesCursor.getString(notesCursor.getColumnIndexOrThrow("date"));
                String notas = notesCursor.getString(notesCursor.getColumnIndexOrThrow("text"));

                // The date string is the saveNote timestamp after formatDate, wrapped in
                // parentheses for display.
                String date = "(" + preferenceHelper.formatDate(dateColumn) + ")";

                cursor.addRow(
                        new Object[]{
                                id,
                                number,
                                chapterNum,
                                libro,
                                text,
                                bis,
                                mark,
                                notas,
                                date
                        }
                );

                notesCursor.moveToNext();
            }
            notesCursor.close();
        }

        if (dbCursor != null) {
            dbCursor.close();
        }

        return cursor;
    }

    /**
     * Any stored value other than "0" counts as marked, as in getMarkedVerses. A missing row reads
     * as unmarked.
     */
    public boolean isVerseMarked(String id) {
        String[] columns = {"mark"};
        String where = "_id = ?";

        String[] whereArgs = {id};

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                whereArgs,
                null,
                null,
                null
        );

        boolean isMarked = false;

        if (cursor != null && cursor.moveToFirst()) {
            if (!cursor.getString(0).equals("0")) {
                isMarked = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return isMarked;

    }

    /**
     * Returns the decoded commentary whose starting chapter and verse equal the given ones
     * exactly. It returns null when the comentarios table does not exist or no row starts at that
     * verse.
     */
    public String getCommentary(int bookNumber, int chapterNumber, int verseNumber) {

        String commentary = null;

        //CHECK IF COMMENTARY TABLE EXISTS
        boolean comExists = this.tableExists(database, "comentarios");

        if (comExists) {
            String query = "SELECT text FROM comentarios WHERE book_number = " + bookNumber + " AND chapter_number_from = " + chapterNumber + " AND verse_number_from = " + verseNumber;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                commentary = preferenceHelper.decodeText(cursor.getString(0), BearethHeaven.textKey);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return commentary;
    }

    /**
     * Looks up a decoded book name by libros _id and caches it under "kodjnAeo_" plus the id. Null
     * is the miss marker, so a missing row is queried again each time. The cached value is the
     * text already decoded with the key in force when it was first read.
     */
    public String getBookName(int _id) {
        String cachedName = preferences.getString("kodjnAeo_" + _id, null);

        if (cachedName != null) {
            // If the book name is cached, return it immediately
            return cachedName;
        }

        // If no cached value, open the database to query the book name
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Open the database if it was closed
        }

        String name = null;

        if (database != null && database.isOpen()) {
            String query = "SELECT nombre FROM libros WHERE _id = " + _id;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                name = preferenceHelper.decodeText(cursor.getString(0), BearethHeaven.textKey);
                preferences.edit().putString("kodjnAeo_" + _id, name).apply();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * Only the call that raises openCount from 0 to 1 opens the file. Later calls just count. On
     * SQLiteException the error is logged, the count stays raised and the field keeps its previous
     * value, so callers check isOpen.
     */
    public void openDatabase() {
        // Increment the open count
        if (openCount.incrementAndGet() == 1) {
            try {
                // Open the database
                String dbPath = "data/data/" + "jewish.bible" + "/databases/" + "bible.db";
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

                // Enable Write-Ahead Logging
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Counts the distinct chapters for a versiculos libro value and caches the count under
     * "ltonguesSabbath_" plus the book. A 0 count means no rows and is never cached.
     */
    public int getChapterCount(int bookNumber) {
        int cachedCount = preferences.getInt("ltonguesSabbath_" + bookNumber, 0);
        if (cachedCount != 0) {
            return cachedCount;
        }

        // If no cached value, open the database to query the chapter count
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Open the database if it was closed
        }

        int count = 0;

        if (database != null && database.isOpen()) {
            String query = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookNumber;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
                preferences.edit().putInt("ltonguesSabbath_" + bookNumber, count).apply();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Takes a book_number and converts it through getBookId, because versiculos.libro stores
     * libros _id values. For example, if book_number 10 maps to _id 3, the filter becomes libro =
     * 3 with the given chapter and verse. The cursor is positioned on its first row, if any, and
     * the caller must close it.
     */
    public Cursor getVerseCursor(int book, int chapter, int verse) {
        int book_id = this.getBookId(book);
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String where = "libro = " + book_id + " AND capitulo = " + chapter + " AND numero = " + verse;

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns every verse with bis = 1, positioned on the first row, with texto as stored. The
     * caller must close the cursor.
     */
    public Cursor getBookmarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String where = "bis = 1";

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    /**
     * Same lookup as getBookName but keyed by book_number. It uses its own "qstretchBurde_" cache
     * prefix, so the two caches never share entries.
     */
    public String getBookNameByNumber(int number) {
        String cachedName = preferences.getString("qstretchBurde_" + number, null);

        if (cachedName != null) {
            // If the book name is cached, return it immediately
            return cachedName;
        }

        // If no cached value, open the database to query the book name
        if (database == null || !database.isOpen()) {
            this.openDatabase(); // Open the database if it was closed
        }

        String name = null;

        if (database != null && database.isOpen()) {
            String query = "SELECT nombre FROM libros WHERE book_number = " + number;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                name = preferenceHelper.decodeText(cursor.getString(0), BearethHeaven.textKey);
                preferences.edit().putString("qstretchBurde_" + number, name).apply();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * Searches sqlite_master by tbl_name. DISTINCT makes a table and its indexes count once, and
     * any match returns true.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (c != null) {
            int count = c.getCount();
            c.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creating cabezales when it is absent lets the select below run even on a database file that
     * never had the table, in which case it finds nothing. It returns the decoded subheading for
     * the exact verse, or null.
     */
    public String getSubheading(int book_number, int chapter, int verse) {
        String subheading = null;

        String query = "CREATE TABLE IF NOT EXISTS cabezales " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "book_number int(11) NOT NULL, " +
                "chapter int(11) NOT NULL, " +
                "verse int(11) NOT NULL, " +
                "subheading text NOT NULL);";

        this.database.execSQL(query);

        String sql = "SELECT subheading FROM cabezales WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;

        Cursor cursor = this.database.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            subheading = preferenceHelper.decodeText(cursor.getString(0), BearethHeaven.textKey);
        }

        if (cursor != null) {
            cursor.close();
        }

        return subheading;
    }

    /**
     * Returns the note as "text|date|_id", for example "note text|saved timestamp|7", or null when
     * there is no note. Callers that split on '|' get extra fields if the note text itself
     * contains '|'.
     */
    public String getNoteText(int book_number, int chapter, int verse) {
        String note = null;

        String sql = "SELECT _id,text,date FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;

        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * Searches one chapter's decoded verses for the query as a literal, case-insensitive string.
     * It wraps each hit in an HTML span and font tag using the highlight colours and keeps only
     * the verses that changed. When nothing matches, the returned cursor is already closed.
     */
    public Cursor searchVerses(int book, int chapter, String query) {

        // Masking with 0x00ffffff drops the alpha byte so toHexString yields RGB digits. For
        // example, 0xFFFF0000 becomes "ff0000".
        String color = Integer.toHexString(ContextCompat.getColor(context, R.color.search_highlight_text) & 0x00ffffff);
        String bgColor = Integer.toHexString(ContextCompat.getColor(context, R.color.search_highlight_background) & 0x00ffffff);

        MatrixCursor cursor = new MatrixCursor(
                new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"}
        );

        Cursor dbCursor = getChapterVerses(book, chapter);

        int found = 0;

        if (dbCursor != null) {
            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                // texto is already decoded by getChapterVerses. In the replacement below, $0
                // reinserts each match as it appears, so a query of "lord" highlights "LORD"
                // without changing its case.
                String text = dbCursor.getString(dbCursor.getColumnIndexOrThrow("texto"));
                // Match the search text literally, ignoring case
                String result = text.replaceAll("(?i)" + Pattern.quote(String.valueOf(query)), "<span style='background-color: #" + bgColor + "'><font color='#" + color + "'>$0</font></span>");

                int id = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("_id"));
                int number = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("numero"));
                int chapterNum = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("capitulo"));
                int libro = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("libro"));
                int bis = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("bis"));
                int mark = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("mark"));

                // replaceAll returns an equal string when nothing matched, so an unchanged text
                // means the verse has no hit.
                if (!result.equals(text)) {
                    cursor.addRow(
                            new Object[]{
                                    id,
                                    number,
                                    chapterNum,
                                    libro,
                                    result,
                                    bis,
                                    mark
                            }
                    );
                    found++;
                }
                dbCursor.moveToNext();
            }

            if (found == 0) {
                cursor.close();
            }
        }
        return cursor;
    }

    /**
     * Copies one chapter's verses into a MatrixCursor with texto already decoded, so callers and
     * searchVerses see plain text. The database cursor is closed before returning, and the
     * returned cursor needs no open handle to read.
     */
    public Cursor getChapterVerses(int book, int chapter) {
        this.preferences = preferenceHelper.getPreferences(context);

        MatrixCursor cursor = new MatrixCursor(
                new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"}
        );

        Cursor dbCursor = null;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        String selection = "libro = " + book + " AND capitulo = " + chapter;

        dbCursor = database.query("versiculos", columns, selection, null, null, null, null);

        if (dbCursor != null) {
            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                String text = preferenceHelper.decodeText(dbCursor.getString(dbCursor.getColumnIndexOrThrow("texto")), BearethHeaven.textKey);
                int id = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("_id"));
                int number = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("numero"));
                int chapterNum = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("capitulo"));
                int libro = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("libro"));
                int bis = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("bis"));
                int mark = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("mark"));

                cursor.addRow(
                        new Object[]{
                                id,
                                number,
                                chapterNum,
                                libro,
                                text,
                                bis,
                                mark
                        }
                );
                dbCursor.moveToNext();
            }
            dbCursor.close();
        }

        return cursor;
    }

    /**
     * Deletes the note row with the given _id inside its own transaction. An id with no row
     * deletes nothing.
     */
    public void deleteNote(int note_id) {

        try {
            database.beginTransaction();
            database.delete("notas","_id = " + note_id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Inner class, so it reads the enclosing instance's preferences and methods directly.
     */
    private class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BibleDatabase> helperReference;

        DatabaseSetupTask(BibleDatabase helper) {
            helperReference = new WeakReference<>(helper);
        }

        /**
         * A missing or unopenable file is copied fresh from assets and marked upgraded, which
         * skips seeding for that copy. An existing file goes through seedBlessTable, which does
         * nothing if the seed is already recorded.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (!BibleDatabase.this.databaseExists()) {
                BibleDatabase.this.copyDatabaseFromAssets();
                preferences.edit().putBoolean("isUpgraded", true).apply();
            } else {
                seedBlessTable();
            }
            return null;
        }

        /**
         * Runs on the main thread after the copy or seed. It flags readiness, then caches the book
         * count once.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            preferences.edit().putBoolean("jsamueAxqd", true).apply();
            BearethHeaven.databaseReady = true;

            int totalBooks = preferences.getInt("bookTotal", 0);

            // 0 means the count has never been cached. openDatabase and releaseDatabase are paired
            // around getBookCount because that method needs an open handle and does not open one
            // itself.
            if (totalBooks == 0) {
                BibleDatabase.this.openDatabase();
                preferences.edit().putInt("bookTotal", BibleDatabase.this.getBookCount()).apply();
                BibleDatabase.this.releaseDatabase();
            }
        }
    }

    /**
     * Grouping by capitulo yields one row per chapter of the given libro. The _id in each row
     * comes from one verse of that group, as SQLite picks for a bare column. The cursor is
     * positioned on its first row and the caller must close it.
     */
    public Cursor getChapters(int book) {
        String[] columns = {"_id", "capitulo"};
        String where = "libro = " + book;

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                null,
                "capitulo",
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns the _id of the first note at that verse, or 0 when none exists. saveNote relies on
     * the 0 to choose insert over update.
     */
    public int getNoteId(int book_number, int chapter, int verse) {
        String query = "SELECT _id FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        int id = 0;

        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Unlike the other verse queries, this one omits the mark column. The cursor is positioned on
     * its row, if any, and texto is left as stored.
     */
    public Cursor getVerseById(int id) {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        String where = "_id = " + id;

        Cursor cursor = database.query(
                "versiculos",
                columns,
                where,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
