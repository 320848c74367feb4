// Stand-in helper shared by the Firebase Realtime Database and Firestore stand-ins (not a member of
// the real SDK's public API). It hands Firebase's class mapping on to jackson-databind, from the
// values the app hands over: toPlain turns an app value into a plain tree (null, String, Boolean,
// Long, Double, Map<String, Object>, List<Object>; a new tree each call, so it also copies one),
// reading a data object's public getters (getX / isX) and public fields; toObject turns a plain
// tree back into the requested class: plain types with Firebase's numeric conversions, or a data
// object made with its no-argument constructor (Kotlin data classes whose parameters all have
// defaults have one) and filled through setters or fields. Stored properties that the class lacks
// are skipped, as @IgnoreExtraProperties asks; properties not stored keep the constructor's
// defaults. Property names follow the getters: getPhotoUrl -> photoUrl. Values that do not fit
// throw IllegalArgumentException.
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
