/*
 * Drives the add-tracker screen against a local AppServer stub through three clicks of the confirm
 * button. The first click has only the SIM field filled and is refused. The second adds the plate
 * but has no stored account and is also refused. The third comes after an account id is stored in
 * preferences, and it registers the device on the server under its SIM and keeps the plate
 * locally.
 */
package org.valleria.app.activity.common.add_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AddMZHActTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
    }

    @Test
    public void addsATrackerToTheAccount() throws Exception {
        AddMZHAct act = Robolectric.setupActivity(AddMZHAct.class);
        ((EditText) act.findViewById(R.id.et_sim)).setText("860000000000001");
        act.findViewById(R.id.tv_confirm).performClick();
        assertEquals("车牌号不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.et_carCode)).setText("粤B12345");
        act.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请先登录再进行添加操作！", ShadowToast.getTextOfLatestToast());

        int account = server.addUser("13800000000", "pw", "driver");
        // The account is written after the activity already exists, so the screen has to read it
        // at click time, not at creation.
        PreferenceUtils.setPrefInt(act, "account", account);
        act.findViewById(R.id.tv_confirm).performClick();
        // Registration finishes after the click returns, so the test waits for a showing AppCompat
        // dialog instead of asserting at once.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AppCompatDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Map<String, Object> tracker = server.devices.get("860000000000001");
        // The server keeps the account as text, so the int is turned into a string before
        // comparing.
        assertEquals("" + account, tracker.get("account"));
        assertEquals("粤B12345", tracker.get("deviceName"));
        assertEquals("粤B12345", PreferenceUtils.getPrefString(act, "huhangDeviceName", ""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }
}
