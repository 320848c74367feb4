// Stand-in for Google Play services' Tasks factory (com.google.android.gms.tasks): makes the
// finished tasks that the other stand-ins (sign-in, Firebase) answer with, from the result or the
// exception they computed.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    @NonNull
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null) {
        };
    }

    @NonNull
    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        return new Task<TResult>(null, e) {
        };
    }
}
