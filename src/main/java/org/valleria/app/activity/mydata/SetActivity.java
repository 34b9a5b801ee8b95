/*
 * An Android settings screen that changes the account's password or phone number, toggles a
 * long-time display flag, and adjusts speed, sensitivity and three display durations on a bonded
 * Bluetooth device. It also handles battery-optimization and permission settings and logout. A row
 * click calls showSettingDialog, which sets flags and loads the saved index into a shared slider
 * dialog. Slider touches come back through onTouchResponse into mSeekbarValueIndex. commit then
 * sends the value over BDNaviConnectBLEService, saves the index to preferences and starts a
 * five-second timeout. When upInfo is later called with the result, it cancels that timeout, posts
 * the value to the server and saves the updated device record.
 */
package org.valleria.app.activity.mydata;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

import java.util.ArrayList;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.common.MgApplication;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.interfaceImp.ResponseOnTouch;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;
import org.valleria.util.UWhiteListSetting;
import org.valleria.util.Utils;
import org.valleria.view.CustomSeekBar;

public class SetActivity extends BaseActivity implements ResponseOnTouch {
    /**
     * Percent scale for the speed and sensitivity dialogs: index i holds i-10, so index 10 is 0
     * and index 15 is +5. Its 21 entries line up with speed_sections_array.
     */
    public static int[] SECTIONS_MEANING_VALUES = {-10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Seconds scale for the OBD, tire and QR dialogs: each index equals its value, from 0 to 15,
     * matching the 16 entries of time_sections_array.
     */
    public static int[] SECTIONS_TIME_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    @BindView(R.id.anti_layout)
    LinearLayout mAntiLayout;
    @BindView(R.id.title_exit_layout)
    RelativeLayout mTitleExitLayout;
    @BindView(R.id.title_next_layout)
    RelativeLayout mTitleNextLayout;
    @BindView(R.id.title_next_text)
    TextView mTitleNextText;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.exit)
    Button mExit;
    @BindView(R.id.changephone_layout)
    LinearLayout mChangephoneLayout;
    @BindView(R.id.changepwd_layout)
    LinearLayout mChangepwdLayout;
    @BindView(R.id.speed_layout)
    LinearLayout mSpeedLayout;
    @BindView(R.id.sensitive_layout)
    LinearLayout mSensitiveLayout;
    @BindView(R.id.time_switch)
    AppCompatCheckBox mTimeSwitch;
    @BindView(R.id.title_exit_image)
    ImageView mTitleExitImage;

    @BindView(R.id.tv_battery_isopen)
    TextView tvBatterStatus;
    /**
     * Created together with mSettingDialog the first time showSettingDialog runs, so it is null
     * before any setting dialog has been opened.
     */
    private CustomSeekBar mSeekBar;
    private String test = "test.db";
    private EditText changePwdView;
    /**
     * Type code passed through showDialog(String, int, View) and routed by dealWithEven to
     * changePwd.
     */
    private final int CHANGEPWD = 1;
    private Activity context = this;
    /**
     * Kind of setting dialog in use, one of the DIALOG_* codes, or -1 before any is opened. Values
     * below 2 select the percent scale and section list, all others the seconds scale.
     */
    private int flags = -1;
    private MgApplication mApplication = MgApplication.getInstance();
    private User mUser;
    private Dialog mSettingDialog;
    /**
     * Device settings record for the bonded address. It is loaded in initData, changed by upInfo's
     * server response, and written back with Tools.setBondDeviceInfo.
     */
    private BondDeviceModel.ViewsBean deviceSetInfo;
    /**
     * The numbering matters: speed and sensitivity must stay below 2 for the flags < 2 checks, and
     * 0, 1 and 2 match the second argument of sendCP for speed, sensitivity and the long-time
     * switch.
     */
    private static final int DIALOG_SPEED = 0;
    private static final int DIALOG_SENSITIVE = 1;
    private static final int DIALOG_OBD = 2;
    private static final int DIALOG_TIRE = 3;
    private static final int DIALOG_QR = 4;
    private BDNaviConnectBLEService mBDNaviConnectBLEService;
    /**
     * Index into whichever section list the open dialog uses. showSettingDialog replaces it with
     * the saved index before each use.
     */
    private int mSeekbarValueIndex = 11;//默认值是11.
    private ArrayList<String> speed_sections = new ArrayList<>();
    private ArrayList<String> time_sections = new ArrayList<>();
    /**
     * Labels appear at every fifth position only; the 21 slots align one-to-one with
     * SECTIONS_MEANING_VALUES.
     */
    private String[] speed_sections_array = {"-10%", "", "", "", "", "-5%", "", "", "", "", "0", "", "", "", "", "+5%", "", "", "", "", "+10%"};
    private String[] time_sections_array = {"0s", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "15s"};
    /**
     * 定义Dialog
     */
    private TextView tvChange, tvLeft, tvRight,tvDialogTitle;
    /**
     * Value actually sent to the device by commit; upInfo later stores it in deviceSetInfo.
     */
    private int seekBarValue;
    /**
     * True while the setting dialog is shown. The dialog's dismiss listener clears it, and
     * onKeyDown reads it.
     */
    private boolean isShowPopWindow;

    @Override
    public void onTouchResponse(int position) {
        // Positions past the end of the active list are dropped; for example, with the speed
        // dialog open (flags 0) a position of 21 returns without change. While flags is still -1
        // the speed list bounds apply.
        if (flags < 2) {
            if (position >= speed_sections.size())
                return;
        } else {
            if (position >= time_sections.size())
                return;
        }
        mSeekbarValueIndex = position;
        setChangeText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Binding must come before initData, which reads the bound views.
        ButterKnife.bind(this);
        mApplication.addActivity(this, "SetActivity");
        initData();
        // Fills the battery row label on first display; onActivityResult refreshes it after the
        // system prompt.
        checkBattery();
    }

    private void initData() {
        // The device record is looked up by the stored bonded address. If it has no MAC yet, the
        // stored address is copied in, so later saves through upInfo carry it.
        deviceSetInfo = Tools.getBondDeviceInfo(context, PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""));
        if (deviceSetInfo.getDeviceMac() == null || deviceSetInfo.getDeviceMac().equals("")) {
            if (!PreferenceUtils.getPrefString(context, "bondDeviceAddress", "").equals("")) {
                deviceSetInfo.setDeviceMac(PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""));
            }
        }
        // The arrays are copied into lists because CustomSeekBar.initData takes a list.
        for (String ele : speed_sections_array) {
            speed_sections.add(ele);
        }
        for (String ele : time_sections_array) {
            time_sections.add(ele);
        }
        mBDNaviConnectBLEService = BDNaviConnectBLEService.getIntance();
        mTitleText.setText("设置");
        mUser = Tools.loadUserMessage(this);
        mTitleExitImage.setImageResource(R.drawable.selector_ic_back);
        mTitleExitLayout.setVisibility(View.VISIBLE);

        // Preference value 1 means the switch was last confirmed on; any other value leaves it
        // unchecked.
        if (PreferenceUtils.getPrefInt(context, "info_long_time_show", 0) == 1) {
            mTimeSwitch.setChecked(true);
        }
        mTimeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checkbox flips its state before its click listener runs, so flag is the new
                // state. When no device is bonded and connected, setChecked(!flag) restores the
                // previous state.
                boolean flag = mTimeSwitch.isChecked();
                if (Tools.isBondDevice(context) && mBDNaviConnectBLEService.getConnectStatue() == BluetoothProfile.STATE_CONNECTED) {
                    //显示对话框
                    L.e(flag + "");
                    showDialog(flag);
                } else {
                    //提示
                    ToastUtil.showToast(context, "请连接设备！");
                    mTimeSwitch.setChecked(!flag);
                }
            }
        });

        // The battery-optimization request intent exists only from Android M, so these rows are
        // hidden on older systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.houtai_layout).setVisibility(View.GONE);
            findViewById(R.id.permission_layout).setVisibility(View.GONE);
            findViewById(R.id.battery_layout).setVisibility(View.GONE);
        }
        setLoginButton();
    }

    private void setLoginButton() {
        // Only hides the button; nothing in this class makes it visible again.
        if (!isLoad()) {
            mExit.setVisibility(View.GONE);
        }
    }

    private void changePwd() {
        if (!Tools.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, "网络不可用！");
            return;
        }
        // If no password dialog has been opened, or its text is empty, control falls through to
        // the empty-password toast.
        if (changePwdView != null) {
            String newPwd = changePwdView.getText().toString();
            if (!TextUtils.isEmpty(newPwd)) {
                showORnotProgress(true);
                // Form post to the edit-user address: the user's SIM id goes in as "command", with
                // type "userPwd" and the new password.
                PostFormBuilder builder = OkHttpUtils.post();
                builder.url(HttpUrlAddress.EDITUSER_ADDRESS);
                builder.addParams("command", mUser.getSimId());
                builder.addParams("type", "userPwd");
                builder.addParams("userPwd", newPwd);
                builder.build().execute(new com.zhy.http.okhttp.callback.Callback<RegisterModel>() {
                    @Override
                    public RegisterModel parseNetworkResponse(Response response, int pos) throws Exception {
                        // The progress dialog is dismissed here and again in onResponse or
                        // onError; dismissing twice has no further effect.
                        showORnotProgress(false);
                        String result = response.body().string();
                        RegisterModel registerModel = new Gson().fromJson(result, RegisterModel.class);
                        return registerModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int pos) {
                        showORnotProgress(false);
                        ToastUtil.showToast(context, e.toString());
                    }

                    @Override
                    public void onResponse(RegisterModel model, int position) {
                        showORnotProgress(false);
                        // Result code 0 is success. The server's user replaces mUser, and gust is
                        // set to 1 so isLoad keeps treating the user as logged in before it is
                        // saved.
                        if (model.getResultCode() == 0) {
                            mUser = model.getViews();
                            mUser.setGust(1);
                            Tools.setUserMessage(context, mUser);
                            ToastUtil.showToast(context, "修改密码成功");
                        } else {
                            ToastUtil.showToast(context, model.getMsg());
                        }
                    }
                });
                // Returning here skips the empty-password toast below.
                return;
            }
        }
        ToastUtil.showToast(context, "密码不能为空");
    }

    /**
     * 更换手机号码
     */
    private void changePhone() {
        Intent intent = new Intent(this, ChangePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * Updates the dialog's value label from the current index. For example, with flags 0 and index
     * 5 it shows -5%, and with flags 3 and index 6 it shows 6s. tvChange exists only after
     * showSettingDialog has built the dialog.
     */
    private void setChangeText() {
        if (flags < 2) {
            int value = SECTIONS_MEANING_VALUES[mSeekbarValueIndex];
            if (value >= 0) {
                value += 0;
            }
            tvChange.setText(value + "%");
        } else {
            int value = SECTIONS_TIME_VALUES[mSeekbarValueIndex];
            tvChange.setText(value + "s");
        }
    }

    @OnClick({ R.id.title_exit_image, R.id.title_exit_layout, R.id.title_next_layout,
            R.id.changepwd_layout, R.id.changephone_layout, R.id.speed_layout,
            R.id.sensitive_layout, R.id.anti_layout, R.id.exit,
            R.id.ll_obd, R.id.ll_tire, R.id.ll_qr,
            R.id.battery_layout, R.id.permission_layout, R.id.houtai_layout})
    public void onClick(View view) {
        // Only the ids given a case below act; any other bound id does nothing here.
        switch (view.getId()) {
            case R.id.ll_qr:
                //动态二维码
                showSettingDialog(DIALOG_QR);
                break;
            case R.id.ll_obd:
                //OBD
                showSettingDialog(DIALOG_OBD);
                break;
            case R.id.ll_tire:
                //胎压
                showSettingDialog(DIALOG_TIRE);
                break;
            case R.id.battery_layout:
                // Rechecks the status and refreshes the label first; the system request opens only
                // when the app is not yet exempt from battery optimization.
                boolean flag = checkBattery();
                if (!flag)
                    gotoSettingIgnoringBatteryOptimizations();//去设置
                break;
            case R.id.title_exit_image:
                finish();
                break;
            case R.id.speed_layout:
                showSettingDialog(DIALOG_SPEED);
                break;
            case R.id.sensitive_layout:
                showSettingDialog(DIALOG_SENSITIVE);
                break;
            case R.id.changephone_layout:
                if (isLoad()) {
                    changePhone();
                } else {
                    ToastUtil.showToast(context, "请登录");
                }
                break;
            case R.id.changepwd_layout:
                if (isLoad()) {
                    // A fresh EditText for each dialog so earlier input is not shown again;
                    // changePwd reads this field when the user confirms.
                    changePwdView = new EditText(this);
                    showDialog("修改密码", CHANGEPWD, changePwdView);
                } else {
                    ToastUtil.showToast(context, "请登录");
                }
                break;
            case R.id.houtai_layout:
                UWhiteListSetting.enterWhiteListSetting(this);
                break;
            case R.id.permission_layout:
                try {
                    // This call declares reflection exceptions; they are only printed, so a
                    // failure leaves the screen unchanged.
                    UWhiteListSetting.toPermissionSetting(this);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.exit:
                exitDialog();
                break;
        }
    }

    /**
     * 查看后台运行权限
     */
    public boolean checkBattery() {

        // Sets the label text and its enabled state from the exemption status, then returns that
        // status to the caller.
        boolean isOpen =  Utils.isIgnoringBatteryOptimizations(this);
        if(!isOpen){
            tvBatterStatus.setText("未开启");
            tvBatterStatus.setEnabled(false);
        }else{
            tvBatterStatus.setText("已开启");
            tvBatterStatus.setEnabled(true);
        }
        return isOpen;
    }

    /**
     * 去系统设置，优化忽略列表
     */
    private void gotoSettingIgnoringBatteryOptimizations() {
        // The check repeats the M guard because this intent action exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = getPackageName();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // Request code 10 lets onActivityResult refresh the battery label when the user
                // returns.
                startActivityForResult(intent, 10);
            } catch (Exception e) {

                // Any failure to open the system screen, such as no activity handling the intent,
                // ends in a toast instead of a crash.
                T.showLong(this,"打开失败");
                e.printStackTrace();
            }
        }
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确定清除个人信息么？");
        builder.setNegativeButton("取消", null);
        // On confirmation clearUser also finishes this activity, so the setLoginButton call
        // afterwards only updates a closing screen.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearUser();
                setLoginButton();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in gotoSettingIgnoringBatteryOptimizations.
        if (requestCode == 10) {
            checkBattery();
        }

    }

    private void clearUser() {
        // Replaces the saved user with a guest record: gust 2 makes isLoad false, and the stored
        // MAC is kept. Two local broadcasts are then sent: one action with no extras, and an
        // update carrying the new user. The activity then finishes.
        String tempMac = PreferenceUtils.getPrefString(this, "MAC", "");
        mUser = new User();
        mUser.setGust(2);
        mUser.setMac(tempMac);
        mUser.setHeadPohoto("");
        mUser.setAccount(0);
        mUser.setUserType(-999);
        Tools.setUserMessage(this, mUser);
        androidx.localbroadcastmanager.content.LocalBroadcastManager switchManager = androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(this);
        Intent switchIntent = new Intent();
        switchIntent
                .setAction("org.valleria.bledemo.activity.CLEAN_MESSAGE");
        switchManager.sendBroadcast(switchIntent);
        androidx.localbroadcastmanager.content.LocalBroadcastManager manager = androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(context);
        Intent intent = new Intent();
        intent
                .setAction("org.valleria.bledemo.activity.updateuser.action");
        // putExtra accepts only serializable or parcelable values here, so User must be one of
        // these.
        intent.putExtra("user", mUser);
        manager.sendBroadcast(intent);
        finish();
    }

    private void commit() {
        // Nothing is sent and no progress is shown unless the device is connected.
        if (mBDNaviConnectBLEService.getConnectStatue() != BluetoothProfile.STATE_CONNECTED) {
            ToastUtil.showToast(context, "未连接设备……");
            return;
        }
        showORnotProgress(true);
        // Always read from the percent table. For the display dialogs the index stays within 0 to
        // 15, which is in range, and the value is not used there.
        seekBarValue = SECTIONS_MEANING_VALUES[mSeekbarValueIndex];
        L.e("seekBarValue " + seekBarValue);
        //显示
        showORnotProgress(true);
        // If no reply cancels it within five seconds, settingTimeOut hides the progress dialog and
        // shows a retry toast.
        mHandler.postDelayed(settingTimeOut, 5000);

        // With no dialog ever opened there is nothing to send, so the progress dialog is hidden
        // again.
        if (flags < 0) {
            showORnotProgress(false);
            return;
        }

        if (flags == DIALOG_SPEED) {
            // Adding 10 undoes the table offset, so the device receives the index itself. For
            // example, index 15 gives 5, and 15 is sent.
            seekBarValue += 10;
            PreferenceUtils.setPrefInt(context, "info_speed", mSeekbarValueIndex);

            L.e("seekBarValue " + seekBarValue + " flags " + flags);
            mBDNaviConnectBLEService.sendCP(seekBarValue, 0);
        } else if (flags == DIALOG_SENSITIVE) {
            L.e("sensitive:" + deviceSetInfo.getSensitiveInfo());
            // Sensitivity is centred on 50. For example, index 15 gives 5, and 55 is sent; the
            // clamp keeps the result between 40 and 60.
            seekBarValue += 50;
            if (seekBarValue < 40) {
                seekBarValue = 40;//灵敏度最小值 40
            } else if (seekBarValue > 60) {
                seekBarValue = 60;//灵敏度最大值60
            }

            PreferenceUtils.setPrefInt(context, "info_sensitive", mSeekbarValueIndex);
            L.e("seekBarValue " + seekBarValue + " flags " + flags);
            mBDNaviConnectBLEService.sendCP(seekBarValue, 1);
        } else {
            //添加默认值
            byte[] data = {(byte) PreferenceUtils.getPrefInt(context, "qrDisplayIndex", 5),
                           (byte) PreferenceUtils.getPrefInt(context, "tireDisplayIndex", 5),
                           (byte) PreferenceUtils.getPrefInt(context, "obdDisplayIndex", 5)};
            if (flags == DIALOG_OBD) {
                PreferenceUtils.setPrefInt(context, "obdDisplayIndex", mSeekbarValueIndex);
                data[2] = (byte) mSeekbarValueIndex;
            } else if (flags == DIALOG_TIRE) {
                PreferenceUtils.setPrefInt(context, "tireDisplayIndex", mSeekbarValueIndex);
                data[1] = (byte) mSeekbarValueIndex;

            } else if (flags == DIALOG_QR) {//动态二维码
                PreferenceUtils.setPrefInt(context, "qrDisplayIndex", mSeekbarValueIndex);
                data[0] = (byte) mSeekbarValueIndex;
            }
            mBDNaviConnectBLEService.sendDisplayCP(data);
        }

    }

    /**
     * 显示dialog
     */
    private void showDialog(String title, final int type, View view1) {
        // Generic confirm dialog. Cancel does nothing; OK passes the type code to dealWithEven.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setView(view1);
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dealWithEven(type);
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        // Removes this screen from the application's activity registry; the back arrow, clearUser
        // and the system back key all pass through here.
        mApplication.removeActivity("SetActivity");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so it cannot run after the activity is gone.
        mHandler.removeCallbacks(settingTimeOut);
    }

    /**
     * Only CHANGEPWD is handled; other type codes do nothing.
     */
    private void dealWithEven(int type) {
        switch (type) {
            case CHANGEPWD:
                changePwd();
                break;
        }
    }

    /**
     * One ProgressDialog, created on first use and reused by every show and hide.
     */
    private ProgressDialog dialog;

    public void showORnotProgress(boolean flag) {
        if (flag) {
            // Created lazily on the first show. A hide request before any show does nothing.
            if (dialog == null)
                dialog = new ProgressDialog(this);
            dialog.setMessage("Loading……");
            dialog.show();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, the main
     * thread, so settingTimeOut runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    public void upInfo(final String name, final boolean flag) {
        // A reply cancels the pending timeout. The toast is posted through runOnUiThread, so this
        // method can be called from another thread.
        mHandler.removeCallbacks(settingTimeOut);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag)
                    org.valleria.util.T.showLong(context, "修改成功！");
                else
                    org.valleria.util.T.showLong(context, "修改失败！");
            }
        });

        // Sends the current slider index as text by default. The long-time case sends "1" or "0"
        // from the switch instead.
        String value = "";
        value += mSeekbarValueIndex;
        String urlString = null;
        // Names are matched with contains, in this order. A name matching none of the branches
        // leaves urlString null.
        if (name.contains("speedInfo")) {
            urlString = HttpUrlAddress.SPEED_ADDRESS;//速度阈值
        } else if (name.contains("anitInfo")) {
            //灵敏度
            urlString = HttpUrlAddress.ANTI_ADDRESS;
        } else if (name.contains("longTimeShow")) {
            urlString = HttpUrlAddress.ANTI_ADDRESS;
            if (mTimeSwitch.isChecked())
                value = "1";
            else
                value = "0";
        }
        else if (name.contains("display")) urlString = HttpUrlAddress.ANTI_ADDRESS;
        L.e("value" + value);
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(urlString);
        builder.addParams(name, value + "");
        // The bonded device address is sent with every update so the server can tell which device
        // to change.
        builder.addParams("deviceMac", PreferenceUtils.getPrefString(context, "bondDeviceAddress", ""));
        builder.build().execute(new com.zhy.http.okhttp.callback.Callback<BondDeviceModel>() {
            @Override
            public BondDeviceModel parseNetworkResponse(Response response, int pos) throws Exception {
                String result = response.body().string();
                L.eNet(result);
                BondDeviceModel mRegisterModel = new Gson().fromJson(result, BondDeviceModel.class);
                return mRegisterModel;
            }

            @Override
            public void onError(Call call, Exception e, int pos) {
                L.eNet(e.toString());
            }

            @Override
            public void onResponse(BondDeviceModel model, int position) {
                L.eNet("msg:" + model.getMsg());
                L.eNet(model.getMsg() == null ? "" : model.getMsg());
                L.e("name:" + name);
                // On success, speed and sensitivity store seekBarValue, the device-side number
                // from commit, not the index sent to the server. For example, sensitivity index 15
                // posts "15" but stores "55". Display names change no field.
                if (model.getResultCode() == 0) {
                    if (name.contains("speedInfo")) {
                        deviceSetInfo.setSpeedInfo(seekBarValue + "");
                        L.e("deviceSetInfo.Speed:" + deviceSetInfo.getSpeedInfo());
                    } else if (name.contains("anitInfo")) {
                        deviceSetInfo.setSensitiveInfo(seekBarValue + "");
                    } else if (name.contains("longTimeShow")) {
                        if (mTimeSwitch.isChecked())
                            deviceSetInfo.setLongTimeShow(1);
                        else
                            deviceSetInfo.setLongTimeShow(0);
                    }
                }
                // Runs for every response, whatever the result code, saving deviceSetInfo as it
                // stands.
                Tools.setBondDeviceInfo(context, deviceSetInfo);
            }
        });
    }

    /**
     * Shared by the close icon, the dialog's background container and the commit button. All three
     * dismiss the dialog, and only commit sends.
     */
    private View.OnClickListener onSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.commit) {
                commit();
                //开启进度条
            }
            mSettingDialog.dismiss();
        }
    };

    private boolean isLoad() {
        // Logged in means gust is 1; changePwd sets it to 1 on success and clearUser sets it to 2.
        return mUser.getGust() == 1;
    }

    private Runnable settingTimeOut = new Runnable() {
        @Override
        public void run() {
            // Runs only if nothing removes it within five seconds of commit or the long-time
            // confirmation.
            T.showShort(context, "设置超时，请重新尝试！");
            showORnotProgress(false);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While the setting dialog is flagged as shown, back only closes it and reports the
            // key as not handled, instead of leaving the screen.
            if (isShowPopWindow) {
                if (mSettingDialog != null && mSettingDialog.isShowing()) {
                    mSettingDialog.dismiss();
                }
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog(final boolean flag) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage(flag ? "确定设置时间长显吗？" : "确定取消时间长显吗？");
        // Cancel restores the switch to its state before the click, since flag holds the new
        // state.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimeSwitch.setChecked(!flag);
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved before the device replies, so the switch is restored from
                // this value on the next visit whatever the outcome.
                PreferenceUtils.setPrefInt(context, "info_long_time_show", flag ? 1 : 0);
                //显示
                showORnotProgress(true);
                mHandler.postDelayed(settingTimeOut, 5000);
                if (flag)
                    mBDNaviConnectBLEService.sendCP(1, 2);
                else
                    mBDNaviConnectBLEService.sendCP(0, 2);
            }
        });
        dialog.create().show();
    }

    /**
     * 弹出设置界面
     */
    private void showSettingDialog(int tag) {
        // flags is set first so that setChangeText and onTouchResponse use the right scale for
        // this dialog.
        flags = tag;
        // The dialog and its views are built once and then reused; later calls only reload the
        // slider.
        if (mSettingDialog == null) {
            mSettingDialog = new Dialog(context, R.style.dialog_setting);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_setting_layout, null);
            mSettingDialog.setContentView(v);
            v.findViewById(R.id.exit_image).setOnClickListener(onSetListener);
            v.findViewById(R.id.rl_container).setOnClickListener(onSetListener);
            v.findViewById(R.id.commit).setOnClickListener(onSetListener);
            tvChange = (TextView) v.findViewById(R.id.tv_change);
            tvLeft = (TextView) v.findViewById(R.id.tip_left);
            tvRight = (TextView) v.findViewById(R.id.tip_right);
            tvDialogTitle= (TextView) v.findViewById(R.id.seekbarTitle);
            mSeekBar = (CustomSeekBar) v.findViewById(R.id.seekbar);
            mSeekBar.setResponseOnTouch(this);

            //设置dialog
            WindowManager.LayoutParams params = mSettingDialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            Rect rect = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            // Height is the screen height minus the top of the visible window frame, which is the
            // status bar. For example, 1920 minus 72 gives 1848, at full screen width.
            params.height = dm.heightPixels - rect.top;
            params.width = dm.widthPixels;
            mSettingDialog.getWindow().setAttributes(params);

        }
        if (tag == DIALOG_SPEED || tag == DIALOG_SENSITIVE) {
            // These starting positions are replaced below by the saved index for each kind of
            // dialog.
            mSeekBar.setProgress(11);
            mSeekBar.initData(speed_sections);
            isShowPopWindow = true;
        } else {
            mSeekBar.setProgress(6);
            mSeekBar.initData(time_sections);
            isShowPopWindow = true;
        }
        if (tag == DIALOG_SPEED) {
            //显示
            tvRight.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            // The default index 10 is 0% on the percent scale.
            mSeekbarValueIndex = PreferenceUtils.getPrefInt(context, "info_speed", 10);
            setChangeText();
            mSeekBar.setProgress(mSeekbarValueIndex);
            tvDialogTitle.setText(getResources().getString(R.string.speedNumber));
        } else if (tag == DIALOG_SENSITIVE) {
            //灵敏度
            tvRight.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);

            mSeekbarValueIndex = PreferenceUtils.getPrefInt(context, "info_sensitive", 10);//默认值 10
            setChangeText();
            mSeekBar.setProgress(mSeekbarValueIndex);
            tvDialogTitle.setText(getResources().getString(R.string.sensitive));
        } else if (tag == DIALOG_OBD) {//OBD

            tvRight.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            // The display kinds default to index 5, or 5 seconds, the same default commit uses for
            // slots never saved.
            mSeekbarValueIndex = PreferenceUtils.getPrefInt(context, "obdDisplayIndex", 5);
            mSeekBar.setProgress(mSeekbarValueIndex);
            tvDialogTitle.setText(getResources().getString(R.string.OBD));
            setChangeText();
        } else if (tag == DIALOG_TIRE) {//TIRE
            tvRight.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            mSeekbarValueIndex = PreferenceUtils.getPrefInt(context, "tireDisplayIndex", 5);
            mSeekBar.setProgress(mSeekbarValueIndex);
            tvDialogTitle.setText(getResources().getString(R.string.tirePressure));
            setChangeText();
        } else if (tag == DIALOG_QR) {//QR
            tvRight.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            mSeekbarValueIndex = PreferenceUtils.getPrefInt(context, "qrDisplayIndex", 5);
            mSeekBar.setProgress(mSeekbarValueIndex);
            tvDialogTitle.setText(getResources().getString(R.string.QuickResponse));
            setChangeText();
        }
        mSettingDialog.getWindow().setWindowAnimations(R.style.animation_from_bottom);
        // Re-registered on every show. It clears isShowPopWindow however the dialog closes,
        // whether by button, background tap or back.
        mSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowPopWindow = false;
            }
        });
        mSettingDialog.show();
    }

}
