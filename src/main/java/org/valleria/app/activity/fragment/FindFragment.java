/*
 * Shows nearby Bluetooth LE devices in the FindDeviceViewGroup layout. Creating the view binds the
 * widgets, starts an LE scan and schedules a task that repeats every 3 seconds. Scan results that
 * pass a filter are posted to mHandler and added to the layout. While the service reports a
 * connection, the repeating task also adds the service's bonded device with its current signal
 * strength. Scanning stops when the fragment is hidden or its view is destroyed, and starts again
 * when it is shown. Destroying the view also drops every pending handler task.
 */
package org.valleria.app.activity.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valleria.app.activity.common.scan.scanner.ExtendedBluetoothDevice;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.Tools;
import org.valleria.view.FindDeviceViewGroup;
import org.valleria.view.WhewView;

public class FindFragment extends Fragment {
    /*控件定义*/
    @BindView(R.id.cb_showAll)
    CheckBox cb_isAll;

    @BindView(R.id.me_fragment_layout)
    FindDeviceViewGroup mMeFragmentLayout;//手机转换动画的布局

    @BindView(R.id.device_name)
    TextView mDeviceName;//设备名称
    @BindView(R.id.device_distance)
    TextView mDeviceDistance;//设备距离

    /*变量定义*/
    WhewView mWheView;//动画手机界面布局
    /**
     * This one handler carries both the posted scan results and the repeating poll, so one
     * removeCallbacksAndMessages call in onDestroyView cancels both.
     */
    private Handler mHandler = new Handler();
    private Context ctx;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ArrayList<ExtendedBluetoothDevice> mDeviceArrayList = new ArrayList<>();
    private Map<Integer, ImageView> mImageViewArrayList = new HashMap<>();
    private Map<Integer, ImageView> mImageViewClickMap = new HashMap<>();
    private int viewclickID = -1;
    private int preViewClickId = -1;
    private BDNaviConnectBLEService mBDNaviConnectBLEService;//连接绑定的BLE服务

    //清除移除掉的View
    private Runnable clearView = new Runnable() {
        @Override
        public void run() {
            if (mMeFragmentLayout == null || mImageViewArrayList.size() == 0) {
                return;
            }
            synchronized (mImageViewArrayList) {
                for (ImageView image : mImageViewArrayList.values()) {
                    mMeFragmentLayout.removeView(image);
                }
                mDeviceName.setText("");
                mDeviceDistance.setText("");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);

        ButterKnife.bind(this, view);
        // The host activity serves as the Context: it is cast to Activity for the permission check
        // and used for the preference reads in isHasBonded.
        ctx = getActivity();

        mWheView = new WhewView(ctx);
        Tools.checkBluetoothPermission((Activity) ctx);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWheView.setLayoutParams(lp);

        cb_isAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking does anything here: it calls clearLists on the layout. Checking
                // the box just stops the scan callback from filtering new results.
                if (!isChecked)
                    mMeFragmentLayout.clearLists();
            }
        });
        initBLE();
        return view;

    }

    private void initBLE() {
        // The adapter comes from a static field of the service singleton. If that field is null,
        // no scan starts, but the polling task below is still scheduled.
        mBDNaviConnectBLEService = BDNaviConnectBLEService.getIntance();
        mBluetoothAdapter = BDNaviConnectBLEService.mBluetoothAdapter;
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBDNaviConnectBLEService.getConnectStatue() == BluetoothProfile.STATE_CONNECTED) { //判断是否连接设备
                    int rssi = mBDNaviConnectBLEService.getBondDeviceRssi();
                    // A reading of 0 is treated as no reading, and nothing is added. A null layout
                    // is also skipped, so a tick after the views are gone does nothing.
                    if (rssi != 0 && mMeFragmentLayout != null) {
                        mMeFragmentLayout.addDevice(new ExtendedBluetoothDevice(
                                mBDNaviConnectBLEService.getBluetoothDevice(),
                                mBDNaviConnectBLEService.getBluetoothDevice().getName(),
                                rssi,
                                false));
                    }
                }
                // The repost sits outside the connection check, so polling goes on every 3000 ms
                // even while disconnected, until onDestroyView removes it.
                mHandler.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Passing null removes every pending runnable and message: the polling loop and any queued
        // scan results. Without this the poll would keep rescheduling itself after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Together with the start in initBLE, this keeps the scan running only while the fragment
        // is visible.
        if (hidden) {
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } else {
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }

    }

    //添加动画效果，扫描蓝牙设备
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // With show-all checked, every result passes, including devices without a name.
            // Otherwise a device needs a non-null name and an address saved in preferences. The
            // layout update is posted through mHandler rather than made inside the scan callback.
            if (cb_isAll.isChecked() || (device.getName() != null && isHasBonded(device.getAddress()))) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMeFragmentLayout.addDevice(new ExtendedBluetoothDevice(
                                    device,
                                    device.getName(),
                                    rssi,
                                    false));
                        } catch (NullPointerException e) {
                            // A NullPointerException from addDevice, for example when
                            // mMeFragmentLayout is null, is logged and printed instead of crashing
                            // the app.
                            L.e("mMeFragmentLayout.addDevice is null:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    //判断设备是否已经绑定
    private boolean isHasBonded(String address) {
        //绑定的obd设备地址
        String obd = PreferenceUtils.getPrefString(ctx, "obdDeviceAddress", "");
        // The six saved addresses are read fresh from preferences on every scan result and checked
        // in order. The first exact, case-sensitive String.equals match returns true.
        if (address.equals(obd))
            return true;
        //前左
        String t_FL = PreferenceUtils.getPrefString(ctx, "ADDRESS_frontleft", "");
        if (address.equals(t_FL))
            return true;
        //前右
        String t_FR = PreferenceUtils.getPrefString(ctx, "ADDRESS_frontright", "");
        if (address.equals(t_FR))
            return true;
        //后左
        String t_BL = PreferenceUtils.getPrefString(ctx, "ADDRESS_backleft", "");
        if (address.equals(t_BL))
            return true;
        //后右
        String t_BR = PreferenceUtils.getPrefString(ctx, "ADDRESS_backright", "");
        if (address.equals(t_BR))
            return true;
        //绑定的其它设备地址
        String device = PreferenceUtils.getPrefString(ctx, "bondDeviceAddress", "");
        if (address.equals(device))
            return true;
        // Reached only when none of the six stored addresses equals the scanned one.
        return false;
    }
}
