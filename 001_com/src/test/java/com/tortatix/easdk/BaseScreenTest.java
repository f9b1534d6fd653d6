/*
 * Subclasses BaseActivity and BaseFragment with hooks that append to one static list, then
 * compares that list with the expected order. Host chooses NewPage in handleIntent and adds
 * fragmentClass in initView, so it relies on that order. The test then switches to OldPage, which
 * overrides the older onCreateView(View) instead of createView. Back is pressed twice: the first
 * press returns to NewPage, and the second finishes the activity.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tw.com.solnerex.pwm.R;

/**
 * The base screens call both generations' hooks in order: intent (parseIntent, handleIntent)
 * before initView; host fields and initData before createView / onCreateView(View).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    /**
     * Shared by all three screen classes and the test. It is cleared before each phase because,
     * being static, it would otherwise keep entries across phases and tests.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Host extends BaseActivity {
        @Override
        protected void parseIntent(Intent intent) {
            // Each entry records whether the base class had already pointed its context fields at
            // the activity when the hook ran.
            calls.add("parseIntent " + (context == this));
        }

        @Override
        protected void handleIntent(Intent intent) {
            calls.add("handleIntent " + (mContext == this && activity == this));
            fragmentClass = NewPage.class;
        }

        @Override
        protected void initView() {
            calls.add("initView");
            addFragment(fragmentClass, null);
        }
    }

    public static class NewPage extends BaseFragment {
        @Override
        protected void initData() {
            calls.add("initData " + (activity != null && mActivity == activity && hostActivity == activity && context == activity));
        }

        @Override
        protected View createView(View parent) {
            calls.add("createView");
            return new TextView(activity);
        }
    }

    public static class OldPage extends BaseFragment {
        @Override
        protected void initData() {
            calls.add("old initData");
        }

        @Override
        protected View onCreateView(View parent) {
            calls.add("onCreateView");
            return new TextView(mActivity);
        }
    }

    @Test
    public void hooksRunInOrderAndBackWalksThePages() {
        calls.clear();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.EASdkTheme_AppCompat_Game);
        Host host = controller.setup().get();
        assertEquals(List.of("parseIntent true", "handleIntent true", "initView", "initData true", "createView"), calls);
        assertTrue(host.getCurrentFragment() instanceof NewPage);

        calls.clear();
        host.switchFragment(OldPage.class, null, 0);
        assertEquals(List.of("old initData", "onCreateView"), calls);
        assertTrue(host.getCurrentFragment() instanceof OldPage);

        host.onBackPressed();
        // Back pops the page through the fragment manager, so pending transactions are run before
        // the current page is read.
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.getCurrentFragment() instanceof NewPage);
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
