/*
 * Hosts one fragment, named by class in the launch intent, inside the ea_activity_start_login
 * layout. newIntent stores the class, and parseIntent reads it back and then calls the empty
 * handleIntent hook. initView inflates the layout, targets its item_content view as the container
 * and adds the fragment. Activity results go to the current fragment first, then to
 * ThirdPartyLogin.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.oversea.login.ThirdPartyLogin;

/**
 * 登录界面容器
 * Login Interface Container
 */
public class ActivityLogin extends BaseActivity {

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, ActivityLogin.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context such
        // as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void parseIntent(Intent intent) {
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        handleIntent(intent);
    }

    @Override
    protected void initView() {
        setContentView(getLayoutInflater().inflate(ResourceHelper.getLayout(context, "ea_activity_start_login"), null));
        containerId = ResourceHelper.getId(context, "item_content");
        addFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        ThirdPartyLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
