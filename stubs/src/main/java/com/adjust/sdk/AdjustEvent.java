package com.adjust.sdk;

/** Stand-in for Adjust's event (not served here): an event token from the Adjust dashboard. */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
