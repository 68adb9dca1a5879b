/*
 * Drives the static methods of c with network and SIM operator codes set on the shadow telephony
 * manager. The tests check the names those methods return and the lookup time that i stores. They
 * cover reuse of an earlier answer, a stale or cleared cache, a change in network link properties,
 * and the SIM fallback.
 */
package cn.jiguang.verifysdk.i;

import android.app.Application;
import android.content.Context;
import android.net.*;
import android.telephony.TelephonyManager;

import cn.jiguang.verifysdk.b.i;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void lookupIsCachedWithItsTime() {
        phone.setNetworkOperator("46001");
        assertEquals("CU", c.e(app));
        // The time stored in i is expected to fall within the last second.
        assertTrue(System.currentTimeMillis() - i.a().b(app) < 1000);
        phone.setNetworkOperator("46000");
        // The test expects "CU" still, even though the network now reports a CM code, so the
        // earlier answer is reused.
        assertEquals("CU", c.e(app));
    }

    @Test
    public void staleOrClearedCacheLooksUpAgain() {
        phone.setNetworkOperator("46003");
        c.e(app);
        // Moving the stored time back 200000 ms (200 s) makes the next call at 613 return
        // "UNKNOWN"; the call at 615 then reflects the new network code.
        i.a().a(app, System.currentTimeMillis() - 200000);
        assertEquals("UNKNOWN", c.b(app));
        phone.setNetworkOperator("46007");
        assertEquals("CM", c.e(app));
        // After c.d, the next c.e call is expected to reflect the changed code, "46011", which is
        // CT in d.a.
        c.d(app);
        phone.setNetworkOperator("46011");
        assertEquals("CT", c.e(app));
    }

    @Test
    public void linkChangeLooksUpAgain() {
        c.a(app);
        phone.setNetworkOperator("46000");
        c.e(app);
        phone.setNetworkOperator("46006");
        // Every network callback that the connectivity shadow holds receives a link-properties
        // change, and the test expects the new code, "46006" (CU), to be read afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()
                .forEach(callback -> callback.onLinkPropertiesChanged(ShadowNetwork.newInstance(1), new LinkProperties()));
        assertEquals("CU", c.e(app));
    }

    @Test
    public void unknownNetworkFallsBackToSim() {
        phone.setSimOperator("46009");
        assertEquals("CU", c.c(app));
        phone.setSimOperator("310260");
        // "310260" is not in d.a's table, so the expected result is "UNKNOWN".
        assertEquals("UNKNOWN", c.c(app));
    }
}
