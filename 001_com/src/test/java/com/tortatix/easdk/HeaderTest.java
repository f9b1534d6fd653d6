/*
 * Builds the header JSON from the application context and checks its fixed fields: SDK version,
 * package name, OS type, "Android" plus the release, zero media and channel ids, and the app
 * version. The second test changes the JVM's default time zone and reads deviceTimeZone. It
 * restores the zone in finally so later tests see the original.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.easdk_lib.bean.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The request header's fields. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
    @Test
    public void headerFields() {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject h = header(context);
        assertEquals("6.5.7", h.get("sdk_version").getAsString());
        assertEquals("tw.com.solnerex.pwm", h.get("package_name").getAsString());
        assertEquals("androidgoogle", h.get("ostype").getAsString());
        assertEquals("Android" + Build.VERSION.RELEASE, h.get("devicesys").getAsString());
        assertEquals(0, h.get("mediaId").getAsLong());
        assertEquals(0, h.get("channelId").getAsLong());
        // with no saved channel, device_id is the device's uuid
        assertEquals(h.get("client_device_id").getAsString(), h.get("device_id").getAsString());
        assertEquals("1.700.7", h.get("app_version").getAsString());
    }

    @Test
    public void timeZoneIsTheZonesWholeHours() {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            // GMT-05:00 gives "-5" and GMT+08:00 gives "+8". The value is the offset in whole
            // hours, with a sign written even for positive zones.
            assertEquals("-5", header(context).get("deviceTimeZone").getAsString());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            assertEquals("+8", header(context).get("deviceTimeZone").getAsString());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * A fresh header is parsed on each call, so each assertion reads the zone set just before it.
     */
    private static JsonObject header(Context context) {
        return JsonParser.parseString(Header.getHeaderJson(context)).getAsJsonObject();
    }
}
