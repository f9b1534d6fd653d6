package com.tortatix.easdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.pwim.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** The app's start as the launcher makes it, and the channel's init; what the ad channels logged. */
final class Game {
    private Game() {
    }

    static UnityPlayerActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
    }

    static UnityPlayerActivity startAndInit(PayKind payKind) throws InterruptedException {
        UnityPlayerActivity game = start();
        AtomicBoolean done = new AtomicBoolean();
        EASdkPlatform.getInstance().initEASdk(game, payKind, () -> done.set(true));
        Await.until(done::get);
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    /** Firebase's event log lines (the stand-in logs each event as Firebase's debug log does). */
    static String firebaseEvents() {
        return ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }
}
