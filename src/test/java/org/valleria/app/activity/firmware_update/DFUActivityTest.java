/*
 * Robolectric tests of the firmware screen DFUActivity and of MyDFUService. Each test starts with
 * a fresh local broadcast manager and a reset firmware server stub. It also bonds a HUD stub,
 * which the app's service links, and waits until the service has stored the HUD's software
 * version. The screen tests add one firmware entry to the server, open the screen, step the main
 * looper with until() until the status text settles, then drive the confirm dialog and feed the
 * screen broadcasts shaped like the DFU library's. The service tests stub the GATT connection and
 * BLE scanning through Robolectric shadows.
 */
package org.valleria.app.activity.firmware_update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valleria.app.activity.firmware_update.FirmUdpActivityTest.until;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.service.MyDFUService;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.UpdateManager;

@RunWith(RobolectricTestRunner.class)
public class DFUActivityTest {
    /**
     * Bluetooth address of the HUD stub, also stored as the bonded address; the tests expect it
     * back in the DFU start intent and put it in every DFU broadcast they send.
     */
    private static final String MAC = "C4:7C:8D:6A:16:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private HudDevice hud;
    /**
     * Screen opened by the current test; it stays null in the two service tests, which is why
     * teardown checks it before ending animations.
     */
    private DFUActivity act;

    /** a bonded HUD, software CPS_HUD_V1.0.5 (kept as V1.05) on hardware HW_V3.00, linked by the app's service */
    @Before
    public void connectHud() throws Exception {
        ShadowChoreographer.setPaused(true); // the update hint's animation repeats for ever
        // Clears the local broadcast singleton and the DFU listener receiver, so receivers left
        // registered by an earlier test's screen cannot react here.
        FirmUdpActivityTest.freshLocalBroadcasts();
        server = AppServer.start();
        // Reset at the start of every test; later checks such as server.logs.size() == 1 count
        // from this state.
        server.reset();
        // Granted so the download can be written to storage; the download test reads the zip back
        // from UpdateManager.FIRMWARE_ZIP_PATH.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bonded name comes back as the second line of the button text during progress, as in
        // "42%\nROAD-HUD".
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", MAC);
        PreferenceUtils.setPrefString(app, "bondDeviceName", "ROAD-HUD");
        hud = new HudDevice(MAC, "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        ServiceHost.start();
        ServiceHost.connect(hud);
        // The stub reports "CPS_HUD_V1.0.5" but the wait is for "CPS_HUD_V1.05", the form the
        // service stores. Every version comparison in these tests is made against this stored
        // V1.05.
        until(() -> PreferenceUtils.getPrefString(app, "softwareVersion", "").equals("CPS_HUD_V1.05"));
    }

    @After
    public void stopHost() {
        // Stops the host before the animations are ended, so no link callback runs during the
        // final idle.
        ServiceHost.stop();
        if (act != null) {
            FirmUdpActivityTest.endAnimations(act);
        }
    }

    @Test
    public void downloadsTheNewerZipAndStartsDfuThenFollowsItsProgressAndError() throws Exception {
        // A fixed seed gives the same 30000 bytes on each run, so the saved file can be compared
        // byte for byte with what the server served.
        byte[] zip = new byte[30000];
        new Random(16).nextBytes(zip);
        // A "newer" entry at 1.06 for hardware HW_V3.00; against the stored V1.05 it is offered as
        // an update. Other tests vary this: "newer" at 1.05 and "last" at 1.04 both leave the
        // firmware as it is.
        server.addFirmware("HW_V3.00", "newer", "1.06", zip);
        act = Robolectric.setupActivity(DFUActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        TextView button = act.findViewById(R.id.btn_update);
        until(() -> status.getText().toString().equals("有新版本固件可更新"));
        assertEquals("最新版本：V1.06", ((TextView) act.findViewById(R.id.tv_file)).getText().toString());
        // Records every status text from here on, because the download percentage shows only
        // briefly before later texts replace it.
        StringBuilder seen = FirmUdpActivityTest.texts(status);

        assertTrue(button.isEnabled());
        // The update button opens a confirm dialog; clicking its tv_confirm view starts the
        // download, and once the download ends the DFU service.
        Wait.click(button);
        Wait.click(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm));
        // A one-element array lets the lambda hand the found intent out. startedDfu() consumes
        // started-service intents, so it is called again on each loop pass until the DFU start
        // shows up.
        Intent[] dfu = new Intent[1];
        until(() -> (dfu[0] = FirmUdpActivityTest.startedDfu()) != null);

        // Somewhere between other texts, a "固件正在下载：N%" status must have been shown; texts() ends
        // each entry with '|'.
        assertTrue(seen.toString(), seen.toString().matches(".*\\|固件正在下载：\\d+%\\|.*"));
        // The zip is saved as "V" plus the version plus ".zip", here "V1.06.zip", and this same
        // path must reach the DFU service as EXTRA_FILE_PATH.
        String path = UpdateManager.FIRMWARE_ZIP_PATH + "V1.06.zip";
        assertArrayEquals(zip, Files.readAllBytes(new File(path).toPath()));
        assertEquals(MAC, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(path, dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // Starting the update posts exactly one log entry of type "update firmware" to the server.
        until(() -> server.logs.size() == 1);
        assertEquals("update firmware", server.logs.get(0).get("type"));

        // what the DFU library reports while it works, then its error
        dfuReports(MAC, DfuBaseService.BROADCAST_PROGRESS, 41);
        assertEquals("升级中", status.getText().toString());
        assertEquals("42%\nROAD-HUD", button.getText().toString());
        dfuReports(MAC, DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        assertEquals("升级出错..", status.getText().toString());
        // The error is followed by the HUD stub losing its link; the button then shows "设备未连接".
        until(() -> !hud.isConnected());
        assertEquals("设备未连接", button.getText().toString());
    }

    @Test
    public void theSameVersionIsTheNewest() throws Exception {
        // 1.05 equals the stored V1.05, and an equal version is not offered: the button stays
        // disabled.
        server.addFirmware("HW_V3.00", "newer", "1.05", new byte[1000]);
        act = Robolectric.setupActivity(DFUActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("固件已经是最新版本了"));
        assertFalse(act.findViewById(R.id.btn_update).isEnabled());
    }

    @Test
    public void aServerWithoutANewerEntryLeavesTheFirmwareAsItIs() throws Exception {
        // Only a "last" entry exists, and it is older than the HUD, so the screen shows the
        // firmware as newest.
        server.addFirmware("HW_V3.00", "last", "1.04", new byte[1000]);
        act = Robolectric.setupActivity(DFUActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("固件已经是最新版本了"));
        assertFalse(act.findViewById(R.id.btn_update).isEnabled());
    }

    @Test
    public void aLinkLostBeforeTheDfuStartsIsToldAndEndsTheUpdate() throws Exception {
        server.addFirmware("HW_V3.00", "newer", "1.07", new byte[1000]); // a zip of its own: the download is kept
        act = Robolectric.setupActivity(DFUActivity.class);
        TextView button = act.findViewById(R.id.btn_update);
        until(button::isEnabled);
        Wait.click(button);
        // The link drops while the confirm dialog is open, so when the update goes on after
        // confirm, the device is no longer connected.
        hud.drop();
        Wait.click(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm));
        until(() -> "蓝牙与设备未连接".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> button.getText().toString().equals("设备未连接"));
    }

    @Test
    public void aClosedScreenHearsTheLinkNoMore() throws Exception {
        server.addFirmware("HW_V3.00", "newer", "1.05", new byte[1000]);
        // buildActivity keeps the controller, so the test can destroy the screen itself.
        ActivityController<DFUActivity> screen = Robolectric.buildActivity(DFUActivity.class).setup();
        act = screen.get();
        until(() -> ((TextView) act.findViewById(R.id.tv_status)).getText().toString().equals("固件已经是最新版本了"));
        screen.destroy();
        // LocalBroadcastManager.sendBroadcast returns false when no registered receiver matches.
        // After destroy, the screen must therefore have unregistered its CONNECT_TRUE receiver.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("org.valleria.app.service.CONNECT_TRUE")));
    }

    /** MyDFUService links to a device whose information it has not read yet, as a phone first finds it; it drops */
    @Test
    public void dfuServiceLinksToADeviceNotReadYetAndSeesItDrop() throws Exception {
        String mac = "C4:7C:8D:6A:16:02";
        // A primary 180a service with three readable characteristics, offered for discovery but
        // never read by the test.
        BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{"2a26", "2a27", "2a28"}) {
            info.addCharacteristic(new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ));
        }
        // Captures the Gatt the service opens, so the test can later report the disconnection on
        // it.
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        // Runs when the service connects to this device. It adds the service for discovery and
        // posts the connection report to the main looper, so the state changes only once the
        // looper is idled.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(g -> {
            gatt[0] = g;
            shadowOf(g).addDiscoverableService(info);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(mac));
        });
        MyDFUService dfu = Robolectric.buildService(MyDFUService.class).create().get();
        dfu.connect(mac);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyDFUService.STATE_CONNECTED, dfu.getConnectStatue());

        shadowOf(gatt[0]).notifyDisconnection(mac); // out of range, not in DFU mode
        // The disconnection takes effect at once, without idling. The service must also broadcast
        // ACTION_GATT_DISCONNECTED with the address in the "address" extra.
        assertEquals(MyDFUService.STATE_DISCONNECTED, dfu.getConnectStatue());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                MyDFUService.ACTION_GATT_DISCONNECTED.equals(i.getAction()) && mac.equals(i.getStringExtra("address"))));
    }

    /** MyDFUService scans for the device restarted in DFU mode and starts the DFU when it sees it, its scan stopped */
    @Test
    public void dfuServiceFindsTheDeviceInDfuMode() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:16:02");
        MyDFUService dfu = Robolectric.buildService(MyDFUService.class).create().get();
        // The device is set directly and goToDFU is on, so a scan result for this device counts as
        // the device seen again in DFU mode.
        dfu.mBluetoothDevice = device;
        dfu.setGoToDFU(true);
        dfu.scanLeDevice(true);
        // Each active scan of the service is given a result for the device, with RSSI -50, no scan
        // record and timestamp 0.
        for (ShadowBluetoothLeScanner.ScanParams scan : dfuScans()) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MyDFUService.ACTION_START_DFU.equals(i.getAction())));
        assertTrue(dfuScans().isEmpty()); // found: the scan is stopped
    }

    /**
     * Keeps the active BLE scans whose callback class name starts with MyDFUService's. This covers
     * that service's inner and anonymous callbacks and leaves out scans started by others.
     */
    private static List<ShadowBluetoothLeScanner.ScanParams> dfuScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().stream()
                .filter(s -> s.scanCallback().getClass().getName().startsWith(MyDFUService.class.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Expands a 16-bit id with the Bluetooth base UUID: "2a26" gives
     * 00002a26-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /** a broadcast as Nordic's DfuBaseService sends it for the device */
    static void dfuReports(String mac, String action, int data) {
        // The int data is the percentage for a progress action and the error code for an error
        // action. The address and ERROR_TYPE_COMMUNICATION_STATE are attached either way.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE));
        // LocalBroadcastManager delivers through the main looper, so 20 ms of looper time lets the
        // screen handle the broadcast before the caller checks the views.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
}
