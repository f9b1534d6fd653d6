/*
 * Tells Gson to skip every class or field carrying the runtime-retained SkipSerialization
 * annotation, once it is registered as an exclusion strategy.
 */
package com.wellevia.dfga.sdk.serialize;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class AnnotationExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(SkipSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(SkipSerialization.class) != null;
    }
}
