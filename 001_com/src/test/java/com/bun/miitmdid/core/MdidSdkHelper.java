package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.HashSet;
import java.util.Set;

/**
 * Test double of the MIIT OAID SDK's entry: keeps its listeners in a set, as such an SDK does,
 * answers at once and returns the code for "result through the listener".
 */
public class MdidSdkHelper {
    private static final Set<IIdentifierListener> LISTENERS = new HashSet<>();

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        LISTENERS.add(listener);
        // Answers before InitSdk returns, so callers must cope with the callback arriving inside
        // the call.
        listener.OnSupport(true, new IdSupplier());
        return 1008614;
    }
}
