/*
 * Checks how ResourceHelper and XmlConfig read the app's resources by name in the Robolectric
 * application: a missing name gives "" from getString but a Resources.NotFoundException from
 * getStringByName and getInteger. It also pins the values XmlConfig reads, among them the server
 * url on localhost:18090 that SdkServer binds in the other tests.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.utils.XmlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lookups by name: getString falls back to "", the integer and getStringByName throw. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {
    /**
     * The Robolectric application context, whose resources are the app's own.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void missingNames() {
        assertEquals("", ResourceHelper.getString(context, "no_such_name"));
        try {
            ResourceHelper.getStringByName(context, "no_such_name");
            // Reached only when no exception was thrown, which fails the test.
            fail("a missing name must throw");
        } catch (Resources.NotFoundException expected) {
        }
        try {
            ResourceHelper.getInteger(context, "no_such_name");
            fail("a missing name must throw");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void xmlConfigReadsTheAppsValues() {
        assertEquals(0, XmlConfig.getMediaId(context));
        assertTrue(XmlConfig.isGoogle(context));
        // The same localhost port that SdkServer binds in LoginTest and ServerAccessTest, so the
        // SDK's requests reach the test server.
        assertEquals("http://localhost:18090", XmlConfig.getJavaUrl(context));
        assertEquals("http://localhost:18090", XmlConfig.getLogxUrl(context)[0]);
        assertEquals("", XmlConfig.getAfDevKey(context));
    }
}
