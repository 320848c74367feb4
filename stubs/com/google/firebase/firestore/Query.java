// Stand-in for Cloud Firestore's Query (com.google.firebase.firestore), the app's server, not
// rebuilt here. get() answers a finished Task with the collection's stored documents as Firestore
// orders them: documents lacking an orderBy field are left out; the rest are sorted ascending by
// the orderBy fields in turn (values of different kinds by Firestore's type order: null, booleans,
// numbers, strings), then by document id; limitToLast(n) keeps the last n, still in that order.
// As in Firestore, limitToLast without orderBy fails (IllegalStateException from get).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final List<String> orderBy;
    private final long limitToLast;

    Query(@NonNull FirebaseFirestore firestore, @NonNull String collection) {
        this(firestore, collection, Collections.<String>emptyList(), -1);
    }

    private Query(FirebaseFirestore firestore, String collection, List<String> orderBy, long limitToLast) {
        this.firestore = firestore;
        this.collection = collection;
        this.orderBy = orderBy;
        this.limitToLast = limitToLast;
    }

    FirebaseFirestore firestore() {
        return firestore;
    }

    String collection() {
        return collection;
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        if (field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        List<String> fields = new ArrayList<>(orderBy);
        fields.add(field);
        return new Query(firestore, collection, fields, limitToLast);
    }

    @NonNull
    public Query limitToLast(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collection, orderBy, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        if (limitToLast > 0 && orderBy.isEmpty()) {
            throw new IllegalStateException("limitToLast() queries require specifying at least one orderBy() clause");
        }
        TreeMap<String, Map<String, Object>> stored = firestore.read(collection);
        List<Map.Entry<String, Map<String, Object>>> documents = new ArrayList<>(stored.entrySet());
        for (Iterator<Map.Entry<String, Map<String, Object>>> it = documents.iterator(); it.hasNext(); ) {
            Map<String, Object> data = it.next().getValue();
            for (String field : orderBy) {
                // Literal key lookup; real Firestore reads a dotted name like "a.b" as a nested
                // field.
                if (!data.containsKey(field)) {
                    it.remove();
                    break;
                }
            }
        }
        Collections.sort(documents, new Comparator<Map.Entry<String, Map<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                for (String field : orderBy) {
                    int order = compareValues(a.getValue().get(field), b.getValue().get(field));
                    if (order != 0) {
                        return order;
                    }
                }
                return a.getKey().compareTo(b.getKey());
            }
        });
        if (limitToLast > 0 && documents.size() > limitToLast) {
            documents = documents.subList(documents.size() - (int) limitToLast, documents.size());
        }
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents) {
            snapshots.add(new DocumentSnapshot(document.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(snapshots));
    }

    /** Firestore's type order for what the app stores: null, booleans, numbers, strings. */
    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        // Maps and lists land here beside strings; real Firestore ranks arrays and maps after
        // strings.
        return 3;
    }

    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int typeA = typeOrder(a);
        int typeB = typeOrder(b);
        if (typeA != typeB || typeA == 0) {
            return Integer.compare(typeA, typeB);
        }
        // Double.compare sorts NaN last; real Firestore sorts NaN before every other number.
        if (typeA == 2) {
            // Firestore compares integers and doubles by value.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
