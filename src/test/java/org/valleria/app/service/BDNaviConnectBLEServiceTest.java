/*
 * Tests the BLE service through ServiceHost and a HudDevice. The first test follows one connection
 * life cycle: with a bond address saved, connecting sends CONNECT_TRUE, turns on CP notifications
 * and stores the HUD's versions and RSSI. A drop then sends CONNECT_FALSE, a reconnect succeeds,
 * and queued bytes reach the HUD. The second test checks that an unanswered connection attempt is
 * closed before the retry, and the third that advertising starts one thread however often it is
 * asked and ends when the host stops. Timing is driven by idling Robolectric's main looper, with
 * real waits where other threads are involved.
 */
package org.valleria.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class BDNaviConnectBLEServiceTest {

    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    @Test
    public void findsTheBondedHudConnectsReadsItsVersionsAndScansAgainWhenItDrops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HudDevice hud = new HudDevice("C4:7C:8D:6A:11:22", "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        // The address is saved before the service starts so that the HUD later offered by connect
        // matches the bonded address.
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", hud.address);
        List<String> seen = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(BDNaviConnectBLEService.CONNECT_TRUE);
        filter.addAction(BDNaviConnectBLEService.CONNECT_FALSE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, filter);

        BDNaviConnectBLEService service = ServiceHost.start();
        // the binder and getIntance hand out the running service itself
        assertSame(app, service.getApplication());
        assertSame(service, BDNaviConnectBLEService.getIntance());
        ServiceHost.connect(hud);
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.getConnectStatue());
        assertTrue(hud.cpNotifying());
        assertEquals(BDNaviConnectBLEService.CONNECT_TRUE, seen.get(0));
        // One second of main-looper time lets work posted after the connection run before the
        // version preference is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The HUD reports "CPS_HUD_V1.0.5" but the stored software version is "CPS_HUD_V1.05"; the
        // hardware version is kept exactly as reported.
        Wait.until(() -> PreferenceUtils.getPrefString(app, "softwareVersion", "").equals("CPS_HUD_V1.05"));
        assertEquals("HW_V3.00", PreferenceUtils.getPrefString(app, "hardwareVersion", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(hud.rssi, service.getBondDeviceRssi());

        hud.drop();
        // The disconnect is handled through the main looper, so the looper is idled before the
        // second broadcast and the connection state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BDNaviConnectBLEService.CONNECT_FALSE, seen.get(1));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.getConnectStatue());
        ServiceHost.connect(hud);
        assertTrue(hud.isConnected());

        // the HUD's answers start the next point: with none queued yet the first point stays pending
        service.start();
        // setByteList queues five bytes, and the next start sends them. HudDevice logs them as DP
        // followed by their hex, so 0x0B, 0x10, 0, 0, 0 shows as "DP 0B10000000".
        service.setByteList(new byte[]{0x0B, 0x10, 0, 0, 0});
        service.start();
        Wait.until(() -> hud.log.contains("DP 0B10000000"));
    }

    @Test
    public void aConnectionAttemptThatTimesOutIsClosedBeforeTheRetry() throws Exception {
        BDNaviConnectBLEService service = ServiceHost.start();
        BluetoothDevice silent = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:11:99");
        service.connect(silent);
        // Fourteen seconds of looper time cover the first attempt's timeout and the retry, so
        // exactly two GATT objects must exist and the first must already be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        List<BluetoothGatt> attempts = shadowOf(silent).getBluetoothGatts();
        assertEquals(2, attempts.size());
        assertTrue(shadowOf(attempts.get(0)).isClosed());
    }

    @Test
    public void advertisingRunsOnceAndEndsWithTheService() throws Exception {
        ServiceHost.start();
        // isBDNaviEnd is a static flag and is set to false here before advertising is started.
        BDNaviConnectBLEService.isBDNaviEnd = false;
        BDNaviConnectBLEService.getIntance().startAdvertising();
        BDNaviConnectBLEService.getIntance().startAdvertising();
        // Advertising runs on its own thread, not the main looper, so the test sleeps for real to
        // give both calls time to start any thread they would.
        Thread.sleep(200);
        assertEquals(1, advertisers());
        ServiceHost.stop();
        Wait.until(() -> advertisers() == 0);
    }

    /**
     * Counts live threads that have a stack frame whose method name starts with
     * lambda$startAdvertising. One such thread after two starts shows the second start did not add
     * another, and zero after stop shows it ended.
     */
    private static long advertisers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getMethodName().startsWith("lambda$startAdvertising"))).count();
    }
}
