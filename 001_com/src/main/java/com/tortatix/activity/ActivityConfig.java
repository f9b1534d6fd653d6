package com.tortatix.activity;

import com.tortatix.activity.callback.ResultCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * What a web activity page is opened with: the page, the hosts it may be served from over plain
 * http (https and file pages are always allowed), the keys its requests are signed with (by key
 * name), the headers they carry, the channel and media ids, and the host's listeners.
 */
public class ActivityConfig {
    public String mUrl;
    public boolean mDebug;
    public String[] mWebSecurityDomains;
    public Map<String, String> mSignatureInfo = new HashMap<>();
    public Map<String, String> mHeaderInfo = new HashMap<>();
    public String mChannelId;
    public String mMediaId;
    /**
     * ActivityDialog replaces this with a wrapper that dismisses the dialog and then calls the
     * listener set here. Set it before the page is opened.
     */
    public OnWebCloseListener mOnWebCloseListener;
    public OnJsActionListener mOnJsActionListener;
    public OnSurveyFinishListener mOnSurveyFinishListener;

    /** The page is closed, or may not be shown. */
    public interface OnWebCloseListener {
        void onWebClose();
    }

    /** A call of the page (its JSON) for the host to answer through the callback. */
    public interface OnJsActionListener {
        void onJsAction(String data, ResultCallBack callback);
    }

    /** The page reports a finished survey. */
    public interface OnSurveyFinishListener {
        void onSurveyFinish(String surveyId, String answerId);
    }
}
