package cn.jiguang.verifysdk.i;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Looks up the network operator and caches it for three minutes. The cache is bypassed once a
 * mobile network's link properties change.
 */
public class c {

    /**
     * Set to true by the network callback and reset by e before a fresh lookup. While it is true, e
     * ignores the cached operator.
     */
    private static boolean linkChanged = false;
    //监听网络信息变化
    public static void a(final Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new NetworkRequest.Builder();
            }

            if (cm == null) {
                // Registration needs a ConnectivityManager, so without one no change is ever
                // reported and linkChanged stays false.
                m.c("AndroidOperatorUtils", "ConnectivityManager is null" + cm + "ConnectivityManager:" + context);
                return;
            }
            NetworkRequest mobileNetworkRequest = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mobileNetworkRequest = builder
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each call to a registers one more callback, and none is ever unregistered, so
                // calling a repeatedly adds listeners.
                cm.registerNetworkCallback(mobileNetworkRequest, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        m.c("AndroidOperatorUtils", "this_onLinkPropertiesChanged:" + network);
                        linkChanged = true;
                    }
                });
            }
        }catch (Throwable t){
            m.i("AndroidOperatorUtils","updateCacheListener error:"+t);
        }
    }

    // 缓存的运营商三分钟内有效
    public static String b(Context context) {
        // The cache counts as fresh for 180000 ms (3 × 60000). For example, a value saved 100000
        // ms ago is returned, and one saved 200000 ms ago gives "UNKNOWN". A negative difference,
        // such as after the clock moves back, also counts as fresh.
        long oldMs = cn.jiguang.verifysdk.b.i.a().b(context);
        long diffMs = System.currentTimeMillis() - oldMs;
        if (diffMs < 60000 * 3) {
            return cn.jiguang.verifysdk.b.i.a().a(context);
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Asks getOperatorFromCM first and falls back to d.d only when it gives "UNKNOWN". Only "CM",
     * "CU" or "CT" is written to the cache, together with the current time.
     */
    public static  String c(Context context) {
        String netOperator = "UNKNOWN";
        try {
            netOperator = getOperatorFromCM(context);
            m.b("AndroidOperatorUtils", "[getOperatorFromCM] netOperator = " + netOperator);
            if ("UNKNOWN".equals(netOperator)) {
                netOperator = d.d(context);
            }
        }catch (Throwable t){
            m.i("AndroidOperatorUtils","getNetOperator error:"+t);
        }
        cn.jiguang.verifysdk.test.a.h(7007,"网络运营商",netOperator);
        if (!TextUtils.isEmpty(netOperator) && (netOperator.equals("CM") || netOperator.equals("CU") || netOperator.equals("CT"))) {
            long cur = System.currentTimeMillis();
            // The timestamp is written before the operator. Both come from the same moment, and
            // that moment is what b measures against.
            cn.jiguang.verifysdk.b.i.a().a(context, cur);
            cn.jiguang.verifysdk.b.i.a().a(context, netOperator);
        }
        return netOperator;
    }

    public static void d(Context context) {
        // This clears only the operator; the timestamp stays. Within the window b can then return
        // "", which e treats as a cache miss.
        cn.jiguang.verifysdk.b.i.a().a(context, "");
    }

    // 优先使用缓存，网络变化后重新获取
    public static  String e(Context context) {
        // The cache is used only if it holds one of the three known codes and no link change
        // happened since the last lookup. Otherwise the change flag is reset and a fresh lookup
        // runs.
        String netOperator = b(context);
        if (!linkChanged && (netOperator.equals("CM") || netOperator.equals("CU") || netOperator.equals("CT"))) {
            m.b("AndroidOperatorUtils", "getNetOperator from cache netOperator=:" + netOperator);
        } else {
            linkChanged = false;
            netOperator = c(context);
            m.b("AndroidOperatorUtils", "getNetOperator from api netOperator=:" + netOperator);
        }
        return netOperator;
    }


    /**
     * Maps the provider's "operatorType" value: "1" becomes "CM", "2" becomes "CU" and "3" becomes
     * "CT". A missing provider, a missing object, any other value or an exception all give
     * "UNKNOWN".
     */
    private static String getOperatorFromCM(Context context) {
        try {
            cn.jiguang.verifysdk.e.g provider = cn.jiguang.verifysdk.e.g.c(context);
            if (provider == null) {
                return "UNKNOWN";
            }
            JSONObject jsonObject = provider.d(context);
            if (jsonObject == null) {
                return "UNKNOWN";
            }

            String operator = jsonObject.optString("operatorType");
            switch (operator) {
                case "1":
                    return "CM";
                case "2":
                    return "CU";
                case "3":
                    return "CT";
            }
        }catch (Throwable t){
            m.i("AndroidOperatorUtils","getOperatorFromCM error:"+t);
        }
        return "UNKNOWN";
    }
}
