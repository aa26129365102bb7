// Stand-in for Cloud Firestore's @Exclude: marks a field (or getter) that the stand-in
// DocumentReference.set leaves out of the stored document and toObject does not fill.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
