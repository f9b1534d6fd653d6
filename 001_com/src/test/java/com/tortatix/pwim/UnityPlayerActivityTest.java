/*
 * Exercises UnityPlayerActivity, the screen that hosts the Unity player. The tests cover start and
 * teardown, refusing a second launcher copy, permission requests and their explanations, and the
 * battery level handed to the game. They also cover the photo pick and crop flow through
 * UpLoadImageActivity and the screen-recorder service. UnityPlayer exposes fields such as events,
 * paused, quit and the static messages list, which the tests read to see what the activity passed
 * on. message(i) returns the i-th message as a list of strings.
 */
package com.tortatix.pwim;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.pwim.ScreenRecorder.ScreenRecorderService;
import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.pwim.qcloud.image.UpLoadImageActivity;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.PlatformHelper;
import com.wm.shh.zx.SDKService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import tw.com.solnerex.pwm.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // messages is static and outlives a test, so it is cleared here; otherwise message(0)
        // could read an earlier test's entry.
        UnityPlayer.messages.clear();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Returns null when nothing was asked, which lets a test assert that no request was made.
     */
    private static String[] lastAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null ? null : request.requestedPermissions;
    }

    private static List<String> message(int i) {
        return Arrays.asList(UnityPlayer.messages.get(i));
    }

    @Test
    public void startShowsThePlayerAfterTheSdksAndAsksForPermissions() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup();
        UnityPlayerActivity activity = controller.get();

        // The activity registers a battery receiver at start; batteryLevelReachesTheGame depends
        // on it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        assertSame(activity, EASdkPlatform.getInstance().getActivity());
        assertSame(activity, SDKService.instance.activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player's root view is the content's first child and holds focus, so keys reach it.
        assertSame(activity.getRootView(), content.getChildAt(0));
        assertTrue(activity.getRootView().hasFocus());
        // The start asks for all three permissions in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS}, lastAsked(activity));
        assertSame(activity, GCloudVoiceEngine.getInstance().getActivity());

        UnityPlayer player = activity.mUnityPlayer;
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Keys and touches are forwarded to the player in order, as the same event objects.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, key);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.onTouchEvent(touch);
        assertEquals(Arrays.asList(key, touch), player.events);
        activity.onWindowFocusChanged(true);
        assertTrue(player.hasWindowFocus);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        activity.onConfigurationChanged(config);
        // assertSame shows that the configuration object is forwarded as is, not copied.
        assertSame(config, player.configuration);

        // pause and resume toggle the player's paused flag. destroy quits the player, clears the
        // platform's activity and sends the destroy broadcast.
        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
        controller.pause().stop().destroy();
        assertTrue(player.quit);
        assertNull(EASdkPlatform.getInstance().getActivity());
        // The destroy action must be the first broadcast sent during the test.
        assertEquals("com.tortatix.pwim.destroy", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aSecondLauncherCopyOfARunningTaskFinishesAtOnce() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher());
        // A launcher intent reaching an activity that is not the task root is the case of an
        // already running app. create then finishes at once, before any player is made.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().mUnityPlayer);
    }

    @Test
    public void permissionChecksAskOrExplainAndDenialLeadsToSettings() {
        // with the start's permissions granted nothing is asked at start
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup().get();
        assertNull(lastAsked(activity));

        // the SDK's permission helper hears its own request's answer through the game's screen
        LinkedHashMap<String, String> asked = new LinkedHashMap<>();
        asked.put(Manifest.permission.READ_CONTACTS, "contacts");
        List<List<String>> answer = new ArrayList<>();
        // The helper's request and its answer share PermissionUtil.REQUEST_CODE. The activity must
        // pass that code's result on to the helper, which then calls back with the granted list.
        PermissionUtil.requestPermission(activity, false, null, asked, (granted, denied, blocked) -> answer.add(granted));
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Arrays.asList(Manifest.permission.READ_CONTACTS)), answer);

        // InitAudioPerssions asks for the two storage permissions, not for audio.
        activity.InitAudioPerssions();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                lastAsked(activity));
        // CAMERA was granted before start, so the check passes without a dialog.
        assertTrue(activity.CheckMyPerssion(Manifest.permission.CAMERA));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due and the permission not granted, the check fails and shows an
        // explanation dialog whose text matches the permission.
        assertFalse(activity.CheckMyPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(activity.getString(R.string.zx_permission_tip_store),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // For request code 1000, audio denied with no rationale due sends the game a speech cancel
        // with an empty argument. It also opens a dialog that offers the settings.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("PlatformListener", "OnSougouSpeechCancel", ""), message(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.zx_permission_set_audio), shadowOf(dialog).getMessage());
        // Earlier starts are dropped so that the next one read is the settings intent.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the app's details page in system settings, addressed by a
        // package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void batteryLevelReachesTheGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup();
        // Level 45 out of scale 100 reaches the game as level divided by scale, 0.45, read through
        // the getBattaryLevel call.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.45", PlatformHelper.jniCall("getBattaryLevel", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosFromTheGameAreCroppedSavedAndSentBack() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup().get();
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The 40x20 PNG gives the crop a non-square input, which the crop turns into 20x20,
            // the length of the shorter side.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picked);

        // An album result with a file URI starts the crop screen for request code 300 and gives it
        // the file's path.
        activity.onActivityResult(UnityPlayerActivity.START_ALBUM_REQUESTCODE, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpLoadImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(300, crop.requestCode);
        assertEquals(picked.getPath(), crop.intent.getStringExtra("path"));

        // A camera result carries no data, so the crop is given head.jpg in the files directory
        // instead.
        activity.onActivityResult(UnityPlayerActivity.CAMERA_WITH_DATA, Activity.RESULT_OK, new Intent());
        assertEquals(new File(app.getFilesDir(), "head.jpg").getPath(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("path"));

        UpLoadImageActivity cropScreen = Robolectric.buildActivity(UpLoadImageActivity.class, crop.intent).setup().get();
        // The confirm button is found by position: the second child of the second child of the
        // content's first child. A change to the crop layout breaks this line.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        String cropped = shadowOf(cropScreen).getResultIntent().getStringExtra("crop_image");
        assertEquals(20, BitmapFactory.decodeFile(cropped).getWidth());
        assertEquals(20, BitmapFactory.decodeFile(cropped).getHeight());

        // Code 300 returning from the crop sends the cropped path to the game and saves head.jpg
        // at 500x500, so the 20x20 crop is scaled up.
        activity.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("crop_image", cropped));
        assertEquals(Arrays.asList("AndroidHelper", "OnPhotoBePickedUp", cropped), message(0));
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "head.jpg").getPath());
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());

        // NOT_CROP_RESULT_CODE skips cropping, and the picked file's own path reaches the game as
        // the second message.
        activity.onActivityResult(UnityPlayerActivity.NOT_CROP_RESULT_CODE, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Arrays.asList("AndroidHelper", "OnPhotoBePickedUp", picked.getPath()), message(1));

        // a gallery's content uri that gives no file path: the crop screen is given the uri
        Uri content = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(UnityPlayerActivity.START_ALBUM_REQUESTCODE, Activity.RESULT_OK, new Intent().setData(content));
        Intent byUri = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(byUri.getStringExtra("path"));
        // A content URI goes to the crop screen as a parcelable extra named uri, with no path
        // extra.
        assertEquals(content, byUri.getParcelableExtra("uri"));
        // a gallery answering OK without an image: nothing to crop
        activity.onActivityResult(UnityPlayerActivity.START_ALBUM_REQUESTCODE, Activity.RESULT_OK, null);
        // Every remaining started-for-result intent is checked, to show that the null-data result
        // started no crop screen.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertTrue(next.intent.getComponent() == null || !UpLoadImageActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void screenCaptureResultStartsTheRecorderServiceAndStopStopsIt() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher()).setup().get();
        Intent capture = new Intent("capture");
        // The result for request 15001 starts ScreenRecorderService, with the result code and the
        // capture intent passed as the extras code and data.
        activity.onActivityResult(15001, Activity.RESULT_OK, capture);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));
        assertEquals("capture", started.<Intent>getParcelableExtra("data").getAction());

        // the service goes foreground first; a capture that gives no projection ends it
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());

        activity.StopScreenRecorder();
        // StopScreenRecorder stops the service, which the application records as a stopped
        // service.
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
