/*
 * Builds the OneSDK core's init config from onesdk_channel.properties in the activity's assets.
 * Every property becomes a Param holding its string value. A missing or unreadable file ends the
 * call with IllegalStateException, with the IOException kept as cause.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The channel's init config, read from the app's assets (onesdk_channel.properties); package_type
 * picks the pay kind: "0" Google, "1" Third_TW.
 */
public class OneSDKChannelConfigReader extends ConfigReader {
    private static final String CONFIG_FILE = "onesdk_channel.properties";
    private final Activity activity;

    public OneSDKChannelConfigReader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Map<String, Param> readInitConfig() {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream whether load succeeds or throws.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("channel config " + CONFIG_FILE + " not readable", e);
        }
        Map<String, Param> config = new HashMap<>();
        // stringPropertyNames lists each key once, so a key written twice in the file keeps only
        // the value Properties.load kept.
        for (String key : properties.stringPropertyNames()) {
            config.put(key, new Param(properties.getProperty(key)));
        }
        return config;
    }
}
