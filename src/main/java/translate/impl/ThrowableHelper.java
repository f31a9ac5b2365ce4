package translate.impl;

import java.lang.reflect.Method;

/**
 * Adds a suppressed throwable through reflection; failures are ignored.
 */
public abstract class ThrowableHelper {
  public static void addSuppressed(Throwable throwable, Throwable suppressed) {
    try {
      // Looked up reflectively, so any lookup or invoke failure is swallowed silently below.
      Method method = Throwable.class.getDeclaredMethod( "addSuppressed", Throwable.class);
      method.invoke(throwable, suppressed);
    } catch (Exception io ) {
    }  
  }
}
