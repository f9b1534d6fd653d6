/*
 * Tests OneSDKChannel loaded through OneSDKChannelBase.load into a launched UnityPlayerActivity,
 * each test against a fresh local SdkServer. Checks cover what reaches the SdkCore and
 * EASdkPlatform singletons and what the channel reports back. The inner Reports object is passed
 * to every channel call and turns each callback into a short string in reports, so one list
 * comparison checks which events fired and in what order. Most tests call init, then guestLogin,
 * which builds the login activity the channel started and clicks its guest button. tearDown logs
 * out and closes the server so the next test starts with no player and a free port.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.pwim.UnityPlayerActivity;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;

import easdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The channel 4.3.1 as the OneSDK core loads and drives it, in the game's screen, against the app's EASDK. */
@RunWith(RobolectricTestRunner.class)
public class OneSDKChannelTest {
    /**
     * Compared against List.of in the tests, so both order and count of reports matter.
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * One object for all channel calls, so every callback lands in the same list.
     */
    private final Reports host = new Reports();
    private SdkServer server;
    private UnityPlayerActivity game;
    private OneSDKChannel channel;

    /** What the channel reports to the core. */
    private class Reports implements IChannelInit, IChannelLogin, IChannelPay, IChannelLogout, IOneSDKAPICallback.ICompleteCallback {
        public void onChannelInitSucceed() { reports.add("init"); }
        public void onCommonChannelLoginSucceed() { reports.add("channel login"); }
        public void onCommonChannelLoginFail(int code, String msg) { reports.add("channel login fail " + code + " " + msg); }
        public void onCommonChannelLoginCancelled() { reports.add("channel login cancelled"); }
        public void onOneSDKLoginSucceed() { reports.add("onesdk login"); }
        public void onOneSDKLoginFail(int code, String msg) { reports.add("onesdk login fail " + code + " " + msg); }
        public void onCommonChannelPaySucceed() { reports.add("paid"); }
        public void onCommonChannelPayFail(int code, String msg) { reports.add("pay fail " + code + " " + msg); }
        public void onCommonChannelPayCancelled() { reports.add("pay cancelled"); }
        public void onChannelLogoutSucceed() { reports.add("logout"); }
        public void onComplete() { reports.add("complete"); }
    }

    @Before
    public void setUp() throws Exception {
        // Opened before the game activity is launched, so requests made from its start already
        // find a server.
        server = new SdkServer(18090);
        // allowed at an earlier start, so the game's screen asks for none now
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Loaded with this game as the activity. The cast gives access to the concrete channel's
        // methods, such as getInitConfig.
        channel = (OneSDKChannel) OneSDKChannelBase.load(OneSDKChannel.class.getName(), game);
    }

    @After
    public void tearDown() throws Exception {
        // Logs the player out so SdkCore holds no login for the next test, then closes the server
        // to free its port.
        EASdkPlatform.getInstance().sdkLogout(game);
        server.close();
    }

    /**
     * Pumps the main looper every 10 ms for up to 10 seconds, then fails with "timed out" if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void init() throws Exception {
        channel.init(host);
        await(() -> reports.contains("init"));
        // The init report is dropped so tests comparing the whole list see only what came after
        // init.
        reports.remove("init");
    }

    /** The login screen that the channel's login opens over the game (the agreement was agreed before). */
    private ActivityLogin openLogin() {
        // With false, login goes straight to the login screen; easdkLoginCancelAndFail sets true
        // to get the agreement page instead.
        SpCache.setAgreeFlag(game, false);
        channel.login(host);
        // Robolectric does not start the activity the channel asked for, so it is built from the
        // intent recorded on the game's shadow.
        return Robolectric.buildActivity(ActivityLogin.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private void guestLogin() throws Exception {
        ActivityLogin screen = openLogin();
        ((Button) screen.findViewById(ResourceHelper.getId(screen, "ea_start_login_guest"))).performClick();
        // Waits for the OneSDK report, which comes after the channel's own login report.
        await(() -> reports.contains("onesdk login"));
    }

    @Test
    public void initHandsThePackageTypesPayKindToEasdk() throws Exception {
        // The asset file gives package_type "0". The test then puts "1" into the live config map
        // before init, and SdkCore is expected to end up with PayKind.Third_TW.
        assertEquals("0", channel.getInitConfig().get("package_type").getStringValue());
        channel.getInitConfig().put("package_type", new Param("1"));
        init();
        assertTrue(SdkCore.getInstance().isInitialized());
        assertEquals(PayKind.Third_TW, SdkCore.getInstance().getPayKind());
    }

    @Test
    public void anUnknownPackageTypeStopsInit() {
        channel.getInitConfig().put("package_type", new Param("2"));
        // An unknown value throws from init itself. After idling, the list is still empty, so not
        // even a failure callback fired.
        assertThrows(IllegalArgumentException.class, () -> channel.init(host));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), reports);
    }

    @Test
    public void easdkLoginThenTheOneSdkExchange() throws Exception {
        init();
        guestLogin();
        // The channel's login report comes first, then OneSDK's; SdkCore's login bean is expected
        // to carry the type "ge".
        assertEquals(List.of("channel login", "onesdk login"), reports);
        assertEquals("ge", SdkCore.getInstance().getLoginBean().getLoginType());
    }

    @Test
    public void easdkLoginCancelAndFail() throws Exception {
        init();
        // Backing out of the login screen is expected to report a cancel. Then, with the agreement
        // flag set, login opens the agreement page. Feeding its WebViewClient the agreement
        // address with "/cancel" appended is expected to end as a login failure with code -1 and
        // "fastLoginFail".
        openLogin().onBackPressed();
        SpCache.setAgreeFlag(game, true);
        channel.login(host);
        ActivityLogin agreement = Robolectric.buildActivity(ActivityLogin.class, shadowOf(game).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = agreement.findViewById(ResourceHelper.getId(agreement, "ea_fragment_user_agreement_webview"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SpCache.getAgreement(game) + "/cancel");
        assertEquals(List.of("channel login cancelled", "channel login fail -1 fastLoginFail"), reports);
    }

    @Test
    public void enteringAServerReachesEasdkLevelUpAndExitDoNot() throws Exception {
        init();
        guestLogin();
        // Cleared so only the completions of the three submit calls are compared.
        reports.clear();
        channel.submitEnterServerUserinfo(new OneSDKUserInfo(7, "S7", "r1", "Hero", "12", "3", 1700000000L, "0", "Guild"), host);
        // Server id 7 from the user info is expected in SdkCore as the string "7".
        assertEquals("Hero", SdkCore.getInstance().getRoleInfo().getGameRoleName());
        assertEquals("7", SdkCore.getInstance().getRoleInfo().getGameServerId());
        String player = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        // The role reaches the server asynchronously, so the test waits until the server holds a
        // role for this player, server "7" and role "r1".
        await(() -> server.role(player, "7", "r1") != null);
        channel.submitLevelUpUserinfo(new OneSDKUserInfo(7, "S7", "r1", "Hero", "13", "3", 1700000000L, "0", "Guild"), host);
        channel.submitExitServerUserinfo(new OneSDKUserInfo(7, "S7", "r1", "Hero", "13", "3", 1700000000L, "0", "Guild"), host);
        // After level-up and exit with level "13", SdkCore's role still has "12" from entering the
        // server, yet each of the three calls reported completion.
        assertEquals("12", SdkCore.getInstance().getRoleInfo().getLevel());
        assertEquals(List.of("complete", "complete", "complete"), reports);
    }

    @Test
    public void payMapsEasdksSuccessFailAndCancel() throws Exception {
        init();
        guestLogin();
        reports.clear();
        GWSdkPlatform store = GWSdkPlatform.getInstance();
        store.putProduct(new Product("gems60", "60 gems", "a bag of gems", "30000000", "NT$30", "TWD"));
        OneSDKOrderParams order = new OneSDKOrderParams("G1", 3000, 7, "60 gems", "gems60", "", "r1");
        // The first purchase is answered paid and the second cancelled. The third has no answer
        // set and gets the store's unpaid default, which the channel reports as failure code -1
        // with "onPayFail".
        store.answerNextPurchase(GWSdkPlatform.Answer.PAID);
        channel.pay(order, host);
        // Waiting on the list size lets each pay finish before the next starts, keeping the three
        // reports in order.
        await(() -> reports.size() == 1);
        store.answerNextPurchase(GWSdkPlatform.Answer.CANCELED);
        channel.pay(order, host);
        await(() -> reports.size() == 2);
        channel.pay(order, host); // the store's default: unpaid
        await(() -> reports.size() == 3);
        assertEquals(List.of("paid", "pay cancelled", "pay fail -1 onPayFail"), reports);
    }

    @Test
    public void logoutEndsThroughTheCallbackRegisteredAtLogin() throws Exception {
        init();
        guestLogin();
        // Not awaited: by the time logout returns it is expected to have reported and cleared
        // SdkCore's login bean.
        channel.logout(host);
        assertEquals(List.of("channel login", "onesdk login", "logout"), reports);
        assertNull(SdkCore.getInstance().getLoginBean());
    }

    @Test
    public void lifecycleReachesEasdk() {
        // Loading the channel is expected to have handed this game activity to EASdkPlatform.
        assertSame(game, EASdkPlatform.getInstance().getActivity());
        LinkedHashMap<String, String> asked = new LinkedHashMap<>();
        asked.put(Manifest.permission.ACCESS_FINE_LOCATION, "location");
        // The permission result is routed in through the channel's onRequestPermissionsResult with
        // PermissionUtil.REQUEST_CODE. The channel's "complete" is expected before the callback's
        // "granted" entry.
        PermissionUtil.requestPermission(game, false, null, asked, (granted, denied, blocked) -> reports.add("granted " + granted));
        channel.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED}, host);
        channel.onActivityResult(1, 0, null, host);
        channel.onDestroy(host);
        // After destroy, EASdkPlatform holds no activity, and each of the three lifecycle calls
        // reported completion once.
        assertNull(EASdkPlatform.getInstance().getActivity());
        assertEquals(List.of("complete", "granted [" + Manifest.permission.ACCESS_FINE_LOCATION + "]", "complete", "complete"), reports);
    }
}
