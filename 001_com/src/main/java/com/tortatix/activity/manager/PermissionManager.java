/*
 * Requests permissions on the dialog's activity through PermissionUtil: the storage set that fits
 * this device and target SDK, with CAMERA added for camera requests. The wrapped callback widens
 * the granted list with each requested permission that checkSelfPermission reports as already
 * held. Callers therefore see held permissions as granted even when PermissionUtil leaves them
 * out. The denied and blocked lists pass through unchanged.
 */
package com.tortatix.activity.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.permission.newapi.PermissionUtil.PermissionCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks, over the page's screen, for what image pick and upload need: the camera and the images
 * (READ_MEDIA_IMAGES and READ_MEDIA_VIDEO from Android 13 for apps that target it, before that
 * WRITE_EXTERNAL_STORAGE). The granted list holds those already held too.
 */
public final class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestCameraPermissions(ActivityDialog dialog, PermissionCallback callback) {
        List<String> permissions = storagePermissions(dialog.getActivity());
        // CAMERA is added after the storage permissions, so it comes last in the requested order.
        permissions.add(Manifest.permission.CAMERA);
        request(dialog.getActivity(), permissions, callback);
    }

    public void requestStoragePermissions(ActivityDialog dialog, PermissionCallback callback) {
        request(dialog.getActivity(), storagePermissions(dialog.getActivity()), callback);
    }

    private static List<String> storagePermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        // Both the device and the app's target must be API 33 or higher. An app targeting 32 on an
        // Android 13 device still asks for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private static void request(final Activity activity, final List<String> permissions, final PermissionCallback callback) {
        // Each permission maps to itself as its display name. LinkedHashMap keeps the requested
        // order, and a duplicate permission would collapse to one entry.
        LinkedHashMap<String, String> named = new LinkedHashMap<>();
        for (String permission : permissions) {
            named.put(permission, permission);
        }
        PermissionUtil.requestPermission(activity, false, null, named, new PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> blocked) {
                // Works on a copy, so the list PermissionUtil handed over is not changed.
                List<String> all = new ArrayList<>(granted);
                for (String permission : permissions) {
                    // The contains check keeps duplicates out. The system check picks up
                    // permissions granted before this request that the granted list lacks.
                    if (!all.contains(permission) && ContextCompat.checkSelfPermission(activity, permission)
                            == PackageManager.PERMISSION_GRANTED) {
                        all.add(permission);
                    }
                }
                callback.onPermissionResult(all, denied, blocked);
            }
        });
    }
}
