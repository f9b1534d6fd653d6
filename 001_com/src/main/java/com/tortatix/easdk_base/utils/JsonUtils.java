package com.tortatix.easdk_base.utils;

import com.google.gson.Gson;

/** Beans to JSON (Gson: field names as written, null fields left out). */
public final class JsonUtils {
    /**
     * One Gson for all calls; Gson is thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
