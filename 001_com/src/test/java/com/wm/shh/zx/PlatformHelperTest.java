/*
 * Calls PlatformHelper.jniCall by name, as the game's native side would, and checks each answer
 * against its source. The sources are string resources, the version name, Build fields, the EASDK
 * device id, system services and asset properties, with Miss Match for unknown names. Launching
 * UnityPlayerActivity in setUp prepares what these calls read. SDKService.init is called again
 * after the version name changes, so the version answers follow the new name. The second test
 * covers the helper's instance methods, where onRoleCreate joins values given by earlier calls.
 */
package com.wm.shh.zx;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.solnerex.pwm.BuildConfig;
import tw.com.solnerex.pwm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // Launches the activity with a MAIN/LAUNCHER intent, as the home screen would start it.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void jniCallAnswersEachNameFromResourcesDeviceAndAssets() {
        // ids and names are parallel: entry i of each is the same call, and the name doubles as
        // the assertion message.
        int[] ids = {R.string.isEnableDebugMode, R.string.isEnableUpdate, R.string.getAppUpdatePath, R.string.getServerListPath,
                R.string.getNewServerListPath, R.string.getResFolderPath, R.string.isLogToScreen, R.string.getCDNUrlList,
                R.string.getCDNIP, R.string.getNoticePath, R.string.getServerStopTipPath, R.string.getResErrorTipPath};
        String[] names = {"isEnableDebugMode", "isEnableUpdate", "getAppUpdatePath", "getServerListPath",
                "getNewServerListPath", "getResFolderPath", "isLogToScreen", "getCDNUrlList",
                "getCDNIP", "getNoticePath", "getServerStopTipPath", "getResErrorTipPath"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], activity.getString(ids[i]), PlatformHelper.jniCall(names[i], ""));
        }
        // The version parts come from splitting the name on dots: part 0 is the game version, part
        // 1 the program version and part 2 the build version.
        String[] version = BuildConfig.VERSION_NAME.split("\\.");
        assertEquals(version[0], PlatformHelper.jniCall("getGameVersion", ""));
        assertEquals(version[1], PlatformHelper.jniCall("getProgramVersion", ""));
        assertEquals(version[2], PlatformHelper.jniCall("getBuildVersion", ""));
        assertEquals("Platform", PlatformHelper.jniCall("getChannelName", ""));
        assertEquals("1011", PlatformHelper.jniCall("getRechargeGroup", ""));
        assertEquals("-1", PlatformHelper.jniCall("GetMediaID", ""));
        assertEquals("", PlatformHelper.jniCall("cellphoneTail", ""));
        assertEquals("", PlatformHelper.jniCall("bindCellphoneIfNeed", ""));
        assertEquals("1", PlatformHelper.jniCall("isAndroid5", ""));
        assertEquals(Build.MODEL, PlatformHelper.jniCall("getModle", ""));
        assertEquals(Build.VERSION.RELEASE, PlatformHelper.jniCall("reqSubType", ""));
        assertEquals(EASdkPlatform.getInstance().getNDID(activity), PlatformHelper.jniCall("getDeviceUDID", ""));
        assertTrue(PlatformHelper.jniCall("getNetworkState", "").matches("[0-5]"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2147483648 bytes of available memory come back as 2097152, the value divided by 1024.
        memory.availMem = 2147483648L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals("2097152", PlatformHelper.jniCall("GetavailMem", ""));
        assertTrue(Long.parseLong(PlatformHelper.jniCall("getTotalInternalMemorySize", "")) >= 0);
        assertTrue(PlatformHelper.jniCall("getBrightness", "").matches("\\d+"));

        // assets: gamecommon.properties wins over config.properties; any case of the name
        assertEquals("Platform", PlatformHelper.jniCall("GETVALUE", "channel"));
        assertEquals("1.700.7", PlatformHelper.jniCall("getValue", "version"));
        // An empty key gives an empty answer.
        assertEquals("", PlatformHelper.jniCall("getValue", ""));
        assertEquals("Miss Match", PlatformHelper.jniCall("noSuchCall", ""));

        // a version name without dots: the game version, and 0 for the others
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "7";
        // The name 7 splits into one part, so the game version is 7 and the missing program
        // version becomes 0.
        new SDKService().init(activity);
        assertEquals("7", PlatformHelper.jniCall("getGameVersion", ""));
        assertEquals("0", PlatformHelper.jniCall("getProgramVersion", ""));
    }

    @Test
    public void otherCallsDescribeTheDeviceAndTheGamesReports() {
        PlatformHelper helper = PlatformHelper.getInstance();
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, helper.getDeviceType());
        assertEquals("Android_" + Build.VERSION.RELEASE, helper.getDeviceVersion());
        assertTrue(helper.shouldShowWarnning().matches("[012]"));
        assertEquals("", helper.getChannel());
        helper.onAccountLogin("acc");
        helper.roleEnterGame("9");
        // onRoleCreate joins the account from onAccountLogin, the id from roleEnterGame and the
        // new name with |, so acc, 9 and r1 give acc|9|r1.
        assertEquals("acc|9|r1", helper.onRoleCreate("r1"));
    }
}
