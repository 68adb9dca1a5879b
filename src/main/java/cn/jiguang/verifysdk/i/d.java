package cn.jiguang.verifysdk.i;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Tells the operator from a SIM or network operator code (MCC+MNC). */
public class d {
    /**
     * Reads the SIM's code rather than the registered network's.
     */
    public static String d(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return a(tm.getSimOperator());
    }

    /** "CM", "CU" or "CT" for a known operator code, else "UNKNOWN". */
    public static String a(String mccMnc) {
        // Codes must match exactly, so a six-digit code such as "310260" gives "UNKNOWN". A null
        // code throws NullPointerException, since a switch on a null String throws.
        switch (mccMnc) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CM";
            case "46001":
            case "46006":
            case "46009":
                return "CU";
            case "46003":
            case "46005":
            case "46011":
                return "CT";
            default:
                return "UNKNOWN";
        }
    }
}
