/*
 * Drives the static API of NotificationUtil and BackgroundUtil inside a Robolectric-built
 * UnityPlayerActivity and reads the results back through the shadow of NotificationManager. The
 * helpers fetch posted notifications by id and resolve resource ids in the game's own package, so
 * expected icons are not fixed numbers. All tests use the same activity, so state one test changes
 * can be seen by later ones. That is why the disabling test turns notifications back on and the
 * background test leaves the activity resumed.
 */
package com.zeus.zeusnativedownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;

import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's calls to the download notifier (NotificationUtil) and to BackgroundUtil. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    // NotificationUtil and BackgroundUtil keep the game's screen they first see for the process,
    // so the tests share one.
    private static ActivityController<UnityPlayerActivity> game;

    @Before
    public void setUp() {
        // Built only for the first test; later tests reuse this controller and its activity.
        if (game == null) {
            game = Robolectric.buildActivity(UnityPlayerActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        }
    }

    private static NotificationManager manager() {
        return game.get().getSystemService(NotificationManager.class);
    }

    /**
     * Gives null when no notification with that id is currently posted, which the cancel check
     * relies on.
     */
    private static Notification posted(int id) {
        return shadowOf(manager()).getNotification(id);
    }

    /**
     * Looks the name up in the game's package, so the expected ids come from the same resource
     * table the app uses.
     */
    private static int resource(String name, String type) {
        return game.get().getResources().getIdentifier(name, type, game.get().getPackageName());
    }

    @Test
    public void theGameShowsUpdatesAndCancelsDownloadNotifications() {
        int id = NotificationUtil.ShowNotification("Download", "pack 1 of 3");
        // Ids from the overload without an explicit id are expected above 100000, and the next
        // such call is expected to return exactly one more.
        assertTrue(id > 100000);
        Notification shown = posted(id);
        assertEquals("Download", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pack 1 of 3", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ZeusAndroidHttpDownloader", shown.getChannelId());
        // The first show is expected to have created this channel with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel("ZeusAndroidHttpDownloader").getImportance());
        assertEquals(resource("app_icon", "mipmap"), shown.getSmallIcon().getResId());
        // a tap opens the game
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id + 1, NotificationUtil.ShowNotification("Download"));

        // With an explicit id the same id comes back, and progress 50 of max 100 can be read back
        // from the notification's extras.
        assertEquals(7, NotificationUtil.ShowProgressNotification(7, "Download", "50%", 100, 50, false));
        Notification progress = posted(7);
        assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // After cancelling, the shadow manager no longer holds id 7, so the lookup below gives
        // null.
        NotificationUtil.CancelNotification(7);
        assertNull(posted(7));

        assertEquals("PWM", NotificationUtil.getAppName());
        NotificationUtil.GoToNotificationSetting();
        // The settings screen is started from the game activity, so its intent is taken from that
        // activity's shadow.
        Intent settings = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.get().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void theChosenIconAndTintMarkTheNotifications() {
        // The tint is red 255, green 128, blue 0, all within 0 to 255. The colour is therefore
        // expected to be valid, and the posted colour to equal Color.rgb of the same three values.
        NotificationUtil.SetNotificationSmallIcon("ea_dot_p", "drawable", 255, 128, 0);
        assertTrue(NotificationUtil.IsValidNotificationSmallIconColor());
        Notification shown = posted(NotificationUtil.ShowNotification(3, "Download"));
        assertEquals(resource("ea_dot_p", "drawable"), shown.getSmallIcon().getResId());
        assertEquals(Color.rgb(255, 128, 0), shown.color);
    }

    @Test
    public void aBadTintIsLeftOutAndAnUnknownIconFallsBackToTheAppIcon() {
        // Red 300 is outside 0 to 255, so the tint is reported invalid and the notification keeps
        // COLOR_DEFAULT. The unknown drawable name falls back to the app_icon mipmap.
        NotificationUtil.SetNotificationSmallIcon("no_such_icon", "drawable", 300, 0, 0);
        assertFalse(NotificationUtil.IsValidNotificationSmallIconColor());
        Notification shown = posted(NotificationUtil.ShowNotification(4, "Download"));
        assertEquals(resource("app_icon", "mipmap"), shown.getSmallIcon().getResId());
        assertEquals(Notification.COLOR_DEFAULT, shown.color);
    }

    @Test
    public void notificationsThePlayerTurnedOffAreReported() {
        assertTrue(NotificationUtil.IsNotificationAllow());
        // Flipping the shadow manager's enabled flag is expected to flip IsNotificationAllow. The
        // flag is then restored so later tests on the shared activity start with notifications
        // enabled.
        shadowOf(manager()).setNotificationsEnabled(false);
        assertFalse(NotificationUtil.IsNotificationAllow());
        shadowOf(manager()).setNotificationsEnabled(true);
    }

    @Test
    public void theGameInBackgroundIsToldFromTheGameInFront() {
        assertFalse(BackgroundUtil.IsBackGround());
        // Pausing then stopping the activity puts the game in the background. Restart then resume
        // brings it back, leaving it resumed for the other tests.
        game.pause().stop();
        assertTrue(BackgroundUtil.IsBackGround());
        game.restart().resume();
        assertFalse(BackgroundUtil.IsBackGround());
    }
}
