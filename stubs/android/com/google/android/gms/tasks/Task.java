// Stands in for Google Play services' com.google.android.gms.tasks.Task (with the completion side of its
// TaskCompletionSource): the result of an asynchronous call of the other stand-ins.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;


import java.util.ArrayList;
import java.util.List;

/**
 * Completes once, with a result or an exception. Listeners run on the main looper, also when they
 * are added after completion.
 */
public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * The result, or the exception of the given type that the task failed with.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        Exception failure = getException();
        if (exceptionType.isInstance(failure)) {
            throw exceptionType.cast(failure);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    public void setResult(TResult value) {
        complete(value, null);
    }

    public void setException(Exception failure) {
        complete(null, failure);
    }

    private synchronized void complete(TResult value, Exception failure) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = failure;
        for (Runnable listener : listeners) {
            mainHandler.post(listener);
        }
        listeners.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable listener) {
        if (complete) {
            mainHandler.post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
