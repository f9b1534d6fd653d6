/*
 * Drives a FragmentWebView inside a plain AppCompatActivity and checks the path from page to
 * toast. The test registers a WebToastCallback under the tag "notice" and creates the fragment
 * with that tag. It then takes the JavaScript interface the fragment put on its WebView and calls
 * onMessage by reflection, as page script would. The toast is only readable after the main looper
 * has been idled.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tortatix.easdk_lib.ui.FragmentWebView;
import com.tortatix.easdk_lib.webcallback.WebCallbackRegistry;
import com.tortatix.easdk_lib.webcallback.WebToastCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import tw.com.solnerex.pwm.R;

/** Web callbacks: FragmentWebView hands its page's messages to the callback registered under its tag. */
@RunWith(RobolectricTestRunner.class)
public class WebCallbackTest {
    @Test
    public void thePagesMessagesReachTheCallbackOfItsTag() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() because setup runs onCreate, and that is when the window
        // takes its theme.
        controller.get().setTheme(R.style.EASdkTheme_AppCompat_Game);
        AppCompatActivity host = controller.setup().get();
        WebCallbackRegistry.getInstance().registerCallback("notice", new WebToastCallback());
        FragmentWebView fragment = FragmentWebView.newInstance("https://sdk.example/notice.html", "notice");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView web = (WebView) fragment.getView();
        assertEquals("https://sdk.example/notice.html", shadowOf(web).getLastLoadedUrl());
        // the page calls window.EASdkWeb.onMessage("...")
        Object page = shadowOf(web).getJavascriptInterface("EASdkWeb");
        Method onMessage = page.getClass().getMethod("onMessage", String.class);
        // setAccessible lets the reflective call work even when the interface object's class is
        // not public.
        onMessage.setAccessible(true);
        onMessage.invoke(page, "Your gift was sent");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your gift was sent", ShadowToast.getTextOfLatestToast());
    }
}
