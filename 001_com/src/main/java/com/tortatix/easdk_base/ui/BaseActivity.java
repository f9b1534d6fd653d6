package com.tortatix.easdk_base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.tortatix.permission.newapi.PermissionUtil;

/**
 * The SDK's screens: a host of one fragment at a time in containerId. onCreate sets the context
 * fields, reads the intent (parseIntent, then handleIntent; each generation overrides one) and
 * then calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** switchFragment mode that replaces the current fragment; other modes stack the new one. */
    public static final int MODE_REPLACE = 1;

    protected Class<? extends Fragment> fragmentClass;
    protected Bundle fragmentBundle;
    /** Where fragments go; screens without a layout of their own use the content frame. */
    protected int containerId = android.R.id.content;
    /**
     * context, mContext and activity all point at this screen and are set before any hook runs.
     */
    protected Context context;
    protected Context mContext;
    protected Activity activity;
    /** True while onCreate restores a screen that the system ended, with its pages. */
    private boolean restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        activity = this;
        // Both hooks run before initView, so fields read from the intent are ready for it.
        parseIntent(getIntent());
        handleIntent(getIntent());
        // Set only around initView, so any later switchFragment call always makes a new page.
        restoring = savedInstanceState != null;
        initView();
        restoring = false;
    }

    protected void parseIntent(Intent intent) {
    }

    protected void handleIntent(Intent intent) {
    }

    protected abstract void initView();

    /** Puts a new fragment of the class, with the bundle as its arguments, in the container. */
    public void addFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        // Always replaces, so nothing goes on the back stack.
        switchFragment(clazz, bundle, MODE_REPLACE);
    }

    public void showFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        addFragment(clazz, bundle);
    }

    /**
     * MODE_REPLACE replaces the current fragment; any other mode puts the new one on top, and back
     * returns to the one below, which resumes.
     */
    public void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int mode) {
        // a restored screen keeps its restored page, with the page's saved state
        Fragment current = getCurrentFragment();
        if (restoring && current != null && current.getClass() == clazz) {
            return;
        }
        Fragment fragment;
        try {
            // The class needs a public no-argument constructor, or this throws.
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        if (mode == MODE_REPLACE) {
            // commitNow makes the page current before this returns; it cannot be used together
            // with a back stack entry.
            manager.beginTransaction().replace(containerId, fragment, clazz.getName()).commitNow();
        } else {
            // the page below is paused while covered; popping the new one resumes it
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment below = manager.findFragmentById(containerId);
            if (below != null) {
                transaction.setMaxLifecycle(below, Lifecycle.State.STARTED);
            }
            transaction.add(containerId, fragment, clazz.getName()).addToBackStack(clazz.getName()).commit();
            // Runs the commit at once, so the new page is current when this returns.
            manager.executePendingTransactions();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    public void exitPage() {
        finish();
    }

    public void closePage() {
        finish();
    }

    public void setWindowBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    /** The SDK's pages ask for permissions through PermissionUtil; their answers go back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** Back goes to the current SDK fragment, which decides (web history, dialogs, page stack). */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // Other fragments and an empty container fall back to the system's back.
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
