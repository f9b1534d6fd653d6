package com.wellevia.framework.base.ad.adid;

import android.content.Context;

/** Public entry to the advertising id lookup of AdidHelper. */
public class AdidWrapper {
    public void getAdid(Context context, OnGetAdidListener listener) {
        // A thin instance wrapper over the static AdidHelper.requestAdid.
        AdidHelper.requestAdid(context, listener);
    }
}
