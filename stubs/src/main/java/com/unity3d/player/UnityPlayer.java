package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player view (unity-classes.jar, not in any registry). It draws a plain
 * placeholder where the game would render, keeps the events that the activity hands it, and
 * delivers UnitySendMessage calls to the game's side of the start (GameHost) in {@link #messages}.
 */
public class UnityPlayer extends FrameLayout {
    /** Every UnitySendMessage(object, method, message), oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());
    /** The activity that holds the player, as Unity keeps it for plug-ins. */
    public static Activity currentActivity;

    public final List<InputEvent> events = new ArrayList<>();
    public Configuration configuration;
    public boolean hasWindowFocus, paused, quit;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    /**
     * Only records the call, in order. Unity instead passes the message string to the named method
     * of the named game object in the running scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }

    /** What the game would render: a dark field with the player's state in readable text. */
    public String describe() {
        return "Unity player " + (quit ? "quit" : paused ? "paused" : "running");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(16, 32, 64));
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(16, getWidth() / 20f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(describe(), getWidth() / 2f, getHeight() / 2f, paint);
    }
}
