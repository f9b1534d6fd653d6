/*
 * Hosts one fragment, named by class in the launch intent with an argument bundle, inside the
 * item_content view of the ea_activity_function_tab_item layout. Activity results go to the
 * current fragment and then to ThirdPartyLogin.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.oversea.login.ThirdPartyLogin;

public class ActivityUserCenterTabChild extends BaseActivity {

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle fragmentBundle) {
        // Unlike the other containers, no FLAG_ACTIVITY_NEW_TASK is set, so the caller needs an
        // activity context and the screen opens in the caller's task.
        Intent intent = new Intent(context, ActivityUserCenterTabChild.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", fragmentBundle);

        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        // The bundle is assigned even when absent, so fragmentBundle may become null here.
        fragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void initView() {
        setContentView(getLayoutInflater().inflate(ResourceHelper.getLayout(context, "ea_activity_function_tab_item"), null));
        containerId = ResourceHelper.getId(context, "item_content");
        addFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        ThirdPartyLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }


}
