package org.valleria.app.activity.firmware_update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class FirmUdpActivityTest {

    private static final String NEWEST = "CPS_HUD_V30_V107_app.zip";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FtpServer ftp;
    private UserManager users;
    private byte[] zip = new byte[20000];

    /** the firmware FTP server: Apache FtpServer on this machine, serving a folder as FTP.java logs in */
    @Before
    public void startFtp() throws Exception {
        ShadowChoreographer.setPaused(true); // the update hint's animation repeats for ever
        new Random(6).nextBytes(zip);
        File home = folder.getRoot();
        for (String name : new String[]{"CPS_HUD_V30_V104_app.zip", NEWEST, "CPS_HUD_V20_V109_app.zip",
                "BLK_HUD_V30_V110_app.zip", "readme.txt"}) {
            Files.write(new File(home, name).toPath(), name.equals(NEWEST) ? zip : name.getBytes());
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        users = new PropertiesUserManagerFactory().createUserManager();
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
        System.setProperty("hud.ftp", "127.0.0.1");

        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "bondDeviceAddress", "C4:7F:51:00:00:01");
        PreferenceUtils.setPrefString(app, "bondDeviceName", "HUD-0001");
        PreferenceUtils.setPrefString(app, "softwareVersion", "CPS_HUD_V1.05");
        PreferenceUtils.setPrefString(app, "hardwareVersion", "HW_V3.00");
        BDNaviConnectBLEService.iSConnected = true;
    }

    @After
    public void stopFtp() {
        ftp.stop();
        BDNaviConnectBLEService.iSConnected = false;
    }

    /** runs the main looper frame by frame (the Choreographer is paused) until the condition holds */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private void addUser(String password) throws Exception {
        BaseUser user = new BaseUser();
        user.setName("YOUR_FTP_USER");
        user.setPassword(password);
        user.setHomeDirectory(folder.getRoot().getAbsolutePath());
        users.save(user);
    }

    @Test
    public void downloadsTheHighestVersionForTheDeviceAndStartsDfu() throws Exception {
        addUser("YOUR_FTP_PASSWORD");
        FirmUdpActivity act = Robolectric.setupActivity(FirmUdpActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("有新版本软件可更新"));
        assertEquals("最新版本：CPS_HUD\t\tV1.07", ((TextView) act.findViewById(R.id.tv_file)).getText().toString());
        StringBuilder seen = new StringBuilder();
        status.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { seen.append(s).append('|'); }
            public void afterTextChanged(android.text.Editable s) { }
        });

        assertTrue(act.findViewById(R.id.btn_update).isEnabled());
        Wait.click(act.findViewById(R.id.btn_update));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Wait.click(dialog.findViewById(R.id.tv_confirm));
        Application app = RuntimeEnvironment.getApplication();
        until(() -> shadowOf(app).peekNextStartedService() != null);

        assertTrue(seen.toString(), seen.toString().matches(".*\\|固件正在下载：\\d+%\\|.*"));
        assertArrayEquals(zip, Files.readAllBytes(new File(FTP.path + NEWEST).toPath()));
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals("C4:7F:51:00:00:01", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(FTP.path + NEWEST, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void aRefusedLoginShowsTheListFailureAndRetriesOnClick() throws Exception {
        addUser("another password");
        FirmUdpActivity act = Robolectric.setupActivity(FirmUdpActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("获取固件版本失败(点击重新获取)"));
        assertTrue(status.isClickable());
        assertTrue(!act.findViewById(R.id.btn_update).isEnabled());

        addUser("YOUR_FTP_PASSWORD");
        Wait.click(status);
        until(() -> status.getText().toString().equals("有新版本软件可更新"));
    }
}
