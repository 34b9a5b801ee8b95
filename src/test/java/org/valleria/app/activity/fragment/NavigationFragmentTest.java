/*
 * Robolectric tests of NavigationFragment hosted in a plain FragmentActivity. Setup loads a place
 * table for searches, grants fine location with GPS enabled and one simulated fix, stores a home
 * place in preferences, then adds the fragment. The tests click a grid cell or the emulation
 * button and follow the intents through SearchMapActivity into GPS or emulated guidance. A last
 * test checks that the bond broadcast updates the device name only while the fragment is attached.
 */
package org.valleria.app.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceTable;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.gaodenavi.EmulatorActivity;
import org.valleria.app.activity.gaodenavi.GPSNaviActivity;
import org.valleria.app.activity.gaodenavi.SearchMapActivity;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.util.PreferenceUtils;

/** The navigation grid (no screen of the app shows NavigationFragment: a test activity hosts it). */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        // The places that searches answer from; the emulation test's search for "广州塔" must find
        // its first result here.
        PlaceTable.load(new File("stubs/test/resources/places.tsv"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5459);
        fix.setLongitude(114.0540);
        fix.setTime(System.currentTimeMillis());
        // Both of the fix's times are set to now. The GPS guidance test expects its start within
        // 0.006 degrees of this fix's latitude.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);

        // The home place fills cell 0 with its name. No company place is stored, so cell 1 shows
        // "去公司" and a tap on it only asks for a long press.
        PreferenceUtils.setPrefString(app, "home_name", "世界之窗");
        PreferenceUtils.setPrefString(app, "home_latitude", "22.5364");
        PreferenceUtils.setPrefString(app, "home_longitude", "113.9732");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before the tests look up its views.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NavigationFragment()).commitNow();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the host's next started activity, which must be SearchMapActivity.
     */
    private Intent searchMapStarted() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchMapActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the cell view from the adapter, so its text can be read without a layout pass.
     */
    private static String text(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_grid_name)).getText().toString();
    }

    @Test
    public void aSetPlaceIsGuidedToFromTheOwnPosition() {
        GridView grid = host.findViewById(R.id.gridview);
        assertEquals("世界之窗", text(grid, 0));
        assertEquals("去公司", text(grid, 1));

        // The clicked view is null; only the position and id are passed.
        grid.performItemClick(null, 1, 1);
        assertEquals("长按设置位置", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 0, 0);
        Intent intent = searchMapStarted();
        // Index 0 is the home cell, and its end point is the stored home coordinates.
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(new NaviLatLng(22.5364, 113.9732), intent.getParcelableExtra("end"));

        // SearchMapActivity: GPS guidance there from the first fix
        SearchMapActivity act = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
        idle();
        Intent navi = shadowOf(act).getNextStartedActivity();
        assertEquals(GPSNaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(new NaviLatLng(22.5364, 113.9732), navi.getParcelableExtra("end"));
        assertEquals(22.5459, ((NaviLatLng) navi.getParcelableExtra("start")).getLatitude(), 0.006);
        // SearchMapActivity finishes once it has started guidance.
        assertTrue(act.isFinishing());
    }

    @Test
    public void emulatedGuidanceGoesToAChosenTip() {
        host.findViewById(R.id.moni_layout_navi).performClick();
        Intent intent = searchMapStarted();
        // Emulation is index 1 and carries no end point, so SearchMapActivity asks for one through
        // a search dialog.
        assertEquals(1, intent.getIntExtra("index", -1));
        assertEquals(null, intent.getParcelableExtra("end"));

        SearchMapActivity act = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_search_content)).setText("广州塔");
        // The idle lets the text change run the search and fill the result list before its first
        // item is clicked.
        idle();
        ((ListView) d.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
        Intent navi = shadowOf(act).getNextStartedActivity();
        assertEquals(EmulatorActivity.class.getName(), navi.getComponent().getClassName());
        assertTrue(navi.getBooleanExtra("isEmulatorNavi", false));
        // The coordinates of the first result for "广州塔" in the place table.
        assertEquals(new NaviLatLng(23.1064, 113.3245), navi.getParcelableExtra("end"));
    }

    @Test
    public void aBondBroadcastShowsTheDeviceWhileTheGridIsShownAndNotAfterItIsRemoved() {
        TextView name = host.findViewById(R.id.device_name);
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", "C4:7C:8D:6A:11:22");
        PreferenceUtils.setPrefString(app, "bondDeviceName", "路宝宝");
        // ISBOND goes through the local manager; on hearing it, the fragment shows the stored bond
        // name.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BondDeviceActivity.ISBOND));
        idle();
        assertEquals("路宝宝", name.getText().toString());
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        PreferenceUtils.setPrefString(app, "bondDeviceName", "路宝宝2");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BondDeviceActivity.ISBOND));
        idle();
        // The name keeps its earlier value, so the removed fragment must have unregistered its
        // receiver.
        assertEquals("路宝宝", name.getText().toString());
    }
}
