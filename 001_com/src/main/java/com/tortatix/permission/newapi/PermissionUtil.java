package com.tortatix.permission.newapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tortatix.permission.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks for runtime permissions and reports them in three lists: granted, denied (may be asked
 * again) and blocked (denied for good). The screen that asked hands its permission results to
 * onRequestPermissionsResult (EASdkPlatform does it for the game's screen, BaseActivity for the
 * SDK's own).
 * <p>
 * reasons are the caller's texts: why the permissions are needed (shown before asking again what
 * the user once denied), what a denial costs (shown with retry and cancel) and how to allow them
 * once they are denied for good (shown with the way to the app's settings page). A missing text
 * skips its dialog; force leaves out the dialogs' cancel.
 */
public final class PermissionUtil {
    public static final int REQUEST_CODE = 10010;
    private static PermissionCallback pending;
    private static String[] pendingReasons;
    private static boolean pendingForce;

    private PermissionUtil() {
    }

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> blocked);
    }

    /** permissions maps each permission to its name for the user. */
    public static void requestPermission(final Activity activity, boolean force, String[] reasons,
                                         LinkedHashMap<String, String> permissions, final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        boolean deniedBefore = false;
        for (String permission : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                deniedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(new ArrayList<>(permissions.keySet()), new ArrayList<>(), new ArrayList<>());
            return;
        }
        pending = callback;
        pendingReasons = reasons;
        pendingForce = force;
        String why = reason(reasons, 0);
        if (deniedBefore && why != null) {
            show(activity, why, R.string.perm_confirm, new Runnable() {
                @Override
                public void run() {
                    ask(activity, missing);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish(new ArrayList<String>(), missing, new ArrayList<String>());
                }
            });
        } else {
            ask(activity, missing);
        }
    }

    private static void ask(Activity activity, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    /** Results of a request made here go to its callback; others are not this helper's. */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        final List<String> blocked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                denied.add(permissions[i]);
            } else {
                blocked.add(permissions[i]);
            }
        }
        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                finish(granted, denied, blocked);
            }
        };
        String retry = reason(pendingReasons, 1);
        String warn = reason(pendingReasons, 2);
        if (!denied.isEmpty() && retry != null) {
            show(activity, retry, R.string.perm_retry, new Runnable() {
                @Override
                public void run() {
                    List<String> again = new ArrayList<>(denied);
                    again.addAll(blocked);
                    ask(activity, again);
                }
            }, cancel);
        } else if (!blocked.isEmpty() && warn != null) {
            show(activity, warn, R.string.perm_setting, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    finish(granted, denied, blocked);
                }
            }, cancel);
        } else {
            finish(granted, denied, blocked);
        }
    }

    private static String reason(String[] reasons, int index) {
        return reasons == null || reasons.length <= index || TextUtils.isEmpty(reasons[index]) ? null : reasons[index];
    }

    private static void finish(List<String> granted, List<String> denied, List<String> blocked) {
        PermissionCallback callback = pending;
        pending = null;
        pendingReasons = null;
        if (callback != null) {
            callback.onPermissionResult(granted, denied, blocked);
        }
    }

    /** The reason in the library's dialog, with its action and (unless forced) cancel. */
    private static void show(Activity activity, String text, int action, final Runnable onAction, final Runnable onCancel) {
        TextView message = (TextView) activity.getLayoutInflater().inflate(R.layout.activity_permission_support, null);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.perm_warn)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(action, (dialog, which) -> onAction.run());
        if (!pendingForce) {
            builder.setNegativeButton(R.string.perm_cancel, (dialog, which) -> onCancel.run());
        }
        builder.show();
    }
}
