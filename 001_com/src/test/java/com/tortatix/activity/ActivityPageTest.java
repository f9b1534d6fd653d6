/*
 * Drives ActivitySDK under Robolectric on a launched UnityPlayerActivity. init shows an
 * ActivityDialog, whose WebView is wrapped in a Page that plays the page's side of the bridge by
 * calling the app's WebViewClient. Tests send calls with Page.call and read the app's replies with
 * Page.answer. They cover the database, device info, unknown functions, missing host listeners,
 * native-to-page messages, domain refusals, the network-error view, stored analytics rows and the
 * SDK's own JsActionListener. Each test gets a fresh game and config with one allowed domain and a
 * close listener that records into closed. tearDown releases the SDK singleton after each test.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.activity.JsActionListener;
import com.tortatix.easdk_lib.ui.ActivityFunctionTabItem;
import com.tortatix.easdk_lib.ui.ActivitySetting;
import com.tortatix.pwim.UnityPlayerActivity;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.db.EventCountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The page in ActivityDialog over the game's screen, the bridge with its refusals,
 * the network-error view, the SDK's JS actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPageTest {
    /**
     * Its host is the one entry of mWebSecurityDomains, so this page passes the domain check.
     */
    private static final String URL = "https://act.example/event.html";
    private UnityPlayerActivity game;
    private ActivityConfig config;
    /**
     * Gets one entry per call of the close listener; tests check its size to count closes.
     */
    private final List<String> closed = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the launcher activity through its lifecycle, so it can host the dialog.
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        config = new ActivityConfig();
        config.mUrl = URL;
        config.mWebSecurityDomains = new String[]{"act.example"};
        config.mOnWebCloseListener = () -> closed.add("closed");
    }

    @After
    public void tearDown() {
        ActivitySDK.getInstance().release();
    }

    /**
     * Checks that init showed the dialog and loaded URL into its WebView. It then replays
     * onPageStarted and onPageFinished, since no real page loads under Robolectric.
     */
    private Page open() {
        ActivitySDK.getInstance().init(game, config);
        ActivityDialog dialog = (ActivityDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(dialog.getWebView()).getLastLoadedUrl());
        Page page = new Page(dialog.getWebView(), URL);
        page.load();
        return page;
    }

    @Test
    public void initOpensThePageAndReleaseClosesIt() {
        // release with no page open must not fail.
        ActivitySDK.getInstance().release(); // nothing open: nothing to do
        Page page = open();
        // the page's side of the bridge was put into the page, and still runs as the one line a
        // device makes of a javascript: URL: no line comment outside its strings
        String script = shadowOf(page.web).getLastLoadedUrl().replaceAll("[\\t\\r\\n]", "");
        assertTrue(script.startsWith("javascript:") && script.contains("window.WebViewJavascriptBridge = {"));
        assertFalse(script, script.replaceAll("/\\*.*?\\*/|'[^']*'", "").contains("//"));
        ActivityDialog dialog = (ActivityDialog) ShadowDialog.getLatestDialog();
        // The dialog is taken before release so its state can be checked after release closes it.
        ActivitySDK.getInstance().release();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageEventsAndReportsGoToTheAnalytics() throws Exception {
        // Analytics is initialised before the page opens, because the stored rows are expected to
        // include the page-finished event from open().
        DfgaPlatform.getInstance().initAppInfo(game, 3, 1001, 7, "1.700.7", AccessType.OVERSEA);
        Page page = open();
        page.call("cb_1", "{\"funcname\":\"custom\",\"type\":\"report\",\"event\":\"lottery_draw\",\"data\":{\"prize\":\"gem\"}}");
        assertEquals(0, page.answer("cb_1").getInt("code"));
        StringBuilder stored = new StringBuilder();
        // Concatenates the bodies of up to 50 stored rows, so both events can be found in one
        // string.
        for (EventCountManager.Row row : EventCountManager.getInstance().queryEvents(game, null, 50)) {
            stored.append(row.body);
        }
        assertTrue(stored.toString(), stored.toString().contains("activity_page_finished"));
        assertTrue(stored.toString(), stored.toString().contains("lottery_draw"));
    }

    @Test
    public void pageCallsAreAnsweredAndNativeReachesThePage() throws Exception {
        Page page = open();
        // A value set under "level" comes back from the following get, as "12" in result.value.
        page.call("cb_1", "{\"funcname\":\"database\",\"action\":\"set\",\"key\":\"level\",\"value\":\"12\"}");
        assertEquals(0, page.answer("cb_1").getInt("code"));
        page.call("cb_2", "{\"funcname\":\"database\",\"action\":\"get\",\"key\":\"level\"}");
        assertEquals("12", page.answer("cb_2").getJSONObject("result").getString("value"));
        page.call("cb_3", "{\"funcname\":\"getDeviceInfo\"}");
        assertEquals(URL, page.answer("cb_3").getJSONObject("result").getString("url"));
        // An unknown funcname is answered with code -1.
        page.call("cb_4", "{\"funcname\":\"teleport\"}");
        assertEquals(-1, page.answer("cb_4").getInt("code"));
        page.call("cb_5", "{\"funcname\":\"getUserMes\"}");
        assertEquals(-4, page.answer("cb_5").getInt("code")); // no host listener

        // lastMessage decodes the _handleMessageFromNative script that the app last evaluated into
        // the sent JSON.
        WebViewBridgeManager.getInstance().nativeToJs("{\"type\":\"refresh\"}");
        JSONObject message = page.lastMessage();
        assertEquals("nativeToJs", message.getString("handlerName"));
        assertEquals("{\"type\":\"refresh\"}", message.getString("data"));
        // the page answers it, then answers it again: the second answer has no callback left
        page.reply(message.getString("callbackId"), "{}");
        // The repeated reply must be tolerated without an exception.
        page.reply(message.getString("callbackId"), "{}");

        // The close function must both close the dialog and call the close listener exactly once.
        page.call("cb_6", "{\"funcname\":\"close\"}");
        assertFalse(((ActivityDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(1, closed.size());
    }

    @Test
    public void pagesOutsideTheAllowedDomainsAreRefused() throws Exception {
        Page page = open();
        // a bridge message while the web view shows a page of another host is dropped
        shadowOf(page.web).pushEntryToHistory("http://other.example/");
        String before = shadowOf(page.web).getLastLoadedUrl();
        // The queue URL is still consumed (true) but nothing is loaded, because the current
        // history entry is not an allowed host.
        assertTrue(page.web.getWebViewClient().shouldOverrideUrlLoading(page.web, Page.request("yy://__QUEUE_MESSAGE__/")));
        assertEquals(before, shadowOf(page.web).getLastLoadedUrl()); // the queue was not fetched
        // navigating to a plain-http page of another host closes the page with a tip
        new Page(page.web, "http://other.example/").load();
        // The refusal shows this toast text, then closes the dialog and calls the listener.
        assertEquals("This page can't be opened here.", ShadowToast.getTextOfLatestToast());
        assertFalse(((ActivityDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(1, closed.size());
    }

    /**
     * Depth-first search for the first TextView whose text equals text; only ViewGroups are
     * descended into, and null means no match.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPageThatFailsShowsTheNetworkErrorWithReloadAndClose() {
        Page page = open();
        // The error view is the parent of the Retry label and starts hidden.
        View errorView = (View) text(page.web.getRootView(), "Retry").getParent();
        assertEquals(View.INVISIBLE, errorView.getVisibility());
        WebResourceError offline = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        WebViewClient client = page.web.getWebViewClient();
        // The events come in the WebView's order, start, error, finish; the error view must be
        // visible after the finish.
        client.onPageStarted(page.web, URL, null);
        client.onReceivedError(page.web, Page.request(URL), offline);
        client.onPageFinished(page.web, URL);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("The page could not be loaded. Check the network.",
                text(errorView, "The page could not be loaded. Check the network.").getText().toString());

        // Retry reloads the WebView once; the next successful load hides the error view again.
        text(errorView, "Retry").performClick();
        assertEquals(1, shadowOf(page.web).getReloadInvocations());
        page.load(); // the page comes this time
        assertEquals(View.INVISIBLE, errorView.getVisibility());

        // A second error, then Close, must close the dialog and count one close.
        client.onReceivedError(page.web, Page.request(URL), offline);
        text(errorView, "Close").performClick();
        assertFalse(((ActivityDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(1, closed.size());
    }

    @Test
    public void theSdksActionsAnswerWhatThePageAsksTheHost() throws Exception {
        // Uses the SDK's JsActionListener for the host's answers, with null as its second
        // argument.
        config.mOnJsActionListener = new JsActionListener(game, null);
        Page page = open();
        page.call("cb_1", "{\"funcname\":\"getUserMes\"}");
        JSONObject user = page.answer("cb_1");
        assertEquals(0, user.getInt("code"));
        assertEquals(String.valueOf(SdkCore.getInstance().getAppId()), user.getJSONObject("data").getString("appId"));
        page.call("cb_3", "{\"funcname\":\"custom\",\"type\":\"personHome\"}");
        assertEquals(0, page.answer("cb_3").getInt("code"));
        // getNextStartedActivity takes one started activity per call, so each check sees the
        // activity of the call just made.
        assertEquals(ActivityFunctionTabItem.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        page.call("cb_4", "{\"funcname\":\"custom\",\"type\":\"customService\"}");
        assertEquals(0, page.answer("cb_4").getInt("code"));
        assertEquals(ActivitySetting.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        page.call("cb_2", "{\"funcname\":\"custom\",\"type\":\"lottery\"}");
        assertEquals("not implemented", page.answer("cb_2").getString("msg")); // the game gave no handler
    }

    @Test
    public void theHostsOwnWebViewIsAnsweredByItsListener() throws Exception {
        // A WebView the host owns, given to init directly instead of the dialog; the Page is
        // loaded by hand.
        WebView web = new WebView(game);
        List<String> asked = new ArrayList<>();
        // Answers each call with code 0 and a result given as escaped JSON text; the test reads
        // that result back as an object holding uid 7.
        config.mOnJsActionListener = (data, callback) -> {
            asked.add(data);
            callback.onResult("{\"code\":0,\"result\":\"{\\\"uid\\\":\\\"7\\\"}\"}");
        };
        ActivitySDK.getInstance().init(web, config);
        Page page = new Page(web, URL);
        page.load();
        page.call("cb_1", "{\"funcname\":\"getUserMes\"}");
        assertEquals("7", page.answer("cb_1").getJSONObject("result").getString("uid"));
        page.call("cb_2", "{\"funcname\":\"close\"}");
        assertEquals(2, asked.size()); // every call goes to the host, close too
        assertEquals(1, closed.size());
    }
}
