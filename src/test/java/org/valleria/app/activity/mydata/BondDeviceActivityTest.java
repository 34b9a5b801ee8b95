/*
 * Tests binding a HUD from the scan list. A HudDevice stub advertises through ServiceHost.
 * AddDeviceAct, at list position 1, opens BondDeviceActivity, which lists the scanned device.
 * Picking the device and confirming connects to it and registers it on the AppServer stub under
 * the stored account, and the address is saved locally. The row then shows as bonded and
 * connected. After the screen is destroyed, the test checks through reflection that the activity's
 * handler no longer holds its periodic task.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.valleria.app.activity.common.add_device.AddDeviceAct;
import org.valleria.app.activity.common.scan.scanner.ExtendedBluetoothDevice;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class BondDeviceActivityTest {

    /**
     * Runs after every test, even a failing one, so a started ServiceHost never leaks into the
     * next test.
     */
    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    @Test
    public void bindsTheHudPickedFromTheScan() throws Exception {
        AppServer server = AppServer.start();
        server.reset();
        // The stub's address and name are what the scan row and the server record must show later.
        HudDevice hud = new HudDevice("C4:7C:8D:6A:11:33", "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        ServiceHost.start();
        AddDeviceAct add = Robolectric.setupActivity(AddDeviceAct.class);
        int account = server.addUser("13800000000", "pw", "driver");
        // The account must be stored before binding, because the server record is checked against
        // it.
        PreferenceUtils.setPrefInt(add, "account", account);

        ListView kinds = add.findViewById(R.id.lv_deviceInfo);
        // Position 1 of the device kinds is the entry that opens BondDeviceActivity.
        kinds.performItemClick(null, 1, 1);
        Intent next = shadowOf(add).getNextStartedActivity();
        ActivityController<BondDeviceActivity> screen = Robolectric.buildActivity(BondDeviceActivity.class, next).setup();
        BondDeviceActivity bond = screen.get();
        // The test requires advertise() to return a positive value before it reads the scan list.
        assertTrue(hud.advertise() > 0);
        ListView list = bond.findViewById(R.id.listview);
        ExtendedBluetoothDevice row = (ExtendedBluetoothDevice) list.getAdapter().getItem(0);
        assertEquals("ROAD-HUD", row.name);
        // The row carries the signal strength that the stub reported.
        assertEquals(hud.rssi, row.rssi);

        // Clicking the row opens a confirm dialog; its positive button starts the bind.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the looper one second to run delayed tasks, such as a postponed connect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Connection and server registration happen on other threads, so both are polled.
        Wait.until(hud::isConnected);
        Wait.until(() -> server.devices.containsKey(hud.address));
        assertEquals("ROAD-HUD", server.devices.get(hud.address).get("deviceName"));
        // The server keeps the account as a string.
        assertEquals("" + account, server.devices.get(hud.address).get("account"));
        assertEquals(hud.address, PreferenceUtils.getPrefString(bond, "bondDeviceAddress", ""));
        // Runs the adapter refresh posted after bonding, so the row is read in its updated state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ExtendedBluetoothDevice) list.getAdapter().getItem(0)).isBonded);
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.state);
        assertEquals("已绑定 已连接", state.getText().toString());

        // Drives the full teardown so that onDestroy has run before the handler is inspected.
        screen.pause().stop().destroy();
        // mHandler and task are private, so reflection reads them; hasCallbacks is false only if
        // teardown removed the task.
        Field handler = BondDeviceActivity.class.getDeclaredField("mHandler");
        Field task = BondDeviceActivity.class.getDeclaredField("task");
        handler.setAccessible(true);
        task.setAccessible(true);
        assertFalse(((Handler) handler.get(bond)).hasCallbacks((Runnable) task.get(bond)));
    }
}
