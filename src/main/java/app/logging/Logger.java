/*
 * Each call to tag makes a new instance that holds only the tag; w and e send that tag to the
 * matching Log level, and e passes the throwable last.
 */
package app.logging;

import android.util.Log;

/**
 * Tagged logging through android.util.Log: Logger.tag("Name").w("message").
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void w(String message) {
        Log.w(tag, message);
    }

    public void e(Throwable error, String message) {
        Log.e(tag, message, error);
    }
}
