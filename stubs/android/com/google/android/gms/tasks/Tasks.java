// Stands in for Google Play services' com.google.android.gms.tasks.Tasks: tasks made complete.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.setResult(result);
        return task;
    }
}
