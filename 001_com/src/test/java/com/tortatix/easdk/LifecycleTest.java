/*
 * Checks that lifecycle calls passed to EASdkPlatform reach the SDK's parts. The first test shows
 * the float window and starts a config request against a socket that accepts but never answers. It
 * then calls onPause and onDestroy and expects the request disposed and FloatWindow's singleton
 * replaced. The second test requests two permissions through PermissionUtil and feeds one granted
 * and one denied result to onRequestPermissionResult.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.ui.view.FloatWindowParams;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.permission.newapi.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/** The host's lifecycle reaches the SDK's parts (pending requests, the float window). */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void destroyDisposesTheScreensRequestsAndRemovesTheFloatBall() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EASdkPlatform platform = EASdkPlatform.getInstance();
        // onCreate is called by hand here, because a plain Activity forwards nothing to the
        // platform.
        platform.onCreate(activity, activity.getIntent());

        FloatWindow ball = FloatWindow.getInstance();
        ball.showFloatWindow(activity, FloatWindowParams.LeftTop);

        AtomicReference<Disposable> pending = new AtomicReference<>();
        // a server that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(18090, 5, InetAddress.getLoopbackAddress())) {
            ApiService.getSdkConfig(activity).subscribe(new ServerAccessTest.Recorder<SdkConfigBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    pending.set(d);
                }

                @Override
                protected String getTag() {
                    return activity.toString();
                }
            });
            platform.onPause(activity);
            platform.onDestroy(activity);
            assertTrue(pending.get().isDisposed());
        }
        // Getting a different instance after the block shows that onDestroy dropped the old float
        // window.
        assertNotSame(ball, FloatWindow.getInstance());
    }

    @Test
    public void permissionResultsReachTheHelpersCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.CAMERA, "camera");
        permissions.put(Manifest.permission.RECORD_AUDIO, "microphone");
        AtomicReference<List<String>> granted = new AtomicReference<>();
        AtomicReference<List<String>> blocked = new AtomicReference<>();
        PermissionUtil.requestPermission(activity, false, null, permissions, (g, d, b) -> {
            granted.set(g);
            blocked.set(b);
        });
        // The result arrays are parallel: CAMERA is granted and RECORD_AUDIO denied. The denied
        // one is expected in the callback's third list, and its second list is not checked.
        EASdkPlatform.getInstance().onRequestPermissionResult(activity, PermissionUtil.REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(Manifest.permission.CAMERA), granted.get());
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), blocked.get());
    }
}
