/*
 * Callback through which a scanner reports the Bluetooth device the user picked, together with its
 * name.
 */
package org.valleria.app.activity.common.scan;

import android.bluetooth.BluetoothDevice;

public interface ScannerFragmentListener {
    void onDeviceSelected(BluetoothDevice device, String name);
}
