/*
 * Shows toasts one at a time: each new toast first cancels the one still showing, so rapid calls
 * replace messages rather than queue them.
 */
package org.valleria.util;

import android.content.Context;
import android.widget.Toast;

public class T {

    private static Toast toast;

    private static void show(Context context, String message, int duration) {
        cancel();
        // The application context keeps this shared static toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
