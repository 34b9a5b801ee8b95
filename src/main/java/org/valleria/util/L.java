/*
 * Wraps Android logging under fixed tags, so related messages can be filtered together. Every
 * helper logs at error level except i, which logs at info level under the main tag.
 */
package org.valleria.util;

import android.util.Log;

public class L {

    private static final String TAG = "valleria";
    private static final String TAG_NAVI = "valleria_navi";
    private static final String TAG_NET = "valleria_net";
    private static final String TAG_PERI = "valleria_peri";
    private static final String TAG_SCAN = "valleria_scan";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Takes the tag from the caller instead of using one of the fixed tags.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void eNavi(String msg) {
        Log.e(TAG_NAVI, msg);
    }

    public static void eNet(String msg) {
        Log.e(TAG_NET, msg);
    }

    public static void ePeri(String msg) {
        Log.e(TAG_PERI, msg);
    }

    public static void eScan(String msg) {
        Log.e(TAG_SCAN, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
