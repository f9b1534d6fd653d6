package com.adbert;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Adbert's install tracker (the ad network's vendor SDK, not in any registry). Sends
 * nothing: it keeps each trace, {gameId, applyId}, oldest first, and logs it.
 */
public class AdbertTrace {
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public static void send(Context context, String gameId, String applyId) {
        sent.add(new String[]{gameId, applyId});
        Log.i("AdbertTrace", "trace " + context.getPackageName() + " game " + gameId + " apply " + applyId);
    }
}
