// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore), the app's
// server, not rebuilt here: one database per process, kept in memory as collections of documents
// (document id -> map of fields: String, Boolean, Long, Double, null, Map, List). It keeps what
// the app writes with DocumentReference.set and answers queries from it; nothing is kept across
// processes.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.internal.StandInObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Object lock = new Object();
    /**
     * Memory only; real Firestore keeps documents on its server and caches them on disk by
     * default.
     */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        if (collectionPath.isEmpty() || collectionPath.indexOf('/') >= 0) {
            throw new IllegalArgumentException("Invalid collection reference: \"" + collectionPath
                    + "\" (the stand-in keeps top-level collections only)");
        }
        return new CollectionReference(this, collectionPath);
    }

    /** Replaces the document's fields with a copy of data. */
    void write(String collection, String documentId, Map<String, Object> data) {
        synchronized (lock) {
            TreeMap<String, Map<String, Object>> documents = collections.get(collection);
            if (documents == null) {
                documents = new TreeMap<>();
                collections.put(collection, documents);
            }
            documents.put(documentId, copy(data));
        }
    }

    /** A copy of the collection's documents, by id. */
    TreeMap<String, Map<String, Object>> read(String collection) {
        synchronized (lock) {
            TreeMap<String, Map<String, Object>> out = new TreeMap<>();
            TreeMap<String, Map<String, Object>> documents = collections.get(collection);
            if (documents != null) {
                for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                    out.put(entry.getKey(), copy(entry.getValue()));
                }
            }
            return out;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) StandInObjectMapper.toPlain(data);
    }
}
