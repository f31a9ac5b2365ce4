/*
 * Holds a value that is already known when the object is built, so getValue just returns it;
 * SynchronizedLazyImpl serializes into this form.
 */
package app.result;

import java.io.Serializable;

public final class InitializedLazy implements Lazy, Serializable{
  private final Object value;

  public InitializedLazy(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return this.value;
  }

  public String toString() {
    return String.valueOf(getValue());
  }
}
