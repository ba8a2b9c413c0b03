/*
 * Models the outcome of a network call as one of three final subclasses: Success holds a value of
 * any type, Failure holds an integer code, and Error holds a Throwable. Each subclass builds its
 * equality, hash and text form from its single field alone. Two results are equal only when they
 * are the same subclass with equal payloads.
 */
package app.network;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result2<T> {

	public Result2() {
	}

	/**
	 * Each subclass constructor calls this overload with null, and it only delegates to the
	 * no-argument constructor.
	 */
	public /* synthetic */ Result2(DefaultConstructorMarker defaultConstructorMarker) {
		this();
	}

	public static final class Success<T> extends Result2<T> {
		public final T value;

		public Success(T value) {
			super(null);
			this.value = value;
		}

		public final T getValue() {
			return this.value;
		}

		public boolean equals(Object o) {
			if (this != o) {
				// Matches only another Success whose value compares equal through areEqual, which
				// also treats two null values as equal.
				if (!(o instanceof Success) || !Intrinsics.areEqual(this.value, ((Success) o).value)) {
					return false;
				}
			}
			return true;
		}

		public int hashCode() {
			// A null value hashes to 0, in line with equals treating two null values as equal.
			T t = this.value;
			if (t != null) {
				return t.hashCode();
			}
			return 0;
		}

		public String toString() {
			return "Success(value=" + this.value + ")";
		}
	}

	public static final class Failure extends Result2 {
		public final int code;

		public Failure(int code) {
			super(null);
			this.code = code;
		}

		public final int getCode() {
			return this.code;
		}

		public boolean equals(Object o) {
			if (this != o) {
				if (!(o instanceof Failure) || this.code != ((Failure) o).code) {
					return false;
				}
			}
			return true;
		}

		public int hashCode() {
			// The code itself is the hash, so Failure(404) hashes to 404, which agrees with equals
			// comparing only the code.
			return this.code;
		}

		public String toString() {
			return "Failure(code=" + this.code + ")";
		}
	}

	public static final class Error extends Result2 {
		public final Throwable throwable;

		public Error(Throwable throwable) {
			super(null);
			// A null throwable is rejected here, so every Error holds a non-null cause.
			Intrinsics.checkNotNullParameter(throwable, "throwable");
			this.throwable = throwable;
		}

		public final Throwable getThrowable() {
			return this.throwable;
		}

		public boolean equals(Object o) {
			if (this != o) {
				if (!(o instanceof Error) || !Intrinsics.areEqual(this.throwable, ((Error) o).throwable)) {
					return false;
				}
			}
			return true;
		}

		public int hashCode() {
			Throwable throwable = this.throwable;
			if (throwable != null) {
				return throwable.hashCode();
			}
			return 0;
		}

		public String toString() {
			return "Error(throwable=" + this.throwable + ")";
		}
	}
}
