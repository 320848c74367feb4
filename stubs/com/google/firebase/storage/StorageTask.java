// Stand-in for Firebase Storage's StorageTask (com.google.firebase.storage), a file server's
// transfer task: a finished Task (see com.google.android.gms.tasks.Task) that also takes progress
// listeners. Stand-in transfers fail before any byte moves, so there is no progress to report and
// addOnProgressListener only returns the task for chaining.
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public abstract class StorageTask<ResultT> extends Task<ResultT> {

    protected StorageTask(@Nullable ResultT result, @Nullable Exception exception) {
        super(result, exception);
    }

    /**
     * The listener is ignored here; Firebase calls it as bytes move.
     */
    @NonNull
    public StorageTask<ResultT> addOnProgressListener(@NonNull OnProgressListener<? super ResultT> listener) {
        return this;
    }
}
