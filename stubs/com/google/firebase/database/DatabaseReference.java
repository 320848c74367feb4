// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database), the
// app's server, not rebuilt here: a path into the in-process FirebaseDatabase tree. setValue
// stores the value there (a data object as a map of its getters' and public fields' values; ints
// as Long, whole doubles as Long, lists as children "0".."n-1", null or empty deletes) and answers
// a finished successful Task; addListenerForSingleValueEvent calls onDataChange at once with a
// snapshot of what is stored there. Paths with '.', '#', '$', '[' or ']' are refused, as Firebase
// refuses them.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.StandInObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(@NonNull FirebaseDatabase database, @NonNull List<String> path) {
        this.database = database;
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            // Refuses '.info' too, unlike real Firebase, which allows paths under the root '.info'
            // node.
            checkKey(segment, pathString);
            childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        database.write(path, normalize(StandInObjectMapper.toPlain(value)));
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        // Called now on the caller's thread; real Firebase calls back later on the main thread.
        listener.onDataChange(new DataSnapshot(database.read(path)));
    }

    /** The Realtime Database's storage form of a plain tree. */
    private static Object normalize(Object plain) {
        if (plain instanceof Double) {
            double d = (Double) plain;
            if (d == Math.rint(d) && !Double.isInfinite(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return (long) d;
            }
            return plain;
        }
        if (plain instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
                String key = (String) entry.getKey();
                if (key.isEmpty() || key.indexOf('/') >= 0) {
                    throw new IllegalArgumentException("Invalid key: \"" + key + "\". Keys must not be empty or contain '/'");
                }
                checkKey(key, key);
                Object child = normalize(entry.getValue());
                if (child != null) {
                    out.put(key, child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (plain instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    out.put(String.valueOf(i), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        return plain;
    }

    private static void checkKey(String key, String whole) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new IllegalArgumentException("Invalid Firebase Database path: " + whole
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }
}
