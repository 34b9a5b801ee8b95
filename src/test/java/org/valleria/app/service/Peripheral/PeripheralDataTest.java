/*
 * Checks the two byte layouts built by PeripheralData: a nine-byte advertising payload and a
 * 24-byte record that carries a MAC, navigation, motion and the current date.
 */
package org.valleria.app.service.Peripheral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeripheralDataTest {

    @Test
    public void advertisedBytesAreDistanceDirectionAndTime() {
        PeripheralData data = new PeripheralData();
        data.setNaviDistance(0x01020304);
        data.setNaviDirection("0B");
        data.setTimes(300);
        // 0x01020304 is written low byte first as 4, 3, 2, 1, then the direction byte 0x0B, then
        // 300 as 0x2C, 1, 0, 0, also low byte first.
        assertArrayEquals(new byte[]{4, 3, 2, 1, 0x0B, 0x2C, 1, 0, 0}, data.getByteData());
    }

    @Test
    public void fullRecordCarriesMacDirectionDistanceMotionAndDate() {
        PeripheralData data = new PeripheralData();
        data.setMac("A1:B2:C3:D4:E5:F6");
        data.setNaviDirection("1A");
        data.setNaviDistance(70000);
        data.setSpeed(88);
        data.setDirection(270);
        data.setAltitude(512);
        data.setHorizontalErrorFactor(1.25);
        byte[] b = data.getByteData2();
        assertEquals(24, b.length);
        // Unlike the short payload, numbers here go high byte first: 70000 is 0, 1, 0x11, 0x70,
        // speed 88 is 0, 88, direction 270 is 1, 14, altitude 512 is 2, 0, and 1.25 is scaled by
        // 100 to 0, 125.
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6, 0x1A,
                0, 1, 0x11, 0x70, 0, 88, 1, 14, 2, 0, 0, 125}, Arrays.copyOf(b, 19));
        Calendar c = Calendar.getInstance();
        // Bytes 19 to 21 hold today's date, as year minus 2000, month counted from 1 and day, so
        // they are compared against the clock; the last two bytes are not checked.
        assertEquals(c.get(Calendar.YEAR) - 2000, b[19]);
        assertEquals(c.get(Calendar.MONTH) + 1, b[20]);
        assertEquals(c.get(Calendar.DAY_OF_MONTH), b[21]);

        PeripheralData noMac = new PeripheralData();
        // With no MAC and no direction set, the first seven bytes are all zero.
        assertArrayEquals(new byte[7], Arrays.copyOf(noMac.getByteData2(), 7));
    }
}
