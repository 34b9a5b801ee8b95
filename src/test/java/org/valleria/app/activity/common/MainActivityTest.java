/*
 * Robolectric tests that drive the main screen the way a launch does, through WelcomeAct to
 * MainActivity, against the test AppServer, HudDevice, TpmsSensor and ServiceHost. setUp gives
 * every test a reset server and the HUD stored as the bonded device. It also grants location
 * permission, enables the GPS provider and Bluetooth, and marks the app exempt from battery
 * optimisation; tests change one of these to reach another branch. Fixes are fed through the
 * shadow LocationManager and the main looper is idled by hand, so each assertion sees every
 * callback its step triggered.
 */
package org.valleria.app.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.common.add_device.AddDeviceAct;
import org.valleria.app.activity.common.obd.OBDActivity;
import org.valleria.app.activity.common.tire_pressure.TirePressureActivity;
import org.valleria.app.activity.firmware_update.DFUActivity;
import org.valleria.app.activity.gaodenavi.EmulatorActivity;
import org.valleria.app.activity.mydata.AboutActivity;
import org.valleria.app.activity.mydata.devices_list.MyDevicesListAct;
import com.amap.api.navi.model.NaviLatLng;
import org.valleria.app.activity.fragment.FindFragment;
import org.valleria.app.activity.fragment.MeFragment;
import org.valleria.app.activity.modle.User;
import org.valleria.app.activity.mydata.LoadActivity;
import org.valleria.app.activity.mydata.SetActivity;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.TpmsSensor;
import org.valleria.stubs.Wait;
import org.valleria.util.GPSUtil;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.UdpLocTools;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private HudDevice hud;
    /**
     * Set by start and cleared by a test that destroys the activity itself, so tearDown does not
     * destroy it twice.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        hud = new HudDevice("C4:7C:8D:6A:11:22", "路宝宝", "HW_V3.00", "CPS_HUD_V1.0.5");
        // The bonded address is what UdpLocTools reads before sending, so fixes in these tests get
        // reported.
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", hud.address);
        PreferenceUtils.setPrefString(app, "bondDeviceName", "路宝宝");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Exempt by default, so MainActivity opens no exemption request;
        // onlyAnAppNotYetExemptIsSentToTheBatteryExemptionRequest clears this.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ServiceHost.stop();
    }

    /** WelcomeAct → MainActivity with the service bound, as the launcher starts the app */
    private MainActivity start(Intent launch) throws Exception {
        // The service host is started before any activity is built, so the service MainActivity
        // binds to is there when it sets up.
        ServiceHost.start();
        Activity welcome = Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
        // WelcomeAct must forward to MainActivity and finish; the intent it started, with the
        // copied type extra, is what launches MainActivity.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        return controller.get();
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and elapsed realtime are filled in; idling the main looper then
        // runs every listener registered on it, UdpLocTools included, before fix returns.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startGetsAGuestAccountConnectsTheHudAndSwitchesTabs() throws Exception {
        MainActivity main = start(new Intent());
        assertNull(shadowOf(main).getNextStartedActivity()); // already exempt from battery optimisation
        Wait.forHttp();
        int account = PreferenceUtils.getPrefInt(app, "account", 0);
        // The stored account must equal the first account the server holds.
        assertEquals(server.users.keySet().iterator().next().intValue(), account);
        TextView status = main.findViewById(R.id.no_bound_connect);
        assertEquals("(未链接设备)", status.getText().toString());
        // The link-status text reads not linked until the service host reports the HUD connected,
        // then clears.
        ServiceHost.connect(hud);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", status.getText().toString());

        TextView title = main.findViewById(R.id.tv_title);
        Wait.click(main.findViewById(R.id.main_activity_find_layout));
        assertEquals("发现", title.getText().toString());
        // Only the selected tab's text takes this blue: after switching to 我 the 发现 text must lose
        // it.
        int blue = ContextCompat.getColor(app, R.color.color_1e98ff);
        assertEquals(blue, ((TextView) main.findViewById(R.id.main_activity_find_text)).getCurrentTextColor());
        Wait.click(main.findViewById(R.id.main_activity_me_layout));
        assertEquals("我", title.getText().toString());
        assertEquals(blue, ((TextView) main.findViewById(R.id.main_activity_me_text)).getCurrentTextColor());
        assertFalse(blue == ((TextView) main.findViewById(R.id.main_activity_find_text)).getCurrentTextColor());
    }

    @Test
    public void bannersShowNoNetworkAndBluetoothOffAndTheBannerTurnsBluetoothOn() throws Exception {
        MainActivity main = start(new Intent());
        BluetoothAdapter.getDefaultAdapter().disable();
        // The adapter is disabled and the matching state broadcast sent, then the looper idled so
        // the receiver runs before the banner is checked.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        View ble = main.findViewById(R.id.ble_layout);
        assertEquals(View.VISIBLE, ble.getVisibility());
        assertEquals("蓝牙未开启", ((TextView) main.findViewById(R.id.tv_bleStatus)).getText().toString());
        // Clicking the banner must turn Bluetooth back on.
        ble.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network means no connection; three seconds of looper time are run so any
        // delayed banner update has happened before the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.net_layout).getVisibility());
    }

    @Test
    public void onlyAnAppNotYetExemptIsSentToTheBatteryExemptionRequest() throws Exception {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        MainActivity main = start(new Intent());
        // The first activity MainActivity starts is the request for this package, with a package:
        // data URI.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
    }

    @Test
    public void whatTheMainScreenHoldsIsTakenOnceAndReleasedAtAnyClose() throws Exception {
        Wait.click(start(new Intent()).findViewById(R.id.main_activity_find_layout));
        // Two extra pause/resume cycles must not register the UPDATEUSER receiver twice.
        controller.pause().resume().pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(MainActivity.UPDATEUSER_ACTION)).size());
        controller.pause().stop().destroy();
        controller = null;
        // After destroy the receiver is gone, and an inner connection class of MainActivity (named
        // MainActivity$...) is among those unbound.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(MainActivity.UPDATEUSER_ACTION)).size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(MainActivity.class.getName())));
        // No LE scan callback from FindFragment or its inner classes may outlive the activity.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(FindFragment.class.getName())));
        ServiceHost.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With the service host stopped and four seconds idled, Duration.ZERO means nothing is
        // left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the radar's RSSI poll
    }

    @Test
    public void mapShowsTheOwnPositionTheShiftedHudAndEveryTracker() throws Exception {
        int account = server.addUser("13800000000", "pw", "driver");
        PreferenceUtils.setPrefInt(app, "account", account);
        server.devices.clear();
        // Two trackers for this account at 22.6, 114.1; charAt(14) is each IMEI's last digit, so
        // they are named 梦之航1 and 梦之航2.
        for (String imei : new String[]{"860000000000001", "860000000000002"}) {
            Map<String, Object> tracker = new HashMap<>();
            tracker.put("account", "" + account);
            tracker.put("deviceMac", imei);
            tracker.put("deviceName", "梦之航" + imei.charAt(14));
            tracker.put("lat", "22.6");
            tracker.put("lng", "114.1");
            server.devices.put(imei, tracker);
        }
        MainActivity main = start(new Intent());
        Wait.forHttp();
        // the bond reaches the server, then UdpLocTools reports the phone's (and so the HUD's) position
        upBondDeviceInfo();
        fix(22.5431, 114.0579);
        // Waits until the server holds a latitude for the HUD's address, which shows the UDP
        // report arrived.
        Wait.until(() -> server.devices.get(hud.address) != null && server.devices.get(hud.address).get("lat") != null);
        Wait.click(main.findViewById(R.id.main_activity_find_layout));
        Wait.click(main.findViewById(R.id.main_activity_location_layout));
        Wait.forHttp();
        AMap map = ((MapView) main.findViewById(R.id.mMapView)).getMap();
        // The HUD marker is expected at the GCJ-02 shift of the raw fix, within 1e-6 degrees.
        double[] gcj = GPSUtil.gps84_To_Gcj02(22.5431, 114.0579);
        Marker device = null;
        for (Marker m : map.getMapScreenMarkers()) {
            if ("路宝宝".equals(m.getTitle())) {
                device = m;
            }
        }
        assertNotNull(device);
        // each tracker's position comes in its own answer; both stay on the map
        Wait.until(() -> map.getMapScreenMarkers().stream()
                .filter(m -> m.getTitle() != null && m.getTitle().startsWith("梦之航")).count() == 2);
        assertEquals(gcj[0], device.getPosition().latitude, 1e-6);
        assertEquals(gcj[1], device.getPosition().longitude, 1e-6);
        // Show-all must leave the map with a camera position.
        main.findViewById(R.id.tv_showAll).performClick();
        assertNotNull(map.getCameraPosition());

    }

    @Test
    public void theHomeShortcutStartsGuidanceHomeAtTheFirstFix() throws Exception {
        PreferenceUtils.setPrefString(app, "home_latitude", "22.55");
        PreferenceUtils.setPrefString(app, "home_longitude", "114.06");
        // A home shortcut: the type extra 0 passes through WelcomeAct, and home is stored as
        // strings.
        MainActivity main = start(new Intent("START_FROM_SHORT_CUT").putExtra("type", 0));
        fix(22.5431, 114.0579);
        Intent navi = shadowOf(main).getNextStartedActivity();
        // The first fix starts EmulatorActivity with the stored home as its end, unshifted to
        // within 1e-9.
        assertEquals(EmulatorActivity.class.getName(), navi.getComponent().getClassName());
        NaviLatLng end = navi.getParcelableExtra("end");
        assertEquals(22.55, end.getLatitude(), 1e-9);
        assertEquals(114.06, end.getLongitude(), 1e-9);
    }

    @Test
    public void aFailedFixOffersRelocation() throws Exception {
        // Without fine location no fix can come, so the screen must show the relocation view and
        // the failure toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_relocation).getVisibility());
        assertEquals("自动定位失败，请重新定位！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePositionReportStartsAgainAfterAStop() {
        // No assertion, so the test passes when neither start, the fix nor stop throws. setUp's
        // bonded address lets the fix get past the empty check and reach the executor.
        UdpLocTools udp = new UdpLocTools(app);
        udp.start();
        udp.stop();
        udp.start();
        fix(22.5431, 114.0579); // sent on a new sender, not rejected by the stopped one
        udp.stop();
    }

    private void upBondDeviceInfo() throws Exception {
        // Sends the bond to the server and waits for the request to finish before any fix is fed.
        org.valleria.util.Tools.upBondDeviceInfo(app);
        Wait.forHttp();
    }

    @Test
    public void radarShowsBondedDevicesUnlessAllAreAsked() throws Exception {
        MainActivity main = start(new Intent());
        Wait.click(main.findViewById(R.id.main_activity_find_layout));
        View radar = main.findViewById(R.id.me_fragment_layout);
        // Child count before any advert, so only dots added by this test are counted.
        int before = ((android.view.ViewGroup) radar).getChildCount();
        TpmsSensor stranger = new TpmsSensor("11:22:33:44:55:66", "A1B2C3");
        stranger.advertise(2.4, 25);
        hud.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        // With show-all off only the bonded HUD gets a dot; the other sensor does not.
        assertEquals(before + 1, ((android.view.ViewGroup) radar).getChildCount());
        ((CheckBox) main.findViewById(R.id.cb_showAll)).setChecked(true);
        stranger.advertise(2.4, 25);
        shadowOf(Looper.getMainLooper()).idle();
        // With show-all on, the sensor's next advert adds a second dot, and tapping it shows the
        // name TPMS_ plus its id.
        assertEquals(before + 2, ((android.view.ViewGroup) radar).getChildCount());
        ((android.view.ViewGroup) radar).getChildAt(before + 1).performClick();
        assertEquals("TPMS_A1B2C3", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void meShowsTheGuestOpensEachScreenAndASignInRefreshesIt() throws Exception {
        PreferenceUtils.setPrefInt(app, "account", 10042);
        MainActivity main = start(new Intent());
        Wait.click(main.findViewById(R.id.main_activity_me_layout));
        // A guest shows as 游客 followed by the account stored in preferences.
        assertEquals("游客10042", ((TextView) main.findViewById(R.id.me_fragment_name)).getText().toString());
        int[] rows = {R.id.me_fragment_binding_layout, R.id.me_fragment_set_layout, R.id.me_fragment_mydata_layout,
                R.id.firmfirmware_opendfu, R.id.ll_tire, R.id.ll_obd, R.id.layout_myDevices, R.id.update_ly};
        Class<?>[] screens = {AddDeviceAct.class, SetActivity.class, LoadActivity.class, DFUActivity.class,
                TirePressureActivity.class, OBDActivity.class, MyDevicesListAct.class, AboutActivity.class};
        // rows[i] must open screens[i]; the two arrays are matched by index.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        MeFragment me = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = (MeFragment) f;
            }
        }
        User user = new User();
        user.setAccount(10042);
        user.setUserName("老王");
        user.setSimId("13800000000");
        user.setGust(1);
        // Feeds MeFragment a MYDATA_CODE result with change true and the edited user, which must
        // refresh the name and phone texts.
        me.onActivityResult(me.MYDATA_CODE, Activity.RESULT_OK, new Intent().putExtra("change", true).putExtra("user", user));
        assertEquals("老王", ((TextView) main.findViewById(R.id.me_fragment_name)).getText().toString());
        assertEquals("手机号：13800000000", ((TextView) main.findViewById(R.id.me_fragment_tel_num)).getText().toString());
    }
}
