/*
 * Robolectric tests of EmulatorActivity, the emulated guidance screen. They cover route planning,
 * the countdown, the turn data streamed to a HUD stub and the watch on the GPS signal. Setup makes
 * windows count as visible and grants location with GPS enabled; teardown stops the service host
 * and clears that property. Static helpers connect a bonded HUD through the app's service, advance
 * the main looper by seconds while real time passes, and read the stub's log of writes. Every
 * route starts at START, and planning from START to START fails.
 */
package org.valleria.app.activity.gaodenavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.model.NaviLatLng;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest {
    /**
     * The start of every route; used as the end as well, it makes planning fail with error code
     * 11.
     */
    static final NaviLatLng START = new NaviLatLng(22.54, 114.05);
    static final String CLEAR = "CP 30000503";

    @Before
    public void setUp() {
        // a window on a screen is visible (the chronometer only ticks then)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        ServiceHost.stop();
        // Cleared so tests in other classes get Robolectric's default window visibility.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /** the bonded HUD, found and connected by the running service (as after MainActivity) */
    static HudDevice connectedHud() throws Exception {
        HudDevice hud = new HudDevice("C4:7C:8D:6A:11:22", "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        // The address is stored as the bonded one before the service starts and connects the stub.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "bondDeviceAddress", hud.address);
        ServiceHost.start();
        ServiceHost.connect(hud);
        return hud;
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** runs the guidance second by second; the service sends the HUD at most one CP in 800 ms of real time */
    static void drive(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            idleFor(1);
            // Each second of looper time is paired with 850 ms of real sleep, just above the 800
            // ms gap between CP writes, so one write can go out per simulated second.
            Thread.sleep(850);
        }
        // A final idle runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the HUD is told to clear (CP 30000503) and gets the clear data (DP 3200000000) in answer */
    static void waitForClear(HudDevice hud) throws Exception {
        // The DP write must come after the first CLEAR in the log, so clear data sent before the
        // clear command does not count.
        Wait.until(() -> hud.log.contains(CLEAR) && hud.log.lastIndexOf("DP 3200000000") > hud.log.indexOf(CLEAR));
    }

    /** the metres in the HUD's DP writes of a direction code ("DP 07000003F5": left turn, 1013 m) */
    static int[] distances(List<String> log, String direction) {
        // Each line is "DP ", then two hex digits of direction, then the hex metres from index 5:
        // "DP 07000003F5" gives "000003F5", which is 1013.
        return log.stream().filter(l -> l.startsWith("DP " + direction))
                .mapToInt(l -> Integer.parseInt(l.substring(5), 16)).toArray();
    }

    /**
     * Opens the screen as emulated guidance from START and idles once, so planning is done when
     * the screen is returned.
     */
    private EmulatorActivity start(NaviLatLng end) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmulatorActivity.class)
                .putExtra("start", START).putExtra("end", end).putExtra("isEmulatorNavi", true);
        EmulatorActivity activity = Robolectric.buildActivity(EmulatorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(EmulatorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void plansRoutesThenAfterTheCountdownStreamsEachTurnToTheHudUntilBackClearsIt() throws Exception {
        HudDevice hud = connectedHud();
        EmulatorActivity activity = start(new NaviLatLng(22.55, 114.06));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
        // Three planned routes are listed; the third differs only in having two traffic lights.
        assertEquals("2.1公里 3分钟 红绿灯 1", text(activity, R.id.tv_distance1) + " " + text(activity, R.id.tv_time1) + " " + text(activity, R.id.tv_traffic1));
        assertEquals("2.1公里 3分钟 红绿灯 1", text(activity, R.id.tv_distance2) + " " + text(activity, R.id.tv_time2) + " " + text(activity, R.id.tv_traffic2));
        assertEquals("2.1公里 3分钟 红绿灯 2", text(activity, R.id.tv_distance3) + " " + text(activity, R.id.tv_time3) + " " + text(activity, R.id.tv_traffic3));
        assertEquals("开始导航(19)", activity.chronometer.getText().toString());
        // Twenty seconds of looper time run the countdown out. Guidance then starts on its own and
        // the route panel is hidden.
        idleFor(20);
        assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
        drive(3);
        // east first, then left (icon 2 → 07) at the corner 1027 m on: the metres to it shrink
        int[] left = distances(hud.log, "07");
        assertTrue(left.length >= 2);
        // The first distance is at most the 1027 m to the corner and above 900, and the last is
        // smaller, since the drive moves towards the corner.
        assertTrue(left[0] <= 1027 && left[0] > 900 && left[left.length - 1] < left[0]);
        assertEquals("CP 3000053C", hud.log.get(0));
        byte[] advert = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x4D);
        // A little-endian 16-bit distance from the first two bytes of manufacturer data. Byte 4
        // must be 7, the same direction code the DP writes use for the left turn.
        int advertised = advert[0] & 0xFF | (advert[1] & 0xFF) << 8;
        assertTrue(advert[4] == 7 && advertised < 1027 && advertised > 900);

        // Back asks for confirmation, and here the negative button exits: the HUD is cleared and
        // the screen finishes.
        activity.naviView.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.navi_exit_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForClear(hud);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChosenRouteIsDrivenToTheEndThenTheHudIsClearedAndTheScreenCloses() throws Exception {
        HudDevice hud = connectedHud();
        EmulatorActivity activity = start(new NaviLatLng(22.542, 114.052));
        // Choosing the second route disables its row and enables the first.
        Wait.click(activity.findViewById(R.id.rl2));
        assertTrue(activity.findViewById(R.id.rl1).isEnabled() && !activity.findViewById(R.id.rl2).isEnabled());

        // A click on the chronometer starts guidance without waiting for the countdown.
        Wait.click(activity.chronometer);
        drive(1);
        // north first, then right (icon 3 → 03) at the corner 222 m on
        int[] right = distances(hud.log, "03");
        assertTrue(right.length > 0 && right[0] <= 222);
        // This route has no left turn, so no "07" writes may appear.
        assertEquals(0, distances(hud.log, "07").length);
        idleFor(32); // 428 m at 50 km/h: arrival after 31 s, the screen closes 5 s later
        waitForClear(hud);
        // The HUD is cleared on arrival while the screen stays open; it closes only after 5 more
        // seconds.
        assertTrue(!activity.isFinishing());
        idleFor(5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRouteThatCannotBePlannedShowsTheRetryPanelWhichPlansAgain() {
        EmulatorActivity activity = start(START);
        // After the failed plan, the retry panel replaces the main panel and a toast shows error
        // code 11.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_Calculate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
        assertEquals("计算路线失败，errorcode＝11", ShadowToast.getTextOfLatestToast());

        // The toast is reset, so the second message shows that the click really planned again.
        ShadowToast.reset();
        Wait.click(activity.findViewById(R.id.rl_Calculate));
        assertEquals("计算路线失败，errorcode＝11", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withApproximateLocationOnlyTheGpsSignalIsNotWatched() {
        // Only coarse location stays granted: the screen shows "GPS未授权" and registers no location
        // listener.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(START);
        assertTrue(ShadowToast.showedToast("GPS未授权"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theGpsSignalIsNoLongerWatchedOnceTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        ActivityController<EmulatorActivity> c = Robolectric.buildActivity(EmulatorActivity.class,
                new Intent(app, EmulatorActivity.class).putExtra("start", START).putExtra("end", START)).setup();
        lm.simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        // An empty GNSS status makes the screen show "x0".
        assertEquals("x0", c.get().tvMoonNum.getText().toString());
        c.pause().stop().destroy();
        // Once the screen is destroyed, no location listener is left.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        // The text is cleared, so a status still delivered would write into it; it must stay
        // empty.
        c.get().tvMoonNum.setText("");
        lm.simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", c.get().tvMoonNum.getText().toString());
    }
}
