/*
 * Gives the one SharedPreferences file every screen shares and undoes the text encoding of
 * bible.db rows. Both are reached through the single INSTANCE and keep no state, so calls need no
 * order.
 */
package database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's "BiblePreferences" file and the text format of bible.db.
 */
public class PreferenceHelper {
    public static final PreferenceHelper INSTANCE = new PreferenceHelper();

    private PreferenceHelper() {
    }

    public SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app alone; AppHelper.getPreferences and the
        // launch screen also land here.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * bible.db stores its texts as Base64 of the UTF-8 bytes, each XORed with the key's bytes in
     * turn. This reverses that; null stays null.
     */
    public String decodeText(String text, String key) {
        if (text == null) {
            return null;
        }
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: with a two-byte key, bytes 0, 1 and 2 are XORed with
            // key bytes 0, 1 and 0. Since XOR undoes itself, the same loop both encodes and
            // decodes.
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" date into the device's medium date and short time.
     * A text in another form is returned as it is.
     */
    public String formatDate(String date) {
        try {
            // SimpleDateFormat is not thread-safe, so each call builds its own parser; the stored
            // form is the date part that getNoteText returns.
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(stored.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
