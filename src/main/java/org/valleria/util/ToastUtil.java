/*
 * Shows a short toast through T, replacing any toast still shown.
 */
package org.valleria.util;

import android.content.Context;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        T.showShort(context, message);
    }
}
