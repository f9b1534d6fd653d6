package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentPhoneLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserAgreement;
import com.tortatix.easdk_lib.ui.view.LoginCareerView;
import com.tortatix.pwim.UnityPlayerActivity;

import easdkserver.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 7: the game (as the channel plug-in does) logs in through sdkLogin, from the app's start:
 * the agreement, the login types, the player, then the game's callbacks, the session and the
 * float window; logout and the role.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkServer server;
    private UnityPlayerActivity game;
    private final List<String> events = new ArrayList<>();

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

    private final IEASdkAPICallback.ISdkLogoutCallback logout = () -> events.add("logout");

    @Before
    public void start() throws Exception {
        server = new SdkServer(18090);
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        List<String> init = new ArrayList<>();
        EASdkPlatform.getInstance().initEASdk(game, () -> init.add("init"));
        Await.until(() -> !init.isEmpty());
    }

    @After
    public void stop() throws Exception {
        EASdkPlatform.getInstance().sdkLogout(game);
        server.close();
    }

    /** sdkLogin as the channel calls it; the login screen that it starts. */
    ActivityLogin openLogin() {
        EASdkPlatform.getInstance().sdkLogin(game, login, logout);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, started).setup().get();
    }

    static <T extends android.view.View> T view(ActivityLogin screen, String id) {
        return screen.findViewById(ResourceHelper.getId(screen, id));
    }

    private void agreed() {
        SpCache.setAgreeFlag(game, false);
    }

    private String lastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Test
    public void agreementThenGuestLoginGivesThePlayerSessionAndFloatWindow() throws Exception {
        SpCache.setAgreeFlag(game, true);
        ActivityLogin screen = openLogin();
        assertTrue(screen.getCurrentFragment() instanceof FragmentUserAgreement);
        WebView page = view(screen, "ea_fragment_user_agreement_webview");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SpCache.getAgreement(game) + "/agree");
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        assertFalse(SpCache.getAgreeFlag(game));
        assertFalse(SpCache.getAgreeTime(game).isEmpty());

        ((Button) view(screen, "ea_start_login_guest")).performClick();
        Await.until(() -> lastEvent() != null);
        SdkCore core = SdkCore.getInstance();
        assertEquals("success " + core.getPlayerLoginResult().getPlayerId(), lastEvent());
        assertEquals("ge", core.getLoginBean().getLoginType());
        assertEquals(core.getPlayerLoginResult().getPlayerId(), core.getCurrentPlayer().getPlayerId());
        assertTrue(core.isFloatWindowShown());
        assertTrue(screen.isFinishing());

        // the role the game entered: in the session and on the server
        EASdkPlatform.getInstance().submitGameInfo(game, "7", "S7", "r1", "Hero", "12", "3");
        assertEquals("Hero", core.getRoleInfo().getGameRoleName());
        assertEquals("12", core.getRoleInfo().getLevel());
        String playerId = core.getPlayerLoginResult().getPlayerId();
        Await.until(() -> server.role(playerId, "7", "r1") != null);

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
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SpCache.getAgreement(game) + "/cancel");
        assertEquals(List.of("fail"), events);
        assertTrue(screen.isFinishing());
        assertTrue(SpCache.getAgreeFlag(game));
    }

    @Test
    public void backOnTheLoginTypesCancelsTheLogin() {
        agreed();
        ActivityLogin screen = openLogin();
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        screen.onBackPressed();
        assertEquals(List.of("cancel"), events);
        assertTrue(screen.isFinishing());
    }

    /** Phone login on the screen: the code requested for the number, then the login with it. */
    private void phoneLogin(ActivityLogin screen, String number) throws Exception {
        ((Button) view(screen, "ea_start_login_phone")).performClick();
        assertTrue(screen.getCurrentFragment() instanceof FragmentPhoneLogin);
        ((EditText) view(screen, "ea_input_phone_num")).setText(number);
        ((Button) view(screen, "ea_get_password")).performClick();
        Await.until(() -> server.sentCode("+886" + number) != null);
        ((EditText) view(screen, "ea_input_password")).setText(server.sentCode("+886" + number));
        ((Button) view(screen, "ea_phone_login_post")).performClick();
    }

    @Test
    public void phoneLoginChecksTheNumberAndTheCode() throws Exception {
        agreed();
        ActivityLogin screen = openLogin();
        ((Button) view(screen, "ea_start_login_phone")).performClick();
        ((EditText) view(screen, "ea_input_phone_num")).setText("12");
        ((Button) view(screen, "ea_get_password")).performClick();
        assertEquals(ResourceHelper.getString(screen, "ea_lib_phone_error_text"), ShadowToast.getTextOfLatestToast());

        ((EditText) view(screen, "ea_input_phone_num")).setText("912345678");
        ((EditText) view(screen, "ea_input_password")).setText("1");
        ((Button) view(screen, "ea_phone_login_post")).performClick();
        Await.until(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getCurrentFragment() instanceof FragmentStartLogin);
        phoneLogin(screen, "912345678");
        Await.until(() -> lastEvent() != null);
        assertEquals("success " + SdkCore.getInstance().getPlayerLoginResult().getPlayerId(), lastEvent());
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
        String phonePlayer = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        EASdkPlatform.getInstance().sdkLogout(game);

        ActivityLogin screen = openLogin();
        ((Button) view(screen, "ea_start_login_guest")).performClick();
        Await.until(() -> lastEvent().startsWith("success"));
        String guestPlayer = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();

        ActivityLogin center = openLogin();
        android.os.Bundle bind = new android.os.Bundle();
        bind.putBoolean("ea_bind", true);
        bind.putBoolean("ea_need_login", false);
        center.switchFragment(FragmentPhoneLogin.class, bind, 0);
        ((EditText) view(center, "ea_input_phone_num")).setText("955555555");
        ((Button) view(center, "ea_get_password")).performClick();
        Await.until(() -> server.sentCode("+886955555555") != null);
        ((EditText) view(center, "ea_input_password")).setText(server.sentCode("+886955555555"));
        ((Button) view(center, "ea_phone_login_post")).performClick();
        Await.until(() -> center.getCurrentFragment() instanceof FragmentStartLogin);
        assertEquals("au", SdkCore.getInstance().getCurrentLoginBean().getLoginType());
        EASdkPlatform.getInstance().sdkLogout(game);

        screen = openLogin();
        phoneLogin(screen, "955555555");
        ActivityLogin chooser = screen;
        Await.until(() -> ((LinearLayout) view(chooser, "ea_start_login_players")).getChildCount() == 2);
        LoginCareerView second = (LoginCareerView) ((LinearLayout) view(screen, "ea_start_login_players")).getChildAt(1);
        assertNotNull(second);
        second.findViewById(ResourceHelper.getId(screen, "ea_career_icon")).performClick();
        Await.until(() -> lastEvent().equals("success " + guestPlayer));
        assertEquals(List.of(phonePlayer, guestPlayer), List.of(
                SdkCore.getInstance().getLoginBean().getPlayerList().get(0).getPlayerId(),
                SdkCore.getInstance().getLoginBean().getPlayerList().get(1).getPlayerId()));
    }
}
