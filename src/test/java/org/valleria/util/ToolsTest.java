/*
 * Checks the helpers in Tools, DataConverter and GPSUtil with the Robolectric application context.
 * Tools keeps device settings by address and keeps the user record, and returns defaults when
 * nothing was stored. The other tests cover parsing hex of odd length and shifting WGS-84
 * coordinates to GCJ-02.
 */
package org.valleria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.User;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void deviceSettingsAreKeptByAddress() {
        BondDeviceModel.ViewsBean unknown = Tools.getBondDeviceInfo(ctx, "AA:BB:CC:DD:EE:FF");
        // An address that was never stored still gets a record, with speed "5" and sensitivity
        // "50" as defaults.
        assertEquals("5", unknown.getSpeedInfo());
        assertEquals("50", unknown.getSensitiveInfo());

        BondDeviceModel.ViewsBean bean = new BondDeviceModel.ViewsBean();
        bean.setDeviceMac("AA:BB:CC:DD:EE:FF");
        bean.setDeviceName("路宝宝");
        bean.setSpeedInfo("8");
        bean.setSensitiveInfo("45");
        bean.setLongTimeShow(1);
        Tools.setBondDeviceInfo(ctx, bean);
        BondDeviceModel.ViewsBean read = Tools.getBondDeviceInfo(ctx, "AA:BB:CC:DD:EE:FF");
        assertEquals("路宝宝", read.getDeviceName());
        assertEquals("8", read.getSpeedInfo());
        assertEquals("45", read.getSensitiveInfo());
        assertEquals(1, read.getLongTimeShow());
        // Storing one address leaves the other addresses at the defaults.
        assertEquals("5", Tools.getBondDeviceInfo(ctx, "11:22:33:44:55:66").getSpeedInfo());
    }

    @Test
    public void hexOfOddLengthReadsAsIfLedByZero() {
        // "ABC" is read as "0ABC", giving 0x0A and then 0xBC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, DataConverter.hex2byte("ABC"));
    }

    @Test
    public void userIsKeptAndAGuestWhenNone() {
        // With only the account preference set and no user stored, loadUserMessage builds a user
        // from that account with gust 0.
        PreferenceUtils.setPrefInt(ctx, "account", 10007);
        User guest = Tools.loadUserMessage(ctx);
        assertEquals(10007, guest.getAccount());
        assertEquals(0, guest.getGust());

        User user = new User();
        user.setAccount(10008);
        user.setSimId("13800000000");
        user.setGust(1);
        Tools.setUserMessage(ctx, user);
        assertEquals("13800000000", Tools.loadUserMessage(ctx).getSimId());
        assertEquals(1, Tools.loadUserMessage(ctx).getGust());
    }

    @Test
    public void gpsIsShiftedToGcj02InsideChinaOnly() {
        // Inside China the point is moved: 22.543096, 114.057865 comes back as about 22.540,
        // 114.0627, within 0.001.
        double[] shenzhen = GPSUtil.gps84_To_Gcj02(22.543096, 114.057865);
        assertEquals(22.540, shenzhen[0], 0.001);
        assertEquals(114.0627, shenzhen[1], 0.001);
        double[] paris = GPSUtil.gps84_To_Gcj02(48.8566, 2.3522);
        // Outside China the input comes back unchanged, checked with zero tolerance.
        assertEquals(48.8566, paris[0], 0);
        assertEquals(2.3522, paris[1], 0);
    }
}
