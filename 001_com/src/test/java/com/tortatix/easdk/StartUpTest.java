/*
 * Checks under Robolectric that the application built from the manifest is an EASdkApplication and
 * that, once it has started, AppContext hands out that same instance as its context.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.application.EASdkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's Application starts the SDK (AppContext first). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void manifestApplicationInitsTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EASdkApplication);
        // assertSame compares references, so AppContext must hold the Application object itself
        // and not some other Context.
        assertSame(app, AppContext.getContext());
    }
}
