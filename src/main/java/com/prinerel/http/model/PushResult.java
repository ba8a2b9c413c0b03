/*
 * Serializable result of a push request, holding a status code and a message, with value equality
 * over both fields.
 */
package com.prinerel.http.model;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class PushResult implements Serializable {

    public String message;
    public int status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PushResult)) return false;

        PushResult that = (PushResult) o;

        if (!Intrinsics.areEqual(this.message, that.message))
            return false;
        return this.status == that.status;
    }

    public int hashCode() {
        String message = this.message;
        // Follows equals: a null message hashes as 0, so for a null message and status 5 the
        // result is 0 * 31 + 5 = 5.
        int result = (message != null ? message.hashCode() : 0) * 31 + this.status;
        return result;
    }

    public String toString() {
        return "PushResult(message=" + this.message + ", status=" + this.status + ")";
    }
}
