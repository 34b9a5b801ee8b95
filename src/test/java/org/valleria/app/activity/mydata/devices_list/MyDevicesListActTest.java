/*
 * Checks the device list screen, which loads the account's devices from AppServer and unbinds one
 * through a confirm dialog. The account is given through the account preference, and devices are
 * seeded by the device helper as server records keyed by address. The first test unbinds the
 * bonded HUD while it is connected. That must remove it on the server and from the list, clear the
 * bond preference and end the BLE link. The second test unbinds the bonded HUD while nothing is
 * connected, and only the bond preference is checked.
 */
package org.valleria.app.activity.mydata.devices_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class MyDevicesListActTest {

    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    @Test
    public void listsTheAccountsDevicesAndUnbindingTheConnectedHudDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = AppServer.start();
        server.reset();
        int account = server.addUser("13800000000", "pw", "driver");
        // Only the account preference is set here and no user object is stored, so the screen has
        // to find its account from this value.
        PreferenceUtils.setPrefInt(app, "account", account);
        HudDevice hud = new HudDevice("C4:7C:8D:6A:11:66", "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        device(server, account, hud.address, "ROAD-HUD");
        // The second device has an IMEI in place of a MAC; its row shows that id under the IMEI
        // label, as checked below.
        device(server, account, "860000000000001", "粤B12345");
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", hud.address);
        ServiceHost.start();
        ServiceHost.connect(hud);

        MyDevicesListAct act = Robolectric.setupActivity(MyDevicesListAct.class);
        ListView list = act.findViewById(R.id.lv_devices_list);
        // The list fills only after the server answers, so the count is waited for rather than
        // read right away.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        // Rows are built by calling the adapter's getView directly with no recycled view, so the
        // ListView is never laid out. Row 0 is the HUD and row 1 the IMEI device, the order these
        // checks rely on.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("设备类型：时尚版路宝宝", ((TextView) row.findViewById(R.id.tv_deviceType)).getText().toString());
        assertEquals("IMEI编号：860000000000001",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_deviceMac)).getText().toString());

        row.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "解除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Ending the HUD's link is awaited separately, since it may finish after the success toast
        // appears.
        Wait.until(() -> !hud.isConnected());
        assertFalse(server.devices.containsKey(hud.address));
        assertEquals(1, list.getAdapter().getCount());
        // The default "x" tells a missing key apart from one set to an empty string, so the unbind
        // must leave the key present and empty.
        assertEquals("", PreferenceUtils.getPrefString(app, "bondDeviceAddress", "x"));
        assertFalse(BDNaviConnectBLEService.iSConnected);
    }

    @Test
    public void unbindingTheBondedHudWhileItIsAwayForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = AppServer.start();
        server.reset();
        int account = server.addUser("13800000000", "pw", "driver");
        PreferenceUtils.setPrefInt(app, "account", account);
        device(server, account, "C4:7C:8D:6A:11:67", "ROAD-HUD");
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", "C4:7C:8D:6A:11:67");
        // The host is started but no HUD is connected, so the unbind runs while the bonded device
        // is away.
        ServiceHost.start();

        MyDevicesListAct act = Robolectric.setupActivity(MyDevicesListAct.class);
        ListView list = act.findViewById(R.id.lv_devices_list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "解除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Even with no link to end, the bond preference is still cleared to an empty string.
        assertEquals("", PreferenceUtils.getPrefString(app, "bondDeviceAddress", "x"));
    }

    private static void device(AppServer server, int account, String mac, String name) {
        Map<String, Object> d = new HashMap<>();
        d.put("deviceMac", mac);
        d.put("deviceName", name);
        d.put("account", "" + account);
        // The account is stored as a string and addTime in milliseconds.
        d.put("addTime", System.currentTimeMillis());
        server.devices.put(mac, d);
    }
}
