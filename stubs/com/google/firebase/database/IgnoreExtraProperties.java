// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (com.google.firebase.database),
// an outside service's annotation: marks a data class whose stored extra properties are skipped on
// reading. The stand-in mapper skips unknown properties for every class, so it reads nothing here.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
