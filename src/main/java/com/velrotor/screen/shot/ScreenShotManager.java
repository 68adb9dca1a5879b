/*
 * Produces a PNG screenshot in one of two ways, and both report back through save and onCallback
 * as {"type": "onSuccess" or "onFailed", "data": path}. takeScreenShot draws the activity's decor
 * view into a bitmap straight away. takeScreenCapture keeps its callback and path in the
 * singleton, then asks the user for screen-capture consent. The host must pass that activity
 * result to onActivityResult, which starts a MediaProjection that mirrors the screen into an
 * ImageReader and saves the first frame. Only one capture can be pending at a time, because a
 * second call before the answer replaces the stored callback and path.
 */
package com.velrotor.screen.shot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a screenshot of the page's window, or a capture of the whole screen, as a PNG file. */
public class ScreenShotManager {
    /**
     * onActivityResult acts only on results that carry this request code and ignores every other
     * code.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x5C11;

    private static ScreenShotManager instance         = null;
    private        UniJSCallback     mCaptureCallback = null;
    private        String            mCapturePath     = null;

    private ScreenShotManager() {
    }

    public static ScreenShotManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShotManager.class) {
                if (instance == null) {
                    instance = new ScreenShotManager();
                }
            }
        }
        return instance;
    }

    public void takeScreenShot(Activity activity, UniJSCallback jsCallback) {
        takeScreenShotWithFile(activity, newFilePath(activity), jsCallback);
    }

    public void takeScreenShotWithFile(Activity activity, String path, UniJSCallback jsCallback) {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the view's current laid-out size, so the window must already have been
        // measured; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        save(bitmap, path, jsCallback);
    }

    public void takeScreenCapture(Activity activity, UniJSCallback jsCallback) {
        takeScreenCaptureWithFile(activity, newFilePath(activity), jsCallback);
    }

    public void takeScreenCaptureWithFile(Activity activity, String path, UniJSCallback jsCallback) {
        mCaptureCallback = jsCallback;
        mCapturePath = path;
        // The consent result goes to the activity, not to this class, so the host has to forward
        // it to onActivityResult below.
        activity.startActivityForResult(projectionManager(activity).createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        final UniJSCallback jsCallback = mCaptureCallback;
        final String path = mCapturePath;
        // Clearing the callback means a repeated result with this code reports to nobody.
        mCaptureCallback = null;
        // A refusal (RESULT_CANCELED) or a result with no data leaves projection null, and the
        // page gets onFailed.
        final MediaProjection projection = resultCode == Activity.RESULT_OK && data != null
                ? projectionManager(context).getMediaProjection(resultCode, data) : null;
        if (projection == null) {
            onCallback(jsCallback, null);
            return;
        }
        // A projection gives a virtual display only once a callback is registered on it.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // A buffer of one image is enough, because acquireLatestImage drops older frames and only
        // the first frame is used.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("ScreenCapture", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // The first frame is saved, then everything is released. Frames come on this thread.
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height,
                        Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // Releasing the display, the reader and the projection after the first frame stops
                // any further frames from arriving.
                display.release();
                imageReader.close();
                projection.stop();
                save(Bitmap.createBitmap(bitmap, 0, 0, width, height), path, jsCallback);
            }
        }, null);
    }

    private static MediaProjectionManager projectionManager(Context context) {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private static String newFilePath(Context context) {
        // By default the file goes to the app's cache directory and is named by the current time
        // in milliseconds, such as "1700000000000.png".
        return new File(context.getCacheDir(), System.currentTimeMillis() + ".png").getAbsolutePath();
    }

    /** An empty path, or a file that can't be written, reports onFailed. */
    private static void save(Bitmap bitmap, String path, UniJSCallback jsCallback) {
        if (TextUtils.isEmpty(path)) {
            onCallback(jsCallback, null);
            return;
        }
        File parentFile = new File(path).getParentFile();
        // mkdir creates only the last folder. If a higher folder is missing, opening the stream
        // fails and the page gets onFailed.
        if (parentFile != null && !parentFile.isDirectory()) {
            parentFile.mkdir();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Setting path to null is what turns the report into onFailed.
            path = null;
        }
        onCallback(jsCallback, path);
    }

    /** onSuccess with the file's path, or onFailed without one. */
    private static void onCallback(UniJSCallback jsCallback, String path) {
        // With a null callback the result is dropped without any report.
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("type", path == null ? "onFailed" : "onSuccess");
            // On failure "data" is null.
            result.put("data", path);
            jsCallback.invoke(result);
        }
    }
}
