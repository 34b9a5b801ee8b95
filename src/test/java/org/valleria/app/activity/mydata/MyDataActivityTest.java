/*
 * Checks the profile screen: the signed-in user's details, the two list pages in its ViewPager,
 * following and unfollowing from a row, and opening the profile photo. setUp stores a signed-in
 * user with gust 1 and puts a 40 by 40 PNG on AppServer under that user's photo name; each test
 * adds its own server data before building the activity. Follow links live in server.follows as
 * "a>b" strings. Going by the expected rows, "a>b" means a follows b, so page 0 lists accounts
 * this user follows and page 1 lists this user's fans. row lays out a page's list so that its
 * first row exists, and refresh reruns a page's private reload and waits for the reply.
 */
package org.valleria.app.activity.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valleria.app.activity.common.ImageActivity;
import org.valleria.app.activity.mydata.adapter.MyDataViewPagerAdapter;
import org.valleria.app.activity.mydata.fragment.FansListFragment;
import org.valleria.app.activity.mydata.fragment.FocusListFragment;
import org.valleria.app.activity.modle.User;
import org.valleria.stubs.AppServer;
import org.valleria.stubs.Wait;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.Tools;

@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {

    private AppServer server;
    private int me;
    private MyDataActivity act;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.reset();
        me = server.addUser("13800000000", "pw", "我自己");
        User user = new User();
        user.setAccount(me);
        user.setUserName("我自己");
        user.setSimId("13800000000");
        user.setHeadPohoto("me.png");
        user.setGust(1);
        Tools.setUserMessage(RuntimeEnvironment.getApplication(), user);
        Tools.load(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is compressed to PNG at quality 100. Its 40-pixel width is what opensThePhoto
        // later waits for on the loaded drawable.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.files.put("/app/photo/me.png", png.toByteArray());
    }

    /** the first row of the list on the page, laid out */
    private View row(int page) {
        ViewPager pager = act.findViewById(R.id.main_vp_container);
        RecyclerView lv = ((MyDataViewPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv);
        // A RecyclerView creates no child views until it is measured and laid out, so the list is
        // given an exact 480 by 800 box before getChildAt(0) can return a row.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // In these tests each page is expected to hold exactly one row, so the first child is the
        // only row.
        assertEquals(1, lv.getAdapter().getItemCount());
        return lv.getChildAt(0);
    }

    /** runs the page's refresh, as pulling its list down does */
    private void refresh(int page) throws Exception {
        ViewPager pager = act.findViewById(R.id.main_vp_container);
        Fragment list = ((MyDataViewPagerAdapter) pager.getAdapter()).getItem(page);
        // getDeclaredMethod looks only at the fragment's own class, so updateData must be declared
        // there; renaming it or moving it to a superclass makes this helper throw
        // NoSuchMethodException.
        Method update = list.getClass().getDeclaredMethod("updateData");
        update.setAccessible(true);
        update.invoke(list);
        Wait.forHttp();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndFollowsAFan() throws Exception {
        int followed = server.addUser("13900000001", "pw", "阿甲");
        int fan = server.addUser("13900000002", "pw", "阿乙");
        // me>followed puts followed on page 0, already marked as followed; fan>me puts fan on page
        // 1, with the follow label still offered.
        server.follows.add(me + ">" + followed);
        server.follows.add(fan + ">" + me);
        act = Robolectric.setupActivity(MyDataActivity.class);
        Wait.forHttp();

        assertEquals("我自己", ((TextView) act.findViewById(R.id.nicknametx)).getText().toString());
        assertEquals("" + me, ((TextView) act.findViewById(R.id.accounttx)).getText().toString());
        assertEquals("13800000000", ((TextView) act.findViewById(R.id.phonetx)).getText().toString());
        assertEquals("阿甲", text(row(0), R.id.user_name));
        assertEquals("已关注", text(row(0), R.id.focus_txt));
        assertEquals("阿乙", text(row(1), R.id.user_name));
        assertEquals("加关注", text(row(1), R.id.focus_txt));

        // Following asks for no confirmation: one click sends the request, the server gains me>fan
        // and the label flips.
        row(1).findViewById(R.id.focus_containt).performClick();
        Wait.forHttp();
        assertTrue(server.follows.contains(me + ">" + fan));
        assertEquals("已关注", text(row(1), R.id.focus_txt));

        // Unfollowing asks first, and only the dialog's positive button sends the request that
        // removes me>fan.
        row(1).findViewById(R.id.focus_containt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Wait.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.forHttp();
        assertFalse(server.follows.contains(me + ">" + fan));
        assertEquals("加关注", text(row(1), R.id.focus_txt));

        // lists opened for another user leave these lists to their own user
        act.getSupportFragmentManager().beginTransaction().add(FocusListFragment.newInstance("" + fan), "focus")
                .add(FansListFragment.newInstance("" + fan), "fans").commitNow();
        // refresh reloads the pager's own fragments, not the two just added. The check is that
        // reloading still uses this user's account rather than the account the newer fragments
        // were opened for.
        refresh(0);
        refresh(1);
        assertEquals("阿甲", text(row(0), R.id.user_name));
        assertEquals("阿乙", text(row(1), R.id.user_name));
    }

    @Test
    public void opensThePhoto() throws Exception {
        act = Robolectric.setupActivity(MyDataActivity.class);
        Wait.click(act.findViewById(R.id.photo));
        // The click starts ImageActivity with the server's photo address followed by the stored
        // file name "me.png".
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HttpUrlAddress.GETUSERPHOTO_ADDRESS + "me.png", open.getStringExtra("IMAGE_URL"));

        // The captured intent is handed to a new ImageActivity, so it loads from exactly the URL
        // the profile screen built.
        final ImageView image = Robolectric.buildActivity(ImageActivity.class, open).setup().get()
                .findViewById(R.id.image);
        // An intrinsic width of 40 matches the PNG put on the server in setUp, which shows that
        // image was fetched and decoded into the view.
        Wait.until(() -> image.getDrawable().getIntrinsicWidth() == 40);
    }
}
