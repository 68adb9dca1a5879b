/*
 * Tests each entry point of VelrotorScreenModule under Robolectric. Every test gets a fresh
 * AppActivity page and a module bound to it through PageHost, plays the user's answers through the
 * Robolectric shadows and PageHost.answer, and checks the JSON results gathered in calls. The
 * helpers set all-files access, answer the permission dialog, list the callback types and read
 * private fields.
 */
package com.velrotor.screen;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import com.rennolia.rkt.wxapi.WXEntryActivity;
import com.velrotor.screen.record.ScreenRecordManager;

import io.dcloud.AppActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VelrotorScreenModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PageHost.Calls calls = new PageHost.Calls();
    private final String dir = app.getExternalFilesDir(null) + "/out";
    private AppActivity page;
    private VelrotorScreenModule module;

    @Before
    public void setUp() {
        // This adds an external storage volume so that dir and the public folders can be written.
        ShadowEnvironment.addExternalDir("primary");
        page = Robolectric.buildActivity(AppActivity.class).setup().get();
        module = PageHost.module(page);
    }

    /**
     * This sets the all-files access app op for this app: MODE_ALLOWED grants it and MODE_IGNORED
     * refuses it.
     */
    private void allFilesAccess(int mode) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    /** The user answers the dialog (0 grants, -1 denies); a result for another request comes first. */
    private void userAnswers(int grant) {
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        // Another code, 0x77, is sent first to show that a foreign result leaves the pending
        // listener in place.
        module.onRequestPermissionsResult(0x77, asked, new int[]{0});
        module.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, new int[]{grant});
    }

    private String types() {
        // This gives the sequence of result types, for example "[onSuccess, onFailed]".
        return calls.stream().map(call -> call.getString("type")).toList().toString();
    }

    private static final String GRANTED = "{\"result\":true,\"msg\":\"granted\"}";

    @Test
    public void checkPermissionAsksFileAccessOnlyAfterFirstGrant() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.checkPermission(calls);
        userAnswers(-1);
        assertEquals("[{\"result\":false,\"msg\":\"denied: [android.permission.RECORD_AUDIO]\"}]", calls.toString());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).peekNextStartedActivity().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the record permission and all-files access both held, the second call completes
        // straight away with granted.
        module.checkPermission(calls);
        assertEquals(GRANTED, calls.get(1).toString());
    }

    @Test
    public void checkRecordPermissionCompletesFromDialog() {
        module.checkRecordPermission(calls);
        // Nothing is reported until the dialog is answered.
        assertTrue(calls.isEmpty());
        userAnswers(0);
        assertEquals("[" + GRANTED + "]", calls.toString());
    }

    @Test
    public void checkFilePermissionOpensSettingsPage() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.checkFilePermission(calls);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).peekNextStartedActivity().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The settings page's result carries no data; the grant comes from the app op set just
        // before.
        PageHost.answer(page, module, Activity.RESULT_OK, null);
        assertEquals("[" + GRANTED + "]", calls.toString());
    }

    @Test
    public void albumSavesCopyAndScan() throws Exception {
        new File(dir).mkdirs();
        Files.write(new File(dir, "a.png").toPath(), new byte[]{1, 2});
        module.saveImageToAlbum(dir + "/a.png");
        module.saveVideoToAlbum(dir + "/a.png");
        module.saveImageToAlbum("");
        // The length is 2 because two bytes were written to the source; the empty path at 830
        // copies nothing, so only two scans are recorded.
        assertEquals(2, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png").length());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "a.png").isFile());
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    private static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void antiActivityListSecuresListedActivities() {
        // Without this registration no activity would get FLAG_SECURE from the list.
        new VelrotorScreenAppProxy().onCreate(app);
        module.setAntiActivityList(Arrays.asList(AppActivity.class.getName()));
        assertTrue(secure(Robolectric.buildActivity(AppActivity.class).setup().get()));
        // WXEntryActivity is not listed, so its window stays unflagged.
        assertFalse(secure(Robolectric.buildActivity(WXEntryActivity.class).setup().get()));
    }

    @Test
    public void antiRecordScreenSetsAndClearsFlag() {
        module.openAntiRecordScreen();
        assertTrue(secure(page));
        module.closeAntiRecordScreen();
        assertFalse(secure(page));
    }

    @Test
    public void screenShotsWritePng() throws Exception {
        module.takeScreenShot(calls);
        module.takeScreenShotWithFile(dir + "/shot.png", calls);
        module.takeScreenShotWithFile("", calls);
        // The default path and an explicit path both succeed, while an empty path gives onFailed.
        assertEquals("[onSuccess, onSuccess, onFailed]", types());
        assertEquals(dir + "/shot.png", calls.get(1).getString("data"));
        for (int i = 0; i < 2; i++) {
            // Bytes 1 to 3 of every PNG file spell "PNG", which shows that both files really are
            // PNGs.
            assertEquals("PNG", new String(Files.readAllBytes(new File(calls.get(i).getString("data")).toPath()), 1, 3));
        }
    }

    @Test
    public void screenCaptureAsksConsent() throws Exception {
        module.takeScreenCapture(calls);
        // A refusal gives onFailed without any virtual display being created.
        PageHost.answer(page, module, Activity.RESULT_CANCELED, null);
        assertEquals("[onFailed]", types());
        module.takeScreenCaptureWithFile(dir + "/cap.png", calls);
        PageHost.answer(page, module, Activity.RESULT_OK, PageHost.consent());
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // Index 0 is the default display, so the capture's virtual display is expected at index 1.
        assertEquals("ScreenCapture", displays.getDisplays()[1].getName());
    }

    @Test
    public void screenRecordingRecordsToMp4() throws Exception {
        module.setAudioEnabled(true);
        for (int i = 0; i < 2; i++) {
            // Starting twice with a ".mov" path, the test expects two onStart results and a
            // recorder writing to the same base name with ".mp4".
            module.startScreenRecordWithFile(dir + "/clip.mov", calls);
            PageHost.answer(page, module, Activity.RESULT_OK, PageHost.consent());
        }
        // The recorder is read from private fields of the recording manager, by reflection.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(field(ScreenRecordManager.getInstance(),
                "mScreenRecordHelper"), "mRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(dir + "/clip.mp4", recorder.getOutputPath());
        module.stopScreenRecord();
        // A stop is expected to add onEnd and then onSuccess, with the ".mp4" path as its data.
        assertEquals("[onStart, onStart, onEnd, onSuccess]", types());
        assertEquals(dir + "/clip.mp4", calls.get(3).getString("data"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void screenRecordingFailsOnRefusalOrEmptyPath() {
        module.startScreenRecordWithFile(dir + "/clip.mp4", calls);
        PageHost.answer(page, module, Activity.RESULT_CANCELED, null);
        module.startScreenRecordWithFile("", calls);
        // A refused consent and an empty path each give onFailed.
        assertEquals("[onFailed, onFailed]", types());
    }
}
