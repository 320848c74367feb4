// Stand-in for Firebase Storage's OnProgressListener (com.google.firebase.storage), a file
// server's progress callback: stand-in transfers fail before any byte moves, so it is never called.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<ProgressT> {
    void onProgress(@NonNull ProgressT snapshot);
}
