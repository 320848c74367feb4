// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase), the
// app's server, not rebuilt here: one database per process, kept in memory as a tree of maps
// keyed by path segments (leaves: String, Boolean, Long, Double). It keeps what the app writes
// through DatabaseReference.setValue and answers reads from it; nothing is kept across processes.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.firebase.internal.StandInObjectMapper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    /**
     * One tree per process, lost when it ends; the real database keeps its data on its server.
     */
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Object lock = new Object();
    /** The whole database: null when empty, else a Map tree (or a single leaf written at the root). */
    private Object root;

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return getReference().child(path);
    }

    /** A copy of the node at path, or null when nothing is stored there. */
    Object read(List<String> path) {
        synchronized (lock) {
            Object node = root;
            for (String segment : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(segment);
            }
            return StandInObjectMapper.toPlain(node);
        }
    }

    /** Replaces the node at path with value (already normalized; null deletes it, and parents left empty go too). */
    void write(List<String> path, Object value) {
        synchronized (lock) {
            root = put(root, path, 0, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = new LinkedHashMap<String, Object>();
        }
        Map<String, Object> map = (Map<String, Object>) node;
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }
}
