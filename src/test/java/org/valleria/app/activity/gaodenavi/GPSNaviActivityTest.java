/*
 * Tests GPSNaviActivity under Robolectric. The activity is started with a start and end point, and
 * the test first checks the route length and time it writes to preferences. It then feeds
 * simulated GPS fixes along that route. At each step it checks the lines a connected HudDevice
 * logs, and finally checks that the activity finishes once the last fix reaches the destination.
 * The fix helper places each fix so that it lands on a given map point.
 */
package org.valleria.app.activity.gaodenavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.navi.model.NaviLatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.util.GPSUtil;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class GPSNaviActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's LocationManager for the test application; fix pushes simulated locations
     * through its shadow.
     */
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * JUnit runs this after every test, even a failing one, so the ServiceHost used by the HUD
     * connection is stopped between tests.
     */
    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    /** a GPS fix (WGS-84) at a map point (GCJ-02, as the routes are) */
    private void fix(double lat, double lng) throws InterruptedException {
        // Starts from the map point itself as the guess, then corrects it three times by how far
        // its GCJ-02 image misses the target, so the activity's own WGS-84 to GCJ-02 conversion
        // comes back close to (lat, lng).
        double[] wgs = {lat, lng};
        for (int i = 0; i < 3; i++) {
            double[] gcj = GPSUtil.gps84_To_Gcj02(wgs[0], wgs[1]);
            wgs[0] += lat - gcj[0];
            wgs[1] += lng - gcj[1];
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(wgs[0]);
        location.setLongitude(wgs[1]);
        // A 5 m accuracy and current timestamps make the fix look fresh and precise to the
        // activity.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(location);
        // Runs the location callbacks that simulateLocation posts on the main looper before the
        // test waits.
        shadowOf(Looper.getMainLooper()).idle();
        // A real-time pause, not looper time, for work done off the main thread, followed by
        // EmulatorActivityTest.idleFor(1).
        Thread.sleep(850);
        EmulatorActivityTest.idleFor(1);
    }

    @Test
    public void plansFromTheIntentFollowsTheFixesKeepsTheTripAndStreamsItToTheHud() throws Exception {
        // Permission and provider must be set before the activity is built so that it can
        // subscribe to GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HudDevice hud = EmulatorActivityTest.connectedHud();
        Intent intent = new Intent(app, GPSNaviActivity.class)
                .putExtra("start", EmulatorActivityTest.START).putExtra("end", new NaviLatLng(22.55, 114.06));
        GPSNaviActivity activity = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
        // Lets the posted route planning finish before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the first route: 1027 m east, then 1112 m north, at 40 km/h
        assertEquals(2139, PreferenceUtils.getPrefInt(app, "mLength", 0));
        // 2139 m (1027 + 1112) at 40 km/h, which is about 11.11 m/s, takes about 192.5 s, stored
        // as 193.
        assertEquals(193, PreferenceUtils.getPrefInt(app, "mTime", 0));

        fix(22.54, 114.055);
        // Index 1 is the second line the HUD logged after this first fix.
        assertEquals("DP 0700000202", hud.log.get(1)); // left (07) in 514 m
        fix(22.545, 114.06);
        assertTrue(hud.log.contains("DP 1F0000022C")); // the destination (1f) in 556 m
        // Halfway along, the trip must still be running.
        assertTrue(!activity.isFinishing());
        fix(22.55, 114.06);
        // Returns once the HUD is cleared, after which the activity is expected to be finishing.
        EmulatorActivityTest.waitForClear(hud);
        assertTrue(activity.isFinishing());
    }
}
