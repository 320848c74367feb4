// Stand-in helper shared by the Firebase Realtime Database and Firestore stand-ins (not a member of
// the real SDK's public API). It hands Firebase's class mapping on to jackson-databind: toPlain
// turns an app value into a new plain tree (null, String, Boolean, Long, Double, Map, List) through
// a data object's getters; toObject turns a plain tree back into the requested class through its
// no-argument constructor and setters. Stored properties that the class lacks are skipped, as
// @IgnoreExtraProperties asks.
package com.google.firebase.internal;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public final class StandInObjectMapper {

    /** Firebase keeps floats as Double. */
    private static final JsonSerializer<Float> FLOAT_AS_DOUBLE = new StdSerializer<Float>(Float.class) {
        @Override
        public void serialize(Float value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            generator.writeNumber(value.doubleValue());
        }
    };

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .registerModule(new SimpleModule()
                    .addSerializer(Float.class, FLOAT_AS_DOUBLE)
                    .addSerializer(float.class, FLOAT_AS_DOUBLE));

    private StandInObjectMapper() {
    }

    @Nullable
    public static Object toPlain(@Nullable Object value) {
        return MAPPER.convertValue(value, Object.class);
    }

    @Nullable
    public static <T> T toObject(@Nullable Object plain, Class<T> cls) {
        return MAPPER.convertValue(plain, cls);
    }
}
