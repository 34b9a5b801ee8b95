/*
 * Runs turn-by-turn GPS driving navigation and relays each guidance step to a Bluetooth LE device.
 * Start and end points come from the launching intent, and the device service is connected first
 * if needed. When navigation is ready a route is calculated; its total length and time are saved
 * to preferences and GPS navigation starts. Each guidance update becomes a 5-byte packet that is
 * sent at once and then resent every 3 seconds on the main handler until the next update. Arrival,
 * cancel, back and emulator end all stop the resending and post a clear command to the device.
 */
package org.valleria.app.activity.gaodenavi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.DataConverter;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

/**
 * 这是一个很纯很纯的导航
 */
public class GPSNaviActivity extends BaseActivity {
    private BDNaviConnectBLEService mBDNaviConnectBLEService;
    /**
     * Once true, guidance updates are ignored; its value is copied into the service's static flag
     * when navigation starts and stops.
     */
    public boolean isBDNaviEnd;
    private int mLength;
    private int mTime;
    private AMapNaviPath naviPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_navi);
        AMapNavi.getInstance(this).setUseInnerVoice(true);
        isBDNaviEnd = false;
        // Created before any guidance update, since each update reuses this one runnable for the
        // 3-second resend.
        myTimerThread = new MyTimerThread();
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
/**
 * 终点经纬度
 */
        eList.clear();
        // Clearing first keeps exactly one end point and one start point in the lists.
        eList.add((NaviLatLng) getIntent().getParcelableExtra("end"));
        /**
         * 起点经纬度
         */
        sList.clear();

        sList.add((NaviLatLng) getIntent().getParcelableExtra("start"));
        initBLE();
    }


    /**
     * Connects only when the service is not already connected and Tools.isBondDevice reports a
     * bonded device; the device address is read from preferences.
     */
    private void initBLE() {
        mBDNaviConnectBLEService = BDNaviConnectBLEService.getIntance();
        L.eNavi(mBDNaviConnectBLEService.getConnectStatue() + "--->GPSNaviActivity");

        if (mBDNaviConnectBLEService.getConnectStatue() != BluetoothProfile.STATE_CONNECTED && Tools.isBondDevice(this)) {
            mBDNaviConnectBLEService.initBlueTooth();
            L.eNavi("开始连接蓝牙");
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(PreferenceUtils.getPrefString(this, "bondDeviceAddress", ""));
            if (device == null) {
                ToastUtil.showToast(this, "Device not found.  Unable to connect.");
                L.eNavi("Device not found.  Unable to connect.");
                return;
            }
            mBDNaviConnectBLEService.connect(device);
        }
    }


    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // If strategyConvert throws, the route is calculated with strategy 0.
        int strategy = 0;
        try {
            //再次强调，最后一个参数为true时代表多路径，否则代表单路径
            strategy = mAMapNavi.strategyConvert(true, false, false, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result comes back through onCalculateRouteSuccess.
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        super.onCalculateRouteSuccess(routeIds);
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        mLength = naviPath.getAllLength();
        mTime = naviPath.getAllTime();
        saveDaohnagMSG();
        Log.e("导航的信息是：", mLength + "#" + mTime);
        // Real GPS navigation starts only after the route's totals are saved.
        mAMapNavi.startNavi(NaviType.GPS);
    }

    private void saveDaohnagMSG() {
        PreferenceUtils.setPrefInt(this, "mLength", mLength);
        PreferenceUtils.setPrefInt(this, "mTime", mTime);
    }


    /**
     * Resends its packet and then reposts itself, so it loops every 3 seconds until
     * removeCallbacks drops it.
     */
    private class MyTimerThread implements Runnable {
        public byte[] sendBytes;

        @Override
        public void run() {
            // sendBytes must be set before the first run, as onNaviInfoUpdate does.
            L.e("sendBytes sizes" + sendBytes.length + "content :" + sendBytes.toString());
            mBDNaviConnectBLEService.setByteList(sendBytes);
            mBDNaviConnectBLEService.start();
            BDNaviConnectBLEService.isFirstStart = false;
            mMainHandler.postDelayed(this, 3000);//延时3秒
        }
    }

    private MyTimerThread myTimerThread;
    /**
     * A Handler created with no looper runs its posts on the thread that built the activity, so
     * every send and clear is queued on that thread in order.
     */
    public Handler mMainHandler = new Handler();


    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        L.eNavi(naviinfo.getIconType() + "方向");

        if (isBDNaviEnd) {
            return;
        }

        byte[] sendBytes;
        // map the navigation icon type to the device's direction code
        String iconString = "01";
        switch (naviinfo.getIconType()) {
            case 1:
                iconString = "01";
                break;
            case 2:
                iconString = "07";
                break;
            case 3:
                iconString = "03";
                break;
            case 4:
                iconString = "08";
                break;
            case 5:
                iconString = "02";

                break;
            case 6:
                iconString = "06";
                break;
            case 7:
                iconString = "04";
                break;
            case 8:
                iconString = "05";
                break;
            case 13:
                iconString = "01";
                break;
            case 14:
                iconString = "22";
                break;
            case 15:
                iconString = "1f";
                break;
            case 16:
                iconString = "33";
                break;
            default:
                break;
        }

        // The packet holds one code byte plus up to four distance bytes, so lenbytes must be at
        // most 4 long.
        byte[] lenbytes = DataConverter.intToByteArray2(naviinfo.getCurStepRetainDistance());
        L.e("DP_naviInfo" + naviinfo.getCurStepRetainDistance());
        sendBytes = new byte[5];
        // The code is parsed as hex; for example icon type 15 gives "1f", which is byte 31.
        sendBytes[0] = Byte.valueOf(iconString, 16);

        for (byte j = 0; j < lenbytes.length; j++) {
            sendBytes[j + 1] = lenbytes[j];
        }

        // Cancelling the pending resend first stops the previous packet from going out after this
        // newer one.
        mMainHandler.removeCallbacks(myTimerThread);
        final byte[] tempBytes = sendBytes;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mBDNaviConnectBLEService.setByteList(tempBytes);
                mBDNaviConnectBLEService.start();
            }
        });
        // The same packet is then repeated every 3 seconds until the next update replaces it.
        myTimerThread.sendBytes = sendBytes;
        mMainHandler.postDelayed(myTimerThread, 3000);//延时3秒
    }

    @Override
    public void onArriveDestination() {

        stopBleTrans();
        finish();
    }

    @Override
    public void onStartNavi(int i) {
        // Navigation (re)started, so updates are relayed again and the service sees the same
        // state.
        isBDNaviEnd = false;
        BDNaviConnectBLEService.isBDNaviEnd = isBDNaviEnd;
    }

    @Override
    public void onNaviCancel() {
        L.e("GPS导航取消  is    end   !!!  ");
        mMainHandler.removeCallbacks(myTimerThread);
        stopBleTrans();
        finish();
    }


    @Override
    public void onEndEmulatorNavi() {

        L.e("GPS导航结束" + "   is    end   !!!");
        stopBleTrans();
        // Waits 5 seconds on a separate thread before closing the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    GPSNaviActivity.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is still passed on, so the default back handling runs after transmission
            // stops.
            stopBleTrans();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void stopBleTrans() {
        // Setting the flag first makes any later guidance update return before building a packet.
        isBDNaviEnd = true;
        mMainHandler.removeCallbacks(myTimerThread);
        // Posting the clear command puts it behind any send already queued on the handler, so it
        // is the last thing sent.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                BDNaviConnectBLEService.isBDNaviEnd = isBDNaviEnd;
                mBDNaviConnectBLEService.sendCP_CLEARN();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the resend here ends the 3-second loop, which would otherwise keep reposting
        // itself after the activity is gone.
        mMainHandler.removeCallbacks(myTimerThread);
    }
}
