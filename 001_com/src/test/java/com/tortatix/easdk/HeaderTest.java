package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.easdk_lib.bean.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request header's fields. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
    @Test
    public void headerFields() {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject h = JsonParser.parseString(Header.getHeaderJson(context)).getAsJsonObject();
        assertEquals("6.5.7", h.get("sdk_version").getAsString());
        assertEquals("1", h.get("game_id").getAsString());
        assertEquals("tw.com.solnerex.pwm", h.get("package_name").getAsString());
        assertEquals("androidgoogle", h.get("ostype").getAsString());
        assertEquals("Android" + Build.VERSION.RELEASE, h.get("devicesys").getAsString());
        assertEquals(0, h.get("mediaId").getAsLong());
        assertEquals(0, h.get("channelId").getAsLong());
        // with no saved channel, device_id is the device's uuid
        assertEquals(h.get("client_device_id").getAsString(), h.get("device_id").getAsString());
        assertTrue(h.get("deviceTimeZone").getAsString().matches("[+-]\\d+"));
        assertEquals("1.700.7", h.get("app_version").getAsString());
    }
}
