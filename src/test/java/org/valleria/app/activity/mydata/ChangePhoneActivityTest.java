/*
 * Tests ChangePhoneActivity against the AppServer stub for a logged-in user. A malformed number is
 * refused with a toast. A code is then requested for a valid number, and the server records the
 * code it issued. A wrong code is refused. The issued code changes the phone number both on the
 * server and in the locally stored user, keeps the user's other fields, and finishes the activity.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.modle.User;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;
import org.valleria.util.Tools;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    @Test
    public void changesThePhoneWithTheServersCode() throws Exception {
        AppServer server = AppServer.start();
        server.reset();
        int account = server.addUser("13800000000", "pw", "driver");
        User user = new User();
        user.setAccount(account);
        user.setSimId("13800000000");
        // gust is set so the test can later check that it survives the change.
        user.setGust(1);
        Tools.setUserMessage(org.robolectric.RuntimeEnvironment.getApplication(), user);
        ChangePhoneActivity act = Robolectric.setupActivity(ChangePhoneActivity.class);
        EditText phone = act.findViewById(R.id.phonetx);
        EditText code = act.findViewById(R.id.confirmcodetx);

        // A seven-digit number is rejected locally, so no HTTP wait is needed before the toast.
        phone.setText("1380000");
        Wait.click(act.findViewById(R.id.sendCode));
        assertEquals("手机号有误！", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000000");
        Wait.click(act.findViewById(R.id.sendCode));
        Wait.forHttp();
        String issued = server.codes.get("13900000000");
        // Picks a code that is sure to differ from the one the server issued.
        code.setText(issued.equals("000000") ? "111111" : "000000");
        Wait.click(act.findViewById(R.id.load));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        code.setText(issued);
        Wait.click(act.findViewById(R.id.load));
        Wait.until(act::isFinishing);
        // The server's user record must now hold the new number.
        assertEquals("13900000000", server.users.get(account).get("simId"));
        User kept = Tools.loadUserMessage(act);
        assertEquals("13900000000", kept.getSimId());
        // The stored user keeps its gust value after the update.
        assertEquals(1, kept.getGust());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("成功"));
    }
}
