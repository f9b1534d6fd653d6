package com.tortatix.easdk;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.ui.view.FloatWindowParams;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.net.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/** Job 4: the host's lifecycle reaches the SDK's parts (pending requests, the float window). */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void destroyDisposesTheScreensRequestsAndRemovesTheFloatBall() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EASdkPlatform platform = EASdkPlatform.getInstance();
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
                protected String setTag() {
                    return activity.toString();
                }
            });
            platform.onPause(activity);
            platform.onDestroy(activity);
            assertTrue(pending.get().isDisposed());
        }
        assertNotSame(ball, FloatWindow.getInstance());
    }
}
