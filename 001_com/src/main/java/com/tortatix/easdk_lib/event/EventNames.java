package com.tortatix.easdk_lib.event;

/** Names of the account screens' events. */
public final class EventNames {
    private EventNames() {
    }

    /** The bind event of a server bind type ("fb", "google", "au"). */
    public static String bindEventName(String serverType) {
        // For example, "fb" gives "ea_bind_fb" and null gives "ea_bind_null".
        return "ea_bind_" + serverType;
    }
}
