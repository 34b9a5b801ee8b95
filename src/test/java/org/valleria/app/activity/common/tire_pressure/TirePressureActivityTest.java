/*
 * Drives the tire-pressure screen with stub TPMS sensors, a stub HUD reached through ServiceHost,
 * and an AppServer stub. Sensor adverts are matched to wheels by the six-character codes stored
 * under the NAME_* preferences. Each reading is checked against limits kept in preferences, and
 * alarms are written to the status view. The HUD test writes wheel codes and limits to the device,
 * then reads them back into the screen and preferences.
 */
package org.valleria.app.activity.common.tire_pressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.TpmsSensor;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class TirePressureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    @Test
    public void sensorsShowMatchToWheelsAndRaiseAlarmsOverTheLimits() throws Exception {
        ServiceHost.start();
        // Only the front-left code is stored beforehand, so the left sensor's advert is shown on
        // tire 1 at once.
        PreferenceUtils.setPrefString(app, TirePressureActivity.NAME_FRONT_LEFT, "A1B2C3");
        TirePressureActivity act = Robolectric.setupActivity(TirePressureActivity.class);
        TpmsSensor left = new TpmsSensor("10:00:00:00:00:01", "A1B2C3");
        TpmsSensor right = new TpmsSensor("10:00:00:00:00:02", "D4E5F6");
        left.advertise(2.5, 30);
        assertEquals("气压：2.5 Bar\n温度：30 ℃", text(act, R.id.tv_tire1));

        // Picking auto-match on the front-right wheel lets the right sensor's next advert bind to
        // that wheel and store its code under NAME_FRONT_RIGHT.
        menu(act, R.id._rl2, 1);
        right.advertise(3.0, 70);
        assertEquals("D4E5F6", text(act, R.id._tv2));
        assertEquals("D4E5F6", PreferenceUtils.getPrefString(app, TirePressureActivity.NAME_FRONT_RIGHT, ""));
        // At 3.0 Bar and 70 ℃, only the temperature alarm fires under the limits in force at this
        // point.
        assertEquals("右前轮温度过高", text(act, R.id.tv_status).trim());

        // Manual match on the rear-left wheel opens an edit dialog. Neither a short entry nor six
        // letters outside the hex digits is stored, and only the first one raises a toast.
        menu(act, R.id._rl3, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_content)).setText("abc");
        edit.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入正确的轮胎编号", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtils.getPrefString(app, TirePressureActivity.NAME_REAR_LEFT, ""));
        ((EditText) edit.findViewById(R.id.et_content)).setText("GHIJKL");
        edit.findViewById(R.id.tv_confirm).performClick();
        assertEquals("", PreferenceUtils.getPrefString(app, TirePressureActivity.NAME_REAR_LEFT, ""));

        act.findViewById(R.id.right_image).performClick();
        ShadowDialog.getLatestDialog().cancel(); // a tap outside
        // Idling lets the cancelled dialog finish before the icon is tapped again for a fresh
        // limits dialog.
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.right_image).performClick();
        Dialog limits = ShadowDialog.getLatestDialog();
        ((SeekBar) limits.findViewById(R.id.sBar_max)).setProgress(0);
        assertEquals("2.8", ((TextView) limits.findViewById(R.id.tv_pressure_max)).getText().toString());
        ((SeekBar) limits.findViewById(R.id.sBar_min)).setProgress(12);
        ((SeekBar) limits.findViewById(R.id.sBar_temper)).setProgress(0);
        limits.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2.8", PreferenceUtils.getPrefString(app, "maxTirePressure", ""));
        assertEquals("2.2", PreferenceUtils.getPrefString(app, "minTirePressure", ""));
        assertEquals("60", PreferenceUtils.getPrefString(app, "tireTemperature", ""));
        // The left advert re-checks the stored right-front reading too. The left wheel's 2.5 Bar
        // lies within 2.2 to 2.8, but the right wheel's 3.0 Bar and 70 ℃ now exceed 2.8 and 60, so
        // both right-front alarms show.
        left.advertise(2.5, 30);
        assertEquals("右前轮气压过高\t右前轮温度过高", text(act, R.id.tv_status).trim());
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_status).getVisibility());
        // 2.0 Bar falls under the 2.2 minimum, and the left-front low-pressure alarm comes first
        // in the status text.
        left.advertise(2.0, 30);
        assertTrue(text(act, R.id.tv_status).startsWith("左前轮气压过低"));
    }

    @Test
    public void syncsTheWheelsToTheHudAndFetchesItsOwn() throws Exception {
        AppServer server = AppServer.start();
        server.reset();
        HudDevice hud = new HudDevice("C4:7C:8D:6A:11:55", "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        Map<String, Object> device = new HashMap<>();
        device.put("deviceMac", hud.address);
        server.devices.put(hud.address, device);
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", hud.address);
        PreferenceUtils.setPrefString(app, TirePressureActivity.NAME_FRONT_LEFT, "A1B2C3");
        PreferenceUtils.setPrefString(app, TirePressureActivity.NAME_FRONT_RIGHT, "D4E5F6");
        ServiceHost.start();
        ServiceHost.connect(hud);
        TirePressureActivity act = Robolectric.setupActivity(TirePressureActivity.class);

        act.findViewById(R.id.btn_send2Device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Four 3-byte wheel codes come first, with the two unset wheels as 0xFF, followed by three
        // limit bytes. The server copy is the same fifteen bytes as upper-case hex, so 20, 30 and
        // 65 appear as 14, 1E and 41.
        byte[] wheels = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6,
                -1, -1, -1, -1, -1, -1, 20, 30, 65};
        assertArrayEquals(wheels, hud.kept.get(0x60));
        assertEquals("CP 60000F00", hud.log.get(0));
        Wait.until(() -> "A1B2C3D4E5F6FFFFFFFFFFFF141E41".equals(device.get("tireInfo")));

        // The fetch reads these bytes back. The first and fourth codes land on _tv1 and _tv4, and
        // the last three bytes become minimum 2.1, maximum 3.2 and temperature 70, so pressures
        // travel as tenths.
        hud.kept.put(0x60, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 21, 32, 70});
        act.findViewById(R.id.btn_getTireInfo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> "获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("112233", text(act, R.id._tv1));
        assertEquals("AABBCC", text(act, R.id._tv4));
        assertEquals("3.2", PreferenceUtils.getPrefString(app, "maxTirePressure", ""));
        assertEquals("2.1", PreferenceUtils.getPrefString(app, "minTirePressure", ""));
        assertEquals("70", PreferenceUtils.getPrefString(app, "tireTemperature", ""));

        // the HUD drops before the fetch is confirmed: the screen is told it failed
        act.findViewById(R.id.btn_getTireInfo).performClick();
        hud.drop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> "获取失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sensorsShowOnceBluetoothIsTurnedOnThroughThePrompt() throws Exception {
        ServiceHost.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable(); // the user has turned Bluetooth off; as on a phone, no LE scan then
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        PreferenceUtils.setPrefString(app, TirePressureActivity.NAME_FRONT_LEFT, "A1B2C3");
        TirePressureActivity act = Robolectric.setupActivity(TirePressureActivity.class);
        // With Bluetooth off, the activity asks for it through an enable request started for a
        // result.
        Intent prompt = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        adapter.enable();
        // Bluetooth is enabled before the OK result is delivered, so scanning that starts on that
        // result can receive the advert that follows.
        shadowOf(act).receiveResult(prompt, Activity.RESULT_OK, null);
        new TpmsSensor("10:00:00:00:00:01", "A1B2C3").advertise(2.5, 30);
        assertEquals("气压：2.5 Bar\n温度：30 ℃", text(act, R.id.tv_tire1));
    }

    /** picks an entry of a wheel's context menu: 0 手动匹配, 1 自动匹配, 2 删除设备 */
    private static void menu(TirePressureActivity act, int wheel, int entry) {
        RoboMenuItem item = new RoboMenuItem(entry);
        item.setGroupId(wheel);
        act.onContextItemSelected(item);
    }

    private static String text(TirePressureActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
