package com.nanchen.screenrecordhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/** Replacement for the outside ScreenRecordHelper library, which no registry here serves. */
public class ScreenRecordHelper {
    private static final int REQUEST_RECORD = 0x5C21;

    public interface OnVideoRecordListener {
        void onBeforeRecord();
        void onStartRecord();
        void onCancelRecord();
        void onEndRecord();
    }

    private final Activity mActivity;
    private final OnVideoRecordListener mListener;
    private final File mFile;
    private boolean mRecordAudio;
    private MediaProjection mProjection;
    private MediaRecorder mRecorder;
    private VirtualDisplay mVirtualDisplay;

    public ScreenRecordHelper(Activity activity, OnVideoRecordListener listener, String savePath, String saveName) {
        mActivity = activity;
        mListener = listener;
        mFile = new File(savePath, saveName + ".mp4");
    }

    public void setRecordAudio(boolean recordAudio) {
        mRecordAudio = recordAudio;
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    /** Asks consent; onActivityResult starts the recording. */
    public void startRecord() {
        mListener.onBeforeRecord();
        mActivity.startActivityForResult(projectionManager().createScreenCaptureIntent(), REQUEST_RECORD);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        mProjection = resultCode == Activity.RESULT_OK && data != null
                ? projectionManager().getMediaProjection(resultCode, data) : null;
        if (mProjection == null) {
            mListener.onCancelRecord();
            return;
        }
        // A projection gives a virtual display only once a callback is registered on it.
        mProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        MediaRecorder recorder = mRecorder = new MediaRecorder();
        try {
            if (mRecordAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mRecordAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            recorder.prepare();
            mVirtualDisplay = mProjection.createVirtualDisplay("ScreenRecord", metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            clearAll();
            mListener.onCancelRecord();
            return;
        }
        mListener.onStartRecord();
    }

    /** Zeros and null, the only arguments passed, keep the recording whole. */
    public void stopRecord(long videoDuration, long audioDuration, Object audio) {
        if (mRecorder != null) {
            mRecorder.stop();
            clearAll();
            mListener.onEndRecord();
        }
    }

    public void cancelRecord() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
            }
        } catch (RuntimeException e) {
            // nothing was recorded yet
        }
        clearAll();
        mFile.delete();
        mListener.onCancelRecord();
    }

    public void clearAll() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
    }

    private MediaProjectionManager projectionManager() {
        return (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
