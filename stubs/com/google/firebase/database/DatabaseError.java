// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database), an
// outside service's error: the type of ValueEventListener.onCancelled. The in-process stand-in has
// no permissions or network to fail on, so it never cancels a read; toString gives
// "DatabaseError: <message>" as the real one does.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    DatabaseError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
