/* Test-side helper: runs the main looper until a condition holds (answers from the server stand-in arrive there). */
package org.valleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.Callable;

public class Wait {

    /** clicks and runs what is due, so that ButterKnife's debounce lets the next click through */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** waits until no request to the server is running and its answer has reached the main looper */
    public static void forHttp() throws Exception {
        until(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
