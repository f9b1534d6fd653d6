/*
 * Drives the SDK's user-center screens end to end under Robolectric against a local SdkServer on
 * port 18090. Each test starts the launcher game activity and initialises the SDK, then usually
 * logs in through login() before it opens a page. Screens are not launched by the framework:
 * next() takes the intent the previous screen recorded, checks its class and builds that activity,
 * so every step follows the program's own navigation. Clicks, typed text, permission answers and
 * activity results are fed in directly, and Await.until polls for work the SDK finishes off the
 * main thread. stop() logs out and closes the server, so each test begins with no session.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.activity.Page;
import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.SignUtils;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.activity.jsaction.CustomServiceAction;
import com.tortatix.easdk_lib.activity.jsaction.PersonHomeAction;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.adapter.AccountCareerAdapter;
import com.tortatix.easdk_lib.adapter.LoadMoreAdapter;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ui.ActivityFunctionTab;
import com.tortatix.easdk_lib.ui.ActivityFunctionTabItem;
import com.tortatix.easdk_lib.ui.ActivityUserCenterTab;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.ActivityPhone;
import com.tortatix.easdk_lib.ui.ActivitySetting;
import com.tortatix.easdk_lib.ui.ActivityUserCenterTabChild;
import com.tortatix.easdk_lib.ui.FragmentAnnouncement;
import com.tortatix.easdk_lib.ui.FragmentChangePassword;
import com.tortatix.easdk_lib.ui.FragmentOrder;
import com.tortatix.easdk_lib.ui.FragmentPersonHome;
import com.tortatix.easdk_lib.ui.FragmentPhoneChange;
import com.tortatix.easdk_lib.ui.FragmentUpdateNickName;
import com.tortatix.easdk_lib.ui.FragmentUserBind;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.pwim.UnityPlayerActivity;
import com.tortatix.permission.newapi.PermissionUtil;

import easdkserver.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The user center: the pages open from where the program opens them and do their jobs
 * against the SDK server's stand-in, from the game's start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The local server the SDK's requests and web pages reach on port 18090; tests read the codes
     * it sent from it and mark orders paid through it.
     */
    private SdkServer server;
    /**
     * The launcher activity every test starts from; the SDK is initialised with it, and most
     * screens are started from it.
     */
    private UnityPlayerActivity game;

    @Before
    public void start() throws Exception {
        // A fresh server per test on a fixed port; stop() closes it before the next test opens one
        // on the same port.
        server = new SdkServer(18090);
        // Built as the system launches a game, with ACTION_MAIN and the launcher category; setup()
        // takes it through create, start and resume.
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AtomicInteger initialized = new AtomicInteger();
        // The init callback only counts its calls; waiting for exactly one means initialisation
        // has finished before any test touches the SDK.
        EASdkPlatform.getInstance().initEASdk(game, PayKind.Google, initialized::incrementAndGet);
        Await.until(() -> initialized.get() == 1);
    }

    @After
    public void stop() throws Exception {
        // SdkCore is reached through getInstance and outlives the test's activities, so logging
        // out here keeps one test's session from carrying into the next.
        EASdkPlatform.getInstance().sdkLogout(game);
        server.close();
    }

    /**
     * The login callback handed to sdkLogin; its methods are empty because the tests read the
     * login outcome from SdkCore instead.
     */
    private final IEASdkAPICallback.ISdkLoginCallback gameLogin = new IEASdkAPICallback.ISdkLoginCallback() {
        @Override
        public void onLoginSuccess(String playerId, String token) {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLoginFail() {
        }
    };

    /** A form POST to the stand-in server, as the game's pay would send it; the server's answer. */
    private static String post(String path, String form) throws Exception {
        // Sends the form with a header named header holding an empty JSON object, URL-encoded; the
        // answer body is returned as text, and a failed call throws.
        Request request = new Request.Builder().url("http://localhost:18090/" + path)
                .header("header", URLEncoder.encode("{}", "UTF-8"))
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // try-with-resources closes the response once its body has been read, which releases the
        // connection.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The user's pull on a list's refresh layout. */
    private static void pull(View page) {
        // Both order lists keep their refresh layout under this same resource id, so one helper
        // serves the done and the undone list.
        SwipeRefreshLayout refresh = page.findViewById(ResourceHelper.getId(page.getContext(), "ea_order_swipe_refresh_layout"));
        // Showing the spinner does not notify the listener, so the next step reads the layout's
        // private mListener by reflection and calls onRefresh as a real pull would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    /**
     * sdkLogin as the channel calls it (the agreement taken before), as a guest or with a phone;
     * then the game enters role r1 on server s1.
     */
    private CommonLoginBean login(String phone) throws Exception {
        SpCache.setAgreeFlag(game, false);
        // The empty lambda fills sdkLogin's third callback; the flow itself goes on in the screen
        // that sdkLogin asks the game to start.
        EASdkPlatform.getInstance().sdkLogin(game, gameLogin, () -> { });
        // Fails at once if sdkLogin started a screen other than ActivityLogin.
        ActivityLogin screen = next(game, ActivityLogin.class);
        // A null phone takes the guest button; any other value logs in with that number and the
        // code the server sent for it.
        if (phone == null) {
            view(screen, "ea_start_login_guest").performClick();
        } else {
            view(screen, "ea_start_login_phone").performClick();
            sendCode(screen, phone);
            view(screen, "ea_phone_login_post").performClick();
        }
        // Login completes after the server answers; the player result stays null until that answer
        // has been handled.
        Await.until(() -> SdkCore.getInstance().getPlayerLoginResult() != null);
        // Submitting the role is what gives later pages a server and a role: the custom service
        // URL and the help bot both carry s1 after this.
        EASdkPlatform.getInstance().submitGameInfo(game, "s1", "S1", "r1", "Hero", "12", "0");
        // The bean as SdkCore holds it after the role was submitted; the tests take the player
        // list, login id and token from it.
        return SdkCore.getInstance().getLoginBean();
    }

    /** A phone page: the number, its code asked for and typed in. */
    private void sendCode(Activity page, String phone) throws Exception {
        ((EditText) view(page, "ea_input_phone_num")).setText(phone);
        // The page's own button asks for the code; the server keeps it under the number with +886
        // in front, and that key is used to wait for it and to type it back.
        view(page, "ea_get_password").performClick();
        Await.until(() -> server.sentCode("+886" + phone) != null);
        ((EditText) view(page, "ea_input_password")).setText(server.sentCode("+886" + phone));
    }

    /** The screen that the last start asked for, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off Robolectric's list, so each call moves on to
        // the next start; with no start left the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps its extras, so the screen opens with the
        // fragment and arguments its caller chose.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Ids are resolved by name at run time through ResourceHelper; the cast to T is unchecked and
     * only fails where the view is used.
     */
    private static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getId(activity, id));
    }

    /**
     * Expected texts are read from the app's string resources rather than written out, so the
     * assertions follow the resources as they are.
     */
    private static String string(String name) {
        return ResourceHelper.getString(org.robolectric.RuntimeEnvironment.getApplication(), name);
    }

    /** A web page's answer callback (the actions answer at once). */
    private static ResultCallBack web() {
        // Both methods are empty: the tests check what the actions start, not what they report
        // back to the page.
        return new ResultCallBack() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onResultMap(java.util.HashMap<String, Object> result) {
            }
        };
    }

    /** The system's permission dialog answers the screen's request. */
    private static void systemAnswers(Activity activity, String[] permissions, int[] results) {
        // The result the platform's permission dialog delivers: the requested names and one grant
        // result for each name, in the same order.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchActivityResult is hidden, so it is called by reflection with the who string the
        // framework uses for permission requests; the framework then routes the answer to the
        // permission callback under PermissionUtil.REQUEST_CODE, as a real dialog answer would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, PermissionUtil.REQUEST_CODE),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                ReflectionHelpers.ClassParameter.from(String.class, "answer"));
    }

    @Test
    public void customServiceShowsTheSignedUrlWalksBackAndTakesAnImage() throws Exception {
        // the web pages' action, as the JS bridge runs it
        new CustomServiceAction().run(game, "{}", web(), null);
        // The action asks the game to start ActivitySetting; next() fails if it started anything
        // else.
        ActivitySetting setting = next(game, ActivitySetting.class);
        WebView web = view(setting, "ea_fragment_custom_service_webview");
        // The WebView's load is posted to the main looper, so the looper is run until idle before
        // the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(web).getLastLoadedUrl();
        // no role and no player yet: zeros, signed with the game id
        assertTrue(url, url.startsWith("http://localhost:18090/service/1?gameid=1&playerId=0&roleId=0&roleName=0&serverId=0&sdkVersion=6.5.7"));
        // Only the prefix and the trailing sign are compared; the expected sign is SignUtils.sign
        // of the literal given here, computed by the test itself.
        assertTrue(url, url.endsWith("&sign=" + SignUtils.sign("1000YOUR_SIGN_KEY")));

        // the page's image chooser: the picked image goes back to the page
        AtomicInteger answers = new AtomicInteger();
        // The callback counts how often the page is answered; a WebView file chooser must get its
        // value callback called, even on cancel, or the page cannot open the chooser again.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answers.incrementAndGet(), null);
        Intent chooser = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A cancelled chooser with no data still yields exactly one answer to the page.
        shadowOf(setting).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.get());

        // back walks the page history, then closes
        // (the page went on to its FAQ)
        shadowOf(web).pushEntryToHistory(url);
        // Two history entries, the service page and then its FAQ, so the first back has somewhere
        // to go.
        shadowOf(web).pushEntryToHistory("http://localhost:18090/service/1/faq");
        setting.onBackPressed();
        // The first back returns to the service URL and keeps the activity open; the second, with
        // no history left, finishes it.
        assertEquals(url, web.getOriginalUrl());
        assertTrue(!setting.isFinishing());
        setting.onBackPressed();
        assertTrue(setting.isFinishing());

        // a role whose name has a space, '&' and '#' comes through as one value
        login(null);
        // The name holds a space, an ampersand and a hash, which would split or cut the query if
        // left unencoded; getQueryParameter below must return it whole.
        EASdkPlatform.getInstance().submitGameInfo(game, "s1", "S1", "r1", "Knight & Co #1", "12", "0");
        new CustomServiceAction().run(game, "{}", web(), null);
        ActivitySetting again = next(game, ActivitySetting.class);
        WebView page = view(again, "ea_fragment_custom_service_webview");
        shadowOf(Looper.getMainLooper()).idle();
        Uri sent = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("Knight & Co #1", sent.getQueryParameter("roleName"));
        assertEquals("s1", sent.getQueryParameter("serverId"));
        // an image of the page that fails to load leaves the page shown
        shadowOf(page).getWebViewClient().onReceivedError(page, Page.request(sent + "/logo.png", false), null);
        // The failing request is for an image inside the page, built with false as its second
        // argument; the WebView must stay visible after that error.
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void ordersComeInPagesOfTenWithTheEndAndTheErrorRetry() throws Exception {
        CommonLoginBean account = login(null);
        // The first player of the guest account owns every order created below.
        String playerId = account.getPlayerList().get(0).getPlayerId();
        // Twelve orders: ten fill the first page, and the two left over need a second load, which
        // then ends the list.
        for (int i = 0; i < 12; i++) {
            post("order/create", "player_id=" + playerId + "&product_id=gem" + i + "&amount=30&server_id=s1&role_id=r1");
        }
        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is kept and then removed, so the order page opens offline and its
        // first load ends in the error view.
        shadowOf(network).setActiveNetworkInfo(null);

        // The order fragment is started by class in ActivityFunctionTabItem, with no arguments.
        game.startActivity(ActivityFunctionTabItem.newIntent(game, FragmentOrder.class, null));
        ActivityFunctionTabItem orders = next(game, ActivityFunctionTabItem.class);
        FragmentOrder tab = (FragmentOrder) orders.getCurrentFragment();
        // The order fragment holds its two lists as child fragments: the first serves as the done
        // list, the second as the undone one.
        View done = tab.getChildFragmentManager().getFragments().get(0).getView();
        View undone = tab.getChildFragmentManager().getFragments().get(1).getView();
        // The undone list's error view also has the id named ea_order_done_error_view; it is found
        // inside the undone page's own view.
        TextView error = undone.findViewById(ResourceHelper.getId(orders, "ea_order_done_error_view"));
        Await.until(() -> error.getVisibility() == View.VISIBLE);

        // back online, a pull to refresh loads the first page: 10 orders and the footer
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, the pull reloads; 11 items are the first page's ten orders plus
        // the load-more footer row.
        pull(undone);
        RecyclerView list = undone.findViewById(ResourceHelper.getId(orders, "ea_order_recycler_view"));
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, error.getVisibility());

        // the undone tab shows its list; scrolling to its end loads the last 2, which end the list
        view(orders, "tv_order_undone").performClick();
        // The list has no window to lay it out, so it is measured and laid out by hand at 480 by
        // 4000 pixels; only then can a scroll reach its end and ask for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.scrollBy(0, 10);
        // 13 items: all twelve orders plus the footer.
        Await.until(() -> list.getAdapter().getItemCount() == 13);
        // Laid out again so the rebound footer row is attached and findViewById can reach it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // With the last two orders loaded, the footer shows the no-more text.
        TextView noMore = list.findViewById(ResourceHelper.getId(orders, "ea_load_no_more_layout"));
        assertEquals(View.VISIBLE, noMore.getVisibility());

        // the done list has none (no order is paid here)
        view(orders, "tv_order_done").performClick();
        // The done list also failed offline; tapping its error view retries, and with no paid
        // orders the none view appears.
        done.findViewById(ResourceHelper.getId(orders, "ea_order_done_error_view")).performClick();
        TextView none = done.findViewById(ResourceHelper.getId(orders, "ea_order_done_none_view"));
        Await.until(() -> none.getVisibility() == View.VISIBLE);

        // an order paid meanwhile: a pull lists it, and the none text goes
        String created = post("order/create", "player_id=" + playerId + "&product_id=gem&amount=30&server_id=s1&role_id=r1&pay_type=wechat");
        // The server is told that the order from result.order_id, with wx in front, is paid;
        // notifyPaid returning true means it found and marked that order.
        assertTrue(server.notifyPaid("wx" + new JSONObject(created).getJSONObject("result").getString("order_id")));
        pull(done);
        RecyclerView paid = done.findViewById(ResourceHelper.getId(orders, "ea_order_recycler_view"));
        // 2 items: the one paid order and the footer.
        Await.until(() -> paid.getAdapter() != null && paid.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void aRecycledRowShowsItsOwnOrderStateAndPlayer() throws Exception {
        login(null);
        FrameLayout parent = new FrameLayout(game);
        // Two orders in different states, bound one after the other into one holder, as when a row
        // is recycled.
        List<OrderBean> orders = new Gson().fromJson("[{\"order_id\":\"O1\",\"status\":\"done\"},{\"order_id\":\"O2\",\"status\":\"unpay\"}]",
                new TypeToken<List<OrderBean>>() { }.getType());
        LoadMoreAdapter rows = new LoadMoreAdapter(game, orders);
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(parent, rows.getItemViewType(0));
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        // After the rebind the time field holds exactly the ea_lib_order_time_text label, with
        // nothing left from the first order's binding.
        assertEquals(string("ea_lib_order_time_text"), ((TextView) row.itemView.findViewById(ResourceHelper.getId(game, "ea_order_time"))).getText().toString());

        // The first card is the player logged in now, the second one is another player.
        String online = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        List<PlayerBean> players = new Gson().fromJson("[{\"player_id\":\"" + online + "\"},{\"player_id\":\"other\"}]",
                new TypeToken<List<PlayerBean>>() { }.getType());
        AccountCareerAdapter cards = new AccountCareerAdapter(game, players);
        RecyclerView.ViewHolder card = cards.onCreateViewHolder(parent, 0);
        cards.onBindViewHolder(card, 0);
        cards.onBindViewHolder(card, 1);
        // Bound last to the other player, the card's ea_third_line image must be empty, though the
        // first bind was for the player logged in.
        assertNull(((ImageView) card.itemView.findViewById(ResourceHelper.getId(game, "ea_third_line"))).getDrawable());
    }

    @Test
    public void avatarPermissionsDeniedShowTheReasonsRetryAndSettings() throws Exception {
        login("911111111");
        new PersonHomeAction().run(game, "{}", web(), null);
        ActivityFunctionTabItem home = next(game, ActivityFunctionTabItem.class);
        // Both permissions are asked for together, and the answers deny both.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // a denial: the reason, with retry (asks again) or cancel
        view(home, "ea_account_avatar").performClick();
        // The avatar tap asks for permissions under PermissionUtil.REQUEST_CODE, the code
        // systemAnswers replies with.
        assertEquals(PermissionUtil.REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        // With a rationale to show for the camera, the denial leads to the retry dialog; without
        // one, to the settings dialog further down.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        systemAnswers(home, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string("perm_sdcard_camera_retry"), ((TextView) shadowOf(dialog).getView()).getText().toString());
        // The request recorded before the retry, kept so the check below can see that the positive
        // button made a new request.
        Object first = shadowOf(home).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work run, so the new request is recorded before it is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());

        // a denial for good: the way to the settings page
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Denied again with no rationale to show, the answer now leads to the warning dialog.
        systemAnswers(home, asked, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string("perm_sdcard_camera_warn"), ((TextView) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warning's positive button opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // then the camera/gallery choice, whose camera says that it has no permission
        androidx.appcompat.app.AlertDialog pick = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the camera/gallery choice is the camera; with the permission still denied, it
        // toasts that the camera permission is missing instead of opening it.
        pick.getListView().performItemClick(null, 0, 0);
        assertEquals(string("ea_lib_not_granted_perm_camera_name"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountInfoShowsThePlayerAndChangesNicknameAndAvatar() throws Exception {
        CommonLoginBean account = login("922222222");
        String playerId = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        // startPersonHome records a start on the game; the controller is kept so the screen can be
        // recreated further down.
        EASdkPlatform.getInstance().startPersonHome(game, true);
        ActivityController<ActivityFunctionTabItem> screen = Robolectric.buildActivity(ActivityFunctionTabItem.class,
                shadowOf(game).getNextStartedActivity()).setup();
        ActivityFunctionTabItem home = screen.get();
        // The id line is the label with the player's id appended, nothing between.
        assertEquals(string("ea_lib_account_game_id_text") + playerId, ((TextView) view(home, "ea_account_player_id")).getText().toString());
        assertEquals(account.getUsername(), ((TextView) view(home, "ea_account_player_name")).getText().toString());
        RecyclerView players = view(home, "ea_career_recycle");
        // One career card: this phone account has a single player.
        assertEquals(1, players.getAdapter().getItemCount());

        // the nickname: 1 to 7 characters
        view(home, "ea_name_edit").performClick();
        // An empty name and an eight-character name are both refused by toasts; three characters
        // go through.
        assertTrue(home.getCurrentFragment() instanceof FragmentUpdateNickName);
        EditText name = view(home, "ea_edit_name");
        view(home, "ea_btn_confirm").performClick();
        assertEquals(string("ea_lib_update_name_zero_hint"), ShadowToast.getTextOfLatestToast());
        name.setText("12345678");
        view(home, "ea_btn_confirm").performClick();
        assertEquals(string("ea_lib_update_name_len_hint"), ShadowToast.getTextOfLatestToast());
        name.setText("Neo");
        view(home, "ea_btn_confirm").performClick();
        // On success the page returns to the person home fragment, and the new name is in both the
        // login bean and the home view.
        Await.until(() -> home.getCurrentFragment() instanceof FragmentPersonHome);
        assertEquals("Neo", SdkCore.getInstance().getLoginBean().getUsername());
        // the account page below was resumed and shows the new name
        assertEquals("Neo", ((TextView) view(home, "ea_account_player_name")).getText().toString());

        // the avatar: camera, crop, upload, then the account's avatar is the uploaded image
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Both permissions were granted just before, so the choice dialog opens with nothing
        // asked.
        view(home, "ea_account_avatar").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the choice dialog is the camera; it starts an image capture for result.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system ends the page while the camera is open; it comes back with the page's saved state
        screen.recreate();
        // recreate() destroys the activity and rebuilds it from its saved state; the capture's
        // result must still reach the new instance.
        ActivityFunctionTabItem back = screen.get();
        // onActivityResult is protected, so it is called by reflection with request code 10012,
        // RESULT_OK and no data.
        ReflectionHelpers.callInstanceMethod(back, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 10012),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, null));
        // The capture is followed by a crop request, started for result.
        Intent crop = shadowOf(back).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes are written to the crop's output file so the upload has content to send.
        Files.write(new File(cropped.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(back).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is done once the login bean's avatar is a URL under the server's avatar path.
        Await.until(() -> SdkCore.getInstance().getLoginBean().getAvatar().startsWith("http://localhost:18090/avatar/"));

        // the gallery answering OK without an image: nothing to crop
        view(back, "ea_account_avatar").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the choice dialog is the gallery pick.
        Intent gallery = shadowOf(back).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // RESULT_OK with no data gives no image, so there is nothing to crop.
        shadowOf(back).receiveResult(gallery, Activity.RESULT_OK, null);
        // Drains every remaining start for result; none of them may be a crop.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(back).getNextStartedActivityForResult()) != null; ) {
            assertFalse("com.android.camera.action.CROP".equals(next.intent.getAction()));
        }
    }

    @Test
    public void phoneChangeMovesTheAccountToTheNewNumber() throws Exception {
        login("933333333");
        // FragmentPhoneChange is opened directly in ActivityFunctionTabItem through its newIntent
        // helper.
        game.startActivity(ActivityFunctionTabItem.newIntent(game, FragmentPhoneChange.class, null));
        ActivityFunctionTabItem page = next(game, ActivityFunctionTabItem.class);
        // The code is asked for on the new number and typed in.
        sendCode(page, "944444444");
        view(page, "ea_phone_login_post").performClick();
        Await.until(page::isFinishing);
        // The login id becomes au, +886 and the new number, and the page finishes with result code
        // 10015.
        assertEquals("au+886944444444", SdkCore.getInstance().getLoginBean().getLoginId());
        assertEquals(10015, shadowOf(page).getResultCode());
        // the next bind is sent with the changed account's login id, and the server binds it
        game.startActivity(ActivityFunctionTabItem.newIntent(game, FragmentUserBind.class, null));
        // A Google bind afterwards is made for the changed account; the current login bean still
        // carries the new login id after it.
        bindGoogle(next(game, ActivityFunctionTabItem.class));
        assertEquals("au+886944444444", SdkCore.getInstance().getCurrentLoginBean().getLoginId());
    }

    @Test
    public void passwordIsTypedTwiceAndCheckedByTheServer() throws Exception {
        login("955555555");
        game.startActivity(ActivityFunctionTabItem.newIntent(game, FragmentChangePassword.class, null));
        ActivityFunctionTabItem page = next(game, ActivityFunctionTabItem.class);
        EditText password = view(page, "ea_input_new_password");
        EditText again = view(page, "ea_input_password_again");
        password.setText("secret1");
        // Differing entries are refused with a toast from the app's strings.
        again.setText("secret2");
        view(page, "ea_password_confirm").performClick();
        assertEquals(string("ea_lib_password_differ_hint"), ShadowToast.getTextOfLatestToast());
        password.setText("abc");
        again.setText("abc");
        view(page, "ea_password_confirm").performClick();
        // Matching but only three characters: this refusal arrives later as the literal message
        // toasted, not a resource string, so it is awaited.
        Await.until(() -> "the password must have 6 to 16 characters".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("secret1");
        again.setText("secret1");
        view(page, "ea_password_confirm").performClick();
        // A valid, matching password finishes the page and toasts the done text.
        Await.until(page::isFinishing);
        assertEquals(string("ea_lib_password_done_text"), ShadowToast.getTextOfLatestToast());
    }

    /** A screen that nothing opens today, started with its intent: the configured announcement. */
    @Test
    public void announcementShowsTheConfiguredPage() {
        // The intent comes from the screen's own helper, with the announcement fragment and no
        // arguments; the WebView loads the announcement URL on setup.
        Intent intent = ActivityUserCenterTabChild.newIntent(game, FragmentAnnouncement.class, null);
        ActivityUserCenterTabChild page = Robolectric.buildActivity(ActivityUserCenterTabChild.class, intent).setup().get();
        WebView web = view(page, "ea_fragment_announcement_webview");
        assertEquals("http://localhost:18090/announcement/1", shadowOf(web).getLastLoadedUrl());
    }

    /** A tap (down and up at one point) on a view; its x and y are within the view. */
    private static void tap(View view, float x, float y) {
        // Down and then up at the same point and time; each event is recycled once dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs the work the tap posted to the main looper, such as starting a screen,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The float window's ball on the game's screen. */
    private View floatBall() {
        // The float window is added through the window manager; the last view added is taken as
        // the ball, so no other window may be added after it.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    /** The user center, opened by a tap on the float window's ball. */
    private ActivityFunctionTab openUserCenter() {
        View ball = floatBall();
        // 24,24 lies inside the ball; the tap must hide the ball and start ActivityFunctionTab.
        tap(ball, 24, 24);
        assertEquals(View.GONE, ball.getVisibility());
        return next(game, ActivityFunctionTab.class);
    }

    /** The grid's item texts, and a tap on the item with the text. */
    private static List<String> items(Activity screen) {
        RecyclerView grid = view(screen, "recycler_tab_account");
        // The grid is laid out by hand at 480 by 800 so it creates its children; only items that
        // fit that space are listed.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(ResourceHelper.getId(screen, "tv_function"))).getText().toString());
        }
        return texts;
    }

    private static void item(Activity screen, String text) {
        // A text that is not shown gives -1, getChildAt then returns null, and the click below
        // throws.
        int position = items(screen).indexOf(string(text));
        RecyclerView grid = view(screen, "recycler_tab_account");
        // The click goes to the item's image button, not to the row itself.
        grid.getChildAt(position).findViewById(ResourceHelper.getId(screen, "imgbtn_function")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatWindowOpensTheUserCenterWithTheSessionsTabsAndItems() throws Exception {
        // no session yet, and a config without phone accounts: only what needs no account
        ReflectionHelpers.setField(SdkCore.getInstance().getSdkConfig(), "auShow", false);
        // Built with no intent and no session, the grid shows only info, agreement and sign-out.
        ActivityFunctionTab empty = Robolectric.buildActivity(ActivityFunctionTab.class).setup().get();
        assertEquals(List.of(string("ea_lib_account_info"), string("ea_lib_account_agreement_text"), string("ea_lib_account_exit_text")), items(empty));
        ReflectionHelpers.setField(SdkCore.getInstance().getSdkConfig(), "auShow", true);

        CommonLoginBean account = login(null);
        ActivityFunctionTab center = openUserCenter();
        // a guest: info, bind, recover code, agreement, sign-out
        assertEquals(List.of(string("ea_lib_account_info"), string("ea_lib_account_bind_text"), string("ea_lib_account_code_text"),
                string("ea_lib_account_agreement_text"), string("ea_lib_account_exit_text")), items(center));

        item(center, "ea_lib_account_code_text");
        ActivityFunctionTabItem recover = next(center, ActivityFunctionTabItem.class);
        // The recover code page shows its label followed by the first player's recover code.
        assertEquals(string("ea_lib_recover_code_label") + account.getPlayerList().get(0).getRecoverCode(),
                ((TextView) view(recover, "ea_recover_code")).getText().toString());

        // the agreement, only shown
        item(center, "ea_lib_account_agreement_text");
        ActivityFunctionTabItem agreement = next(center, ActivityFunctionTabItem.class);
        WebView page = view(agreement, "ea_fragment_user_agreement_webview");
        // The agreement URL saved in SpCache, with type=setpage appended.
        assertEquals(SpCache.getAgreement(game) + "?type=setpage", shadowOf(page).getLastLoadedUrl());

        // bind: the guest has none of Facebook, Google and a phone
        item(center, "ea_lib_account_bind_text");
        ActivityFunctionTabItem bind = next(center, ActivityFunctionTabItem.class);
        assertTrue(bind.getCurrentFragment() instanceof FragmentUserBind);
        // A guest has nothing bound, so all three bind buttons are visible.
        for (String button : new String[]{"ea_bind_fb", "ea_bind_google", "ea_bind_phone"}) {
            assertEquals(View.VISIBLE, view(bind, button).getVisibility());
        }

        // with a role: the order tab; help's single item opens the bot for the player
        view(center, "tv_order").performClick();
        // Tabs switch fragments within the same screen; no new activity is started.
        assertTrue(center.getCurrentFragment() instanceof FragmentOrder);
        view(center, "tv_help").performClick();
        item(center, "ea_lib_help_report");
        // The help item opens the chat bot with the player's name and id, the server s1 and 0.
        assertEquals("elva " + SdkCore.getInstance().getCurrentPlayer().getUsername() + " " + SdkCore.getInstance().getPlayerLoginResult().getPlayerId() + " s1 0",
                ELvaChatServiceSdk.getLastRequest());
        view(center, "tv_social").performClick();
        item(center, "ea_lib_social_invite");
        // The social tab's invite item toasts a fixed text.
        assertEquals("好友邀请", ShadowToast.getTextOfLatestToast());

        // close: the float window's ball shows again
        view(center, "imgbtn_close").performClick();
        // Closing finishes the center and shows the ball again, which openUserCenter had hidden.
        assertTrue(center.isFinishing());
        assertEquals(View.VISIBLE, floatBall().getVisibility());
    }

    /** On a display turned 270 degrees, whose navigation bar makes its real width larger. */
    @Test
    public void aTapOnADisplayTurnedTheOtherWayOpensTheUserCenter() throws Exception {
        login(null);
        ShadowDisplay display = shadowOf(game.getWindowManager().getDefaultDisplay());
        // Rotated to 270 degrees with a real width 96 pixels wider than the display metrics, a tap
        // on the ball must still open the center.
        display.setRotation(Surface.ROTATION_270);
        display.setRealWidth(game.getResources().getDisplayMetrics().widthPixels + 96);
        openUserCenter();
    }

    @Test
    public void aGuestBindsAPhoneThroughTheBindPage() throws Exception {
        login(null);
        ActivityFunctionTab center = openUserCenter();
        item(center, "ea_lib_account_bind_text");
        ActivityFunctionTabItem bind = next(center, ActivityFunctionTabItem.class);
        // The phone button on the bind page starts ActivityPhone.
        view(bind, "ea_bind_phone").performClick();
        ActivityPhone phone = next(bind, ActivityPhone.class);
        sendCode(phone, "966666666");
        view(phone, "ea_phone_login_post").performClick();
        // When the phone page finishes, the bind page also finishes with 10015, and the login id
        // becomes the bound number.
        Await.until(phone::isFinishing);
        // the bind page closes with the account to reload
        assertTrue(bind.isFinishing());
        assertEquals(10015, shadowOf(bind).getResultCode());
        assertEquals("au+886966666666", SdkCore.getInstance().getLoginBean().getLoginId());
    }

    @Test
    public void aGuestBindsGoogleThroughItsSignIn() throws Exception {
        login(null);
        ActivityFunctionTab center = openUserCenter();
        item(center, "ea_lib_account_bind_text");
        bindGoogle(next(center, ActivityFunctionTabItem.class));
        assertEquals(string("ea_lib_bind_success_text"), ShadowToast.getTextOfLatestToast());
    }

    /** The user center's bind page binds Google through its sign-in; the page closes with 10015. */
    private void bindGoogle(ActivityFunctionTabItem bind) throws Exception {
        view(bind, "ea_bind_google").performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        // The sign-in is started for result under request code 1002.
        assertEquals(1002, signIn.requestCode);
        // The signed-in account is built from JSON through GoogleSignInAccount.zab and sent back
        // in the result under googleSignInAccount.
        GoogleSignInAccount google = GoogleSignInAccount.zab("{\"id\":\"g-7\",\"tokenId\":\"id-token\","
                + "\"email\":\"gil@example.com\",\"displayName\":\"Gil\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"g7\",\"grantedScopes\":[]}");
        // the sign-in's result reaches ThirdPartyLogin through the page's screen
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google));
        // The bind page finishes with 10015, and the current login bean's first third is of type
        // google.
        Await.until(bind::isFinishing);
        assertEquals(10015, shadowOf(bind).getResultCode());
        assertEquals("google", SdkCore.getInstance().getCurrentLoginBean().getThirds().get(0).getThirdType());
    }

    @Test
    public void aRefreshReloadsTheAccountAndBindWithAllThirdsBoundOnlyHints() throws Exception {
        CommonLoginBean account = login(null);
        ActivityFunctionTab center = openUserCenter();
        // another device binds Facebook and Google to the account; a page's 10015 reloads it
        for (String type : new String[]{"fb", "google"}) {
            // These binds go to the server directly, so the login bean the SDK holds has no thirds
            // until it reloads.
            post("account/bind_third", "login_id=" + account.getLoginId() + "&login_type=ge&token=" + account.getToken()
                    + "&third_type=" + type + "&third_id=" + type + "1&third_token=t&third_name=" + type + "name");
        }
        item(center, "ea_lib_account_info");
        Intent info = shadowOf(center).getNextStartedActivity();
        // Answering the info page's start with 10015 makes the center reload the account;
        // getThirds becomes non-null once the reload has arrived.
        shadowOf(center).receiveResult(info, 10015, null);
        Await.until(() -> SdkCore.getInstance().getLoginBean().getThirds() != null);
        item(center, "ea_lib_account_bind_text");
        // With both thirds bound, the bind item toasts the hint that everything is bound.
        assertEquals(string("ea_lib_has_bind_all_third_hint"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutAsksThenLogsOut() throws Exception {
        login(null);
        ActivityFunctionTab center = openUserCenter();
        item(center, "ea_lib_account_exit_text");
        // The exit item asks first; only the positive button logs out, clears the login bean,
        // finishes the center and hides the float window.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SdkCore.getInstance().getLoginBean());
        assertTrue(center.isFinishing());
        assertFalse(SdkCore.getInstance().isFloatWindowShown());
    }

    /** The newer user center, started with its intent: the refresh; account deletion only after "OK". */
    @Test
    public void deleteAccountOnlyAfterOk() throws Exception {
        login(null);
        ActivityUserCenterTab center = Robolectric.buildActivity(ActivityUserCenterTab.class,
                new Intent(game, ActivityUserCenterTab.class)).setup().get();
        // a page's 10015 refreshes the account from the server
        CommonLoginBean before = SdkCore.getInstance().getLoginBean();
        item(center, "ea_lib_account_info");
        Intent info = shadowOf(center).getNextStartedActivity();
        // The info start is recorded as a start for result as well; taking it off here lets the
        // later lookup find the delete page's start.
        shadowOf(center).getNextStartedActivityForResult();
        shadowOf(center).receiveResult(info, 10015, null);
        // The reload puts a new bean object with the same login id, so reference inequality is
        // what shows the refresh has happened.
        Await.until(() -> SdkCore.getInstance().getLoginBean() != before);
        assertEquals(before.getLoginId(), SdkCore.getInstance().getLoginBean().getLoginId());

        item(center, "ea_lib_account_delete");
        ActivityUserCenterTabChild page = next(center, ActivityUserCenterTabChild.class);
        View ensure = view(page, "ea_create_ensure");
        // Tapping confirm with the input still empty deletes nothing, and the account stays logged
        // in.
        tap(ensure, 2, 2);
        assertNotNull(SdkCore.getInstance().getLoginBean());
        ((EditText) view(page, "ea_create_input")).setText("OK");
        // With OK typed, the tap deletes: the page finishes with 10017 and the login bean is
        // cleared.
        tap(ensure, 2, 2);
        Await.until(page::isFinishing);
        assertEquals(10017, shadowOf(page).getResultCode());
        assertNull(SdkCore.getInstance().getLoginBean());
        // Answering the delete page's start with 10017 finishes the center too.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, 10017, null);
        assertTrue(center.isFinishing());
    }
}
