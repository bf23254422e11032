// Stands in for Google Play services' com.google.android.gms.common.internal.PendingResultUtil: the
// sign-out stand-in answers with a Task, which this turns into a Task<Void>.
package com.google.android.gms.common.internal;

import com.google.android.gms.tasks.Task;

public final class PendingResultUtil {
    /** toVoidTask. */
    public static <R> Task<Void> a(Task<R> result) {
        return result.i(Runnable::run, task -> {
            task.getResult();
            return null;
        });
    }
}
