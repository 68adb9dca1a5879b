/*
 * Checks two startup facts under Robolectric: the launch intent's "appid" decides AppActivity's
 * mainPath, and both payment and entry activities in the wxapi package are exported under the
 * package "com.rennolia.rkt".
 */
package com.rennolia.rkt;

import android.content.*;
import android.content.pm.PackageManager;

import com.rennolia.rkt.wxapi.*;

import io.dcloud.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startTakesMainPathFromLaunchIntent() {
        Intent launch = new Intent().putExtra("appid", "__UNI__7");
        // The expected value is "Main_Path_" followed by the appid "__UNI__7".
        assertEquals("Main_Path___UNI__7", Robolectric.buildActivity(AppActivity.class, launch).setup().get().mainPath);
    }

    @Test
    public void weChatFindsItsActivitiesByName() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (Class<?> type : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Being exported lets outside apps start these activities by their component name.
            assertTrue(pm.getActivityInfo(new ComponentName("com.rennolia.rkt", type.getName()), 0).exported);
        }
    }
}
