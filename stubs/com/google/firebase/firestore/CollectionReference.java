// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase.firestore), the app's
// server, not rebuilt here: a top-level collection of the in-process FirebaseFirestore; as a Query
// it matches all of its documents.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference extends Query {

    CollectionReference(@NonNull FirebaseFirestore firestore, @NonNull String collection) {
        super(firestore, collection);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        // Refuses '/'; real Firestore also accepts nested "id/coll/id" paths.
        if (documentPath.isEmpty() || documentPath.indexOf('/') >= 0) {
            throw new IllegalArgumentException("Invalid document reference: \"" + documentPath
                    + "\" (must be a non-empty id; the stand-in keeps no subcollections)");
        }
        return new DocumentReference(firestore(), collection(), documentPath);
    }
}
