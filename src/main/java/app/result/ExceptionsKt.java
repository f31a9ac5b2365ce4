/*
 * Adds a suppressed exception through the Kotlin helper, but skips the call when both arguments
 * are the same object, since Throwable.addSuppressed rejects self-suppression with
 * IllegalArgumentException.
 */
package app.result;

import kotlin.jvm.internal.Intrinsics;

abstract class ExceptionsKt{
  public static void addSuppressed(Throwable throwable, Throwable exception) {
    Intrinsics.checkNotNullParameter(throwable, "<this>");
    Intrinsics.checkNotNullParameter(exception, "exception");
    if (throwable != exception) {
      kotlin.ExceptionsKt.addSuppressed(throwable, exception);
    }
  }
}
