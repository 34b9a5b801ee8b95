/*
 * Tests EditUserMessageActivity against the AppServer stub for a stored user. The old name is
 * shown. An empty name is refused with a toast. Picking a gallery photo goes through a result
 * intent carrying a PNG file. Saving a new name uploads the photo and updates the user record on
 * the server. It also saves the user locally, sends a local broadcast with that user, and finishes
 * the activity.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.valleria.app.activity.modle.User;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;
import org.valleria.util.Tools;

@RunWith(RobolectricTestRunner.class)
public class EditUserMessageActivityTest {

    @Test
    public void savesANewNameAndAPickedPhoto() throws Exception {
        AppServer server = AppServer.start();
        server.reset();
        int me = server.addUser("13800000000", "pw", "旧名字");
        User user = new User();
        user.setAccount(me);
        user.setUserName("旧名字");
        user.setSimId("13800000000");
        user.setGust(1);
        // The activity reads the user from local storage, so it must be stored before
        // setupActivity.
        Tools.setUserMessage(RuntimeEnvironment.getApplication(), user);
        EditUserMessageActivity act = Robolectric.setupActivity(EditUserMessageActivity.class);
        final List<User> broadcast = new ArrayList<>();
        // Collects every user sent on the update action through LocalBroadcastManager; registering
        // after setup is enough because the save comes later.
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((User) intent.getSerializableExtra("user"));
            }
        }, new IntentFilter("org.valleria.bledemo.activity.updateuser.action"));
        EditText name = act.findViewById(R.id.nicknametx);
        assertEquals("旧名字", name.getText().toString());

        // An empty name must be refused before anything is sent.
        name.setText("");
        Wait.click(act.findViewById(R.id.resgister));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        Wait.click(act.findViewById(R.id.photo));
        assertEquals(View.VISIBLE, act.findViewById(R.id.takePhoto_layout).getVisibility());
        // Choosing the gallery hides the photo menu and starts an ACTION_PICK for a result.
        Wait.click(act.findViewById(R.id.photo_dir));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.takePhoto_layout).getVisibility());
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(act.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 1000 by 600 PNG written to the cache directory plays the picked image.
        Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Hands the file URI back as the pick result; the wait that follows lets the upload reach
        // the server.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Wait.forHttp();

        name.setText("新名字");
        Wait.click(act.findViewById(R.id.resgister));
        Wait.until(act::isFinishing);
        // The server stores the photo under the name kept in headPohoto, and files["/app/photo/" +
        // name] must hold the upload.
        String photo = (String) server.users.get(me).get("headPohoto");
        assertNotNull(server.files.get("/app/photo/" + photo));
        assertEquals("新名字", server.users.get(me).get("userName"));
        User kept = Tools.loadUserMessage(act);
        assertEquals("新名字", kept.getUserName());
        assertEquals(photo, kept.getHeadPohoto());
        // The broadcast carries the saved user, with the new name.
        assertEquals("新名字", broadcast.get(0).getUserName());
    }
}
