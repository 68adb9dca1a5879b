package cn.jiguang.verifysdk.test;

import cn.jiguang.verifysdk.i.m;

/** Records diagnostic items by logging them. */
public class a {
    /**
     * Logs at debug level as "<code> <name>: <value>", e.g. "3 op: CM".
     */
    public static void h(int code, String name, String value) {
        m.b("VerifyTest", code + " " + name + ": " + value);
    }
}
