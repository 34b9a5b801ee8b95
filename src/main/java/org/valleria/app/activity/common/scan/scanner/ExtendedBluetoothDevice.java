/*
 * A scanned Bluetooth device with its advertised name, last signal strength, and whether it is
 * bonded. The fields are public, and DeviceListAdapter updates rssi and isBonded in place.
 */
package org.valleria.app.activity.common.scan.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public String name;
    public int rssi;
    public boolean isBonded;

    public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean isBonded) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.isBonded = isBonded;
    }
}
