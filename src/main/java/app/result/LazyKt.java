/*
 * Builds a SynchronizedLazyImpl through its default-argument constructor, which leaves the lock
 * unset, so the instance locks on itself.
 */
package app.result;

abstract class LazyKt{
  public static Lazy lazy(z7.a_2 initializer) {
    a8.j_2.f(initializer, "initializer");
    return new SynchronizedLazyImpl(initializer, null, 2, null);
  }
}
