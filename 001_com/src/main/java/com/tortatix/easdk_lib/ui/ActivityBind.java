package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.oversea.login.ThirdPartyLogin;

/**
 * 绑定容器界面
 * Bind container interface
 */

public class ActivityBind extends BaseActivity {

    /**
     * 跳转到ActivityBind
     * Jump to ActivityBind
     *
     * @param context        上下文
     *                       Context
     * @param fragmentClazz  要添加到容器界面的fragment
     *                       The fragment that will be added to the container interface.
     * @param fragmentBundle 要传到容器界面的bundle
     *                       Bundles to be delivered to the container interface
     * @return 跳转
     * Jump
     */
    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle fragmentBundle) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as the application context start
        // this screen.
        Intent intent = new Intent(context, ActivityBind.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class goes in as a Serializable extra under "fragmentClazz", and parseIntent reads
        // it back under the same key.
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", fragmentBundle);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        // If the extra is missing, fragmentClass is null and addFragment gets null.
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
        Bundle bundle = intent.getBundleExtra("fragmentBundle");

        // A null bundle leaves the inherited fragmentBundle as it was instead of overwriting it.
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
        // The result goes to the hosted fragment first, then to ThirdPartyLogin, so both see every
        // result, even ones the fragment ignores.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        ThirdPartyLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
