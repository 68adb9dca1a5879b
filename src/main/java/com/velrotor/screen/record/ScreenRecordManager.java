/*
 * Runs one screen recording at a time on top of ScreenRecordHelper and reports its progress to a
 * single JavaScript callback. startScreenRecordWithFile stores the callback, turns the requested
 * path into a directory plus an ".mp4" file name, and cancels and discards any earlier recorder
 * before it starts a new one. The helper's listener methods then send "onStart" and "onEnd"
 * without using up the callback, and "onSuccess" or "onFailed" as the final result. The callback,
 * path and audio flag are shared state on the singleton, so a new start replaces the callback of
 * the previous one.
 */
package com.velrotor.screen.record;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.nanchen.screenrecordhelper.ScreenRecordHelper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;

public class ScreenRecordManager implements ScreenRecordHelper.OnVideoRecordListener {
    private static ScreenRecordManager instance                    = null;
    private        ScreenRecordHelper  mScreenRecordHelper         = null;
    private        UniJSCallback       mScreenRecordCallback       = null;
    private        String              mPath                       = null;
    private        boolean             mAudioEnabled               = false;

    private ScreenRecordManager() {
    }

    public static ScreenRecordManager getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager();
                }
            }
        }
        return instance;
    }

    public void setAudioEnabled(boolean enabled) {
        mAudioEnabled = enabled;
    }

    public void startScreenRecordWithFile(Activity activity, String path, UniJSCallback jsCallback) {
        // The callback is stored before validation so the failure paths below can report
        // "onFailed" through it.
        mScreenRecordCallback = jsCallback;
        if (activity == null || TextUtils.isEmpty(path)) {
            onCallback("onFailed", null);
            return;
        }

        File file = new File(path);
        File parentFile = file.getParentFile();
        // A path with no directory part, such as "clip.mp4", has no parent and fails here.
        if (parentFile == null) {
            onCallback("onFailed", null);
            return;
        }
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            // mkdir creates only the last directory level, so a parent whose own parent is missing
            // is not created.
            parentFile.mkdir();
        }
        String parentPath = parentFile.getAbsolutePath();
        String fileName = file.getName();
        // Removes everything after the last dot and forces ".mp4". For example, "/x/clip.mov"
        // becomes "/x/clip.mp4", and "a.tar.gz" becomes "a.tar.mp4".
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }

        mPath = parentPath + "/" + fileName + ".mp4";

        // A recorder left from an earlier start is cancelled, unheard by the new caller, and
        // cleared before a new one is built, so only one recorder exists at a time.
        if (mScreenRecordHelper != null) {
            if (mScreenRecordHelper.isRecording()) {
                mScreenRecordCallback = null;
                mScreenRecordHelper.cancelRecord();
                mScreenRecordCallback = jsCallback;
            }
            mScreenRecordHelper.clearAll();
            mScreenRecordHelper = null;
        }

        mScreenRecordHelper = new ScreenRecordHelper(
                activity, this, parentPath, fileName);
        mScreenRecordHelper.setRecordAudio(mAudioEnabled);
        mScreenRecordHelper.startRecord();
    }

    public void stopScreenRecord() {
        if (mScreenRecordHelper != null) {
            mScreenRecordHelper.stopRecord(0, 0, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mScreenRecordHelper != null) {
            mScreenRecordHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a final event. After invoking, it clears the callback, so any later event is dropped
     * until the next start.
     */
    private void onCallback(String type, Object data) {
        if (mScreenRecordCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("type", type);
        if (data != null) {
            result.put("data", data);
        }
        mScreenRecordCallback.invoke(result);
        mScreenRecordCallback = null;
    }

    /**
     * Sends an intermediate event with invokeAndKeepAlive, which leaves the JavaScript callback
     * able to receive more results, and keeps the stored callback.
     */
    private void onKeepAliveCallback(String type, Object data) {
        if (mScreenRecordCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("type", type);
        if (data != null) {
            result.put("data", data);
        }
        mScreenRecordCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void onBeforeRecord() {
    }

    @Override
    public void onCancelRecord() {
        // A cancel ends the session with "onFailed" unless the callback was cleared first, as
        // happens during a restart.
        onCallback("onFailed", null);
    }

    @Override
    public void onEndRecord() {
        // The order matters: "onEnd" must go first, because onCallback clears the callback after
        // sending "onSuccess" with the ".mp4" path.
        onKeepAliveCallback("onEnd", null);
        onCallback("onSuccess", mPath);
    }

    @Override
    public void onStartRecord() {
        onKeepAliveCallback("onStart", null);
    }
}
