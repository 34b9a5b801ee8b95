/*
 * Runs the OBD screen under Robolectric with a real OBDService bound in and a stub OBDAdapter
 * acting as the Bluetooth device. The helpers form one path: start registers the service binder
 * and builds the activity, pick opens the scanner dialog from the settings icon, and tap
 * advertises the device and clicks the first row. idle drains the main looper after each step,
 * because connection callbacks, toasts and list updates are posted there and are not visible until
 * it runs.
 */
package org.valleria.app.activity.common.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.valleria.stubs.OBDAdapter;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class OBDActivityTest {

    @Test
    public void picksTheAdapterAndShowsTheRunningCarsData() {
        OBDActivity act = open();
        OBDAdapter obd = new OBDAdapter("OBD-BLE", "00:11:22:33:44:55", true);
        assertEquals("OBD-BLE", pick(act, obd));
        assertEquals("已连接设备！", ShadowToast.getTextOfLatestToast());
        assertEquals("00:11:22:33:44:55", PreferenceUtils.getPrefString(act, "obdDeviceAddress", ""));

        assertTrue(obd.send("BD$12.6V;850R;60S;90C;55.0L;3A;"));
        idle();
        List<String> lines = new ArrayList<>();
        ListView lv = act.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            lines.add((String) lv.getAdapter().getItem(i));
        }
        // The first row is the connected device's name, and each field then gives one line in
        // packet order; for example 12.6V becomes 电瓶电压:12.6V and 850R becomes 发动机转速:850转/分钟.
        assertEquals(Arrays.asList("OBD-BLE", "电瓶电压:12.6V", "发动机转速:850转/分钟", "车速:60KM/H", "冷却液温度:90℃",
                "剩余油量:55.0%", "急加速次数:3次"), lines);
        assertEquals(View.GONE, act.findViewById(R.id.tv_content).getVisibility());

        obd.drop();
        idle();
        assertEquals("与设备断开连接！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceWithoutTheSerialServiceIsNamed() {
        OBDActivity act = open();
        pick(act, new OBDAdapter("Band", "66:55:44:33:22:11", false));
        TextView content = act.findViewById(R.id.tv_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Band:未找到OBD服务，请检查是否连接了正确的设备", content.getText().toString());
        // A refused device leaves no address stored, so the preference still reads as the empty
        // default.
        assertEquals("", PreferenceUtils.getPrefString(act, "obdDeviceAddress", ""));
    }

    @Test
    public void theScannerStillConnectsAfterTheScreenIsRecreated() {
        ActivityController<OBDActivity> c = start();
        c.get().findViewById(R.id.right_image).performClick();
        idle();
        // Recreating while the scanner is open checks that the restored dialog fragment still
        // connects through the new activity instance, hence tap is given c.get() after recreation.
        c.recreate();
        idle();
        tap(c.get(), new OBDAdapter("OBD-BLE", "00:11:22:33:44:55", true));
        assertEquals("已连接设备！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataFromTheBluetoothThreadChangesTheListOnTheUiThread() throws Exception {
        OBDActivity act = open();
        OBDAdapter obd = new OBDAdapter("OBD-BLE", "00:11:22:33:44:55", true);
        pick(act, obd);
        ListView lv = act.findViewById(R.id.lv);
        Thread bluetooth = new Thread(() -> obd.send("BD$60S;"));
        bluetooth.start();
        bluetooth.join();
        // Right after the background send and before the looper runs, the ListView and its adapter
        // must still agree on the row count, so the change may only reach the adapter on the UI
        // thread.
        assertEquals(lv.getCount(), lv.getAdapter().getCount());
        idle();
        // There are two rows: the device name, plus the single speed field of BD$60S;.
        assertEquals(2, lv.getCount());
    }

    @Test
    public void eachStateIsToldOnceAndNotAfterTheScreenIsGone() {
        ActivityController<OBDActivity> c = start();
        // A pause and resume round trip must not register the receiver a second time, or the one
        // broadcast below would show two toasts.
        c.pause().resume();
        Intent connected = new Intent("org.valleria.app.activity.common.obd.ble_connected");
        c.get().sendBroadcast(connected);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        c.pause().stop().destroy();
        // This is sent through the application after destroy; the count staying at one shows the
        // receiver was unregistered.
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private OBDActivity open() {
        return start().get();
    }

    /** the host's part: binding gives the activity the real service */
    private ActivityController<OBDActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(app, OBDService.class);
        // The service is created and its binder registered for the intent before the activity is
        // built, so the bind made during setup receives this instance.
        OBDService svc = Robolectric.buildService(OBDService.class, it).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName(app, OBDService.class), svc.onBind(it));
        ActivityController<OBDActivity> c = Robolectric.buildActivity(OBDActivity.class).setup();
        idle();
        return c;
    }

    /** settings icon → scanner → the device's advert → tap it; returns the name the scanner listed */
    private String pick(OBDActivity act, OBDAdapter device) {
        act.findViewById(R.id.right_image).performClick();
        idle();
        return tap(act, device);
    }

    private String tap(OBDActivity act, OBDAdapter device) {
        // The first fragment is taken as the scanner, so the scanner must be the only fragment
        // attached at this point.
        DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().getFragments().get(0);
        device.advertise();
        ListView list = dialog.getDialog().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle();
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
