/*
 * Drives the sign-in screen under Robolectric against AppServer by typing a phone and password
 * into its two fields and pressing the sign-in button. setUp gives each test a reset server
 * holding one user and an already started activity, and signIn is the only way the tests act on
 * the screen. A good sign-in is checked wherever the user ends up: the result intent, the stored
 * user, the saved account preference and a local broadcast. A refused sign-in must leave the
 * screen open and the stored user with gust 0.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.modle.User;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.Tools;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private AppServer server;
    private int account;
    private LoadActivity act;

    @Before
    public void setUp() throws Exception {
        // reset follows start so the test begins from the server's reset state before its single
        // user is added; addUser returns the account number that later assertions compare against.
        server = AppServer.start();
        server.reset();
        account = server.addUser("13800000000", "secret", "driver");
        act = Robolectric.setupActivity(LoadActivity.class);
    }

    private void signIn(String phone, String password) {
        ((EditText) act.findViewById(R.id.phonetx)).setText(phone);
        ((EditText) act.findViewById(R.id.passwordtx)).setText(password);
        Wait.click(act.findViewById(R.id.load));
    }

    @Test
    public void signsInAndReturnsTheUser() throws Exception {
        // The receiver below fills this list, and it must be registered before signIn or the
        // broadcast sent on success would arrive with no one listening.
        final List<User> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((User) intent.getSerializableExtra("user"));
            }
        }, new IntentFilter("org.valleria.bledemo.activity.updateuser.action"));

        signIn("13800000000", "secret");
        // The activity finishes itself on success, so isFinishing is the point after which the
        // result intent and the stored user can be read.
        Wait.until(act::isFinishing);

        Intent result = shadowOf(act).getResultIntent();
        assertTrue(result.getBooleanExtra("change", false));
        assertEquals(account, ((User) result.getSerializableExtra("user")).getAccount());
        User kept = Tools.loadUserMessage(act);
        assertEquals("driver", kept.getUserName());
        // A successful sign-in stores gust 1; ToolsTest shows gust 0 when no user was ever stored.
        assertEquals(1, kept.getGust());
        assertEquals(account, PreferenceUtils.getPrefInt(act, "account", 0));
        assertEquals(account, broadcast.get(0).getAccount());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        signIn("13800000000", "");
        // The empty-field toast is read straight after the click with no HTTP wait, so this check
        // must answer before any request is made.
        assertEquals("手机号、密码不能为空！", ShadowToast.getTextOfLatestToast());

        signIn("13800000000", "wrong");
        Wait.forHttp();
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong password the screen stays open and the stored user keeps gust 0, so
        // nothing from the failed attempt is saved.
        assertFalse(act.isFinishing());
        assertEquals(0, Tools.loadUserMessage(act).getGust());
    }
}
