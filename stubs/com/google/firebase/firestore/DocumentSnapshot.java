// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase.firestore), the app's
// server, not rebuilt here: a copy of one stored document. toObject(Class) makes the class with its
// no-argument constructor and fills its properties from the stored fields (setters, else fields;
// stored Long to Int where the property is an Int and the value fits), as Firestore does.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.internal.StandInObjectMapper;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(@Nullable Map<String, Object> data) {
        this.data = data;
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return StandInObjectMapper.toObject(data, valueType);
    }
}
