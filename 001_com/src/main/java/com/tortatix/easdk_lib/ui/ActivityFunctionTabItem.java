/*
 * Opens a page that holds a single fragment. newIntent packs a fragment class and its arguments
 * into the Intent, and handleIntent unpacks them into the inherited fields. initView then inflates
 * the layout and shows that fragment in the item container, relying on those fields having already
 * been read from the Intent.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.oversea.login.ThirdPartyLogin;

public class ActivityFunctionTabItem extends BaseActivity {

    /**
     * 生成Intent
     *
     * @param context       Context
     * @param fragmentClass 展示Item的Fragment 的Class
     * @param bundle        展示Item的Fragment 的Bundle
     * @return Intent
     */
    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass,
                                   Bundle bundle) {
        // The class goes in as a Serializable extra, since Class implements Serializable;
        // handleIntent reads it back under the same key.
        Intent intent = new Intent(context, ActivityFunctionTabItem.class);
        intent.putExtra("fragmentClazz", fragmentClass);
        intent.putExtra("fragmentBundle", bundle);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The unchecked cast expects the extra to have been written by newIntent with a Fragment
        // subclass.
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        fragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void initView() {
        // 设置view
        ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(ResourceHelper.getLayout(activity,
                "ea_activity_function_tab_item"), null);
        setContentView(rootView);
        // 查找Fragment容器
        containerId = ResourceHelper.getId(activity, "item_content");
        // The class and bundle shown here are whatever handleIntent last read, so the Intent
        // decides which page appears.
        showFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the current fragment (and to ThirdPartyLogin, for the bind
        // page's sign-in) instead of to super.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        ThirdPartyLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
