/*
 * Builds a one-field JSON object that reports the operator of the registered mobile network as a
 * digit string, using d.a to turn the network's MCC+MNC code into a name.
 */
package cn.jiguang.verifysdk.e;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/** The carrier's network info: "operatorType" of the registered network, "1" CM, "2" CU, "3" CT, else "0". */
public class g {
    private static final g a = new g();

    public static g c(Context context) {
        return a;
    }

    public JSONObject d(Context context) throws JSONException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = cn.jiguang.verifysdk.i.d.a(tm.getNetworkOperator());
        // indexOf gives -1 for anything off the list, so "UNKNOWN" becomes 0. For example, "46001"
        // gives "CU" at index 1, which becomes "2".
        int type = Arrays.asList("CM", "CU", "CT").indexOf(operator) + 1;
        return new JSONObject().put("operatorType", String.valueOf(type));
    }
}
