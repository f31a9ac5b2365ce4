/*
 * Computes a value on first access and caches it, using double-checked locking. getValue reads the
 * volatile field without taking a lock and enters the lock only while the field still holds the
 * UninitializedValue sentinel; inside the lock it checks again before running the initializer.
 * Once the value is stored the initializer is dropped, and serialization writes an InitializedLazy
 * holding the value instead of this object.
 */
package app.result;

import java.io.Serializable;

final class SynchronizedLazyImpl implements Lazy, Serializable{
  private volatile Object value;

  private z7.a_2 initializer;
  private final Object lock;

  public SynchronizedLazyImpl(z7.a_2 initializer, Object lock){
    a8.j_2.f(initializer, "initializer");
    this.initializer = initializer;
    this.value = UninitializedValue.INSTANCE;

    if(lock==null){
      this.lock = this;
    }else{
      this.lock = lock;
    }
  }

  private final Object writeReplace() {
    return new InitializedLazy(getValue());
  }

  public boolean isInitialized(){
    return value != UninitializedValue.INSTANCE;
  }

  public Object getValue() {
    Object result;
    Object current = this.value;
    UninitializedValue uninitialized = UninitializedValue.INSTANCE;
    if (current != uninitialized) {
      return current;
    }
    synchronized (this.lock) {
      result = this.value;
      // Without this second check, a thread that waited on the lock would run the initializer
      // again after another thread had already stored the value.
      if (result == uninitialized) {
        z7.a_2 initializer = this.initializer;
        a8.j_2.c(initializer);
        // If invoke throws, value keeps the sentinel and the initializer stays in place, so the
        // next call tries again.
        result = initializer.invoke();
        this.value = result;
        this.initializer = null;
      }
    }
    return result;
  }

  public String toString() {
    return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
  }

  // Default-argument form: bit 2 of the mask leaves the lock unset.
  public SynchronizedLazyImpl(z7.a_2 initializer, Object lock, int mask, a8.g_2 marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);
  }
}
