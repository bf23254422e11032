// Stands in for Google Play services' com.google.android.gms.common.api.internal.TaskApiCall (+Builder).
package com.google.android.gms.common.api.internal;

public final class TaskApiCall<R> {
    public final RemoteCall<R> a;

    TaskApiCall(RemoteCall<R> call) {
        this.a = call;
    }

    public static final class Builder<R> {
        public RemoteCall<R> a;
        /** The method key; calls run the same whatever it is. */
        public int d;

        public Builder(int unused) {
        }

        /** build(). */
        public TaskApiCall<R> a() {
            return new TaskApiCall<>(a);
        }
    }
}
