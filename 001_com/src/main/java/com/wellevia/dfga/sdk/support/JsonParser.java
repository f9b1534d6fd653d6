/*
 * Converts objects to and from JSON through one shared Gson instance, whose exclusion strategy
 * decides which fields are skipped. Reading never throws: it turns bad input into a logged null.
 */
package com.wellevia.dfga.sdk.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellevia.dfga.sdk.serialize.AnnotationExclusionStrategy;
import com.wellevia.dfga.sdk.utils.Logger;

/** JSON through Gson, leaving out what carries @SkipSerialization. */
public final class JsonParser {
    /**
     * A Gson instance is thread-safe once built, so one static instance serves every caller.
     */
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new AnnotationExclusionStrategy())
            .create();

    private JsonParser() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for null, empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.e("fromJson error: " + e.getMessage());
            return null;
        }
    }
}
