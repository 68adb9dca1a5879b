/*
 * Exposes screen recording, screenshots, album saving, permission checks and per-window capture
 * blocking to uni-app JavaScript. Most methods first check that the instance's context is an
 * Activity and then delegate to the singleton managers PermissionUtil, ScreenRecordManager,
 * ScreenShotManager and ActivityLifecycleManager. Results go back to JavaScript through the
 * UniJSCallback each method passes on. Permission and activity results reach the managers only
 * because this module forwards onRequestPermissionsResult and onActivityResult to them, so those
 * overrides must stay in place for the asynchronous flows to finish.
 */
package com.velrotor.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.screen.anti.ActivityLifecycleManager;
import com.velrotor.screen.record.ScreenRecordManager;
import com.velrotor.screen.shot.ScreenShotManager;
import com.velrotor.screen.util.PermissionUtil;
import com.velrotor.screen.util.SaveAlbumUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class VelrotorScreenModule extends UniModule {

    /**
     * The superclass is called first, and then PermissionUtil gets the same arguments so the
     * listener it holds from requestPermissions or requestFilePermission can complete.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限
     */
    @UniJSMethod
    public void checkPermission(final UniJSCallback jsCallback) {
        // When the context is not an Activity, no permission request is made and jsCallback is
        // never invoked, so JavaScript gets no answer at all; every Activity-gated method below
        // behaves this way.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            final Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    // The two requests are chained. The file permission is asked for only after
                    // the first request reports success, and then only the second request's result
                    // and msg reach JavaScript.
                    if (result) {
                        PermissionUtil.getInstance().requestFilePermission(activity, new PermissionUtil.OnPermissionListener() {
                            @Override
                            public void onCompleted(boolean result, String msg) {
                                if (jsCallback != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("result", result);
                                    jsonObject.put("msg", msg);
                                    jsCallback.invoke(jsonObject);
                                }
                            }
                        });
                    } else {
                        // When the first request fails, its own result and msg are reported and
                        // the file permission is not requested.
                        if (jsCallback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("result", result);
                            jsonObject.put("msg", msg);
                            jsCallback.invoke(jsonObject);
                        }
                    }
                }
            });
        }
    }

    /**
     * 检查录屏权限
     */
    @UniJSMethod
    public void checkRecordPermission(final UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // Makes the same request as the first step of checkPermission, but reports straight
            // back without the file-permission step.
            PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    if (jsCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", result);
                        jsonObject.put("msg", msg);
                        jsCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 检查文件权限
     */
    @UniJSMethod
    public void checkFilePermission(final UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // Asks only for the file permission, which is the second step of checkPermission on
            // its own.
            PermissionUtil.getInstance().requestFilePermission(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    if (jsCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", result);
                        jsonObject.put("msg", msg);
                        jsCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * 是否录屏时录制声音
     * @param enabled true 录制, false 不录制
     */
    @UniJSMethod
    public void setAudioEnabled(boolean enabled) {
        // The flag is only stored here. It is applied when startScreenRecordWithFile builds a new
        // recorder, so it must be set before starting, and it does not change a recording already
        // running.
        ScreenRecordManager.getInstance().setAudioEnabled(enabled);
    }

    /**
     * 开始录屏
     * @param path 保存文件路径
     * @param jsCallback 回传
     */
    @UniJSMethod
    public void startScreenRecordWithFile(String path, UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            // The manager keeps jsCallback and reports onStart, onEnd, onSuccess or onFailed
            // through it as a "type" field.
            ScreenRecordManager.getInstance().startScreenRecordWithFile(activity, path, jsCallback);
        }
    }

    /**
     * 停止录屏
     */
    @UniJSMethod
    public void stopScreenRecord() {
        // Does nothing if no recording was ever started. The final result arrives on the callback
        // given to startScreenRecordWithFile, not here.
        ScreenRecordManager.getInstance().stopScreenRecord();
    }

    /**
     * 截屏
     * @param jsCallback 回传
     */
    @UniJSMethod
    public void takeScreenShot(UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            ScreenShotManager.getInstance().takeScreenShot(activity, jsCallback);
        }
    }

    /**
     * 截屏并保存到指定路径
     * @param path 保存文件路径，传文件全路径
     * @param jsCallback 回传
     */
    @UniJSMethod
    public void takeScreenShotWithFile(String path, UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            ScreenShotManager.getInstance().takeScreenShotWithFile(activity, path, jsCallback);
        }
    }

    /**
     * 截屏
     * @param jsCallback 回传
     */
    @UniJSMethod
    public void takeScreenCapture(UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            ScreenShotManager.getInstance().takeScreenCapture(activity, jsCallback);
        }
    }

    /**
     * 截屏并保存到指定路径
     * @param path 保存文件路径，传文件全路径
     * @param jsCallback 回传
     */
    @UniJSMethod
    public void takeScreenCaptureWithFile(String path, UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            ScreenShotManager.getInstance().takeScreenCaptureWithFile(activity, path, jsCallback);
        }
    }

    /**
     * 保存图片到相册
     * @param path 文件路径
     */
    @UniJSMethod
    public void saveImageToAlbum(String path) {
        // Unlike the capture methods, this one passes the context on as-is, without checking that
        // it is an Activity.
        SaveAlbumUtil.saveImageToAlbum(mUniSDKInstance.getContext(), path);
    }

    /**
     * 保存视频到相册
     * @param path 文件路径
     */
    @UniJSMethod
    public void saveVideoToAlbum(String path) {
        SaveAlbumUtil.saveVideoToAlbum(mUniSDKInstance.getContext(), path);
    }

    /**
     * 设置防录屏的activity列表
     * @param list 需要防录屏的activity列表
     */
    @UniJSMethod
    public void setAntiActivityList(List<String> list) {
        // Only stores the list in ActivityLifecycleManager. How the names are matched is decided
        // there.
        ActivityLifecycleManager.getInstance().setAntiActivityList(list);
    }

    /**
     * 打开当前页面防录屏
     */
    @UniJSMethod
    public void openAntiRecordScreen() {
        // FLAG_SECURE tells Android to keep this window's content out of screenshots and screen
        // recordings. It affects only the current Activity's window.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 关闭当前页面防录屏
     */
    @UniJSMethod
    public void closeAntiRecordScreen() {
        // Clearing FLAG_SECURE allows this window to be captured again. It has no effect on other
        // activities.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity) mUniSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to all three managers in this order. ScreenShotManager
        // also receives the context.
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        ScreenRecordManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ScreenShotManager.getInstance().onActivityResult(mUniSDKInstance.getContext(), requestCode, resultCode, data);
    }
}
