// Stand-in for Cloud Firestore's Query (com.google.firebase.firestore), the app's server, not
// rebuilt here. get() answers a finished Task with the collection's stored documents as Firestore
// orders them: documents lacking an orderBy field are left out; the rest are sorted ascending by
// the orderBy fields in turn (values of different kinds by Firestore's type order: null, booleans,
// numbers, strings, lists, maps), then by document id; limitToLast(n) keeps the last n, still in
// that order. As in Firestore, limitToLast without orderBy fails (IllegalStateException from get).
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
                if (!hasField(data, field)) {
                    it.remove();
                    break;
                }
            }
        }
        Collections.sort(documents, new Comparator<Map.Entry<String, Map<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                for (String field : orderBy) {
                    int order = compareValues(fieldValue(a.getValue(), field), fieldValue(b.getValue(), field));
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

    /** A dotted field path names a field inside nested maps, as in Firestore. */
    private static boolean hasField(Map<String, Object> data, String field) {
        Object node = data;
        for (String segment : field.split("\\.", -1)) {
            if (!(node instanceof Map) || !((Map<?, ?>) node).containsKey(segment)) {
                return false;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return true;
    }

    private static Object fieldValue(Map<String, Object> data, String field) {
        Object node = data;
        for (String segment : field.split("\\.", -1)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int typeA = typeOrder(a);
        int typeB = typeOrder(b);
        if (typeA != typeB) {
            return Integer.compare(typeA, typeB);
        }
        switch (typeA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return compareNumbers((Number) a, (Number) b);
            case 3:
                return ((String) a).compareTo((String) b);
            case 4: {
                List<?> listA = (List<?>) a;
                List<?> listB = (List<?>) b;
                for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                    int order = compareValues(listA.get(i), listB.get(i));
                    if (order != 0) {
                        return order;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            }
            default: {
                List<Map.Entry<String, Object>> entriesA = sortedEntries((Map<?, ?>) a);
                List<Map.Entry<String, Object>> entriesB = sortedEntries((Map<?, ?>) b);
                for (int i = 0; i < Math.min(entriesA.size(), entriesB.size()); i++) {
                    int order = entriesA.get(i).getKey().compareTo(entriesB.get(i).getKey());
                    if (order == 0) {
                        order = compareValues(entriesA.get(i).getValue(), entriesB.get(i).getValue());
                    }
                    if (order != 0) {
                        return order;
                    }
                }
                return Integer.compare(entriesA.size(), entriesB.size());
            }
        }
    }

    /** Firestore puts NaN before all other numbers and compares integers and doubles by value. */
    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Long && b instanceof Long) {
            return Long.compare(a.longValue(), b.longValue());
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return Boolean.compare(!Double.isNaN(x), !Double.isNaN(y));
        }
        int order = Double.compare(x, y);
        if (order == 0 && x != 0 && !Double.isInfinite(x)) {
            order = new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        return order == 0 ? 0 : (order < 0 ? -1 : 1);
    }

    private static List<Map.Entry<String, Object>> sortedEntries(Map<?, ?> map) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sorted.put((String) entry.getKey(), entry.getValue());
        }
        return new ArrayList<>(sorted.entrySet());
    }
}
