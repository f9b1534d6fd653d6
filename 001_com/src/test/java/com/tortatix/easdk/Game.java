package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ui.ActivityLogin;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.pwim.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** The app's start as the launcher makes it, and the channel's init; what the ad channels logged. */
final class Game {
    private Game() {
    }

    /**
     * A launcher intent starts the game as the device would. AdEventsTest relies on this start
     * building the ad tracker.
     */
    static UnityPlayerActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
    }

    static UnityPlayerActivity startAndInit(PayKind payKind) throws InterruptedException {
        UnityPlayerActivity game = start();
        AtomicBoolean done = new AtomicBoolean();
        // The init callback may come from another thread, hence the AtomicBoolean and Await.
        EASdkPlatform.getInstance().initEASdk(game, payKind, () -> done.set(true));
        Await.until(done::get);
        // Anything init started is dropped, so the next started activity seen by loginWithRole is
        // the login screen from sdkLogin.
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    /**
     * The player logs in as a guest through sdkLogin, as the channel does (the agreement already
     * agreed), and enters role r1 on server 9; returns the player's id.
     */
    static String loginWithRole(UnityPlayerActivity game) throws InterruptedException {
        SpCache.setAgreeFlag(game, false);
        // Collects every outcome. The first entry must be the player's uid.
        List<String> told = new ArrayList<>();
        EASdkPlatform.getInstance().sdkLogin(game, new IEASdkAPICallback.ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                told.add(uid);
            }

            @Override
            public void onLoginCancel() {
                told.add("cancel");
            }

            @Override
            public void onLoginFail() {
                told.add("fail");
            }
        }, () -> told.add("logout"));
        // Builds the login screen from the intent sdkLogin started, since Robolectric does not
        // launch it by itself.
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, shadowOf(game).getNextStartedActivity()).setup().get();
        screen.findViewById(ResourceHelper.getId(screen, "ea_start_login_guest")).performClick();
        // The guest login answers asynchronously.
        Await.until(() -> !told.isEmpty());
        String playerId = SdkCore.getInstance().getPlayerLoginResult().getPlayerId();
        assertEquals(playerId, told.get(0));
        // Server "9" and role "r1" are what GooglePayTest expects in the purchase event.
        EASdkPlatform.getInstance().submitGameInfo(game, "9", "S9", "r1", "Hero", "12", "0");
        return playerId;
    }

    /** Firebase's event log lines (the stand-in logs each event as Firebase's debug log does). */
    static String firebaseEvents() {
        // Joins every message under tag "FA", one per line, so callers can search the whole log
        // with contains.
        return ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }
}
