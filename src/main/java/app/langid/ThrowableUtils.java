/*
 * Attaches one throwable as suppressed to another through reflection, doing nothing if the method
 * is missing or the call fails.
 */
package app.langid;

import java.lang.reflect.Method;

public abstract class ThrowableUtils {
    public static void addSuppressed(Throwable primary, Throwable added) {
        try {
            Method method = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
            method.invoke(primary, added);
        } catch (Exception e) {
            // no op
        }
    }
}
