/*
 * Holds four public, mutable static values for other code to read.
 */
package cn.jiguang.verifysdk.i;

public class f {
    public static long a = 30 * 1000;
    public static String b = "2.9.6";
    public static int c = 247;
    public static int d = 300;
}
