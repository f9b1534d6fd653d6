/*
 * Exercises the page's image picking, image upload and ajax bridge functions against a local
 * ActivityServer that holds the same secret the config registers under the key "act". setUp
 * launches the game, answers its startup permission dialog, inits the SDK with channel "ch7" and
 * wraps the dialog's WebView in a Page. answerPermissions and answerChooser skip
 * started-for-result intents until the wanted kind, then deliver a result as the system would.
 * Tests check the codes and results the page gets back, and for uploads that the server holds the
 * file.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.pwim.UnityPlayerActivity;

import activityserver.ActivityServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Image pick and upload and the page's signed requests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PageRequestTest {
    /**
     * The media permissions that imgPicker asks for, together with CAMERA.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    private UnityPlayerActivity game;
    private ActivityServer server;
    private Page page;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        answerPermissions(PackageManager.PERMISSION_GRANTED); // the game's own at its start
        // Its secret equals the value under "act" in mSignatureInfo, so requests signed with that
        // key can pass.
        server = new ActivityServer(0, "s3cret");
        ActivityConfig config = new ActivityConfig();
        config.mUrl = "https://act.example/upload.html";
        config.mSignatureInfo.put("act", "s3cret");
        config.mChannelId = "ch7";
        ActivitySDK.getInstance().init(game, config);
        page = new Page(((ActivityDialog) ShadowDialog.getLatestDialog()).getWebView(), config.mUrl);
        page.load();
    }

    @After
    public void tearDown() throws Exception {
        ActivitySDK.getInstance().release();
        server.close();
    }

    /**
     * An 80 × 60 PNG in one colour; it is larger than the 40 × 40 limit the picker test asks for.
     */
    private byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The player answers the system's permission dialog (the next one the game's screen opened). */
    private void answerPermissions(int result) {
        // Skips earlier started activities until the permission request, then answers every
        // requested name with the same result.
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction())) {
            dialog = shadowOf(game).getNextStartedActivityForResult();
        }
        String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(game).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The chooser the page opened, answered as the player leaves it. */
    private void answerChooser(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction())) { // the permission dialogs
            chooser = shadowOf(game).getNextStartedActivityForResult();
        }
        // The chooser must have been started with the request code this call expects.
        assertEquals(requestCode, chooser.requestCode);
        shadowOf(game).receiveResult(chooser.intent, resultCode, data);
    }

    @Test
    public void pickedImageGoesToThePageAndCancelOrDenialGiveTheirCodes() throws Exception {
        // Width and height limits of 40 and quality 70 are passed as strings.
        page.call("cb_1", "{\"funcname\":\"imgPicker\",\"maxWidth\":\"40\",\"maxHeight\":\"40\",\"quality\":\"70\"}");
        // All three permissions are requested at once, in this order.
        assertArrayEquals(new String[]{MEDIA[0], MEDIA[1], Manifest.permission.CAMERA},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        File picked = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png());
        }
        // The picker uses request code 10000; the picked PNG must come back as a JPEG data URL.
        answerChooser(10000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject answer = page.answer("cb_1");
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getJSONObject("result").getString("img").startsWith("data:image/jpeg;base64,"));

        page.call("cb_2", "{\"funcname\":\"imgPicker\"}");
        // Denying the permissions is answered with code -6.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(-6, page.answer("cb_2").getInt("code"));

        // With permissions already granted, no permission dialog is expected; uploadImgPicker uses
        // request code 10001, and a cancel is answered with -5.
        shadowOf(game.getApplication()).grantPermissions(MEDIA);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.call("cb_3", "{\"funcname\":\"uploadImgPicker\",\"url\":\"" + server.url("upload") + "\",\"fileKey\":\"file\"}");
        answerChooser(10001, Activity.RESULT_CANCELED, null);
        assertEquals(-5, page.answer("cb_3").getInt("code"));
    }

    @Test
    public void pageImageIsUploadedSigned() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(MEDIA);
        // The image is sent as a PNG data URL with unwrapped Base64.
        String img = "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
        page.call("cb_1", new JSONObject().put("funcname", "uploadImg").put("img", img).put("url", server.url("upload"))
                .put("fileKey", "file").put("signKey", "act").put("appId", "1")
                .put("params", new JSONObject().put("uid", "7")).toString());
        JSONObject answer = page.answer("cb_1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        String url = answer.getJSONObject("result").getString("url");
        // The file name is the last path segment of the URL the upload returned; the server must
        // hold a file under that name.
        assertNotNull(server.file(url.substring(url.lastIndexOf('/') + 1)));

        // An upload to an ftp URL is answered with code -2.
        page.call("cb_2", new JSONObject().put("funcname", "uploadImg").put("img", img).put("url", "ftp://x/")
                .put("fileKey", "file").toString());
        assertEquals(-2, page.answer("cb_2").getInt("code"));
    }

    @Test
    public void ajaxIsSignedAndCarriesTheClientData() throws Exception {
        // A POST signed with key "act" and withHeader "1"; the answer must carry the sent params
        // and clientData whose cid is the channel "ch7".
        page.call("cb_1", new JSONObject().put("funcname", "ajax").put("url", server.url("api")).put("type", "POST")
                .put("key", "act").put("withHeader", "1").put("params", new JSONObject().put("uid", "7")).toString());
        JSONObject answer = page.answer("cb_1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals("7", answer.getJSONObject("result").getJSONObject("params").getString("uid"));
        assertEquals("ch7", new JSONObject(answer.getJSONObject("result").getString("clientData")).getString("cid"));

        // "none" names no entry of mSignatureInfo.
        page.call("cb_2", new JSONObject().put("funcname", "ajax").put("url", server.url("api")).put("key", "none").toString());
        assertEquals(401, page.answer("cb_2").getInt("code")); // unsigned: the server refuses it
    }
}
