/*
 * Runs a task on the executor's worker thread and posts its result, along with the callback, to
 * the main-thread handler as a DetailsActionTask. If call throws, the exception is logged and
 * nothing is posted, so the callback is never reached.
 */
package app.tasks;

import android.util.Log;

import app.details.DetailsActionTask;

public final class TaskRunnable implements Runnable {

    private static final String TRIONS_TASK_RUNNER = "TRIONS_TASK_RUNNER";

    public final TaskExecutor runner;
    public final java.util.concurrent.Callable task;
    public final TaskExecutor.TaskCallback callback;

    public TaskRunnable(TaskExecutor r, java.util.concurrent.Callable t
            , TaskExecutor.TaskCallback cb) {
        this.runner = r;
        this.task = t;
        this.callback = cb;
    }

    @Override
    public void run() {
        java.util.concurrent.Callable t = this.task;
        TaskExecutor.TaskCallback cb = this.callback;
        TaskExecutor r = this.runner;
        r.getClass();
        try {
            Object v = t.call();
            r.mainHandler.post(new DetailsActionTask(3, cb, v));
        } catch (Exception e) {
            Log.e(TRIONS_TASK_RUNNER, e.getMessage(), e);
        }
    }
}
