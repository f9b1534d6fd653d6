/*
 * Runs the SDK's login flow end to end under Robolectric against a local SdkServer on port 18090,
 * which is opened before each test and closed after it. Each test builds the game activity and
 * initialises the SDK on it. It then calls sdkLogin through openLogin and drives the resulting
 * ActivityLogin, either by finding views by resource name and clicking them or by handing activity
 * results and permission answers straight to the screen. The game's login and logout callbacks
 * append to the shared events list, which tests read with lastEvent and poll through Await.until
 * whenever the answer comes over the network. The SDK's state is checked through
 * SdkCore.getInstance(), and the server's records (sent codes, roles, locations) through the
 * SdkServer object.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_base.utils.RecoverCodeStore;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.ui.ActivityBind;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentFindGuest;
import com.tortatix.easdk_lib.ui.FragmentPhoneLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserAgreement;
import com.tortatix.easdk_lib.ui.view.LoginCareerView;
import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.pwim.UnityPlayerActivity;

import easdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.activity.Page;
import com.tortatix.easdk_base.ui.view.FloatWindow;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The game (as the channel plug-in does) logs in through sdkLogin, from the app's start:
 * the agreement, the login types, the player, then the game's callbacks, the session and the
 * float window; logout and the role.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkServer server;
    /**
     * The game activity that every sdkLogin and sdkLogout call is given; rebuilt before each test.
     */
    private UnityPlayerActivity game;
    /**
     * What the game's login and logout callbacks were told, in order; tests assert either the
     * whole list or its last entry, and a test that needs a fresh answer after an earlier one
     * clears it first.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Hands the SDK's login outcome to events: "success " plus the uid on success, else "cancel"
     * or "fail"; the token is not recorded.
     */
    private final IEASdkAPICallback.ISdkLoginCallback login = new IEASdkAPICallback.ISdkLoginCallback() {
        @Override
        public void onLoginSuccess(String uid, String token) {
            events.add("success " + uid);
        }

        @Override
        public void onLoginCancel() {
            events.add("cancel");
        }

        @Override
        public void onLoginFail() {
            events.add("fail");
        }
    };

    /**
     * Given to sdkLogin together with the login callback; the first test expects "logout" as the
     * last event right after sdkLogout.
     */
    private final IEASdkAPICallback.ISdkLogoutCallback logout = () -> events.add("logout");

    /**
     * Runs before each test: it first gets the server's port, then a launched game activity with
     * the SDK initialised on it, so every test starts from the same state.
     */
    @Before
    public void start() throws Exception {
        // the port may be held a while by another run on this machine
        for (long end = System.currentTimeMillis() + 180000; server == null; Thread.sleep(500)) {
            try {
                server = new SdkServer(18090);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
        // Built with a MAIN/LAUNCHER intent, as a launcher would start it, and taken through setup
        // so it is resumed before the SDK uses it.
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        List<String> init = new ArrayList<>();
        // initEASdk reports through its callback; the test goes on only once that callback has
        // added its entry, so no test calls sdkLogin before init has reported.
        EASdkPlatform.getInstance().initEASdk(game, () -> init.add("init"));
        Await.until(() -> !init.isEmpty());
    }

    /**
     * Logs the game out after each test, so a login from one test is not carried into the next
     * through SdkCore.getInstance(), then frees the port for the next start.
     */
    @After
    public void stop() throws Exception {
        // Called whether or not the test logged out itself or logged in at all.
        EASdkPlatform.getInstance().sdkLogout(game);
        // server stays null only if start threw before the port was bound.
        if (server != null) {
            server.close();
        }
    }

    /** sdkLogin as the channel calls it; the login screen that it starts. */
    ActivityLogin openLogin() {
        // Under Robolectric a started activity is only recorded, not run, so the intent is taken
        // from the game's shadow, checked to name ActivityLogin, and built through setup into a
        // live screen.
        EASdkPlatform.getInstance().sdkLogin(game, login, logout);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, started).setup().get();
    }

    /**
     * Looks a view up by its resource name through ResourceHelper.getId; T is inferred from the
     * assignment, so a wrong type fails with a ClassCastException at the caller.
     */
    static <T extends View> T view(ActivityLogin screen, String id) {
        return screen.findViewById(ResourceHelper.getId(screen, id));
    }

    /**
     * A false agree flag is the state the agreement's agree link leaves (the first test asserts
     * it), so openLogin then opens straight on FragmentStartLogin; a true flag brings the
     * agreement page up first.
     */
    private void agreed() {
        SpCache.setAgreeFlag(game, false);
    }

    /**
     * null when nothing has been recorded yet, which is what most Await conditions below wait to
     * change.
     */
    private String lastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Test
    public void agreementThenGuestLoginGivesThePlayerSessionAndFloatWindow() throws Exception {
        // A true flag makes sdkLogin open on the agreement page.
        SpCache.setAgreeFlag(game, true);
        ActivityLogin screen = openLogin();
        assertTrue(screen.getCurrentFragment() instanceof FragmentUserAgreement);
        // The agreement page is driven through its WebView shadow's client, with the agreement url
        // from SpCache as the base of every url it is given.
        WebView page = view(screen, "ea_fragment_user_agreement_webview");
        // an image of the page that is missing is no load error of the agreement
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, Page.request(SpCache.getAgreement(game) + "/logo.png", false),
                new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.GONE, view(screen, "ea_agreement_reload_btn").getVisibility());
        // Loading the url ending in /agree accepts: the screen moves on to the login types, the
        // flag is cleared and a non-empty agree time is stored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SpCache.getAgreement(game) + "/agree");
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        assertFalse(SpCache.getAgreeFlag(game));
        assertFalse(SpCache.getAgreeTime(game).isEmpty());

        // The guest login goes to the server, so lastEvent stays null until its answer reaches the
        // callback.
        view(screen, "ea_start_login_guest").performClick();
        Await.until(() -> lastEvent() != null);
        SdkCore core = SdkCore.getInstance();
        assertEquals("success " + core.getPlayerLoginResult().getPlayerId(), lastEvent());
        // "ge" is the login type the SDK records for a guest login.
        assertEquals("ge", core.getLoginBean().getLoginType());
        assertEquals(core.getPlayerLoginResult().getPlayerId(), core.getCurrentPlayer().getPlayerId());
        // Besides the callback, success shows the float window and finishes the login screen.
        assertTrue(core.isFloatWindowShown());
        assertTrue(screen.isFinishing());

        // the role the game entered: in the session and on the server
        EASdkPlatform.getInstance().submitGameInfo(game, "7", "S7", "r1", "Hero", "12", "3");
        // submitGameInfo keeps the role in SdkCore at once, so these asserts need no wait; the
        // server's copy is polled with the player id and the same "7" and "r1".
        assertEquals("Hero", core.getRoleInfo().getGameRoleName());
        assertEquals("12", core.getRoleInfo().getLevel());
        String playerId = core.getPlayerLoginResult().getPlayerId();
        Await.until(() -> server.role(playerId, "7", "r1") != null);

        // sdkLogout reaches the logout callback before it returns, as the assert right after it
        // shows, and clears the login bean, the role and the float window.
        EASdkPlatform.getInstance().sdkLogout(game);
        assertEquals("logout", lastEvent());
        assertNull(core.getLoginBean());
        assertNull(core.getRoleInfo());
        assertFalse(core.isFloatWindowShown());
    }

    @Test
    public void cancellingTheAgreementFailsTheLogin() {
        SpCache.setAgreeFlag(game, true);
        ActivityLogin screen = openLogin();
        WebView page = view(screen, "ea_fragment_user_agreement_webview");
        // The url ending in /cancel declines the agreement.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SpCache.getAgreement(game) + "/cancel");
        // Exactly one event: declining reaches the game as a failed login, not as a cancel.
        assertEquals(List.of("fail"), events);
        assertTrue(screen.isFinishing());
        // The flag is still true, so the agreement page opens again on the next sdkLogin.
        assertTrue(SpCache.getAgreeFlag(game));
    }

    @Test
    public void backOnTheLoginTypesCancelsTheLogin() {
        agreed();
        ActivityLogin screen = openLogin();
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        // Back on the login types ends the login as a cancel and closes the screen.
        screen.onBackPressed();
        assertEquals(List.of("cancel"), events);
        assertTrue(screen.isFinishing());
    }

    /** Phone login on the screen: the code requested for the number, then the login with it. */
    private void phoneLogin(ActivityLogin screen, String number) throws Exception {
        // Waits only where the server is involved: the code is read back once the server has
        // recorded one for the number with its "+886" prefix, and the outcome of the final click
        // is left for the caller to await.
        view(screen, "ea_start_login_phone").performClick();
        assertTrue(screen.getCurrentFragment() instanceof FragmentPhoneLogin);
        ((EditText) view(screen, "ea_input_phone_num")).setText(number);
        view(screen, "ea_get_password").performClick();
        Await.until(() -> server.sentCode("+886" + number) != null);
        ((EditText) view(screen, "ea_input_password")).setText(server.sentCode("+886" + number));
        view(screen, "ea_phone_login_post").performClick();
    }

    @Test
    public void phoneLoginChecksTheNumberAndTheCode() throws Exception {
        agreed();
        ActivityLogin screen = openLogin();
        // the prefixes: the page's first list came back empty, a tap gets the server's nine, the next shows them (below a header)
        List<String[]> places = new ArrayList<>(server.locations);
        // The server's locations are copied, then emptied, so the page's first request gets an
        // empty list; they are put back before the tap that asks again.
        server.locations.clear();
        view(screen, "ea_start_login_phone").performClick();
        Object phonePage = screen.getCurrentFragment();
        // prefixNames is read by reflection; it turns non-null once the first answer, the empty
        // list, has arrived.
        Await.until(() -> ReflectionHelpers.getField(phonePage, "prefixNames") != null);
        server.locations.addAll(places);
        view(screen, "ea_get_phone_layout").performClick();
        Await.until(() -> ((String[]) ReflectionHelpers.getField(phonePage, "prefixNames")).length == 9);
        view(screen, "ea_get_phone_layout").performClick();
        // 1 + 9: the header row plus one row for each of the nine prefixes.
        assertEquals(1 + 9, ((RecyclerView) ReflectionHelpers.getField(phonePage, "prefixRecycler")).getAdapter().getItemCount());

        ((EditText) view(screen, "ea_input_phone_num")).setText("12");
        // The number "12" is turned down with the phone error toast, which is there right after
        // the click, with no wait.
        view(screen, "ea_get_password").performClick();
        assertEquals(ResourceHelper.getString(screen, "ea_lib_phone_error_text"), ShadowToast.getTextOfLatestToast());

        ((EditText) view(screen, "ea_input_phone_num")).setText("912345678");
        ((EditText) view(screen, "ea_input_password")).setText("1");
        // A wrong code "1" goes to the server, whose message is shown as the toast; the game is
        // told nothing and the screen stays open.
        view(screen, "ea_phone_login_post").performClick();
        Await.until(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());

        // Back from the phone page returns to the login types; executePendingTransactions applies
        // the pop now, so getCurrentFragment already sees FragmentStartLogin.
        screen.onBackPressed();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        phoneLogin(screen, "912345678");
        Await.until(() -> lastEvent() != null);
        assertEquals("success " + SdkCore.getInstance().getPlayerLoginResult().getPlayerId(), lastEvent());
        // "au" is the login type recorded for a phone login.
        assertEquals("au", SdkCore.getInstance().getLoginBean().getLoginType());
    }

    /**
     * A guest binds a phone that has an account (as the user center opens FragmentPhoneLogin):
     * the phone's login then lists both players to choose from.
     */
    @Test
    public void aPhoneWithSeveralPlayersListsThemToChoose() throws Exception {
        agreed();
        phoneLogin(openLogin(), "955555555");
        Await.until(() -> lastEvent() != null);
        // The phone's own player, made by its first login.
        String phonePlayer = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        EASdkPlatform.getInstance().sdkLogout(game);

        ActivityLogin screen = openLogin();
        view(screen, "ea_start_login_guest").performClick();
        Await.until(() -> lastEvent().startsWith("success"));
        // The guest player, which is bound to the same phone next.
        String guestPlayer = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();

        ActivityLogin center = openLogin();
        android.os.Bundle bind = new android.os.Bundle();
        bind.putBoolean("ea_bind", true);
        bind.putBoolean("ea_need_login", false);
        // ea_bind true and ea_need_login false open the phone page as a bind of the number to the
        // logged-in guest; once bound it goes back to FragmentStartLogin with an "au" entry as the
        // current login bean.
        center.switchFragment(FragmentPhoneLogin.class, bind, 0);
        ((EditText) view(center, "ea_input_phone_num")).setText("955555555");
        view(center, "ea_get_password").performClick();
        Await.until(() -> server.sentCode("+886955555555") != null);
        ((EditText) view(center, "ea_input_password")).setText(server.sentCode("+886955555555"));
        view(center, "ea_phone_login_post").performClick();
        Await.until(() -> center.getCurrentFragment() instanceof FragmentStartLogin);
        assertEquals("au", SdkCore.getInstance().getCurrentLoginBean().getLoginType());
        EASdkPlatform.getInstance().sdkLogout(game);

        screen = openLogin();
        phoneLogin(screen, "955555555");
        // chooser is an effectively final copy of screen, which is reassigned, so the lambda below
        // may use it.
        ActivityLogin chooser = screen;
        // Two children: one LoginCareerView for each player the phone now has.
        Await.until(() -> ((LinearLayout) view(chooser, "ea_start_login_players")).getChildCount() == 2);
        LoginCareerView second = (LoginCareerView) ((LinearLayout) view(screen, "ea_start_login_players")).getChildAt(1);
        assertNotNull(second);
        // Clicking the icon of the second entry picks the guest, so the login succeeds with the
        // guest's id.
        second.findViewById(ResourceHelper.getId(screen, "ea_career_icon")).performClick();
        Await.until(() -> lastEvent().equals("success " + guestPlayer));
        // The login bean lists the phone's own player first and the bound guest second.
        assertEquals(List.of(phonePlayer, guestPlayer), List.of(
                SdkCore.getInstance().getLoginBean().getPlayerList().get(0).getPlayerId(),
                SdkCore.getInstance().getLoginBean().getPlayerList().get(1).getPlayerId()));
    }

    /** Google on the login screen; the sign-in screen it starts for its result. */
    private ShadowActivity.IntentForResult googleSignIn(ActivityLogin screen) {
        view(screen, "ea_start_login_google").performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 1002, and the receiveResult
        // calls below answer that request.
        assertEquals(1002, signIn.requestCode);
        return signIn;
    }

    @Test
    public void googleSignInsResultLogsInItsCancelAndErrorReachTheGame() throws Exception {
        agreed();
        ActivityLogin screen = openLogin();
        // Built from JSON through GoogleSignInAccount.zab; its displayName becomes the login
        // bean's username.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-42\",\"tokenId\":\"id-token\","
                + "\"email\":\"gina@example.com\",\"displayName\":\"Gina\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"g42\",\"grantedScopes\":[]}");
        // receiveResult calls the screen's onActivityResult for the matched request, here with
        // RESULT_OK and the account under "googleSignInAccount".
        shadowOf(screen).receiveResult(googleSignIn(screen).intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        Await.until(() -> lastEvent() != null);
        assertEquals("success " + SdkCore.getInstance().getPlayerLoginResult().getPlayerId(), lastEvent());
        assertEquals("google", SdkCore.getInstance().getLoginBean().getLoginType());
        assertEquals("Gina", SdkCore.getInstance().getLoginBean().getUsername());
        EASdkPlatform.getInstance().sdkLogout(game);

        screen = openLogin();
        // A SIGN_IN_CANCELLED status reaches the game as "cancel" with no wait, and closes the
        // screen.
        shadowOf(screen).receiveResult(googleSignIn(screen).intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals("cancel", lastEvent());
        assertTrue(screen.isFinishing());

        screen = openLogin();
        // RESULT_CANCELED with no data at all is a failure: "fail" and the Google error toast.
        shadowOf(screen).receiveResult(googleSignIn(screen).intent, Activity.RESULT_CANCELED, null);
        assertEquals("fail", lastEvent());
        assertEquals(ResourceHelper.getString(screen, "ea_lib_google_login_error_text"), ShadowToast.getTextOfLatestToast());
    }

    /** A touch at a point of the screen; the event's own x and y are within the ball's window. */
    private static void touch(View ball, int action, float x, float y) {
        // x and y are screen coordinates; the event has no meta state.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Shifting by the window's own position turns screen coordinates into the ball's local
        // ones; with params.x 100, a touch at x 124 arrives as 24.
        event.offsetLocation(-window.x, -window.y);
        ball.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void theFloatWindowIsDraggedAndSnapsToTheNearerEdge() throws Exception {
        agreed();
        ActivityLogin screen = openLogin();
        view(screen, "ea_start_login_guest").performClick();
        Await.until(() -> lastEvent() != null);
        // The float window is added through the WindowManager, so it is the last view the shadow
        // has recorded; the touch_ball lookup checks it is the ball.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(android.content.Context.WINDOW_SERVICE));
        View ball = windows.getViews().get(windows.getViews().size() - 1);
        assertNotNull(ball.findViewById(ResourceHelper.getId(game, "touch_ball")));
        DisplayMetrics display = game.getResources().getDisplayMetrics();

        // pressed at its middle, released right of the screen's middle, a little below it
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Pressed 24 px right of and below the window's corner.
        touch(ball, MotionEvent.ACTION_DOWN, params.x + 24, params.y + 24);
        touch(ball, MotionEvent.ACTION_MOVE, display.widthPixels - 80, display.heightPixels / 2f + 10);
        // The window follows the finger and keeps the press offset: (widthPixels - 80) - 24 =
        // widthPixels - 104.
        assertEquals(display.widthPixels - 104, params.x);
        touch(ball, MotionEvent.ACTION_UP, display.widthPixels - 80, display.heightPixels / 2f + 10);
        // it slides to the right edge, then hides half of itself past it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Half the ball's width lies past the right edge: x = widthPixels - width / 2.
        assertEquals(display.widthPixels - ball.getWidth() / 2, params.x);
        assertEquals(View.VISIBLE, ball.getVisibility());

        // dragged again and hidden while it slides to the edge: it is gone, and the slide ends quietly
        touch(ball, MotionEvent.ACTION_DOWN, params.x + 24, params.y + 24);
        touch(ball, MotionEvent.ACTION_MOVE, 80, display.heightPixels / 2f);
        // Dropped at x 80, in the left half, so the slide now heads for the left edge;
        // hideFloatWindow is called before the looper runs it.
        touch(ball, MotionEvent.ACTION_UP, 80, display.heightPixels / 2f);
        FloatWindow.getInstance().hideFloatWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(SdkCore.getInstance().isFloatWindowShown());
    }

    /** Facebook's profile for the token that the test hands back, as its Graph API gives it. */
    private static volatile String facebookProfile;

    /**
     * Facebook's Graph API as the login's profile request meets it (other https requests go out
     * as before): the profile for /me, an error for all else.
     */
    private static void playFacebooksGraph() throws Exception {
        // Built before the factory is set, so it keeps the JVM's default https handler; a URL made
        // from it with an https spec reuses that handler, which is how requests to other hosts
        // still go out.
        URL https = new URL("https://graph.facebook.com/");
        try {
            // A URLStreamHandlerFactory can be set only once per JVM, and it then serves every URL
            // made after it; returning null for every protocol but https leaves those to the
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"graph.facebook.com".equals(u.getHost())) {
                        return new URL(https, u.toString()).openConnection();
                    }
                    // The fake connection never touches the network: connect only marks it
                    // connected and disconnect does nothing.
                    return new HttpURLConnection(u) {
                        @Override
                        public void connect() {
                            connected = true;
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public int getResponseCode() {
                            // 200 only for a path ending in /me once facebookProfile is set; every
                            // other request gets 400 and the error body below.
                            return u.getPath().endsWith("/me") && facebookProfile != null ? 200 : 400;
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(facebookProfile.getBytes(StandardCharsets.UTF_8));
                        }

                        @Override
                        public InputStream getErrorStream() {
                            // An error object in the Graph API's form, with code 100.
                            return new ByteArrayInputStream("{\"error\":{\"message\":\"not here\",\"code\":100}}"
                                    .getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // an earlier run of this test in this JVM set it
        }
    }

    /** Facebook on the login screen; its login activity, started for its result. */
    private ShadowActivity.IntentForResult facebookLogin(ActivityLogin screen) {
        view(screen, "ea_start_login_fb").performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The Facebook SDK runs its login in FacebookActivity, started from the screen for a
        // result.
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        return login;
    }

    /** The result intent of Facebook's login activity: the request it was given, with its outcome. */
    private static Intent facebookResult(Intent login, String outcome, Object... values) throws Exception {
        // The login intent carries its request in a bundle under the LoginFragment request key;
        // the result built here carries that same request back.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // The result's static factory is found by name and by a parameter count one above the
        // values, the request being the first argument; "createErrorResult" with two strings takes
        // three arguments.
        for (Method create : result.getDeclaredMethods()) {
            if (create.getName().equals(outcome) && create.getParameterCount() == values.length + 1) {
                create.setAccessible(true);
                Object[] args = new Object[values.length + 1];
                args[0] = request;
                System.arraycopy(values, 0, args, 1, values.length);
                // The result goes back under the LoginFragment result key.
                return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, args));
            }
        }
        // No factory of that name takes the request plus these values.
        throw new NoSuchMethodException(outcome);
    }

    @Test
    public void facebookLoginsResultLogsInItsCancelAndErrorReachTheGame() throws Exception {
        agreed();
        // the project's facebook_app_id is empty: the SDK has not started, and its login fails
        ActivityLogin screen = openLogin();
        view(screen, "ea_start_login_fb").performClick();
        // One event only: the click fails the login at once.
        assertEquals(List.of("fail"), events);

        // the app id that a release's facebook_app_id gives, then the SDK's start
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        // The fake Graph API is installed before the first login that could ask for a profile.
        playFacebooksGraph();
        screen = openLogin();
        ShadowActivity.IntentForResult login = facebookLogin(screen);
        // Closing Facebook's activity with no data reaches the game as a cancel.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastEvent());
        assertTrue(screen.isFinishing());

        screen = openLogin();
        login = facebookLogin(screen);
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
                facebookResult(login.intent, "createErrorResult", "denied", "The user denied the app"));
        assertEquals("fail", lastEvent());
        assertEquals(ResourceHelper.getString(screen, "ea_lib_facebook_login_error_text"), ShadowToast.getTextOfLatestToast());

        // The profile for the token's user id fb-42; its name becomes the login bean's username.
        facebookProfile = "{\"id\":\"fb-42\",\"name\":\"Fay\",\"email\":\"fay@example.com\"}";
        screen = openLogin();
        login = facebookLogin(screen);
        // The token's app id matches the one set above, and its user id matches the profile's id.
        AccessToken token = new AccessToken("fb-token", "1234567890", "fb-42", List.of("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(4102444800000L), new Date(), null);
        // Cleared so the wait below sees this login's answer, not the "fail" of the step before.
        events.clear();
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, facebookResult(login.intent, "createTokenResult", token));
        Await.until(() -> lastEvent() != null);
        assertEquals("success " + SdkCore.getInstance().getPlayerLoginResult().getPlayerId(), lastEvent());
        // "fb" is the login type recorded for a Facebook login.
        assertEquals("fb", SdkCore.getInstance().getLoginBean().getLoginType());
        assertEquals("Fay", SdkCore.getInstance().getLoginBean().getUsername());
    }

    /** Find guest: the answer to the entries (toast), then the permission's answer (granted). */
    private AlertDialog findGuest(ActivityLogin screen, String playerId, String code) throws Exception {
        // The dialog shown before the click, so the wait below needs a new AlertDialog rather than
        // an old one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) view(screen, "ea_player_id")).setText(playerId);
        ((EditText) view(screen, "ea_code")).setText(code);
        view(screen, "ea_find_guest_ensure").performClick();
        // The click asks for a permission; the test grants it by calling
        // onRequestPermissionsResult directly with PermissionUtil.REQUEST_CODE and the permissions
        // that were asked for.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void findGuestChecksPlayerIdAndCodeThenSavesTheCodeAndLogsInOrBinds() throws Exception {
        agreed();
        ActivityLogin screen = openLogin();
        view(screen, "ea_start_login_guest").performClick();
        Await.until(() -> lastEvent() != null);
        // The guest's player id and recover code, as the server gave them, make the right entries
        // for the find.
        PlayerBean guest = SdkCore.getInstance().getLoginBean().getPlayerList().get(0);
        EASdkPlatform.getInstance().sdkLogout(game);

        screen = openLogin();
        view(screen, "ea_start_login_find_guest").performClick();
        assertTrue(screen.getCurrentFragment() instanceof FragmentFindGuest);
        // Each row is player id, code and the name of the expected toast: an empty id, a
        // non-numeric id, an empty code, a non-numeric code.
        String[][] rejected = {{"", "1", "ea_recover_code_player_id_hint_text"}, {"1a", "1", "ea_lib_error_player_id_not_num_text"},
                {guest.getPlayerId(), "", "ea_recover_code_num_hint_text"}, {guest.getPlayerId(), "x1", "ea_lib_error_player_code_not_num_text"}};
        for (String[] entry : rejected) {
            ((EditText) view(screen, "ea_player_id")).setText(entry[0]);
            ((EditText) view(screen, "ea_code")).setText(entry[1]);
            view(screen, "ea_find_guest_ensure").performClick();
            assertEquals(ResourceHelper.getString(screen, entry[2]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected entries got as far as the permission request.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // found: the code saved, then a login with the recovered player
        AlertDialog found = findGuest(screen, guest.getPlayerId(), guest.getRecoverCode());
        assertEquals(ResourceHelper.getString(screen, "ea_base_code_saved"), ShadowToast.getTextOfLatestToast());
        // The recover code is kept in a file named for the player id.
        assertTrue(RecoverCodeStore.file(screen, guest.getPlayerId()).exists());
        // The dialog's negative button logs in as the recovered player.
        found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> ("success " + guest.getPlayerId()).equals(lastEvent()));
        assertTrue(screen.isFinishing());
        assertTrue(SdkCore.getInstance().isFloatWindowShown());
        EASdkPlatform.getInstance().sdkLogout(game);

        // or the recovered account is bound first, the player login after it
        screen = openLogin();
        view(screen, "ea_start_login_find_guest").performClick();
        // The positive button leads to binding instead; idling the main looper lets its action
        // start the bind screen.
        findGuest(screen, guest.getPlayerId(), guest.getRecoverCode()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        while (bind.getComponent() == null) {
            bind = shadowOf(screen).getNextStartedActivity(); // the permission request's
        }
        // The bind screen is opened with PlayerBindPresenter named in its fragment bundle.
        assertEquals(ActivityBind.class.getName(), bind.getComponent().getClassName());
        assertEquals("com.tortatix.easdk_lib.ui.bind.PlayerBindPresenter",
                bind.getBundleExtra("fragmentBundle").getString("presenter_clazz_name"));
        ActivityBind binding = Robolectric.buildActivity(ActivityBind.class, bind).setup().get();
        binding.findViewById(ResourceHelper.getId(binding, "ea_bind_google")).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(binding).getNextStartedActivityForResult();
        // Binding Google on the bind screen: the sign-in result goes to ActivityBind, not to the
        // login screen.
        shadowOf(binding).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zab("{\"id\":\"g-7\",\"tokenId\":\"t\",\"expirationTime\":\"4102444800\","
                        + "\"obfuscatedIdentifier\":\"g7\",\"grantedScopes\":[]}")));
        Await.until(() -> ("success " + guest.getPlayerId()).equals(lastEvent()));
        // The login succeeds as the same guest, whose first third-party entry is now Google, and
        // both screens finish.
        assertEquals("google", SdkCore.getInstance().getLoginBean().getThirds().get(0).getThirdType());
        assertTrue(screen.isFinishing());
        assertTrue(binding.isFinishing());
    }
}
