package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task-based type for the threaded tasks we need to execute on a background thread then get the
 * result from the main thread.
 */

public final class TaskExecutor {

    public final ExecutorService executor;
    public final Handler mainHandler;

    public TaskExecutor() {
        // The cached pool starts a thread whenever none is idle, so concurrent tasks are not
        // limited.
        this.executor = Executors.newCachedThreadPool();
        // Callbacks are posted here, so onResult always runs on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public <R> void execute(Callable<R> task, TaskCallback<R> callback) {
        TaskRunnable r = new TaskRunnable(this, task, callback);
        this.executor.execute(r);
    }

    public interface TaskCallback<R> {
        void onResult(R result);
    }
}
