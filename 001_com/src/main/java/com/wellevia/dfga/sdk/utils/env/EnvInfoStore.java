/*
 * Persists a string map in one private SharedPreferences file and reads it back. save adds or
 * overwrites keys but removes none, so clear must run first when the whole set is being replaced.
 */
package com.wellevia.dfga.sdk.utils.env;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** The environment last reported (one SharedPreferences file). */
public final class EnvInfoStore {
    private static final String FILE = "dfga_env_info";

    private EnvInfoStore() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Map<String, String> load(Context context) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : sp(context).getAll().entrySet()) {
            // String.valueOf turns any stored type into a string.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static void clear(Context context) {
        // commit writes synchronously, so the file is already empty when this returns.
        sp(context).edit().clear().commit();
    }

    public static void save(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
