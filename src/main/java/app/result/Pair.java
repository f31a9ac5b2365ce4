package app.result;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Holds two components.
 *
 * @property first First element of the pair.
 * @property second Second element of the pair.
 * @constructor Creates a [Pair] of two elements: [first] and [second].
 */
public final class Pair implements Serializable{
  /** First element of the pair. */
  private final Object first;
  /** Second element of the pair. */
  private final Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public final Object getFirst() {
    return this.first;
  }

  public final Object getSecond() {
    return this.second;
  }

  public final Object component1() {
    return this.first;
  }

  public final Object component2() {
    return this.second;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Pair)) {
      return false;
    }
    // Both components are compared; keep this in step with hashCode.
    Pair pair = (Pair) obj;
    if (!Intrinsics.areEqual(this.first, pair.first)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.second, pair.second)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    Object firstValue = this.first;
    int secondHash = 0;
    // First hash times 31 plus second hash, with nulls counting as 0; hashes 1 and 2 give 33.
    int hashCode = (firstValue == null ? 0 : firstValue.hashCode()) * 31;
    Object secondValue = this.second;
    if (secondValue != null) {
      secondHash = secondValue.hashCode();
    }
    return hashCode + secondHash;
  }

  public String toString() {
    // Renders as (first, second), e.g. (1, null).
    return "(" + this.first + ", " + this.second + ')';
  }
}
