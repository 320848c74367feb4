// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks): called by a
// stand-in Task once it is complete, which is at once, since stand-in tasks are born complete.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
