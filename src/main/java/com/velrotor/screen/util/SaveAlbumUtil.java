/*
 * Copies an existing file byte for byte, under the same name, into the public Pictures or Movies
 * folder of external storage. It then has the media scanner index the copy so that gallery apps
 * list it. Failures are only logged and are never reported to the caller.
 */
package com.velrotor.screen.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/** Copies a file into the public Pictures or Movies folder and has the media scanner add it. */
public class SaveAlbumUtil {
    private static final String TAG = "SaveAlbumUtil";

    public static void saveImageToAlbum(Context context, String path) {
        saveToAlbum(context, path, Environment.DIRECTORY_PICTURES);
    }

    public static void saveVideoToAlbum(Context context, String path) {
        saveToAlbum(context, path, Environment.DIRECTORY_MOVIES);
    }

    private static void saveToAlbum(Context context, String path, String type) {
        // An empty path, a missing path or a folder path is logged and skipped, with nothing
        // copied and nothing scanned.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            Log.e(TAG, "no file to save: " + path);
            return;
        }
        File source = new File(path);
        File folder = Environment.getExternalStoragePublicDirectory(type);
        // mkdirs is a no-op when the folder already exists.
        folder.mkdirs();
        // A file of the same name already in the folder is overwritten.
        File target = new File(folder, source.getName());
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            Log.e(TAG, "save failed: " + path, e);
            // After a failed copy the scan is skipped.
            return;
        }
        // The scan runs in the background, and no listener is given for its result.
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
    }
}
