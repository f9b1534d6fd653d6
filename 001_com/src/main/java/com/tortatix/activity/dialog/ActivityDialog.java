package com.tortatix.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.widget.ActivityWebLayout;

/**
 * The SDK's web activity page: a full-screen dialog over the host's screen holding the page
 * (ActivityWebLayout). Closing it (the page's close, a refused page, the close link) dismisses
 * it and tells the host's OnWebCloseListener.
 */
public class ActivityDialog extends Dialog {
    private final Activity mActivity;
    private final ActivityConfig mConfig;
    private final ActivityWebLayout mLayout;

    public ActivityDialog(Activity activity, ActivityConfig config) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        mActivity = activity;
        mConfig = config;
        // The host's listener is wrapped in place in the shared config. Reusing a config for
        // another dialog chains the wrappers, and each dismisses only its own dialog while it is
        // still showing.
        final ActivityConfig.OnWebCloseListener hostListener = config.mOnWebCloseListener;
        config.mOnWebCloseListener = new ActivityConfig.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                // Closing may come from back, the page or the close link; the isShowing check
                // skips a dialog that is already dismissed.
                if (isShowing()) {
                    dismiss();
                }
                if (hostListener != null) {
                    hostListener.onWebClose();
                }
            }
        };
        mLayout = new ActivityWebLayout(activity, new Runnable() {
            @Override
            public void run() {
                closeActivity();
            }
        });
        setContentView(mLayout);
        // back closes the page as its close does
        setOnCancelListener(dialog -> closeActivity());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ActivityConfig getConfig() {
        return mConfig;
    }

    public WebView getWebView() {
        return mLayout.getWebView();
    }

    /** The result comes back to the page's bridge (WebViewBridgeManager.onActivityResult). */
    public void startActivityForResult(Intent intent, int requestCode) {
        // A Dialog cannot receive results, so a headless fragment on the host screen starts the
        // screen and gets its result. It is added once and then found again by its tag.
        FragmentManager fragments = mActivity.getFragmentManager();
        Fragment fragment = fragments.findFragmentByTag(ResultFragment.TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragments.beginTransaction().add(fragment, ResultFragment.TAG).commit();
            // This attaches the fragment now, because a fragment that is not yet attached cannot
            // start a screen for result.
            fragments.executePendingTransactions();
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public void closeActivity() {
        // This goes through the wrapper set in the constructor: dismiss, then the host's listener.
        mConfig.mOnWebCloseListener.onWebClose();
    }

    /** Receives, on the host's screen, the results of the screens the page starts. */
    public static class ResultFragment extends Fragment {
        static final String TAG = "activitysdk_result";

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            WebViewBridgeManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
