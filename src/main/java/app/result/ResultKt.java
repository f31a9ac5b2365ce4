package app.result;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt{
  /**
   * Creates an instance of [Result.Failure] for the given exception.
   */
  public static final Object createFailure(Throwable exception) {
    Intrinsics.checkNotNullParameter(exception, "exception");
    return new Result.Failure(exception);
  }

  /**
   * Throws exception if the result is failure.
   */
  public static final void throwOnFailure(Object node) {
    try {
      // A non-Failure result returns normally; a Failure throws its exception unchanged.
      if (node instanceof Result.Failure) throw ((Result.Failure) node).exception;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any Throwable without declaring it as checked.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked, so checked throwables escape undeclared; callers write "throw
    // rethrow(t)" because this never returns.
    throw (T) thrown;
  }
}
