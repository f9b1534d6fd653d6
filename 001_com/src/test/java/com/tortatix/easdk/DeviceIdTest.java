/*
 * Calls getNDID twice on the same activity and expects the same non-empty value both times. It
 * then parses the header JSON and expects that value in both its ndid and udid fields.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.bean.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** getNDID is the device id the request header carries, made once and kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    @Test
    public void ndidIsStableAndIsTheHeadersNdid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String ndid = EASdkPlatform.getInstance().getNDID(activity);
        assertFalse(ndid.isEmpty());
        // The second call returns the same string, which shows the id is kept and not generated
        // afresh on each call.
        assertEquals(ndid, EASdkPlatform.getInstance().getNDID(activity));
        JsonObject header = JsonParser.parseString(Header.getHeaderJson(activity)).getAsJsonObject();
        assertEquals(ndid, header.get("ndid").getAsString());
        assertEquals(ndid, header.get("udid").getAsString());
    }
}
