/*
 * Tests the place search dialog that SearchMapActivity shows. Typed text gives tips from the place
 * table loaded in setUp. A tip's 到这里去 starts EmulatorActivity from the current fix. The search
 * button puts the city's results on the map as markers. Tips and searched texts go into a history
 * that can be cleared. The other tests seed that history directly, and set a home place through
 * MapActivity, then check guidance and the pinned desktop shortcut. setUp runs before each test
 * because it provides both the place data and the GPS fix the dialog reads.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.help.Tip;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.BaiduNavi.MapActivity;
import org.valleria.app.activity.common.WelcomeAct;
import org.valleria.app.activity.gaodenavi.EmulatorActivity;
import org.valleria.app.activity.gaodenavi.SearchMapActivity;
import org.valleria.util.PreferenceUtils;

/** The place search dialog, hosted by SearchMapActivity (as NavigationFragment opens it), and the saved places. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogUTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A relative File, so it resolves against the working directory of the test run.
        PlaceTable.load(new File("stubs/test/resources/places.tsv"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A raw WGS-84 fix; the first test checks that guidance starts from a shifted copy of it,
        // not from these numbers.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5459);   // WGS-84, by 深圳市民中心
        fix.setLongitude(114.0540);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /**
     * Runs every task due on the main looper, such as posted searches and adapter updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle lets it show its
     * dialog; the callers fetch that dialog with ShadowDialog.getLatestDialog.
     */
    private static ActivityController<SearchMapActivity> searchMap() {
        ActivityController<SearchMapActivity> c = Robolectric.buildActivity(SearchMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchMapActivity.class)).setup();
        idle();
        return c;
    }

    /**
     * setText fires the field's text watchers; the idle then runs whatever search they post.
     */
    private static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_search_content)).setText(text);
        idle();
    }

    /**
     * Down and up share one downTime, and the looper is advanced one second in between. That
     * passes Android's long-press timeout, so the long-press handler fires instead of a click.
     */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void searchGivesTipsResultsOnTheMapAndAHistory() {
        SearchMapActivity act = searchMap().get();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, "深圳");
        ListView result = d.findViewById(R.id.lv_search_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        // The loaded table yields four tips for 深圳.
        assertEquals(4, result.getAdapter().getCount());
        Tip tip = (Tip) result.getAdapter().getItem(0);

        // a tip's 到这里去: guidance from the own position (the fix shifted to GCJ-02)
        result.getAdapter().getView(0, null, result).findViewById(R.id.rl_overHere).performClick();
        Intent navi = shadowOf(act).getNextStartedActivity();
        assertEquals(EmulatorActivity.class.getName(), navi.getComponent().getClassName());
        assertFalse(navi.getBooleanExtra("isEmulatorNavi", true));
        NaviLatLng start = navi.getParcelableExtra("start"), end = navi.getParcelableExtra("end");
        // The 0.006 degree tolerance covers the GCJ-02 shift of the fix.
        assertEquals(22.5459, start.getLatitude(), 0.006);
        assertEquals(114.0540, start.getLongitude(), 0.006);
        // Guards against the raw WGS-84 longitude being passed on unconverted.
        assertTrue(start.getLongitude() != 114.0540);
        // The destination is the tip's point exactly, with no conversion applied.
        assertEquals(new NaviLatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude()), end);
        assertFalse(d.isShowing());

        // the search button: the results of the city on the map
        act.findViewById(R.id.tv_map_search).performClick();
        // The same Dialog object d is clicked again after reopening, so the activity reuses one
        // dialog instance.
        d.findViewById(R.id.tv_search).performClick();
        idle();
        List<String> titles = new ArrayList<>();
        for (Marker m : ((MapView) act.findViewById(R.id.map_view)).getMap().getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        // Marker titles in the order the map returns them.
        assertEquals("[深圳北站, 深圳宝安国际机场, 深圳湾公园, 深圳市民中心]", titles.toString());

        // the history: the tip and the searched text, newest first; cleared after its dialog
        act.findViewById(R.id.tv_map_search).performClick();
        // An empty query switches the dialog from results to the saved records.
        type(d, "");
        ListView records = d.findViewById(R.id.lv_search_records);
        assertEquals(View.VISIBLE, records.getVisibility());
        // "深圳" was searched after the tip was picked, so it is newest and comes first.
        assertEquals("深圳", ((Tip) records.getAdapter().getItem(0)).getName());
        assertEquals(tip.getName(), ((Tip) records.getAdapter().getItem(1)).getName());
        // Position 2 follows the two records and is the row that clears the history.
        records.getAdapter().getView(2, null, records).performClick();   // 清空搜索记录
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, records.getVisibility());
        // The default "x" tells a missing key apart from one that was set to an empty string.
        assertEquals("", PreferenceUtils.getPrefString(app, SearchRecordsUtils.SEARCH_RECORDS_KEY, "x"));
    }

    @Test
    public void aPlaceWithoutCodesIsKeptInTheHistory() {
        // A tip built with only name, address, district and point, and none of the other fields.
        Tip tip = new Tip();
        tip.setName("深圳湾公园");
        tip.setAddress("滨海大道");
        tip.setDistrict("南山区");
        tip.setPostion(new LatLonPoint(22.5167, 113.9533));
        // Saved before the activity exists, so the dialog must read it back from storage when it
        // opens.
        new SearchRecordsUtils(app).saveSearchHistory(tip);
        searchMap();
        ListView records = ShadowDialog.getLatestDialog().findViewById(R.id.lv_search_records);
        Tip kept = (Tip) records.getAdapter().getItem(0);
        assertEquals("深圳湾公园", kept.getName());
        // A delta of 0 requires the latitude to survive saving and loading exactly.
        assertEquals(22.5167, kept.getPoint().getLatitude(), 0);
    }

    @Test
    public void aPlaceIsSetOnTheMapThenGuidanceGoesThere() {
        ActivityController<SearchMapActivity> c = searchMap();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no home place set, a plain click only shows a hint toast.
        d.findViewById(R.id.btn_home).performClick();
        assertEquals("长按设置位置!", ShadowToast.getTextOfLatestToast());

        // a long press opens the map to set the place, and no click follows it
        ShadowToast.reset();
        longPress(d.findViewById(R.id.btn_home));
        // No toast means the long press consumed the gesture and no click followed it.
        assertEquals(0, ShadowToast.shownToastCount());
        Intent set = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), set.getComponent().getClassName());
        // Index 0 and the name 回家 identify the home slot.
        assertEquals(0, set.getIntExtra("index", -1));
        assertEquals("回家", set.getStringExtra("map_name"));

        // MapActivity: a search tip picks the place, 确定 saves it
        MapActivity map = Robolectric.buildActivity(MapActivity.class, set).setup().get();
        idle();
        map.findViewById(R.id.tv_map_search).performClick();
        Dialog md = ShadowDialog.getLatestDialog();
        type(md, "世界之窗");
        ListView tips = md.findViewById(R.id.lv_search_result);
        // Picks the first tip for 世界之窗.
        tips.performItemClick(null, 0, 0);
        // The 确定 button, which saves the picked place and closes MapActivity.
        map.findViewById(R.id.title_next_layout).performClick();
        assertTrue(map.isFinishing());
        // The coordinates are stored as strings.
        assertEquals("22.5364", PreferenceUtils.getPrefString(app, "home_latitude", ""));
        assertEquals("113.9732", PreferenceUtils.getPrefString(app, "home_longitude", ""));
        assertEquals("世界之窗", PreferenceUtils.getPrefString(app, "home_name", ""));

        // back in the dialog: 回家 shows the place and guides there
        c.pause().resume();
        assertEquals("回家(世界之窗)", ((TextView) d.findViewById(R.id.tv_home)).getText().toString());
        d.findViewById(R.id.btn_home).performClick();
        Intent navi = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(EmulatorActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(new NaviLatLng(22.5364, 113.9732), navi.getParcelableExtra("end"));

        // its desktop shortcut opens WelcomeAct with the place's type
        d.findViewById(R.id.icon_home).performClick();
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("护航在线-回家", shortcut.getShortLabel().toString());
        assertEquals(WelcomeAct.class.getName(), shortcut.getIntent().getComponent().getClassName());
        // The type 0 matches the index 0 that the home slot passed to MapActivity.
        assertEquals(0, shortcut.getIntent().getIntExtra("type", -1));
    }
}
