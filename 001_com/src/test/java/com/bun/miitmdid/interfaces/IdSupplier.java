package com.bun.miitmdid.interfaces;

/** Test double of the MIIT OAID SDK's id supplier: a device that supports the ids below. */
public class IdSupplier {
    /**
     * Public so that tests can compare a stored id with this one.
     */
    public static final String OAID = "oaid-5f1c2d";

    public boolean isSupported() {
        // Always supported, so the unsupported path is never taken.
        return true;
    }

    public String getOAID() {
        return OAID;
    }

    public String getVAID() {
        return "vaid-5f1c2d";
    }

    public String getAAID() {
        return "aaid-5f1c2d";
    }
}
