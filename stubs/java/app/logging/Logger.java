/*
 * Crash reporting library (not served): its crash reporting's log: one shared logger writing to
 * the system log.
 */
package app.logging;

import android.util.Log;

public class Logger {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void log(String message) {
        Log.d("DictBox", message);
    }
}
