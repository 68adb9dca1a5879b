/*
 * Runs the module end to end under Robolectric. It registers the app hook, launches AppActivity
 * with an appid taken from a system property, and builds the module. It then plays the page's
 * calls and the user's answers for permissions, a screenshot, recording and an album save, and
 * prints every callback result. Next it toggles FLAG_SECURE on the page and on a listed activity,
 * and finally prints what c.e returns with the network operator set to "46001".
 */
import android.app.*;
import android.content.*;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.jiguang.verifysdk.i.c;

import com.velrotor.screen.*;

import io.dcloud.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The start: the host's part, a page's calls and the user's answers, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This adds an external storage volume for the file paths used below.
        ShadowEnvironment.addExternalDir("primary");
        // Registering the lifecycle callbacks here is what lets the listed activity at 565 get
        // FLAG_SECURE.
        new VelrotorScreenAppProxy().onCreate(app);
        Intent launch = new Intent(app, AppActivity.class).putExtra("appid", System.getProperty("appid"));
        AppActivity page = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        System.out.println("started: " + page.mainPath);
        VelrotorScreenModule module = PageHost.module(page);
        PageHost.Calls calls = new PageHost.Calls();
        String dir = app.getExternalFilesDir(null) + "/demo";

        module.checkPermission(calls);
        PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The value 0 is PERMISSION_GRANTED for the one permission the dialog asked for.
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        module.takeScreenShotWithFile(dir + "/shot.png", calls);
        module.setAudioEnabled(true);
        module.startScreenRecordWithFile(dir + "/clip.mov", calls);
        // The user allows screen capture; the result goes to the request the module started last.
        PageHost.answer(page, module, Activity.RESULT_OK, PageHost.consent());
        module.stopScreenRecord();
        module.saveImageToAlbum(dir + "/shot.png");
        System.out.println("checkPermission (user allows), takeScreenShotWithFile, recording (user allows):");
        calls.forEach(System.out::println);

        module.openAntiRecordScreen();
        System.out.println("openAntiRecordScreen: FLAG_SECURE " + secure(page));
        module.closeAntiRecordScreen();
        System.out.println("closeAntiRecordScreen: FLAG_SECURE " + secure(page));
        module.setAntiActivityList(Arrays.asList(AppActivity.class.getName()));
        // A freshly built activity goes through create and resume, so it shows whether the list
        // applies.
        System.out.println("listed page started: FLAG_SECURE " + secure(Robolectric.buildActivity(AppActivity.class).setup().get()));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
        c.a(app);
        System.out.println("operator on network 46001: " + c.e(app));
    }

    private static boolean secure(Activity page) {
        // FLAG_SECURE is one bit in the window's flags, so the test masks it out.
        return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }
}
