package protection.guard;

import android.app.Activity;

/**
 * Called first by the main screen's onCreate. The first commit names no check for it to make, so
 * it makes none and the start goes on.
 */
public class ProcessGuard {
    public static void process(Activity activity) {
    }
}
