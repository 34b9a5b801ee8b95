/*
 * Turns a route length in metres and a duration in seconds into short Chinese display text,
 * rounding more coarsely as values grow.
 */
package org.valleria.app.activity.gaodenavi;

import java.text.DecimalFormat;

/**
 * 路线的长度与时间的文字
 */
public class AMapUtil {

    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter > 10000) {
            // Past 10 km, whole kilometres are shown, so 12345 gives "12公里".
            return lenMeter / 1000 + "公里";
        }
        if (lenMeter > 1000) {
            return new DecimalFormat("##0.0").format(lenMeter / 1000f) + "公里";
        }
        if (lenMeter > 100) {
            // Rounds down to a multiple of 50 m, so 237 gives "200米".
            return lenMeter / 50 * 50 + "米";
        }
        int dis = lenMeter / 10 * 10;
        if (dis == 0) {
            // Anything under 10 m still shows "10米".
            dis = 10;
        }
        return dis + "米";
    }

    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            // Exactly 3600 seconds falls through to "60分钟".
            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }
}
