/*
 * Test-side helper: the host's part for BDNaviConnectBLEService. Under Robolectric bindService does not create a
 * service, so this creates it, registers its binder for the intent, and binds it as MainActivity does; the device
 * it runs on has Bluetooth LE.
 */
package org.valleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.valleria.app.service.BDNaviConnectBLEService;

public class ServiceHost {
    private static ServiceController<BDNaviConnectBLEService> controller;
    private static BDNaviConnectBLEService service;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BDNaviConnectBLEService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** starts and binds the service; it reads the bonded address from the preferences and scans for it */
    public static BDNaviConnectBLEService start() throws Exception {
        // each test is a fresh process: no service (nor link) is left from an earlier test in this JVM
        Field singleton = BDNaviConnectBLEService.class.getDeclaredField("bdNaviConnectBLEService");
        singleton.setAccessible(true);
        singleton.set(null, null);
        BDNaviConnectBLEService.mBluetoothGatt = null;
        BDNaviConnectBLEService.iSConnected = false;
        BDNaviConnectBLEService.mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = new Intent(app, BDNaviConnectBLEService.class);
        controller = Robolectric.buildService(BDNaviConnectBLEService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BDNaviConnectBLEService.class), controller.get().onBind(intent));
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** the HUD advertises until the service's scan sees it; the service connects a second later */
    public static void connect(HudDevice hud) throws Exception {
        Wait.until(() -> hud.advertise() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(hud::isConnected);
    }

    /** unbinds and destroys it, as MainActivity does when it closes */
    public static void stop() {
        if (controller != null) {
            RuntimeEnvironment.getApplication().unbindService(connection);
            controller.unbind();
            shadowOf(Looper.getMainLooper()).idle();
            controller.destroy();
            controller = null;
        }
    }
}
