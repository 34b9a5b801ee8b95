/*
 * Tests AboutActivity under Robolectric. The first test checks the version label, and that the
 * privacy link opens AgreementActivity showing the privacy policy text. The second runs the update
 * check against the AppServer stub. A matching version gives an up-to-date toast. A higher version
 * gives a dialog, and confirming it downloads the APK and starts an install intent for the file.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.common.AgreementActivity;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndAnAgreement() {
        AboutActivity act = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("护航在线:V1.0", ((TextView) act.findViewById(R.id.verssion_versionName)).getText().toString());

        // The started intent is only recorded by Robolectric, so the test builds AgreementActivity
        // from it by hand.
        Wait.click(act.findViewById(R.id.tv_private));
        Intent open = shadowOf(act).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, open).setup().get();
        assertEquals("隐私政策", ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
        assertEquals(agreement.getString(R.string.privacy_policy_text),
                ((TextView) agreement.findViewById(R.id.agreement_text)).getText().toString());
    }

    @Test
    public void offersDownloadsAndInstallsANewerVersion() throws Exception {
        AppServer server = AppServer.start();
        // reset clears state left in the shared server by earlier tests.
        server.reset();
        // Without this permission the download path would not be taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 20000-byte payload with one nonzero byte, so the final comparison checks content as
        // well as length.
        byte[] apk = new byte[20000];
        apk[7] = 7;
        // Version 1, "1.0", matches the installed V1.0, so the first check must find nothing
        // newer.
        server.setAppVersion(1, "1.0", apk);
        AboutActivity act = Robolectric.setupActivity(AboutActivity.class);
        Wait.click(act.findViewById(R.id.verssion_checkVerssion));
        Wait.forHttp();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Raising the server to version 2 makes the same check offer an update.
        server.setAppVersion(2, "2.0", apk);
        Wait.click(act.findViewById(R.id.verssion_checkVerssion));
        Wait.forHttp();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本V2.0，立即更新吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download finishes off the main thread, so the test polls until the install intent
        // appears.
        Wait.until(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is looked up under Download in the app's external files directory, named after
        // the last segment of the intent's URI.
        File downloaded = new File(act.getExternalFilesDir(null), "Download/" + install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
