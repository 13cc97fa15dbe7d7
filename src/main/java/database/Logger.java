/*
 * Forwards database events to Tracker.INSTANCE unchanged; the private constructor leaves INSTANCE
 * as the only instance.
 */
package database;

import android.content.Context;

import jewish.bible.worshippedbriers.Tracker;

/**
 * The database's event log; it hands each event on to the app's Tracker.
 */
public class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public void logEvent(Context context, String category, String action, String label) {
        Tracker.INSTANCE.trackEvent(context, category, action, label);
    }
}
