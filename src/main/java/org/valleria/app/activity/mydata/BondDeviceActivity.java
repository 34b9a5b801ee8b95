/*
 * Lets the user scan for BLE devices and bind one through the shared BDNaviConnectBLEService
 * singleton. onCreate binds the views, registers a local receiver for bind and connection events,
 * takes the service and its Bluetooth adapter, and lists the stored bound device. It then starts a
 * 2-second RSSI poll and a 10-second scan. Tapping a device asks for confirmation, stores its
 * address and name in preferences, sets the service's static device fields and asks the service to
 * connect. The later ISBOND broadcast marks that entry bonded in the list. One Handler is shared
 * by the poll, the scan timeout and posted UI updates.
 */
package org.valleria.app.activity.mydata;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.common.scan.scanner.DeviceListAdapter;
import org.valleria.app.activity.common.scan.scanner.ExtendedBluetoothDevice;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.Tools;

public class BondDeviceActivity extends BaseActivity {

    /**
     * Broadcast action whose arrival marks the device chosen in showDialog as bonded in the list.
     */
    public static String ISBOND = "org.valleria.app.activity.mydata.BondDeviceActivity.ISBOND";
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.title_exit_image)
    ImageView mTitleExitImage;
    @BindView(R.id.title_exit_layout)
    RelativeLayout mTitleExitLayout;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.scadevice)
    Button mScadevice;

    private ExtendedBluetoothDevice mChooseBondDevice;

    private DeviceListAdapter adapter;

    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean mScanning;
    String deviceName = null;
    String deviceMac = null;
    /**
     * Milliseconds after which a started scan is stopped automatically.
     */
    private int SCAN_PERIOD = 10000;

    private BDNaviConnectBLEService mBDNaviConnectBLEService;
    private ExtendedBluetoothDevice mEctendedBondDevice;
    private Activity context=this;

    /**
     * Receives only broadcasts sent through LocalBroadcastManager, because it is registered there
     * in initBLE.
     */
    public BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(ISBOND)) {
                showProgressDialog(false,null);
                // Any previously shown bound entry is removed first, even when no device was
                // chosen in this activity and the method then returns.
                if(mEctendedBondDevice != null)
                    adapter.removeBondDevice();

                if(mChooseBondDevice == null)
                    return;

                mChooseBondDevice.isBonded = true;
                // An RSSI of -1 is the same value addBondDevice gives a bound device while the
                // service is connected.
                mChooseBondDevice.rssi = -1;
                adapter.addOrUpdateDevice(mChooseBondDevice);
                adapter.setIsConnect(true);
                mEctendedBondDevice = mChooseBondDevice;
            }

            if (action.equals("org.valleria.app.service.CONNECT_FALSE")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setIsConnect(false);
                    }
                });
            }

            if (action.equals("org.valleria.app.service.CONN_TIME_OUT")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("连接超时！正在重新连接");
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bond_device);
        ButterKnife.bind(this);
        initView();
        initBLE();
        scanLeDevice(true);
    }


    /**
     * Returns without change unless Tools.isBondDevice is true. While connected it wraps the
     * service's live device with RSSI -1. Otherwise it rebuilds the device from the stored address
     * with RSSI -2. A NullPointerException in that branch is caught and leaves mEctendedBondDevice
     * as it was.
     */
    private void addBondDevice() {
        if (!Tools.isBondDevice(context)) return;
        if (mBDNaviConnectBLEService.getConnectStatue() == BluetoothProfile.STATE_CONNECTED){
            BluetoothDevice mBondDevice = mBDNaviConnectBLEService.getBluetoothDevice();
            if (mBondDevice == null) return;
            mEctendedBondDevice = new ExtendedBluetoothDevice(mBondDevice, PreferenceUtils.getPrefString(context, "bondDeviceName",""), -1, true);
        } else {
            try {
                mEctendedBondDevice = new ExtendedBluetoothDevice(mBluetoothAdapter.getRemoteDevice(PreferenceUtils.getPrefString(context,"bondDeviceAddress","")), PreferenceUtils.getPrefString(context, "bondDeviceName", ""), -2, true);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        if(mEctendedBondDevice != null)
            adapter.addOrUpdateDevice(mEctendedBondDevice);
    }

    private void initBLE() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ISBOND);
        intentFilter.addAction("org.valleria.app.service.CONNECT_FALSE");
        intentFilter.addAction("org.valleria.app.service.CONN_TIME_OUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(bondReceiver, intentFilter);

        Tools.checkBluetoothPermission(this);

        mBDNaviConnectBLEService = BDNaviConnectBLEService.getIntance();
        // The service and adapter must be set before addBondDevice runs, because that method reads
        // both.
        mBluetoothAdapter = BDNaviConnectBLEService.mBluetoothAdapter;

        addBondDevice();
        // Starts the RSSI poll, which keeps rescheduling itself until onDestroy removes it.
        mHandler.post(task);
    }


    private void initView() {

        adapter = new DeviceListAdapter(context,BDNaviConnectBLEService.iSConnected);

        mTitleExitImage.setImageResource(R.drawable.selector_ic_back);
        mTitleExitLayout.setVisibility(View.VISIBLE);
        mTitleText.setText("绑定设备");

        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog((ExtendedBluetoothDevice) adapter.getItem(position));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, any scan the service is running is stopped and the
        // activity scans on its own. onDestroy may restart the service scan.
        if(mBDNaviConnectBLEService.isScanning())
            mBDNaviConnectBLEService.doScanAction(false);
        if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            handleScanResult(device,rssi,scanRecord);

        }
    };
    private int bondedRSSI = 0;

    /**
     * Runs on the UI thread. Only devices that report a name are added, as unbonded entries with
     * the scan RSSI. Every named result also pushes the last polled bonded RSSI to the connected
     * entry; the conditional yields bondedRSSI in both branches, so that value is 0 until the
     * first poll. Exceptions from adding an entry are ignored.
     */
    private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    if(device.getName() != null){
                        L.e("bondedActivity","rssi："+device.getName());
                        adapter.updateRssiOfConnectedDevice(bondedRSSI != 0 ? bondedRSSI : 0);
                        try {
                            adapter.addOrUpdateDevice(new ExtendedBluetoothDevice(device,device.getName(),rssi,false));
                        }catch (Exception e){}
                    }
                }


            }
        });
    }

    private void scanLeDevice(final boolean enable) {
        if(mBluetoothAdapter == null)
            return;
        // mLeScanCallback doubles as the token for the timeout runnable, so this cancels a pending
        // timeout from an earlier scan before a new one is scheduled.
        mHandler.removeCallbacksAndMessages(mLeScanCallback);
        if (enable) {
            // The stop runs at uptime plus SCAN_PERIOD. For example, a scan started at uptime
            // 50000 ms stops at 60000 ms unless it is cancelled or restarted first.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mScadevice.setText("扫描");
                }
            }, mLeScanCallback, SystemClock.uptimeMillis() + SCAN_PERIOD);
            mScanning = true;
            // Clearing the list would also drop the bound entry, so addBondDevice re-adds it right
            // after.
            adapter.clearDevices();
            addBondDevice();
            if(mBluetoothAdapter != null && mLeScanCallback != null)
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mScadevice.setText("取消");
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScadevice.setText("扫描");

        }
    }

    @OnClick({R.id.scadevice, R.id.title_exit_layout, R.id.title_exit_image})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scadevice:
                // The same button toggles the scan; its label switches between scan and cancel in
                // scanLeDevice.
                if (mScanning) {
                    scanLeDevice(false);
                } else {
                    scanLeDevice(true);
                }
                break;
            case R.id.title_exit_layout:
            case R.id.title_exit_image:
                finish();
                break;
        }
    }

    /**
     * On confirmation it stores the address and name, resets both version strings to a placeholder
     * and sets the upload flag. It then points the service's static address and device at the
     * choice, posts Tools.upBondDeviceInfo, and connects. The progress dialog stays open until the
     * ISBOND broadcast closes it.
     */
    private void showDialog(final ExtendedBluetoothDevice device) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage("确定绑定设备么？");
        dialog.setNegativeButton("取消",null);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog(true,"正在绑定……");
                mChooseBondDevice = device;
                PreferenceUtils.setPrefString(context, "bondDeviceAddress", mChooseBondDevice.device.getAddress());
                PreferenceUtils.setPrefString(context, "bondDeviceName", mChooseBondDevice.device.getName());
                PreferenceUtils.setPrefString(context,"hardwareVersion","未获取到版本号");
                PreferenceUtils.setPrefString(context,"softwareVersion","未获取到版本号");
                PreferenceUtils.setPrefBoolean(context,"bondDeviceupload", true);

                BDNaviConnectBLEService.deviceAddress = device.device.getAddress();
                BDNaviConnectBLEService.mBluetoothDevice =  device.device;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Tools.upBondDeviceInfo(BondDeviceActivity.this);
                    }
                });
                mBDNaviConnectBLEService.connect(device.device);
            }
        });
        dialog.create().show();
    }

    /**
     * Created during construction, so its callbacks run on the thread that built the activity.
     */
    private Handler mHandler = new Handler();

    /**
     * Every 2000 ms it copies the service's bonded RSSI into bondedRSSI, which handleScanResult
     * then reads.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            bondedRSSI = mBDNaviConnectBLEService.getBondDeviceRssi();
            mHandler.postDelayed(task, 2000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bondReceiver);
        mHandler.removeCallbacks(task);
        // On leaving, the service scan is restarted only if it has a device that is not in the
        // connected state.
        if(mBDNaviConnectBLEService.getBluetoothDevice() != null && mBDNaviConnectBLEService.getConnectStatue() != BluetoothProfile.STATE_CONNECTED)
            mBDNaviConnectBLEService.doScanAction(true);
    }
}
