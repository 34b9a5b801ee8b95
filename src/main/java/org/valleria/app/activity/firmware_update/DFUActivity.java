/*
 * A screen that checks a bonded BLE device's firmware against the server and flashes a chosen
 * firmware zip over DFU. initView reads the stored version strings, parses them and posts the
 * hardware version to the server, and the reply's newest build decides whether an update is
 * offered. Tapping the update button opens a choice dialog that fills finalZipPath and
 * finalLocalZipPath; a background thread then reuses or downloads that zip and starts the DFU
 * service. DFU callbacks drive the status text, ring and button, and completion schedules a
 * reconnect. enableButtonAndAnimation reads the shared flags isBondedDevice, isUpdating,
 * isNeedUpdate and isFirmwareOK, plus the service's connection flag, to label and enable the
 * button.
 */
package org.valleria.app.activity.firmware_update;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.OkHttpUtils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.Call;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.modle.FirmwareVersionModel;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.NetUtil;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.Tools;
import org.valleria.util.UpdateManager;
import org.valleria.view.ArcProgressBar;

public class DFUActivity extends BaseActivity {

    /**
     * The same object as this activity, set first in onCreate; it is the Context for preferences,
     * dialogs, toasts and the DFU listener helper.
     */
    private Context ctx;


    /**
     * True when a bonded address is stored. It only picks the button label and plays no part in
     * whether the button is enabled.
     */
    private boolean isBondedDevice;
    /**
     * Set when a download or flash starts. Cleared on download failure, no connection, abort,
     * error or completion. Written from the download thread and read on the UI thread; while true
     * the button is disabled.
     */
    private boolean isUpdating;
    /**
     * Created on the UI thread, so the delayed reconnect posted in whileUpdateComplete runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * 留意蓝牙连接状态广播
     */
    private BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        // Registered both locally and system-wide in initBLE, so the same action from either
        // source arrives here. The other filtered actions fall through with no effect.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "org.valleria.app.service.CONNECT_TRUE") {
                // Re-reads the versions, which also re-queries the server, then refreshes the
                // button.
                initDeviceInfo();
                enableButtonAndAnimation();
            } else if (intent.getAction() == "org.valleria.app.service.CONNECT_FALSE") {
                // Keeps the "updating" label while a flash is running instead of replacing it with
                // "not connected".
                if (!isUpdating) {
                    enableButtonAndAnimation();
                }
            }
        }
    };
    private BluetoothAdapter mBLEAdapter;
    private BDNaviConnectBLEService mService;
    private boolean isOldVersionDevice = false;
    /**
     * Both are parsed by initDeviceInfo and stay null until a non-default software version has
     * been read.
     */
    private Double softwareVersion;
    private Double hardwareVersion;
    /**
     * Shared by the DFU choice dialog and the old-version download dialog; each dialog's listener
     * dismisses whichever one was created last.
     */
    private AlertDialog isUpdateDfuDialog;
    /**
     * zipName, zipPath and zipLocalPath describe the server's newest build and are filled in
     * setView.
     */
    private String zipPath;
    /**
     * The remote and local paths of the build picked in the dialog; downloadZIP and
     * startDFU_WithoutRestart read them, so they must be set before the download thread starts.
     */
    private String finalZipPath;
    private String testZipPath;
    private String zipName;
    private String zipLocalPath;
    private String finalLocalZipPath;
    /**
     * False until setView extracts a non-empty zip name. The update button stays disabled while
     * this is false.
     */
    private boolean isFirmwareOK;
    /**
     * Set by comparing the server's newest version with the local one. enableButtonAndAnimation
     * forces it true for test users.
     */
    private boolean isNeedUpdate;
    private String mDeviceMac;
    private String mDeviceName;
    @BindView(R.id.tv_permission)
    TextView tvPermission;
    @BindView(R.id.tv_file)
    TextView tvFile;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.btn_update)
    TextView btnUpdate;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.progressBar)
    ArcProgressBar progressBar;
    @BindView(R.id.iv_anim)
    ImageView ivAnim;
    private UpdateManager mManager;
    private String lastZipPath;
    private String lastZipLocalPath;

    private static final int TYPE_CPS = 0;
    private static final int TYPE_BLK = 1;
    /**
     * Stays -1 when the software string has neither marker; judgeIsOldVersionDevice then leaves
     * isOldVersionDevice unchanged.
     */
    private int mDeviceType = -1;//0-cps 1-blk
    private String lastZipName;
    private String testZipName;
    /**
     * 测试用户，显示最新的 和 老版本的
     */
    private boolean isTestUser = false;
    private String testZipLocalPath;
    /**
     * 任何时侯请求最新的固件信息，都会返回以下几个对象
     * 包括测试、上一个版本、最新版本
     */
    private FirmwareVersionModel mData;

    /**
     * Fallback returned when a version preference is missing. It is compared against to skip
     * parsing and the server query.
     */
    public static final String VERSION_DEFAULT = "未获取到版本号";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_dfu_new);
        ButterKnife.bind(this);
        // The layout must be set and bound before init, because init touches the bound views.
        init();
    }

    private void init() {
        // A missing preference yields -999, so only a stored value of 0 marks a test user.
        int userType = PreferenceUtils.getPrefInt(ctx, "userType", -999);
        if (userType == 0) {
            L.e("userType:" + userType);
            isTestUser = true;
        }
        initTopView();
        // BLE state must be loaded before initView, because the button label reads isBondedDevice
        // and mDeviceName.
        initDownloadModule();
        initBLE();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so storage access is checked again after the user returns from
        // settings.
        checkPermission();
    }


    /**
     * The permission hint view lets the user trigger the request again.
     */
    @OnClick(R.id.tv_permission)
    public void getPermission(View v) {
        checkPermission();
    }

    /**
     * 检查存储权限
     */
    private void checkPermission() {
        // Runtime permissions exist only from API 23; older devices get storage access at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                tvPermission.setVisibility(View.VISIBLE);
                // Request code 2 is what onRequestPermissionsResult matches.
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Only the single requested permission is checked; a denial keeps the hint visible
                // and shows a long toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tvPermission.setVisibility(View.GONE);
                } else {
                    tvPermission.setVisibility(View.VISIBLE);
                    T.showLong(ctx, "存储权限未开启！");
                }
                break;
        }
    }

    private void initDownloadModule() {
        mManager = new UpdateManager(ctx);
    }

    private void initBLE() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBLEAdapter = bluetoothManager.getAdapter();
        mDeviceMac = PreferenceUtils.getPrefString(ctx, "bondDeviceAddress", "");
        mDeviceName = PreferenceUtils.getPrefString(ctx, "bondDeviceName", "");

        // An empty stored address, the default when nothing is saved, means no device has been
        // bonded.
        if ("".equals(mDeviceMac)) {
            isBondedDevice = false;
        } else {
            isBondedDevice = true;
        }

        // Shared service instance; its static iSConnected flag is read throughout this screen.
        mService = BDNaviConnectBLEService.getIntance();

        androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(mBLEReceiver, initIntentFilter());

        // A second registration for system broadcasts such as Bluetooth state changes. onDestroy
        // undoes both registrations.
        registerReceiver(mBLEReceiver, initIntentFilter());
    }

    /**
     * 初始化IntentFilter启用监听
     */
    private IntentFilter initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.valleria.bledemo.activity.updateuser.action");
        intentFilter.addAction("org.valleria.app.service.CONNECT_FALSE");
        intentFilter.addAction("org.valleria.app.service.CONNECT_TRUE");
        intentFilter.addAction(BondDeviceActivity.ISBOND);
        intentFilter.addAction("org.valleria.bledemo.activity.CLEAN_MESSAGE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    private void initView() {
        initDeviceInfo();
        enableButtonAndAnimation();
    }

    private void judgeIsOldVersionDevice() {
        // For CPS devices a hardware version below 3 counts as old, and for BLK below 2; for
        // example BLK hardware 1.5 is old, while 2.0 is not.
        if (!VERSION_DEFAULT.equals(hardwareVersion)) {
            if (mDeviceType == TYPE_CPS) {
                if (hardwareVersion < 3) {
                    isOldVersionDevice = true;
                } else {
                    isOldVersionDevice = false;
                }
            } else if (mDeviceType == TYPE_BLK) {
                if (hardwareVersion < 2) {
                    isOldVersionDevice = true;
                } else {
                    isOldVersionDevice = false;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both receiver registrations and the DFU listener made in initBLE and
        // startDFU_WithoutRestart.
        unregisterReceiver(mBLEReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mBLEReceiver);
        DfuServiceListenerHelper.unregisterProgressListener(ctx, mDFUListener);
    }

    private void initDeviceInfo() {
        String soft = PreferenceUtils.getPrefString(ctx, "softwareVersion", VERSION_DEFAULT);
        String hard = PreferenceUtils.getPrefString(ctx, "hardwareVersion", VERSION_DEFAULT);

        // Parsing runs only when a software version is stored. Both strings must then contain a
        // "V" followed by a decimal number; for example "cpsV2.1" splits into "cps" and "2.1",
        // which gives 2.1.
        if (!soft.equals(VERSION_DEFAULT)) {
            softwareVersion = Double.valueOf(soft.split("V")[1]);
            hardwareVersion = Double.valueOf(hard.split("V")[1]);

            // The device type comes only from markers in the software string, in either all-lower
            // or all-upper case.
            if (soft.contains("cps") || soft.contains("CPS")) {
                mDeviceType = TYPE_CPS;
            } else if (soft.contains("blk") || soft.contains("BLK")) {
                mDeviceType = TYPE_BLK;
            }
            judgeIsOldVersionDevice();
            initData();
        }

        // Shows the raw strings, so the fallback text appears when nothing is stored.
        tvInfo.setText(getString(R.string.firmware_version) + soft + "\n" +
                getString(R.string.hardware_version) + hard);
    }

    /**
     * 获取最新维护的固件版本，用服务器返回的来判断需要升级的最新版本
     */
    private void initData() {
        // Shows the loading indicator first; stopLoading runs only in the network callbacks.
        startLoading(ctx);
        String hardVersion = PreferenceUtils.getPrefString(ctx, "hardwareVersion", VERSION_DEFAULT);
        if (VERSION_DEFAULT.equals(hardVersion)) {
            return;
        }
        // The server is queried with the upper-cased hardware string.
        hardVersion = hardVersion.toUpperCase();
        L.e("DFU", "hardVersion" + hardVersion);
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(HttpUrlAddress.GET_FIRMWARE_VERSION);
        builder.addParams("version", hardVersion);
        builder.build().execute(new com.zhy.http.okhttp.callback.Callback<FirmwareVersionModel>() {
            @Override
            public FirmwareVersionModel parseNetworkResponse(Response response, int id) throws Exception {
                // Parses the raw body into the model with Gson; the body is also logged.
                String json = response.body().string();
                L.e("DFU", json);
                FirmwareVersionModel model = new Gson().fromJson(json, FirmwareVersionModel.class);
                return model;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                stopLoading();
                L.e("DFU", e.toString());
            }

            @Override
            public void onResponse(FirmwareVersionModel response, int id) {
                stopLoading();
                // Only a result code of 0 replaces mData and updates the views. Other codes leave
                // the earlier state in place.
                if (response.getResultCode() == 0) {
                    mData = response;
                    setView();
                }
            }
        });
    }

    /**
     * 从返回的数据匹配配置界面
     */
    private void setView() {
        // Only the first view entry is used. A missing newer build counts as version 0, so no
        // update is offered.
        FirmwareVersionModel.ViewsBean.NewerBean bean = mData.getViews().get(0).getNewer();
        double firmwareVersion = bean == null ? 0 : Double.valueOf(bean.getFirmwareVersion());

        L.e("DFU_ACT", "softVersion:" + softwareVersion + "===Server==" + firmwareVersion);
        // 服务器最新版本高于本地版本时提示升级
        if (firmwareVersion > softwareVersion) {
            tvStatus.setText(getString(R.string.new_release_firmware));
            isNeedUpdate = true;
            tvStatus.setTextColor(getResources().getColor(R.color.red));
            enableButtonAndAnimation();
        } else {
            isNeedUpdate = false;
            tvStatus.setText(getString(R.string.have_been_newest_version));
            enableButtonAndAnimation();
        }

        if (bean != null){
            // The zip name is the last URL segment, e.g. ".../cps/app_v2.zip" gives "app_v2.zip".
            // The download URL is the server base plus the relative URL, and the local copy lives
            // in the firmware zip folder under that name.
            String[] split = bean.getDeviceUrl().split("/");
            zipName = split[split.length - 1];//ZIP
            zipPath = HttpUrlAddress.ip + bean.getDeviceUrl();
            zipLocalPath = UpdateManager.FIRMWARE_ZIP_PATH + zipName;
            // An empty URL yields an empty name, which keeps the button disabled through
            // isFirmwareOK.
            if (zipName == null || "".equals(zipName)) {
                isFirmwareOK = false;
            } else {
                isFirmwareOK = true;
            }
            tvFile.setText(getString(R.string.firmware_newest_version) + "：V" + bean.getFirmwareVersion());
        }

        // Refreshes again after isFirmwareOK is known, since the earlier calls ran before it was
        // set.
        enableButtonAndAnimation();
    }

    @OnClick({R.id.btn_update, R.id.iv_anim})
    public void onClickUpdate(View v) {
        // The pulsing image and the button start the same flow; the image is visible only when the
        // button is enabled.
        switch (v.getId()) {
            case R.id.iv_anim:
            case R.id.btn_update:
                update();
                break;
        }
    }

    private void update() {
        showDFUDialog();
        // Recomputes the button once the dialog is shown.
        enableButtonAndAnimation();
    }

    private void showDFUDialog() {
        // Checks the connection again, since the button state can be stale by the time it is
        // tapped.
        if (!BDNaviConnectBLEService.iSConnected) {
            showToast(getString(R.string.device_not_connected));
            return;
        }
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_clear_bins_layout, null);
        isUpdateDfuDialog = new AlertDialog.Builder(ctx).create();
        isUpdateDfuDialog.setView(v);
        TextView tvLast = (TextView) v.findViewById(R.id.tv_last);
        TextView tvNewer = (TextView) v.findViewById(R.id.tv_newer);
        TextView tvTest = (TextView) v.findViewById(R.id.tv_test);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        CheckBox cb_isClear = (CheckBox) v.findViewById(R.id.cb_isClear);

        // Test users choose among the last, newest and test builds; the confirm and cancel buttons
        // are hidden, so tapping a build starts it. Other users keep the layout's default
        // visibility and confirm the newest build. Reaching this point needs isFirmwareOK, which
        // is set only after mData was stored.
        if (isTestUser) {

            FirmwareVersionModel.ViewsBean.LastBean lastBean = mData.getViews().get(0).getLast();
            FirmwareVersionModel.ViewsBean.TestBean testBean = mData.getViews().get(0).getTest();
            if (lastBean != null) {
                String[] split = lastBean.getDeviceUrl().split("/");
                lastZipName = split[split.length - 1];
                lastZipPath = HttpUrlAddress.ip + lastBean.getDeviceUrl();
                lastZipLocalPath = UpdateManager.FIRMWARE_ZIP_PATH + lastZipName;
                tvLast.setVisibility(View.VISIBLE);
                tvLast.setText(lastZipName);
            }

            if (testBean != null) {
                String[] split = testBean.getDeviceUrl().split("/");
                testZipName = split[split.length - 1];
                testZipPath = HttpUrlAddress.ip + testBean.getDeviceUrl();
                testZipLocalPath = UpdateManager.FIRMWARE_ZIP_PATH + testZipName;
                tvTest.setVisibility(View.VISIBLE);
                tvTest.setText(testZipName);
            }

            tvNewer.setVisibility(View.VISIBLE);
            tvNewer.setText(zipName);

            tvCancel.setVisibility(View.INVISIBLE);
            tvConfirm.setVisibility(View.INVISIBLE);
        }

        tvLast.setOnClickListener(onDFUDialogListener);
        tvNewer.setOnClickListener(onDFUDialogListener);
        tvTest.setOnClickListener(onDFUDialogListener);
        tvCancel.setOnClickListener(onDFUDialogListener);
        tvConfirm.setOnClickListener(onDFUDialogListener);

        // The checkbox rides on each view's tag so the shared listener can read the "clear zips"
        // option. Cancel gets no tag because its case never reads one.
        tvLast.setTag(cb_isClear);
        tvNewer.setTag(cb_isClear);
        tvTest.setTag(cb_isClear);
        tvConfirm.setTag(cb_isClear);

        isUpdateDfuDialog.show();
    }

    private View.OnClickListener onDFUDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each build choice copies its remote and local paths into the final* fields before
            // downloadZIP reads them on its thread.
            switch (v.getId()) {

                case R.id.tv_test:
                    finalZipPath = testZipPath;
                    finalLocalZipPath = testZipLocalPath;
                    downloadZIP(((CheckBox) v.getTag()).isChecked());
                    break;
                case R.id.tv_last:
                    finalLocalZipPath = lastZipLocalPath;
                    finalZipPath = lastZipPath;
                    downloadZIP(((CheckBox) v.getTag()).isChecked());
                    break;
                case R.id.tv_confirm:
                case R.id.tv_newer:
                    finalZipPath = zipPath;
                    finalLocalZipPath = zipLocalPath;
                    downloadZIP(((CheckBox) v.getTag()).isChecked());
                    break;
                case R.id.tv_cancel://取消
                    break;
            }

            // Every choice, cancel included, closes the dialog.
            isUpdateDfuDialog.dismiss();
        }
    };

    private void downloadZIP(final boolean isClearZips) {
        // Runs off the UI thread for file deletion and the download; UI changes go through
        // runOnUiThread helpers.
        new Thread() {
            @Override
            public void run() {
                super.run();
                setStatus(getString(R.string.start_update));
                setStatusColor(getResources().getColor(R.color.red));
                isUpdating = true;
                // 先检查本地
                if (isClearZips) {
                    File file = new File(UpdateManager.FIRMWARE_ZIP_PATH);
                    Tools.deleteDirWihtFile(file);
                    file.mkdirs();
                }
                File zipFile = new File(finalLocalZipPath);
                L.e("DFU", "zip Path---" + zipFile.getPath());
                // A zip already on disk under the same name is flashed without downloading.
                if (zipFile.exists()) {
                    startUDP();
                } else {
                    mManager.downloadFMZip(finalZipPath,
                            new UpdateManager.onDownloadFMListener() {
                                @Override
                                public void progress(int progress) {
                                    // Adds 1 to the reported value, so 0 shows 1% and 99 shows
                                    // 100%.
                                    setStatus(getString(R.string.zip_be_downloading) + (progress + 1) + "%");
                                }

                                @Override
                                public void finish() {
                                    L.e("DFU", "download finish");
                                    startUDP();
                                }

                                @Override
                                public void fail() {
                                    // Download failure releases the update lock so the button can
                                    // be used again.
                                    isUpdating = false;
                                    setStatus(getString(R.string.dfu_sftp_status_download_faild));
                                }
                            });
                }
                // Runs right after the flash or download has been started, with isUpdating already
                // true, so the button shows the updating label and is disabled.
                enableButtonAndAnimation();
            }
        }.start();
    }

    private void startUDP() {
        // The connection is checked again, since it can drop while the zip downloads.
        if (BDNaviConnectBLEService.iSConnected) {
            startDFU_WithoutRestart();
        } else {
            isUpdating = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort(ctx, "蓝牙与设备未连接");
                }
            });
        }
    }

    private void startDFU_WithoutRestart() {
        // The listener is registered before the service starts so no early progress events are
        // missed. It is removed on completion and in onDestroy.
        DfuServiceListenerHelper.registerProgressListener(ctx, mDFUListener);
        final DfuServiceInitiator starter = new DfuServiceInitiator(mDeviceMac)
                .setDeviceName(mDeviceName)
                .setKeepBond(false)
                .setDisableNotification(true);
        starter.setZip(finalLocalZipPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a notification channel before the DFU service posts its
            // notifications.
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        starter.start(this, DfuService.class);
        // After starting the flash, the current versions and the chosen URL are sent to the server
        // as a log entry.
        String firmwareVersion = PreferenceUtils.getPrefString(ctx, "softwareVersion", DFUActivity.VERSION_DEFAULT);
        String hardwareVersion = PreferenceUtils.getPrefString(ctx, "hardwareVersion", DFUActivity.VERSION_DEFAULT);
        String log = "firmware:" + firmwareVersion + ",hardware:" + hardwareVersion + ",update firmware:" + finalZipPath;
        NetUtil.uploadLog(mDeviceMac, mDeviceName, log, "update firmware");
    }

    private DfuProgressListener mDFUListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            L.e("onDeviceConnecting");
            tvStatus.setText(getString(R.string.dfu_onDeviceConnecting));
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDeviceConnected));
            L.e("onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDfuProcessStarting));
            L.e("onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDfuProcessStarted));
            tvStatus.setTextColor(getResources().getColor(R.color.color_green));
            L.e("onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onEnablingDfuMode));
            L.e("onEnablingDfuMode");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            tvStatus.setText("升级中");
            // 改变按钮文本
            int progress = percent != 100 ? percent + 1 : 100;
            String percentText = progress + "%";
            String s = percentText + "\n" + mDeviceName;
            SpannableString ss = new SpannableString(s);
            // The percentage gets the big text style and the device name below it gets the small
            // style.
            ss.setSpan(new TextAppearanceSpan(ctx, R.style.style_big_text), 0, percentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(ctx, R.style.style1_small_text), percentText.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnUpdate.setText(ss);
            // 改变环形进度条progress
            progressBar.setProgress(percent + 1);
            L.e("onProgressChanged" + percent + "%");
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            L.e("onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDeviceDisconnecting));
            L.e("onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDeviceDisconnected));
            L.e("onDeviceDisconnected");
        }

        /**
         * 升级完成
         */
        @Override
        public void onDfuCompleted(String deviceAddress) {
            tvStatus.setText(getString(R.string.dfu_onDfuCompleted));
            tvStatus.setTextColor(getResources().getColor(R.color.gray_333));

            // Completion removes the listener and zeroes the ring before resetting state and
            // scheduling the reconnect.
            DfuServiceListenerHelper.unregisterProgressListener(ctx, mDFUListener);
            progressBar.setProgress(0);//归零
            whileUpdateComplete();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // An aborted flash only releases the lock and refreshes the button; the status text is
            // left as it was.
            isUpdating = false;
            enableButtonAndAnimation();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            tvStatus.setText(getString(R.string.dfu_onError));
            isUpdating = false;
            enableButtonAndAnimation();
            L.e("onError and the message is " + message);
            // After an error the service's BLE link is dropped on top of releasing the lock.
            mService.bleDisconnect();
        }
    };

    private void whileUpdateComplete() {
        isUpdating = false;
        // Clears the update prompt, so the button stays disabled until a later server check sets
        // it again.
        isNeedUpdate = false;
        enableButtonAndAnimation();
        // 升级完成后延时重连设备
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mService.connect(mBLEAdapter.getRemoteDevice(mDeviceMac));
            }
        }, 10000);
    }

    /***********************************老版本设备**************************/
    /**
     * 直接下载apk
     */
    private void showDownloadDialog() {
        // Reuses the DFU dialog layout: retitles it, relabels confirm and cancel as yes and no,
        // and hides the clear checkbox.
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_clear_bins_layout, null);
        isUpdateDfuDialog = new AlertDialog.Builder(ctx).create();
        isUpdateDfuDialog.setView(v);
        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        tv.setText(getString(R.string.old_version_download_tip));
        TextView tvCom = (TextView) v.findViewById(R.id.tv_confirm);
        tv.setTextSize(16);
        tvCom.setText(getString(R.string.yes));
        TextView tvCan = (TextView) v.findViewById(R.id.tv_cancel);
        tvCan.setText(getString(R.string.no));
        v.findViewById(R.id.cb_isClear).setVisibility(View.GONE);

        v.findViewById(R.id.tv_cancel).setOnClickListener(onDownloadDialogListener);
        v.findViewById(R.id.tv_confirm).setOnClickListener(onDownloadDialogListener);
        isUpdateDfuDialog.show();
    }

    private View.OnClickListener onDownloadDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm opens a fixed download link through any app that handles ACTION_VIEW; both
            // buttons close the dialog.
            if (v.getId() == R.id.tv_confirm) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.app-download.example/app/old/legacy.apk");
                intent.setData(content_url);
                startActivity(intent);
            }
            isUpdateDfuDialog.dismiss();
        }
    };

    /**
     * Enable Ani and Button
     */
    private void enableButtonAndAnimation() {
        // Always runs on the UI thread because callers include the download thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ss = "";
                // Label priority is not bonded, then updating, then not connected, and otherwise
                // the device name pushed down three lines.
                if (!isBondedDevice) {
                    ss = getString(R.string.device_not_bonded);
                } else if (isUpdating) {
                    ss = getString(R.string.be_updating);
                } else if (!BDNaviConnectBLEService.iSConnected) {
                    ss = getString(R.string.device_not_connected);
                } else {
                    ss = "\n\n\n" + mDeviceName;

                }

                if (isTestUser) {
                    isNeedUpdate = true;
                }
                L.e("DFU", "isNeedUpdate---" + isNeedUpdate + "---isFirmwareOK---" + isFirmwareOK + "---iSConnected---" + BDNaviConnectBLEService.iSConnected);
                // The button is enabled only when an update is wanted, a firmware name exists, the
                // device is connected and no update is running.
                boolean b = isNeedUpdate && isFirmwareOK && BDNaviConnectBLEService.iSConnected && !isUpdating;
                btnUpdate.setText(ss);
                btnUpdate.setEnabled(b);

                setAnim(b);
                ivAnim.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 动画
     *
     * @param flag true开启，false关闭
     */
    private void setAnim(boolean flag) {
        if (flag) {
            Animation operatingAnim = AnimationUtils.loadAnimation(ctx,
                    R.anim.dfu_update_hint);
            // Clears any running animation first so repeated calls restart it rather than
            // stacking.
            ivAnim.clearAnimation();
            ivAnim.setVisibility(View.VISIBLE);
            ivAnim.startAnimation(operatingAnim);
        } else {
            ivAnim.clearAnimation();
            ivAnim.setVisibility(View.GONE);
        }
    }

    /**
     * Status helpers post to the UI thread so the download thread can update the text and color.
     */
    private void setStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(message);
            }
        });
    }

    private void setStatusColor(final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setTextColor(color);
            }
        });
    }

    /**
     * init top view
     */
    private void initTopView() {
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes this screen.
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.title_text);
        tv_title.setText(getString(R.string.title_activity_dfu));
    }
}
