/*
 * A profile screen: creating the view loads the stored User, looks up the rows and text views,
 * fills in the name, phone line and avatar, and sets this fragment as the click handler for each
 * row. onClick maps each row id to an activity through goOtherActivity. That method starts plainly
 * for request code 0 and for a result otherwise. When the my-data screen returns a "change" flag,
 * the User from the result intent replaces the field and initData redraws the header.
 * user.getGust() of 1 marks a registered user and 0 a tourist.
 */
package org.valleria.app.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.valleria.app.activity.common.add_device.AddDeviceAct;
import org.valleria.app.activity.common.obd.OBDActivity;
import org.valleria.app.activity.common.tire_pressure.TirePressureActivity;
import org.valleria.app.activity.firmware_update.DFUActivity;
import org.valleria.app.activity.modle.User;
import org.valleria.app.activity.mydata.AboutActivity;
import org.valleria.app.activity.mydata.LoadActivity;
import org.valleria.app.activity.mydata.MyDataActivity;
import org.valleria.app.activity.mydata.SetActivity;
import org.valleria.app.activity.mydata.devices_list.MyDevicesListAct;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ImageViewUtils;
import org.valleria.util.Tools;

public class MeFragment extends Fragment implements View.OnClickListener {


    /**
     * Both request codes are non-zero on purpose, because goOtherActivity treats 0 as "no result
     * wanted".
     */
    public final int REGISTER_CODE = 0x100;
    public final int MYDATA_CODE = 0x101;
    private Activity context;
    private View view;
    private ImageView headImg;
    private TextView nameText;
    private TextView telText;
    private User user;
    private LinearLayout updata_ly;
    private LinearLayout llMyDevices;
    private LinearLayout bingDingLayout, myDataLayout, setLayout, ll_tire, ll_obd, firmfirmware_update;
    public TextView  gps_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me, container, false);
        context = getActivity();
        // The loaded user may be null, in which case initData leaves the views as inflated.
        user = Tools.loadUserMessage(context);
        // Order matters: initView must run first, since initData and initEvent use the fields it
        // assigns.
        initView();
        initData();
        initEvent();
        return view;
    }

    private void initEvent() {
        bingDingLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        myDataLayout.setOnClickListener(this);
        firmfirmware_update.setOnClickListener(this);
        ll_tire.setOnClickListener(this);
        ll_obd.setOnClickListener(this);
        llMyDevices.setOnClickListener(this);
        updata_ly.setOnClickListener(this);
    }

    private void initView() {
        bingDingLayout = (LinearLayout) view.findViewById(R.id.me_fragment_binding_layout);
        setLayout = (LinearLayout) view.findViewById(R.id.me_fragment_set_layout);
        myDataLayout = (LinearLayout) view.findViewById(R.id.me_fragment_mydata_layout);
        firmfirmware_update = (LinearLayout) view.findViewById(R.id.firmfirmware_opendfu);
        llMyDevices = (LinearLayout) view.findViewById(R.id.layout_myDevices);
        updata_ly = (LinearLayout) view.findViewById(R.id.update_ly);
        headImg = (ImageView) view.findViewById(R.id.me_fragment_head_icon);
        nameText = (TextView) view.findViewById(R.id.me_fragment_name);
        telText = (TextView) view.findViewById(R.id.me_fragment_tel_num);
        ll_tire = (LinearLayout) view.findViewById(R.id.ll_tire);
        ll_obd = (LinearLayout) view.findViewById(R.id.ll_obd);
        gps_msg = (TextView) view.findViewById(R.id.gps_msg);
    }

    public void initData() {
        if (user != null) {
            // The tourist label plus the account is shown when the user name is empty or getGust()
            // is 0. So a registered user with an empty name also gets the tourist label.
            if (TextUtils.isEmpty(user.getUserName()) || user.getGust() == 0)
                nameText.setText(context.getResources().getString(R.string.tourist) + user.getAccount());
            else
                nameText.setText(user.getUserName());
            // The SIM id is shown only for getGust() == 1; every other value shows the fixed
            // "0000".
            telText.setText("手机号：" + (user.getGust() == 1 ? user.getSimId() : "0000"));
            // A remote avatar is loaded only for a registered user with a non-empty photo name.
            // Its URL is the photo name appended to GETUSERPHOTO_ADDRESS; everyone else gets the
            // take_photo placeholder.
            if (!TextUtils.isEmpty(user.getHeadPohoto()) && user.getGust() == 1) {
                //从缓存取图片
                ImageLoader.getInstance().displayImage(
                        HttpUrlAddress.GETUSERPHOTO_ADDRESS+user.getHeadPohoto(),
                        headImg,
                        ImageViewUtils.Option
                );
            } else {
                headImg.setImageResource(R.mipmap.take_photo);
            }
        }
    }

    /**
     * Formats milliseconds since the epoch in the device's default time zone. For example, 0 under
     * UTC gives "1970-01-01 00:00:00". A new SimpleDateFormat is created on each call.
     */
    public static String gpsTimeToLoacalTime(long lon) {
        Calendar calendar = Calendar
                .getInstance();
        calendar.setTimeInMillis(lon);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String data = formatter.format(calendar.getTime());
        return data;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.me_fragment_binding_layout:
                goOtherActivity(AddDeviceAct.class, 0);
                break;
            case R.id.me_fragment_set_layout:
                goOtherActivity(SetActivity.class, 0);
                break;
            case R.id.me_fragment_mydata_layout:
                // Both targets use MYDATA_CODE, so whichever screen opens, its result comes back
                // through the MYDATA_CODE branch of onActivityResult.
                if (user.getGust() == 1)  //注册用户
                    goOtherActivity(MyDataActivity.class, MYDATA_CODE);
                else
                    goOtherActivity(LoadActivity.class, MYDATA_CODE);
                break;

            case R.id.firmfirmware_opendfu:
                goOtherActivity(DFUActivity.class, 0);
                break;
            case R.id.ll_tire:
                goOtherActivity(TirePressureActivity.class, 0);
                break;
            case R.id.ll_obd:
                goOtherActivity(OBDActivity.class, 0);
                break;
            case R.id.layout_myDevices:
                goOtherActivity(MyDevicesListAct.class, 0);
                break;
            case R.id.update_ly:
                goOtherActivity(AboutActivity.class, 0);
                break;
        }
    }

    public void goOtherActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // A code of 0 starts the activity without asking for a result; any other value comes back
        // to onActivityResult under that code.
        if (requestCode == 0) startActivity(intent);
        else
            startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REGISTER_CODE:
                if (data.getBooleanExtra("change", false)) {
                    user = (User) data.getSerializableExtra("user");
                    initData();
                }
                break;
            case MYDATA_CODE:
                // data is null when the started activity finishes without setting a result intent,
                // for example after Back. In that case the user stays unchanged.
                if (data == null) return;
                // Only a true "change" extra replaces the user and refreshes the name, phone and
                // avatar views.
                if (data.getBooleanExtra("change", false)) {
                    user = (User) data.getSerializableExtra("user");
                    initData();
                }
                break;
        }
    }

    /**
     * Only replaces the field; the views keep the old values until initData runs again.
     */
    public void setUser(User u) {
        this.user = u;
    }
}
