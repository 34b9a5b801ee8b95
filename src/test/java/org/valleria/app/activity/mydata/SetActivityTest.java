/*
 * Exercises the settings screen with a connected HudDevice behind ServiceHost and with AppServer.
 * Each slider setting is written to the HUD, sent to the server's record for that device, and
 * saved in the local device record that Tools.getBondDeviceInfo reads. The helper choose sets a
 * slider to one end by touch and confirms it; each step then waits on the server field before
 * checking what the HUD holds. Without a HUD the long-show switch is refused, but changing the
 * password and signing out still go through the server and the local user data. The @After method
 * stops ServiceHost, so a later test does not start with this one's service.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.User;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.Tools;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    /**
     * The bonded HUD's address. It keys the server's device record, the bond preference and the
     * local device record.
     */
    private static final String MAC = "C4:7C:8D:6A:11:44";
    private AppServer server;
    private int account;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        account = server.addUser("13800000000", "pw", "driver");
        User user = new User();
        user.setAccount(account);
        user.setSimId("13800000000");
        // gust 1 marks the stored user as signed in; the sign-out test later expects it to become
        // 2.
        user.setGust(1);
        Tools.setUserMessage(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void stopHost() {
        ServiceHost.stop();
    }

    @Test
    public void settingsReachTheHudThenTheServerAndTheDevicesRecord() throws Exception {
        Map<String, Object> device = new HashMap<>();
        device.put("deviceMac", MAC);
        device.put("account", "" + account);
        server.devices.put(MAC, device);
        HudDevice hud = new HudDevice(MAC, "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        // The bond address is saved before the host starts, as in the service's own test, so that
        // the HUD offered by connect is the bonded device.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "bondDeviceAddress", MAC);
        ServiceHost.start();
        ServiceHost.connect(hud);
        SetActivity act = Robolectric.setupActivity(SetActivity.class);

        choose(act, R.id.speed_layout, true);
        // The right end of the speed slider yields "20" in the server's record; by then the first
        // two commands logged by the HUD must be the pair checked next.
        Wait.until(() -> "20".equals(device.get("speedInfo")));
        assertEquals(Arrays.asList("CP 03000100", "DP 14"), hud.log.subList(0, 2));
        Wait.forHttp();
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The progress dialog shown while saving must be dismissed once the server has answered.
        assertFalse(progress().isShowing());
        assertEquals("20", Tools.getBondDeviceInfo(act, MAC).getSpeedInfo());

        choose(act, R.id.sensitive_layout, false);
        Wait.until(() -> "0".equals(device.get("sensitiveInfo")));
        // The left end of the sensitivity slider leaves 40 as the first byte the HUD keeps under
        // key 0x02, and "40" in the local record checked at the end.
        assertEquals(40, hud.kept.get(0x02)[0]);

        // The switch opens a confirmation dialog, and only its positive button sends the change.
        Wait.click(act.findViewById(R.id.time_switch));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "1".equals(device.get("longTimeShow")));
        assertEquals(1, hud.kept.get(0x04)[0]);

        choose(act, R.id.ll_tire, true);
        Wait.until(() -> "15".equals(device.get("display")));
        // The right end of the tire setting makes the HUD keep three bytes under 0x61 with 15 in
        // the middle, the same 15 that the server's display field receives.
        assertArrayEquals(new byte[]{5, 15, 5}, hud.kept.get(0x61));
        Wait.forHttp();
        // The local record is read only after the last HTTP wait, so it must reflect both the
        // sensitivity change and the long-show change made earlier.
        BondDeviceModel.ViewsBean kept = Tools.getBondDeviceInfo(act, MAC);
        assertEquals("40", kept.getSensitiveInfo());
        assertEquals(1, kept.getLongTimeShow());
    }

    @Test
    public void withoutTheHudTheSwitchIsRefusedThenPasswordAndLogOut() throws Exception {
        ServiceHost.start();
        SetActivity act = Robolectric.setupActivity(SetActivity.class);
        CheckBox longShow = act.findViewById(R.id.time_switch);
        Wait.click(longShow);
        // No HUD is connected here, so the click is refused with a toast and the checkbox is set
        // back to unchecked.
        assertEquals("请连接设备！", ShadowToast.getTextOfLatestToast());
        assertFalse(longShow.isChecked());

        Wait.click(act.findViewById(R.id.changepwd_layout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password input has no id used here, so it is found by walking the dialog's window
        // view tree with editText.
        editText(dialog.getWindow().getDecorView()).setText("newpw");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success shows first on the server, where the user's stored password becomes the new
        // text; the toast follows after the HTTP wait.
        Wait.until(() -> "newpw".equals(server.users.get(account).get("userPwd")));
        Wait.forHttp();
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        Wait.click(act.findViewById(R.id.exit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(act::isFinishing);
        // After sign-out the stored gust is 2. A newly started settings screen then hides the exit
        // row and refuses a phone change with a toast asking the user to sign in.
        assertEquals(2, Tools.loadUserMessage(act).getGust());

        SetActivity again = Robolectric.setupActivity(SetActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.exit).getVisibility());
        Wait.click(again.findViewById(R.id.changephone_layout));
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    /** opens a setting's slider, touches its left or right end and confirms */
    private static void choose(SetActivity act, int row, boolean rightEnd) {
        Wait.click(act.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.seekbar);
        long now = SystemClock.uptimeMillis();
        // Only a single ACTION_UP is sent, at x 0 or at the bar's width and y 1; no down or move
        // events precede it, so the seekbar must jump to that end from the up event alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rightEnd ? bar.getWidth() : 0, 1, 0));
        dialog.findViewById(R.id.commit).performClick();
    }

    private static Dialog progress() {
        // Walks the shown dialogs from the newest back and returns the first ProgressDialog. The
        // loop has no lower bound, so if none was shown the index drops below zero and get throws.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; ; i--) {
            if (ShadowDialog.getShownDialogs().get(i) instanceof ProgressDialog) {
                return ShadowDialog.getShownDialogs().get(i);
            }
        }
    }

    /**
     * Depth-first search that returns the first EditText found in v or its descendants, or null if
     * there is none; the loop condition stops at views that are not ViewGroups.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
