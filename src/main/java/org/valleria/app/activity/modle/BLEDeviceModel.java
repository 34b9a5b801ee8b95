/*
 * Public mutable holder for one BLE device's handles: the device, its GATT object, its TX, RX and
 * DFU characteristics, and an integer connection state that starts at 0.
 */
package org.valleria.app.activity.modle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BLEDeviceModel {
    public BluetoothGattCharacteristic mTXCharacteristic,
            mRXCharacteristic;

    public BluetoothGattCharacteristic mGotoDfuCharacteristic;

    public BluetoothDevice mBluetoothDevice = null;
    public BluetoothGatt mBluetoothGatt = null;

    public int mNewConnectionState = 0;

}
