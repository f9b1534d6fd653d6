package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK (not served here): each tracked event is written to the log under
 * the tag "Adjust"; nothing is sent.
 */
public final class Adjust {
    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "Event tracked: " + event.eventToken);
    }
}
