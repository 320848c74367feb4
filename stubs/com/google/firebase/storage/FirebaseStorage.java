// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage), a file server that
// is not to be had here: references can be made, but every download fails (see StorageReference),
// so the app takes its fallback paths.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase.
     */
    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
