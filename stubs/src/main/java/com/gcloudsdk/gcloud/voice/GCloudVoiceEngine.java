package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the vendor's GCloud voice engine (a vendor jar, not in any registry). The app only
 * initialises it; the stand-in keeps what it was given.
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }

    public Activity getActivity() {
        return activity;
    }
}
