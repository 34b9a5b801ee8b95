/*
 * Converts between dp, px and sp units with the screen's display metrics, and reads the status bar
 * height from the platform's resources.
 */
package org.valleria.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest whole number for positive input:
        // 10dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getStatusHeightPx(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
