package app.result;

abstract class ExceptionsKt{
  public static void addSuppressed(Throwable throwable, Throwable exception) {
    a8.j_2.f(throwable, "<this>");
    a8.j_2.f(exception, "exception");
    // A throwable cannot suppress itself, so passing the same instance is skipped.
    if (throwable != exception) {
      u7.b_2.a.a(throwable, exception);
    }
  }
}
