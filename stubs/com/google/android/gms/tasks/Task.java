// Stand-in for Google Play services' Task API (com.google.android.gms.tasks), which no registry
// here serves. Every stand-in task is born complete: it holds either the result or the exception
// that the stand-in service computed from the caller's input, and listeners are called at once, on
// the caller's thread, when they are added.
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    /** A finished task: successful when exception is null, failed otherwise. */
    protected Task(@Nullable TResult result, @Nullable Exception exception) {
        this.result = exception == null ? result : null;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws a RuntimeException wrapping its exception. */
    public TResult getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException, a RuntimeException subclass, here.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failed task throws its exception when it is of exceptionType, otherwise a RuntimeException wrapping it. */
    public <X extends Throwable> TResult getResult(@NonNull Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        // The real Task posts this call to the main thread instead.
        listener.onComplete(this);
        return this;
    }

    /** Activity-scoped in the real API; the task is already complete, so the listener runs at once. */
    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
