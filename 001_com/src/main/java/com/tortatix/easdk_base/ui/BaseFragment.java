package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The SDK's pages. Before the view is made the host fields are set (activity, mActivity,
 * hostActivity, context) and initData runs; then createView (or, in the older pages,
 * onCreateView(View)) makes the page's view from the container.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Activity mActivity;
    protected Activity hostActivity;
    protected Context context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The host fields are set here, before onCreateView, so initData can use them.
        initBase();
    }

    /** Binds the host fields to the activity the page is in. */
    protected void initBase() {
        activity = getActivity();
        mActivity = activity;
        hostActivity = activity;
        context = activity;
    }

    protected void prepare() {
        initBase();
    }

    protected void prepareView() {
        initBase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs each time the view is made, just before it.
        initData();
        return createView(container);
    }

    protected abstract void initData();

    protected View createView(View parent) {
        // A page that overrides neither hook gets a null view and shows nothing.
        return onCreateView(parent);
    }

    protected View onCreateView(View parent) {
        return null;
    }

    /** Back: the page below when pages are stacked, else the screen closes. */
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        FragmentManager manager = getParentFragmentManager();
        // Only stacked pages have entries. A replaced page has none, so back closes the screen.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    protected void navigateBack() {
        goBack();
    }

    protected void exit() {
        activity.finish();
    }

    protected void finishAccount() {
        activity.finish();
    }

    protected void finishActivity() {
        activity.finish();
    }

    protected void cancelAgreement() {
        activity.finish();
    }

    /** Opens a page on top of this one; back returns here. */
    protected void openPage(Class<? extends Fragment> clazz, Bundle bundle) {
        // Any mode other than MODE_REPLACE stacks the page.
        switchFragment(clazz, bundle, 0);
    }

    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int mode) {
        ((BaseActivity) activity).switchFragment(clazz, bundle, mode);
    }

    protected void setStatusBarColor(int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
