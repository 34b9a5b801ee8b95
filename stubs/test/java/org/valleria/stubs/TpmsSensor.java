/*
 * Stand-in for a TPMS tyre sensor: advertises as TPMS_<6 hex digits> with manufacturer specific data (AD type 0xFF,
 * company id 0xFFFF) holding byte 0 = pressure in 0.1 Bar and byte 1 = temperature in ℃ (signed), the layout
 * TireDataParser reads.
 */
package org.valleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

public class TpmsSensor {
    public final BluetoothDevice device;

    public TpmsSensor(String address, String id) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("TPMS_" + id);
    }

    /** one advert with the wheel's pressure and temperature; answers how many scans saw it */
    public int advertise(double bar, int celsius) {
        byte[] n = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + n.length + 6];
        System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}, 0, record, 0, 5);
        System.arraycopy(n, 0, record, 5, n.length);
        System.arraycopy(new byte[]{5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) Math.round(bar * 10), (byte) celsius},
                0, record, 5 + n.length, 6);
        return HudDevice.deliver(device, -70, record);
    }
}
