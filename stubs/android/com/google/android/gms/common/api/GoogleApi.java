// Stands in for Google Play services' com.google.android.gms.common.api.GoogleApi: a client bound to a
// context that runs the calls made for it.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public abstract class GoogleApi {
    public final Context h;

    protected GoogleApi(Context context) {
        this.h = context;
    }

    /**
     * Runs the call (the first argument tells a read from a write; both run the same here) and
     * returns its task.
     */
    public <R> Task<R> d(int kind, TaskApiCall<R> call) {
        Task<R> task = new Task<>();
        call.a.a(this, task);
        return task;
    }
}
