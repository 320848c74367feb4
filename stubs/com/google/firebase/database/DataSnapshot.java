// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase.database), an outside
// service not rebuilt here: a copy of what the process had stored at a path when it was read.
// getValue(Class) answers null when nothing is stored, else the stored value converted to the
// class (a data class is filled from the stored fields), as Firebase does: children keyed 0..n
// (lists as written) read back as Lists first.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.internal.StandInObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(@Nullable Object storedCopy) {
        this.value = storedCopy;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return StandInObjectMapper.toObject(withLists(value), valueType);
    }

    /** Firebase's rule: a node whose keys are all integers >= 0, the largest under twice their count, reads as a List. */
    private static Object withLists(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        Map<String, Object> converted = new LinkedHashMap<>();
        boolean arrayLike = !map.isEmpty();
        int maxIndex = -1;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            converted.put(key, withLists(entry.getValue()));
            int index = arrayIndex(key);
            if (index < 0) {
                arrayLike = false;
            } else {
                maxIndex = Math.max(maxIndex, index);
            }
        }
        if (!arrayLike || maxIndex >= 2 * map.size()) {
            return converted;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= maxIndex; i++) {
            list.add(converted.get(String.valueOf(i)));
        }
        return list;
    }

    private static int arrayIndex(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }
}
