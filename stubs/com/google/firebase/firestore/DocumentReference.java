// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase.firestore), the app's
// server, not rebuilt here: set(data) replaces the document's fields in the in-process
// FirebaseFirestore with data (a Map, or a data object's getters and public fields; ints stored as
// Long, floats as Double) and answers a finished successful Task.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.StandInObjectMapper;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(@NonNull FirebaseFirestore firestore, @NonNull String collection, @NonNull String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Task<Void> set(@NonNull Object data) {
        Object plain = StandInObjectMapper.toPlain(data);
        if (!(plain instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was "
                    + (data == null ? "null" : "of type: " + data.getClass().getName()));
        }
        firestore.write(collection, id, (Map<String, Object>) plain);
        // The real set's Task completes only once the server acknowledges the write.
        return Tasks.forResult(null);
    }
}
