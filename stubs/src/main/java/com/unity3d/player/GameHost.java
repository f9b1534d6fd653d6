package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Unity engine's side of the app: Robolectric is the Android host. It launches the
 * launcher activity (system property host.activity) as Android would, prints the screen and saves
 * it as a PNG (host.png), then takes the game's calls from standard input, one a line:
 * {@code <class> <method> [args...]}, where class "activity" is Unity's currentActivity; an instance
 * method runs on getInstance(); "quoted args" may hold spaces; byte[] args are Base64, "$" is
 * the last result, and "activity" for a Context or Activity parameter is currentActivity. "grant <permission>..." allows permissions as the player would. It prints each
 * result and every UnitySendMessage. "quit" or end of input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private Object last;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Class<?> type = Class.forName(System.getProperty("host.activity"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        printScreen(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) continue;
            if (line.startsWith("grant ")) { // the player allows a permission in the system's dialog
                shadowOf(activity.getApplication()).grantPermissions(line.substring(6).trim().split("\\s+"));
                continue;
            }
            try {
                last = call(activity, line);
                System.out.println("= " + show(last));
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            drain();
        }
        controller.pause().stop().destroy();
        drain();
    }

    private Object call(Activity activity, String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = ARG.matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        Class<?> type = words.get(0).equals("activity") ? activity.getClass() : Class.forName(words.get(0));
        List<String> args = words.subList(2, words.size());
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(words.get(1)) || method.getParameterCount() != args.size()) continue;
                Object target = null;
                if (!Modifier.isStatic(method.getModifiers())) {
                    target = type.isInstance(activity) ? activity : type.getMethod("getInstance").invoke(null);
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                try {
                    for (int i = 0; i < types.length; i++) values[i] = value(types[i], args.get(i), activity);
                } catch (IllegalArgumentException e) {
                    continue; // another form of the method takes these arguments
                }
                method.setAccessible(true);
                return method.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(words.get(0) + "." + words.get(1) + " with " + args.size() + " arguments");
    }

    private Object value(Class<?> type, String arg, Activity activity) {
        if (arg.equals("$")) return last;
        if (arg.equals("activity") && type.isInstance(activity)) return activity;
        if (type == int.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == double.class) return Double.parseDouble(arg);
        if (type == float.class) return Float.parseFloat(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type == byte[].class) return Base64.getDecoder().decode(arg);
        return arg;
    }

    private static String show(Object value) {
        if (value instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) value);
        return String.valueOf(value);
    }

    /** Runs what the app posted to its main thread, then shows what it sent to the game. */
    private static void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", \"" + m[2] + "\")");
            }
            UnityPlayer.messages.clear();
        }
    }

    private static void printScreen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + ": " + activity.getClass().getName());
        print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + (asked == null ? "none" : Arrays.toString(asked)));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("host.png", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof UnityPlayer) {
            System.out.println(indent + ((UnityPlayer) view).describe());
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
