/*
 * Checks that DeviceListAdapter keeps one row per Bluetooth address, lists a bonded device ahead
 * of the others, and can update or remove that bonded row.
 */
package org.valleria.app.activity.common.scan.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    @Test
    public void keepsOneRowPerAddressWithTheBondedDeviceFirst() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice a = bt.getRemoteDevice("C4:7C:8D:6A:00:01");
        BluetoothDevice b = bt.getRemoteDevice("C4:7C:8D:6A:00:02");
        DeviceListAdapter list = new DeviceListAdapter(RuntimeEnvironment.getApplication(), true);
        list.addOrUpdateDevice(new ExtendedBluetoothDevice(a, "A", -70, false));
        list.addOrUpdateDevice(new ExtendedBluetoothDevice(b, "B", -2, true));
        // The second advert for address 00:01 replaces that row's RSSI (-70 to -60) instead of
        // adding a row. The count therefore stays 2, and B, added later but bonded, sits at index
        // 0.
        list.addOrUpdateDevice(new ExtendedBluetoothDevice(a, "A", -60, false));
        assertEquals(2, list.getCount());
        assertTrue(((ExtendedBluetoothDevice) list.getItem(0)).isBonded);
        assertEquals(-60, ((ExtendedBluetoothDevice) list.getItem(1)).rssi);

        // The connected-device RSSI update lands on the bonded row at index 0, and removing the
        // bond row leaves only A.
        list.updateRssiOfConnectedDevice(-50);
        assertEquals(-50, ((ExtendedBluetoothDevice) list.getItem(0)).rssi);
        list.removeBondDevice();
        assertEquals(1, list.getCount());
        assertEquals("A", ((ExtendedBluetoothDevice) list.getItem(0)).name);
    }
}
