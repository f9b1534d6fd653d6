package com.tortatix.permission.newapi;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks for runtime permissions and reports them in three lists: granted, denied (may be asked
 * again) and blocked (denied for good). The screen that asked hands its permission results to
 * onRequestPermissionsResult (EASdkPlatform does it for the game's screen, BaseActivity for the
 * SDK's own).
 */
public final class PermissionUtil {
    public static final int REQUEST_CODE = 10010;
    private static PermissionCallback pending;

    private PermissionUtil() {
    }

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> blocked);
    }

    /**
     * permissions maps each permission to its name for the user. Only the system's request dialog
     * is shown here: reasons (why, retry, warning) and force are not used.
     */
    public static void requestPermission(Activity activity, boolean force, String[] reasons,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(new ArrayList<>(permissions.keySet()), new ArrayList<>(), new ArrayList<>());
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Results of a request made here go to its callback; others are not this helper's. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                denied.add(permissions[i]);
            } else {
                blocked.add(permissions[i]);
            }
        }
        callback.onPermissionResult(granted, denied, blocked);
    }
}
