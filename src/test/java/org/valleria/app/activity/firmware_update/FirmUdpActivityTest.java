package org.valleria.app.activity.firmware_update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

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
import org.valleria.stubs.HudDevice;
import org.valleria.stubs.ServiceHost;
import org.valleria.stubs.Wait;
import org.valleria.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class FirmUdpActivityTest {

    /**
     * The file the screen must pick. V104 is older than the HUD's 1.05, while V20_V109 and
     * BLK_HUD_V30_V110 carry higher numbers but do not match the hardware or the prefix.
     */
    private static final String NEWEST = "CPS_HUD_V30_V107_app.zip";
    private static final String MAC = "C4:7C:8D:6A:16:02";
    private final Application app = RuntimeEnvironment.getApplication();
    private HudDevice hud;
    private FirmUdpActivity act;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in each setup and stopped in teardown, so the port is free again for the next test.
     */
    private FtpServer ftp;
    /**
     * The server's user store; addUser saves the one user the client logs in as.
     */
    private UserManager users;
    /**
     * Content of NEWEST, random from a fixed seed. The other files hold their own names as bytes,
     * so picking a wrong file fails the byte comparison.
     */
    private byte[] zip = new byte[20000];

    /** the firmware FTP server: Apache FtpServer on this machine, serving a folder as FTP.java logs in */
    @Before
    public void startFtp() throws Exception {
        ShadowChoreographer.setPaused(true); // the update hint's animation repeats for ever
        freshLocalBroadcasts();
        new Random(6).nextBytes(zip);
        File home = folder.getRoot();
        for (String name : new String[]{"CPS_HUD_V30_V104_app.zip", NEWEST, "CPS_HUD_V20_V109_app.zip",
                "BLK_HUD_V30_V110_app.zip", "readme.txt"}) {
            // Only NEWEST gets the random bytes.
            Files.write(new File(home, name).toPath(), name.equals(NEWEST) ? zip : name.getBytes());
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Loopback on port 21; the client is pointed at the same host through the hud.ftp property
        // below.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        // Created without a properties file, so the store starts with no users.
        users = new PropertiesUserManagerFactory().createUserManager();
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
        // The host the app's FTP client is directed to, set once the server is already listening.
        System.setProperty("hud.ftp", "127.0.0.1");

        PreferenceUtils.setPrefString(app, "bondDeviceAddress", MAC);
        PreferenceUtils.setPrefString(app, "bondDeviceName", "ROAD-HUD");
        hud = new HudDevice(MAC, "ROAD-HUD", "HW_V3.00", "CPS_HUD_V1.0.5");
        ServiceHost.start();
        ServiceHost.connect(hud);
        // Waits until the service has stored the HUD version as "CPS_HUD_V1.05", the value the
        // file list is compared against.
        until(() -> PreferenceUtils.getPrefString(app, "softwareVersion", "").equals("CPS_HUD_V1.05"));
    }

    @After
    public void stopFtp() {
        // endAnimations(act) has no null check, so any test added here must open the screen.
        ftp.stop();
        ServiceHost.stop();
        endAnimations(act);
    }

    /** runs the main looper frame by frame (the Choreographer is paused) until the condition holds, then once more */
    static void until(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time. The sleep below gives background threads time to progress
        // between looper steps.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the looper clock 20 ms. With the Choreographer paused, the messages
            // and timers due in that span run, but no frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more step after the condition holds runs whatever the change posted, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The main thread's Choreographer outlives the test: stops the endless update hint, then lets the frames run
     * until the dismissed dialogs' back animation ends, so no frame of this test runs in the next one.
     */
    static void endAnimations(Activity act) {
        // Cleared before the Choreographer resumes; otherwise the repeating hint would keep
        // scheduling frames through the one-second idle.
        act.findViewById(R.id.iv_anim).clearAnimation();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** a fresh process: no local receivers of earlier screens, no DFU listener receiver registered with them */
    static void freshLocalBroadcasts() throws Exception {
        // LocalBroadcastManager keeps its singleton in the private static field mInstance. Nulling
        // it makes the next getInstance build a new manager with no receivers.
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        // The helper's progress receiver is static too. Left set, it would stay tied to the
        // manager dropped above.
        Field receiver = DfuServiceListenerHelper.class.getDeclaredField("mProgressBroadcastReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    /** the DfuService start among the services started (the link service is one too) */
    static Intent startedDfu() {
        Intent started;
        // getNextStartedService removes each intent it returns, so starts passed over here are
        // lost to later calls. The loop returns the first DfuService start, or null once the queue
        // is empty.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DfuService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** every text the view shows from now on, each followed by | */
    static StringBuilder texts(TextView view) {
        // Returned live: the builder grows as the watcher appends, and callers read it after the
        // actions they watch.
        StringBuilder seen = new StringBuilder();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { seen.append(s).append('|'); }
            public void afterTextChanged(Editable s) { }
        });
        return seen;
    }

    /**
     * Saves the single user with the folder as home. Saving again under the same name with another
     * password replaces the entry, which the retry and outcome tests rely on.
     */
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
        act = Robolectric.setupActivity(FirmUdpActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        // The list is read when the screen opens; this text appears once the best matching file is
        // newer than 1.05.
        until(() -> status.getText().toString().equals("有新版本软件可更新"));
        // The chosen file shows as prefix and version, CPS_HUD and V1.07 from V107, joined by two
        // tabs.
        assertEquals("最新版本：CPS_HUD\t\tV1.07", ((TextView) act.findViewById(R.id.tv_file)).getText().toString());
        StringBuilder seen = texts(status);

        assertTrue(act.findViewById(R.id.btn_update).isEnabled());
        Wait.click(act.findViewById(R.id.btn_update));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Wait.click(dialog.findViewById(R.id.tv_confirm));
        Intent[] dfu = new Intent[1];
        until(() -> (dfu[0] = startedDfu()) != null);

        assertTrue(seen.toString(), seen.toString().matches(".*\\|固件正在下载：\\d+%\\|.*"));
        // The zip is saved under FTP.path with its name on the server, and that same path is
        // handed to the DFU service.
        assertArrayEquals(zip, Files.readAllBytes(new File(FTP.path + NEWEST).toPath()));
        assertEquals(MAC, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(FTP.path + NEWEST, dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        // PROGRESS_COMPLETED ends the update: the status reads "完成升级" and the button is disabled.
        DFUActivityTest.dfuReports(MAC, DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("完成升级", status.getText().toString());
        assertFalse(act.findViewById(R.id.btn_update).isEnabled());
    }

    @Test
    public void aRefusedLoginShowsTheListFailureAndRetriesOnClick() throws Exception {
        // A password the client does not use, so the login is refused and reading the list fails.
        addUser("another password");
        act = Robolectric.setupActivity(FirmUdpActivity.class);
        TextView status = act.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("获取固件版本失败(点击重新获取)"));
        // After the failure the status is clickable, and a click reads the list again.
        assertTrue(status.isClickable());
        assertFalse(act.findViewById(R.id.btn_update).isEnabled());

        addUser("YOUR_FTP_PASSWORD");
        Wait.click(status);
        until(() -> status.getText().toString().equals("有新版本软件可更新"));

        // the HUD reads as updated elsewhere: the list read again offers no update
        PreferenceUtils.setPrefString(app, "softwareVersion", "CPS_HUD_V1.07");
        // A global broadcast, not a local one, makes the screen read the list again against the
        // new stored version. V1.07 equals the newest file, so no update is offered.
        app.sendBroadcast(new Intent("org.valleria.app.service.HAD_READ_VERSION"));
        until(() -> status.getText().toString().equals("软件已经是最新版本了"));
        // Without an update, the name shows with an underscore instead of the two tabs used when
        // an update is offered.
        assertEquals("最新版本：CPS_HUD_V1.07", ((TextView) act.findViewById(R.id.tv_file)).getText().toString());
    }

    @Test
    public void ftpDownloadsKeepTheBytesAndReportTheirTrueOutcome() throws Exception {
        addUser("YOUR_FTP_PASSWORD");
        act = Robolectric.setupActivity(FirmUdpActivity.class);
        until(() -> ((TextView) act.findViewById(R.id.tv_status)).getText().toString().equals("有新版本软件可更新"));
        List<Integer> seen = new ArrayList<>();
        // A second client whose handler records each message's arg1, which is how the download
        // outcome codes arrive.
        FTP client = new FTP(act, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { seen.add(msg.arg1); }
        });
        // Returns the last code received and clears the list, so each download is judged only by
        // its own final message.
        Callable<Integer> outcome = () -> {
            until(() -> !seen.isEmpty()); // the messages wait behind the paused frame
            int last = seen.get(seen.size() - 1);
            seen.clear();
            return last;
        };
        byte[] small = "\r\n1\n\r2\r\n".getBytes(); // a binary firmware of a few bytes with line-ending bytes
        Files.write(new File(folder.getRoot(), "CPS_HUD_V30_V108_app.bin").toPath(), small);
        client.downloadSingleFile("CPS_HUD_V30_V108_app.bin");
        assertEquals(FTP.PROGRESS_DOWNLOAD_SUCCESS, (int) outcome.call());
        // The bytes must match exactly, so the transfer must not alter the CR and LF bytes.
        assertArrayEquals(small, Files.readAllBytes(new File(FTP.path + "CPS_HUD_V30_V108_app.bin").toPath()));

        new File(folder.getRoot(), "firmware/old").mkdirs(); // listed, but the server sends no folder
        client.downloadSingleFile("firmware");
        assertEquals(FTP.PROGRESS_DOWNLOAD_FAILD, (int) outcome.call());

        // Called twice in a row for the same file. The last code must be a success, and the copy
        // under GM on external storage must hold the exact bytes.
        client.downloadFirmware("CPS_HUD_V30_V108_app.bin");
        client.downloadFirmware("CPS_HUD_V30_V108_app.bin");
        assertEquals(FTP.PROGRESS_DOWNLOAD_SUCCESS, (int) outcome.call());
        File bin = new File(Environment.getExternalStorageDirectory(), "GM/CPS_HUD_V30_V108_app.bin");
        assertArrayEquals(small, Files.readAllBytes(bin.toPath()));
        // No such file on the server, so the outcome is PROGRESS_DOWNLOAD_FAILD.
        client.downloadFirmware("CPS_HUD_V30_V200_app.zip");
        assertEquals(FTP.PROGRESS_DOWNLOAD_FAILD, (int) outcome.call());

        // Replacing the password makes the next login fail. The outcome is
        // PROGRESS_CONNECTED_FAILD, not a download failure.
        addUser("another password");
        client.downloadSingleFile(NEWEST);
        assertEquals(FTP.PROGRESS_CONNECTED_FAILD, (int) outcome.call());
    }
}
