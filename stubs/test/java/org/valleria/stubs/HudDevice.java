/*
 * Stand-in for the 路宝宝 HUD: plays the device's side of BDNaviConnectBLEService's protocol over Robolectric's
 * Bluetooth shadows. It advertises its address and name to every running LE scan; on connectGatt it offers the
 * navigation service 0x180D (CP 0x2A5F notify/write, DP 0x2A5E write), device information 0x180A (hardware 0x2A27,
 * software 0x2A28 revision strings) and the info service 0x1810 (0x2A35 notify/write). Each CP command is answered
 * on CP as the app expects: (cmd, 0x00) "ready" for a known command, then after the DP write (cmd, 0x01) done, or
 * (0x30, 0x50) for navigation data; (cmd, 0x03) for an illegal one. The DP data of each command is kept (settings,
 * display times, tyre data); 0x01 0x60 written to 0x2A35 is answered there with (0x60, length, tyre data).
 */
package org.valleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class HudDevice {
    private static final int CMD_NAVI = 0x30;
    private static final int[] COMMANDS = {CMD_NAVI, 0x01, 0x02, 0x03, 0x04, 0x60, 0x61};

    public final String address;
    public final BluetoothDevice device;
    public int rssi = -58;
    /** "CP 03000100", "DP 14": each write to CP and DP, in order */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** CP command -> the DP data last written for it (0x03 speed, 0x02 sensitivity, 0x04 long-show, 0x61 display, 0x60 tyres) */
    public final Map<Integer, byte[]> kept = new ConcurrentHashMap<>();

    private final BluetoothGattCharacteristic cp = characteristic("2a5f", true);
    private final BluetoothGattCharacteristic dp = characteristic("2a5e", false);
    private final BluetoothGattCharacteristic info = characteristic("2a35", true);
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private volatile int pending = -1;

    public HudDevice(String address, String name, String hardware, String software) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        services.add(service("180d", cp, dp));
        services.add(service("180a", read("2a27", hardware), read("2a28", software)));
        services.add(service("1810", info));
        kept.put(0x60, new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 20, 30, 65});
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** one advertising round; answers how many scans saw it */
    public int advertise() {
        byte[] n = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + n.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, record, 0, 5);
        System.arraycopy(n, 0, record, 5, n.length);
        return deliver(device, rssi, record);
    }

    /** the HUD drops the link (out of range, switched off) */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** whether the app has turned on CP notifications (its client configuration descriptor) */
    public boolean cpNotifying() {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cp.getDescriptor(uuid("2902")).getValue());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** hands an advert to every legacy LE scan callback and every running BluetoothLeScanner scan */
    static int deliver(BluetoothDevice device, int rssi, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int n = 0;
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, record);
            n++;
        }
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Scan filters are not checked here, so every active scan gets the advert, unlike Android,
        // which passes a result only to scans whose filters match it.
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (scan.scanCallback() != null) {
                // The timestamp here comes from System.nanoTime, unlike Android, which stamps a
                // scan result with the elapsed time since boot.
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, System.nanoTime()));
                n++;
            }
        }
        return n;
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt s = shadowOf(g);
        app = s.getGattCallback();
        s.setGattCallback(forwarder);
        for (BluetoothGattService service : services) {
            s.addDiscoverableService(service);
        }
        s.allowCharacteristicNotification(cp);
        s.allowCharacteristicNotification(info);
        s.setRssi(rssi);
        new Handler(Looper.getMainLooper()).post(() -> s.notifyConnection(address));
    }

    private void onWrite(BluetoothGattCharacteristic ch, byte[] v) {
        if (ch == cp) {
            log.add("CP " + hex(v));
            int cmd = v[0] & 0xFF;
            boolean known = false;
            for (int c : COMMANDS) {
                known |= c == cmd;
            }
            pending = known ? cmd : -1;
            notify(cp, new byte[]{v[0], (byte) (known ? 0x00 : 0x03)});
        } else if (ch == dp) {
            log.add("DP " + hex(v));
            int cmd = pending;
            pending = -1;
            if (cmd >= 0) {
                kept.put(cmd, v);
                notify(cp, new byte[]{(byte) cmd, (byte) (cmd == CMD_NAVI ? 0x50 : 0x01)});
            }
        } else if (ch == info && v.length == 2 && v[0] == 0x01 && v[1] == 0x60) {
            byte[] tyres = kept.get(0x60);
            byte[] answer = new byte[tyres.length + 2];
            answer[0] = 0x60;
            answer[1] = (byte) tyres.length;
            System.arraycopy(tyres, 0, answer, 2, tyres.length);
            notify(info, answer);
        }
    }

    /**
     * This notifies whether or not the app has enabled notifications on CP or 0x2A35, unlike a
     * GATT server under the Bluetooth spec, which sends them only once the client configuration
     * descriptor is set.
     */
    private void notify(BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch);
    }

    private final BluetoothGattCallback forwarder = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            app.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] v = ch.getValue().clone();
            app.onCharacteristicWrite(g, ch, status);
            onWrite(ch, v);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    };

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(String id, boolean notifies) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_WRITE
                | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0), BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) {
            ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return ch;
    }

    private static BluetoothGattCharacteristic read(String id, String value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        ch.setValue(value);
        return ch;
    }

    private static BluetoothGattService service(String id, BluetoothGattCharacteristic... chs) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic ch : chs) {
            s.addCharacteristic(ch);
        }
        return s;
    }

    static String hex(byte[] v) {
        StringBuilder sb = new StringBuilder();
        for (byte b : v) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
