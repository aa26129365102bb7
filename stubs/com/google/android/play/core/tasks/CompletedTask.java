// Stand-in helper for Play Core's tasks (not a Play Core class): a task that is already complete,
// with a result or an exception; each added listener is posted to the main looper, as Play Core
// delivers them there.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class CompletedTask<ResultT> extends Task<ResultT> {

    private final ResultT result;
    private final Exception exception;

    private CompletedTask(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <ResultT> CompletedTask<ResultT> forResult(ResultT result) {
        return new CompletedTask<>(result, null);
    }

    public static <ResultT> CompletedTask<ResultT> forException(Exception exception) {
        if (exception == null) throw new NullPointerException("exception");
        return new CompletedTask<>(null, exception);
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public ResultT getResult() {
        // Play Core throws RuntimeExecutionException for a failed task; this stub throws
        // IllegalStateException.
        if (exception != null) throw new IllegalStateException("The task failed", exception);
        return result;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        if (listener == null) throw new NullPointerException("listener");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(CompletedTask.this);
            }
        });
        return this;
    }

    @Override
    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        if (listener == null) throw new NullPointerException("listener");
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }
}
