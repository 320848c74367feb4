// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase.firestore), the app's server,
// not rebuilt here: the documents a stand-in Query found, in the query's order.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(@NonNull List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    @NonNull
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
