/*
 * Keeps a running count per event id in a private preferences file; trim adds to it,
 * getDeletedKeys returns a copy of all counts, and clear empties the file.
 */
package com.wellevia.dfga.sdk.manager.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** How many events of each id the store's cap deleted unsent (one SharedPreferences file). */
public final class DelKeyStore {
    private static final String FILE = "dfga_del_keys";

    private DelKeyStore() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The read and the write share the class lock, so adding 3 and then 2 for one id ends at 5;
     * commit writes before it returns.
     */
    public static synchronized void add(Context context, String eventId, int count) {
        SharedPreferences sp = sp(context);
        sp.edit().putInt(eventId, sp.getInt(eventId, 0) + count).commit();
    }

    public static synchronized Map<String, Integer> getDeletedKeys(Context context) {
        Map<String, Integer> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : sp(context).getAll().entrySet()) {
            map.put(entry.getKey(), (Integer) entry.getValue());
        }
        return map;
    }

    public static synchronized void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
