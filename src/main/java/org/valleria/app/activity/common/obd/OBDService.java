/*
 * Bound service that links to one BLE OBD box and passes its text data to a parser. A client
 * binds, gets the instance through OBDBinder, calls setOBDListener, then connect(device). On
 * connection the GATT callback discovers services and checks for the FFE0 service, its FFE1
 * characteristic and that characteristic's configuration descriptor. It then saves the address and
 * enables notifications, after which each notification's bytes go to OBDParser.handleOBDData as a
 * String. mBluetoothGatt holds at most one open link.
 */
package org.valleria.app.activity.common.obd;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

import org.valleria.util.PreferenceUtils;

public class OBDService extends Service {
    /**
     * Intent actions the GATT callback broadcasts: connected, disconnected, a failed status, and
     * no usable serial service on the device.
     */
    private static final String BLE_CONNECTED = "org.valleria.app.activity.common.obd.ble_connected";
    private static final String BLE_DISCONNECTED = "org.valleria.app.activity.common.obd.ble_disconnected";
    private static final String BLE_DISCONNECTED_FAILURE = "org.valleria.app.activity.common.obd.ble_disconnected_failure";
    private static final String OBD_NOT_FIND = "org.valleria.app.activity.common.obd.obd_not_find";
    // OBD盒子的BLE透传串口服务(常见的FFE0/FFE1透传模块)
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the box send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new OBDBinder();
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Created only by setOBDListener, so that call has to come before the first notification
     * reaches onCharacteristicChanged.
     */
    private OBDParser mOBDParser;

    public class OBDBinder extends Binder {
        public OBDService getBluetoothService() {
            return OBDService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeGatt();
    }

    public void setOBDListener(OnOBDListener listener) {
        mOBDParser = new OBDParser(listener);
    }

    public void connect(BluetoothDevice device) {
        // Closing first keeps a single GATT client, so calling connect again drops the old link
        // before opening the new one; autoConnect false makes a direct attempt.
        closeGatt();
        mBluetoothDevice = device;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    public String getBondedDeviceName() {
        return mBluetoothDevice == null ? "" : mBluetoothDevice.getName();
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status test comes first, so an error status closes the link and reports failure
            // even when newState says connected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeGatt();
                sendBroadcast(new Intent(BLE_DISCONNECTED_FAILURE));
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(BLE_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt();
                sendBroadcast(new Intent(BLE_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery leaves getService returning null and lands here too; the address
            // is stored only once the service, characteristic and descriptor are all present.
            if (service == null || service.getCharacteristic(CHARACTERISTIC_UUID) == null
                    || service.getCharacteristic(CHARACTERISTIC_UUID).getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) == null) {
                sendBroadcast(new Intent(OBD_NOT_FIND));
                return;
            }
            PreferenceUtils.setPrefString(OBDService.this, "obdDeviceAddress", gatt.getDevice().getAddress());
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            // Both steps are needed: setCharacteristicNotification routes notifications to this
            // callback locally, and the descriptor write asks the box to send them.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mOBDParser.handleOBDData(new String(characteristic.getValue()));
        }
    };
}
