/*
 * Hosts one fragment, named by class in the launch intent along with an optional argument bundle,
 * in the base activity's container; unlike the login container, it inflates no layout of its own.
 * Activity results are forwarded only to the current fragment.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.ui.BaseActivity;

/**
 * 手机号界面容器
 * Mobile Number Interface Container
 */

public class ActivityPhone extends BaseActivity {

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle fragmentBundle) {
        Intent intent = new Intent(context, ActivityPhone.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", fragmentBundle);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        Bundle bundle = intent.getBundleExtra("fragmentBundle");

        // A missing bundle leaves fragmentBundle at whatever value it already held instead of
        // setting it to null.
        if (bundle != null) {
            fragmentBundle = bundle;
        }
    }

    @Override
    protected void initView() {
        addFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

}
