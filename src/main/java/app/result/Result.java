package app.result;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

/**
 * Encapsulates either a successful value or a [Failure] holding a Throwable.
 */
public abstract class Result implements Serializable {

  public static final Companion Companion = new Companion(null);

	
	/**
	 * Success values are not wrapped: the object itself is the result, and only a Failure marks an
	 * error.
	 */
	public static Object success(Object o) { return o; }

	/**
	 * Returns `true` if this instance represents successful outcome.
	 * In this case [isFailure] returns `false`.
	 */
	public static final boolean isSuccess(Object obj) {
		// Anything that is not a Failure counts as success, including null.
		return !(obj instanceof Failure);
	}

	/**
	 * Returns `true` if this instance represents failed outcome.
	 * In this case [isSuccess] returns `false`.
	 */
	public static final boolean isFailure(Object obj) {
		return obj instanceof Failure;
	}

	/**
	 * Returns the encapsulated exception if this instance represents [failure][isFailure] or `null`
	 * if it is [success][isSuccess].
	 */
	public static final Throwable exceptionOrNull(Object obj) {
		return (obj instanceof Failure) ? ((Failure) obj).exception : null;
	}

	/**
	 * Companion object for [Result] class.
	 */
	public static final class Companion {
		private Companion(){
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}

	/**
	 * Stored in place of a value to mark a failed outcome; equality and hash follow the held
	 * exception.
	 */
	public static final class Failure implements Serializable {
		public final Throwable exception;

		public Failure(Throwable exception) {
			Intrinsics.checkNotNullParameter(exception, "exception");
			this.exception = exception;
		}

		public boolean equals(Object other) {
			return other instanceof Failure && Intrinsics.areEqual(exception, ((Failure) other).exception);
		}

		public int hashCode() {
			return exception.hashCode();
		}

		public String toString() {
			return "Failure(" + exception + ')';
		}
	}
}
