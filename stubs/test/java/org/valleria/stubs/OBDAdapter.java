/*
 * Stand-in for the OBD adapter (a BLE serial module on the car's OBD port), playing the peripheral's side through
 * Robolectric's Bluetooth shadows: it answers the running LE scans with its advert (name, and the serial service
 * 0xFFE0 if it has one), accepts the app's GATT connection, offers the serial service (notifying characteristic
 * 0xFFE1) or, when it is some other device, only a device information service, and, once the app has enabled the
 * notifications, sends the adapter's text in notification-sized pieces (20 bytes), the end mark '@' last; it can drop
 * the link.
 */
package org.valleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class OBDAdapter {
    private static final UUID SERIAL = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PIECE = 20;

    private final BluetoothDevice device;
    private final boolean serial;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;

    /** serial: whether the device offers the serial service (an OBD adapter) or not (some other BLE device) */
    public OBDAdapter(String name, String address, boolean serial) {
        this.serial = serial;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** answers every running LE scan whose filters let the advert through */
    public void advertise() {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        if (serial) {
            ad.write(new byte[] {3, 0x03, (byte) 0xe0, (byte) 0xff}, 0, 4);
        }
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        // The timestamp here comes from System.nanoTime, unlike Android, which stamps a scan
        // result with the elapsed time since boot, so the two clocks can disagree.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -60, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean pass = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                pass |= filter.matches(result);
            }
            if (pass && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service;
        if (serial) {
            service = new BluetoothGattService(SERIAL, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(SERIAL_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            data.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(data);
            shadowOf(g).allowCharacteristicNotification(data);
        } else {
            service = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
        shadowOf(g).addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
    }

    /** sends one packet of the adapter's text, if the app has enabled the notifications; false otherwise */
    public boolean send(String text) {
        if (data == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, data.getDescriptor(CCC).getValue())) {
            return false;
        }
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i += PIECE) {
            notify(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PIECE)));
        }
        notify(new byte[] {'@'});
        return true;
    }

    /** the adapter drops the link (the car is switched off) */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void notify(byte[] piece) {
        data.setValue(piece);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
    }
}
