package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tortatix.easdk_base.ui.BaseActivity;

/**
 * Host of one settings page (the customer service page) over the whole screen. Back and the
 * page's own results (its image chooser) go to the page.
 */
public class ActivitySetting extends BaseActivity {

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, ActivitySetting.class);
        // A Class is Serializable, so it travels in the intent; parseIntent reads it back under
        // the same key.
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        // The extra holds whatever newIntent put there, a Fragment subclass.
        fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void initView() {
        addFragment(fragmentClass, fragmentBundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shown page started the image chooser, but its result arrives at this activity, so it
        // is passed on.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }
}
