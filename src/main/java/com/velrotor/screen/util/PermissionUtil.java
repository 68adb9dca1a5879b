/*
 * Runs the permission requests for recording and for file access. Each pending listener is kept in
 * mListeners under its request code until the host forwards the matching
 * onRequestPermissionsResult or onActivityResult, and removing it there makes sure it completes
 * only once. A request whose permissions are all held already completes at once, without any
 * dialog. File access uses the storage runtime permissions below API 30; from API 30 it uses
 * all-files access, which the user grants on a settings page.
 */
package com.velrotor.screen.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Asks for the permissions that recording and saving need; each listener completes once. */
public class PermissionUtil {
    private static final int REQUEST_RECORD       = 0x5C01;
    private static final int REQUEST_FILE         = 0x5C02;
    private static final int REQUEST_MANAGE_FILES = 0x5C03;

    private static PermissionUtil                     instance   = null;
    /**
     * There is one pending listener per request code, so a second request with the same code
     * before the answer replaces the first.
     */
    private final  Map<Integer, OnPermissionListener> mListeners = new HashMap<>();

    public interface OnPermissionListener {
        void onCompleted(boolean result, String msg);
    }

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionUtil.class) {
                if (instance == null) {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        request(activity, REQUEST_RECORD, listener, Manifest.permission.RECORD_AUDIO);
    }

    public void requestFilePermission(Activity activity, OnPermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            request(activity, REQUEST_FILE, listener,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (Environment.isExternalStorageManager()) {
            // All-files access is already held, so no page is opened.
            listener.onCompleted(true, "granted");
        } else {
            // All-files access is given on a settings page.
            mListeners.put(REQUEST_MANAGE_FILES, listener);
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_MANAGE_FILES);
        }
    }

    private void request(Activity activity, int requestCode, OnPermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23, permissions are granted at install time, so nothing is ever missing
            // and the listener completes with true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onCompleted(true, "granted");
        } else {
            mListeners.put(requestCode, listener);
            // Only the missing permissions are asked for. For example, if READ is held and WRITE
            // is not, the dialog asks for WRITE alone.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code with no pending listener, or a result that is repeated, does nothing.
        OnPermissionListener listener = mListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result means the dialog was interrupted, which counts as denied.
        boolean result = permissions.length > 0 && denied.isEmpty();
        // The message lists the refused permissions, for example "denied:
        // [android.permission.RECORD_AUDIO]".
        listener.onCompleted(result, result ? "granted" : "denied: " + denied);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings page's resultCode says nothing about the grant, so the answer is read back
        // from isExternalStorageManager.
        OnPermissionListener listener = requestCode == REQUEST_MANAGE_FILES ? mListeners.remove(requestCode) : null;
        if (listener != null) {
            boolean result = Environment.isExternalStorageManager();
            listener.onCompleted(result, result ? "granted" : "denied: " + Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
    }
}
