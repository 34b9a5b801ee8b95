/*
 * Keeps one BLE link to the bonded device alive and drives a request/reply command protocol over
 * two characteristics. initBlueTooth starts a scan, and a scan hit whose address matches the
 * stored bond address calls connect. The GATT callback then discovers services, enables CP
 * notifications, reads the device version strings and starts polling RSSI. Commands are written to
 * CP first. The device answers on CP with a two-byte status, and handleCPNotify replies to a 0x00
 * status by writing the matching payload to DP. Most state is static and shared between the GATT
 * callback, the main-thread handler and a cached thread pool, so writes may run on any of these
 * threads.
 */
package org.valleria.app.service;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.valleria.app.activity.common.MgApplication;
import org.valleria.app.activity.common.tire_pressure.TirePressureActivity;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.app.activity.mydata.SetActivity;
import org.valleria.app.service.Peripheral.PeripheralController;
import org.valleria.app.service.Peripheral.PeripheralData;
import org.valleria.util.DataConverter;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

/**
 * Bound service that owns the Bluetooth adapter, the single BluetoothGatt and the command state
 * machines; the Activity classes it casts to are looked up by name through MgApplication.
 */
public class BDNaviConnectBLEService extends Service {
    /**
     * Actions sent mostly through LocalBroadcastManager, so only receivers registered with the
     * same local manager see them; HAD_READ_VERSION is sent through the plain context instead.
     */
    public static final String BUTTON_TRUE = "org.valleria.app.service.BUTTON_TRUE";
    public static final String BUTTON_FALSE = "org.valleria.app.service.BUTTON_FALSE";
    public static final String CONNECT_TRUE = "org.valleria.app.service.CONNECT_TRUE";
    public static final String CONNECT_FALSE = "org.valleria.app.service.CONNECT_FALSE";
    public static final String DFU_CONNECT = "org.valleria.app.service.DFU_CONNECT_TRUE";
    public static final String CONN_TIME_OUT = "org.valleria.app.service.CONN_TIME_OUT";
    public static final String START_DFU = "org.valleria.app.service.START_DFU";
    public static final String DFU_ERROR = "org.valleria.app.service.DFU_ERROR";
    public static final String ACTION_DFU_WITHOUT_RESTART = "com.example.bluetooth.le.ACTION_DFU_WITHOUT_RESTART";
    public static final String HAD_READ_VERSION = "org.valleria.app.service.HAD_READ_VERSION";
    private static BluetoothManager bluetoothManager;
    /**
     * The only live GATT connection; closeGatt nulls it, and every writer checks it before use,
     * except a few paths noted below.
     */
    public static BluetoothGatt mBluetoothGatt = null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * True until start() has sent the first navigation point of a route; it is set back to true on
     * disconnect and whenever a 0x30 reply arrives after isBDNaviEnd is set.
     */
    public static boolean isFirstStart = true;
    /**
     * Set on every successful connect and cleared by start(), which lets the next start() send
     * even though no DP acknowledgement has come back yet.
     */
    private static boolean isReConnection = false;
    /**
     * Gate for start(): true means the device has answered the last DP payload (success or error),
     * so the next navigation point may be sent.
     */
    private static boolean DP_OK;
    /**
     * Set by onUnbind; while true, both scan callbacks stop scanning at once instead of
     * auto-connecting.
     */
    private static boolean isUnBind;
    /**
     * Holds the result of setting the enable-notification value on the CP descriptor; start()
     * refuses to send until it is true, and closeGatt clears it again.
     */
    private static boolean isDescriptor;
    public static boolean iSConnected;
    public static BluetoothDevice mBluetoothDevice;
    /**
     * Last newState from onConnectionStateChange, also forced to disconnected by onUnbind;
     * compared against BluetoothProfile.STATE_CONNECTED before any settings write.
     */
    public static int mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * One-byte payload shared by the speed, sensitivity and time commands: sendCP(int,int) fills
     * it, and handleCPNotify writes it to DP when the device answers a 0x00 status.
     */
    private static byte[] value = new byte[1];// cp通知时候传递的速度，灵敏度等值。
    /**
     * Handler used for all timed steps: delayed reads, the connect timeout, retries and the RSSI
     * polling loop.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private static BluetoothGattCharacteristic dfuBluetoothGattCharacteristic;
    public static String deviceAddress;
    /**
     * Selectors for sendCP(int,int); the code handles SPEED, SENSITIVE and TIME there, while TIRE
     * is not used by any shown branch.
     */
    public static final int SENSITIVE = 1;//灵敏度
    public static final int SPEED = 0;//速度
    public static final int TIME = 2;// 显示时常
    public static final int TIRE = 3;// 胎压
    // 导航和信息
    private static final UUID SERVICE_GET_DEVICE_INFO = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    ;
    /**
     * Characteristic that both receives the GET_TIRE_INFO request and notifies the tire data;
     * onCharacteristicChanged routes it to handleDeviceInfoNotify.
     */
    private static final UUID CHARACTERISTIC_GET_DEVICE_INFO_TIRE = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    ;
    /**
     * Registered instance returned by getIntance; onCreate fills it, and onUnbind clears it.
     */
    private static BDNaviConnectBLEService bdNaviConnectBLEService;
    private static Context context;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Navigation packets queued by setByteList between start() calls; start() sends one of them
     * and clears the list.
     */
    private List<byte[]> byteList = new ArrayList<byte[]>();
    /**
     * Payload written to DP when the device answers a 0x30 command with status 0x00; it keeps its
     * last value, so an empty queue makes start() resend the previous point.
     */
    private static byte[] bdNaviValue;
    private static PeripheralController mController;
    // CP DP传值
    public static int times = 0;
    // cp DP主从协议数据
    private final byte[] CP_VALUE = {0x30, 0x00, 0x05, 0x3C}; // 路书协议
    /**
     * Command headers written to CP. Their first byte is the same value handleCPNotify switches on
     * for the reply, so each header is paired with one reply branch: 0x30 navigation, 0x01 to 0x04
     * settings, 0x60 tire, 0x61 display.
     */
    private final byte[] CP_CLEAR = {0x30, 0x00, 0x05, 0x03}; // 路书协议
    private final byte[] DP_CLEAR = {0x32, 0x00, 0x00, 0x00, 0x00}; // 路书协议
    private final byte[] CP_ANTI = {0x01, 0x00, 0x01, 0x00}; // 防丢协议
    private final byte[] CP_SENSITIVE = {0x02, 0x00, 0x01, 0x00}; // 灵敏度协议
    private final byte[] CP_SPEED = {0x03, 0x00, 0x01, 0x00}; // 拍照速度值协议
    private final byte[] CP_TIME = {0x04, 0x00, 0x01, 0x00}; // 时间值协议
    private final byte[] CP_TIRE = {0x60, 0x00, 0x0f, 0x00}; // 胎压值协议
    private final byte[] CP_DISPLAY = {0x61, 0x00, 0x03, 0x00}; // 显示值协议
    /**
     * Payloads kept for the two-step tire and display writes: sendTireCP and sendDisplayCP store
     * them, and the 0x00 reply in handleCPNotify sends them to DP.
     */
    private static byte[] tireValue;
    private static byte[] displayValue;

    // service low
    private UUID SERVICE_UUID_NAVI = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    /**
     * Handles cached in onServicesDiscovered; they stay non-null from an earlier connection until
     * the next discovery replaces them.
     */
    private static BluetoothGattCharacteristic mBluetoothGattCharacteristicCP;
    private static BluetoothGattCharacteristic mBluetoothGattCharacteristicDP;
    /**
     * CP and DP share one service; CP carries command headers and device replies, DP carries
     * payloads.
     */
    private UUID CP_CHARACTERISTIC_UUID = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb"); // cp
    // 从机协议
    private UUID DP_CHARACTERISTIC_UUID = UUID.fromString("00002a5e-0000-1000-8000-00805f9b34fb"); // dp
    // 从机协议
    private UUID CLIENT_CHARACTERISTIC_CONFIG = new UUID(0x0000290200001000L, 0x800000805f9b34fbL);
    /**
     * Two-byte request written to the tire characteristic by getTireInfo; the device answers by
     * notification.
     */
    private static final byte[] GET_TIRE_INFO = {0x01, 0x60};//胎压指令
    /**
     * GATT callback shared by every connectGatt call; the framework invokes it on a binder thread,
     * not on mHandler's thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Routing tags for notifications: TYPE_NAVI goes to handleCPNotify and TYPE_INFO to
        // handleDeviceInfoNotify; getDeviceInfo reuses the same numbers to mean hardware (0) and
        // software (1) revision.
        private static final int TYPE_NAVI = 0;
        private static final int TYPE_INFO = 1;

        // Central link state handler. Any callback clears isConnecting and cancels the pending
        // reConn timeout. A success status with CONNECTED state stops scanning and starts service
        // discovery. A success status with DISCONNECTED state, or any non-success status, closes
        // the GATT, broadcasts CONNECT_FALSE and BUTTON_FALSE and scans again, which lets the scan
        // callback reconnect on its own.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnectStatus = newState;
            isConnecting = false;
            // Without this removal, reConn would still fire ten seconds after connect() and start
            // another connection attempt.
            mHandler.removeCallbacks(reConn);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {//2
                    // Marks a fresh link so start() may send the next point at once, even without
                    // a pending DP acknowledgement.
                    isReConnection = true;
                    iSConnected = true;
                    // 2 连接上的响应广播
                    L.e("Ble连接成功");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BDNaviConnectBLEService.CONNECT_TRUE));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BondDeviceActivity.ISBOND));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BDNaviConnectBLEService.BUTTON_FALSE));
                    // Treat the link as ready for a new navigation point; nothing is outstanding
                    // on a new connection.
                    DP_OK = true;
                    // 关闭扫描
                    doScanAction(false);
                    // 3 连接上后寻找服务
                    L.e("discoverServices" + mBluetoothGatt.discoverServices());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//0
                    // Closing here releases the client so the next connect() builds a new one;
                    // isFirstStart is reset so the route restarts from the first queued point.
                    closeGatt();
                    isFirstStart = true;
                    L.e("BLE断开连接" + gatt.getDevice().getAddress());
                    iSConnected = false;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CONNECT_FALSE));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BUTTON_FALSE));
                    // Scanning resumes; onScanResult or onLeScan reconnects as soon as the bonded
                    // address shows up again.
                    doScanAction(true);
                }
            } else {
                // Non-success status: same teardown as a clean disconnect but isFirstStart keeps
                // its value.
                closeGatt();
                L.e("连接失败");
                iSConnected = false;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CONNECT_FALSE));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BUTTON_FALSE));
                doScanAction(true);
            }
        }

        // Only logs which characteristic was written; no state advances here, because the protocol
        // waits for the device's reply on CP instead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                byte[] bytes = characteristic.getValue();
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append("\t").append(b);
                }
                L.e("onCharacteristicWrite Success:" + sb.toString());

                // The descriptor UUID is compared against a characteristic's UUID here, so this
                // branch only matches a characteristic that carries that UUID.
                if (characteristic.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG)) {
                    L.e("onCharacteristicWrite Success config ");
                } else if (characteristic.getUuid().equals(CP_CHARACTERISTIC_UUID)) {
                    L.e("onCharacteristicWrite Success cp ");

                } else if (characteristic.getUuid().equals(DP_CHARACTERISTIC_UUID)) {
                    L.e("onCharacteristicWrite Success dp ");
                } else if (characteristic.getUuid().equals(characteristic_DP)) {
                    L.e("onCharacteristicWrite Success dpss ");
                } else {
                    L.e("onCharacteristicWrite Success undefined");
                }
            } else {
                L.e("onCharacteristicWrite fail" + status);
            }
        }


        // Runs once per connection after discoverServices. It caches CP and DP, enables CP
        // notifications, then schedules the hardware revision read after 1 s and the first RSSI
        // read after 2 s. The delays keep these requests apart from the descriptor write, since a
        // GATT client handles one request at a time.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // If the service is missing, CP and DP keep the handles from an earlier
                // connection, so the null checks below may still pass.
                BluetoothGattService service = mBluetoothGatt.getService(SERVICE_UUID_NAVI);
                if (service != null) {
                    mBluetoothGattCharacteristicCP = service.getCharacteristic(CP_CHARACTERISTIC_UUID);
                    mBluetoothGattCharacteristicDP = service.getCharacteristic(DP_CHARACTERISTIC_UUID);

                }
                // Notifications need both the local setCharacteristicNotification call and the
                // CCCD write to the device; replies to every CP command arrive through them.
                if (mBluetoothGattCharacteristicCP != null) {
                    gatt.setCharacteristicNotification(mBluetoothGattCharacteristicCP, true);
                    BluetoothGattDescriptor bgDescriptor = mBluetoothGattCharacteristicCP.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (bgDescriptor == null) {
                        L.eNavi("onServicesDiscovered bgDescriptor为空");
                    } else {
                        // isDescriptor records only that the local value was set, not that the
                        // remote write finished; onDescriptorWrite does not update it.
                        isDescriptor = bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean isNotificationSuccess = gatt.writeDescriptor(bgDescriptor);
                        L.e("onServicesDiscovered isDescriptor" + isNotificationSuccess);
                    }
                } else {
                    L.eNavi("onServicesDiscovered Noticnation null");
                }
                // getDeviceInfo(0) reads the hardware revision; onCharacteristicRead then chains
                // the software revision read.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceInfo(TYPE_NAVI);
                    }
                }, 1000);

                // Starts the RSSI loop: each onReadRemoteRssi result schedules the next read five
                // seconds later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.readRemoteRssi();//读信号强度
                    }
                }, 2000);
            } else {
                L.e("onServicesDiscovered received: " + status);
            }

        }

        // Version reads are chained: the hardware result is saved and then triggers the software
        // read, whose result is saved and announced with HAD_READ_VERSION. Failed reads are
        // ignored, which ends the chain.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                UUID uuid = characteristic.getUuid();

                // Stored as text decoded with the platform default charset under
                // "hardwareVersion".
                if (uuid.equals(characteristic_HardwareRevision)) {//获取硬件版本
                    PreferenceUtils.setPrefString(context, "hardwareVersion", new String(characteristic.getValue()));
                    L.e("hardware version:" + new String(characteristic.getValue()));
                    // Issued only after the hardware read completes, so the two reads never
                    // overlap on the GATT client.
                    getDeviceInfo(TYPE_INFO);
                } else if (uuid.equals(characteristic_SoftwareRevision)) {
                    String softwareVersion = new String(characteristic.getValue());
                    // Fires when the last dot is the second-to-last character: for "1.2.3",
                    // lastIndexOf is 3 and length - 2 is 3, so Tools.remove is applied with "."
                    // and 2.
                    if (softwareVersion.lastIndexOf(".") == softwareVersion.length() - 2) {
                        softwareVersion = Tools.remove(softwareVersion, ".", 2);
                    }
                    PreferenceUtils.setPrefString(context, "softwareVersion", softwareVersion);
                    L.e("software version:" + softwareVersion);
                    // Sent through context.sendBroadcast, not the local manager used for the
                    // connection actions, and posted to mHandler.
                    updateBroadcast(HAD_READ_VERSION);
                }
            }

        }

        // Reads the value and does nothing with it; isDescriptor is not updated from the write
        // status.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            descriptor.getValue();
        }

        // =======================================================================
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Default route is navigation: DP, CP and any unknown UUID all go to handleCPNotify,
            // and only the tire characteristic is switched to TYPE_INFO.
            int type = TYPE_NAVI;
            String str;
            if (characteristic.getUuid().toString().equals(DP_CHARACTERISTIC_UUID.toString())) {
                str = "DP";
            } else if (characteristic.getUuid().toString().equals(CP_CHARACTERISTIC_UUID.toString())) {
                str = "CP";
            } else if (characteristic.getUuid().toString().equals(CHARACTERISTIC_GET_DEVICE_INFO_TIRE.toString())) {//胎压类型
                str = "TIRE_INFO";
                type = TYPE_INFO;
            } else {
                str = characteristic.getUuid().toString();
            }
            L.e("特性收到通知时的UUID:---" + str);
            byte[] getByte = characteristic.getValue();
            StringBuffer sb = new StringBuffer();
            boolean isFirst = true;
            for (byte b : getByte) {
                if (isFirst) {
                    isFirst = false;
                    sb.append(b);
                } else {
                    sb.append("-" + b);
                }
            }
            L.e("onCharacteristicChanged:" + "\"" + sb.toString() + "\"");
            // The two types exclude each other, so each notification reaches exactly one handler.
            if (type == TYPE_NAVI) {
                handleCPNotify(getByte);
            }
            if (type == TYPE_INFO) {
                handleDeviceInfoNotify(getByte);
            }
        }

        // Caches the RSSI for getBondDeviceRssi and schedules the next read; the loop ends only
        // when mBluetoothGatt becomes null, because the status is not checked.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            deviceRssi = rssi;
            L.e("Rssi_service", "___(" + rssi + ")");
            // Five-second polling period; each run checks the GATT again, because closeGatt may
            // have run in between.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothGatt != null)
                        mBluetoothGatt.readRemoteRssi();
                }
            }, 5000);
        }

    };

    /**
     * Parses a tire notification laid out as [0x60, length, data...]. The data is saved as a hex
     * string through TirePressureActivity.saveTireInfo and pushed to that screen if it is open.
     * Other first bytes and frames shorter than two bytes are dropped.
     */
    private void handleDeviceInfoNotify(byte[] getByte) {
        if (getByte == null || getByte.length < 2) {
            return;
        }
        if (getByte[0] == (byte) 0x60) {
            // The length byte is signed, so values from 0x80 up read as negative and fail the
            // check below. Example: {0x60, 0x03, a, b, c, d} gives 3 ≤ 6 - 2, so a, b and c are
            // copied and d is ignored.
            int Length = getByte[1];
            if (Length < 0 || Length > getByte.length - 2) {
                L.e("TireInfo length invalid:" + Length);
                return;
            }
            // A length of zero passes the check and produces an empty hex string, which is still
            // saved.
            byte[] TireInfoData = new byte[Length];
            int i = 2;
            for (int n = 0; n < TireInfoData.length; n++, i++) {
                TireInfoData[n] = getByte[i];
            }

            MgApplication mgApplication = MgApplication.getInstance();
            String tireInfoData = Tools.bytesToHexString(TireInfoData);
            L.e("TireInfo is \"" + tireInfoData + "\"");
            L.e("TireInfoDataALL is \"" + Tools.bytesToHexString(getByte) + "\"");
            // Saved before the screen lookup so the value is kept even when TirePressureActivity
            // is closed.
            TirePressureActivity.saveTireInfo(mgApplication, tireInfoData);
            TirePressureActivity act = (TirePressureActivity) mgApplication.getActivity("TirePressureActivity");
            L.e("act is null==" + (act == null));
            // The activity is looked up by name in MgApplication; a null result only means that
            // screen is not open.
            if (act != null) {
                act.whileGetInfo(true);
            }
        }
    }


    /**
     * Dispatches device replies on CP as [command, status]. Command 0x30 is the navigation
     * handshake; 0x01 to 0x04, 0x60 and 0x61 are settings. For every command, status 0x00 means
     * the device waits for the payload, which this method then writes to DP. Later statuses update
     * the UI and, for speed, sensitivity and time, advance the uploadSettings chain through
     * upSetProgress. Unknown commands and statuses are ignored.
     */
    private void handleCPNotify(byte[] getByte) {
        if (getByte == null || getByte.length < 2) {
            return;
        }
        // Navigation replies control DP_OK, the flag start() waits on before sending the next
        // point.
        if (getByte[0] == (byte) 0x30) {
            // Once the route has ended, the next start() is treated as a first start again.
            if (isBDNaviEnd) {
                isFirstStart = true;
            }
            // Each error or receive status below (0x02, 0x50, 0x51, 0x52) sets DP_OK and calls
            // start() at once, so the next queued point goes out without waiting for another
            // setByteList caller.
            switch (getByte[1]) {
                case (byte) 0x00:// 准备接收数据
                    L.eNavi("准备接收数据");
                    // After the end of a route, the device's payload request is answered with
                    // DP_CLEAR instead of a navigation point.
                    if (isBDNaviEnd) {
                        L.eNavi("cp_clean");
                        sendDP(DP_CLEAR);
                        return;
                    }
                    // bdNaviValue was chosen by start() just before it wrote CP_VALUE; sendDP
                    // skips the write if it is still null.
                    sendDP(bdNaviValue);

                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("指令执行成功");
                    // Success only reopens the gate; the next point is sent when start() is called
                    // from outside.
                    DP_OK = true;
                    break;
                case (byte) 0x02:// 指令执行错误
                    L.eNavi("指令执行错误");
                    // An error reply is handled like an acknowledgement, and the current queue is
                    // sent again at once.
                    DP_OK = true;
                    start();
                    break;
                case (byte) 0x03:// 非法指令
                    L.eNavi("非法指令");
                    break;
                // Same as the error statuses: mark acknowledged and push the next point straight
                // away.
                case (byte) 0x50:// 数据接收正确
                    L.eNavi("数据接收正确");
                    DP_OK = true;
                    start();
                    break;
                case (byte) 0x51:// 数据溢出
                    L.eNavi("数据溢出");
                    DP_OK = true;
                    start();
                    break;
                case (byte) 0x52:// 数据错误
                    L.eNavi("数据错误");
                    DP_OK = true;
                    start();
                    break;
            }

        } else if (getByte[0] == (byte) 0x01) {

            // Settings replies update SetActivity only if it is open; the uploadSettings chain
            // advances whether it is open or not.
            SetActivity mSetActivity = (SetActivity) MgApplication.getInstance().getActivity("SetActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi("开始接收数据");
                    // Payload is the single byte left in value by the last sendCP(int,int) call,
                    // whichever flag it used.
                    sendDP(value);
                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("指令执行成功");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        L.eNavi("mSetActivity.showORnotProgress(false);");
                    }

                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi("指令非法");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        L.eNavi("mSetActivity.showORnotProgress(false);");
                    }
                    break;
                default:
                    L.eNavi("指令执行失败");
                    break;
            }

        } else if (getByte[0] == (byte) 0x02) {
            // This branch pairs with the CP_SENSITIVE header, the second step of uploadSettings.
            SetActivity mSetActivity = (SetActivity) MgApplication.getInstance().getActivity("SetActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi(" anti 开始接收数据 " + value[0]);
                    // Writes the byte stored by sendCP(int,int); the log shows it before the write
                    // is queued.
                    sendDP(value);
                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("anti 指令执行成功");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("anitInfo", true);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    // Step 1 succeeded, so move to step 2 (time) and run uploadSettings again. Any
                    // other progress value means the reply came from a manual change in
                    // SetActivity.
                    if (upSetProgress == 1) {
                        upSetProgress = 2;
                        uploadSettings();
                    }
                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi("anti 指令非法");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("anitInfo", false);
                        L.eNavi("mSetActivity.showORnotProgress(false);");
                    }
                    break;
                default:
                    L.eNavi("anti 指令执行失败");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("anitInfo", false);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    // A failed step 1 cancels the rest of the chain; status 0x03 shows the error
                    // but leaves upSetProgress unchanged.
                    if (upSetProgress == 1) {
                        upSetProgress = -1;//cancel
                    }
                    break;
            }

        } else if (getByte[0] == (byte) 0x03) {
            // Pairs with the CP_SPEED header, the first step of uploadSettings.
            SetActivity mSetActivity = (SetActivity) MgApplication.getInstance().getActivity("SetActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi("speed 开始接收数据 " + value[0]);
                    sendDP(value);
                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("speed 指令执行成功");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("speedInfo", true);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    // Step 0 succeeded: advance to sensitivity (1) and send it.
                    if (upSetProgress == 0) {
                        upSetProgress = 1;
                        uploadSettings();
                    }
                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi(" speed 指令非法");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("speedInfo", false);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    break;
                default:
                    L.eNavi("speed 指令执行失败");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("speedInfo", false);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    // Failure at step 0 cancels the chain, so sensitivity and time are not sent.
                    if (upSetProgress == 0) {
                        upSetProgress = -1;
                    }
                    break;
            }

        } else if (getByte[0] == (byte) 0x04) {
            // Pairs with CP_TIME, the last step of uploadSettings.
            SetActivity mSetActivity = (SetActivity) MgApplication.getInstance().getActivity("SetActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi("time 开始接收数据 " + value[0]);
                    sendDP(value);
                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("time 指令执行成功");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("longTimeShow", true);
                        L.e("mSetActivity.showORnotProgress(false);");
                    }
                    // Time was the final setting, so the chain ends at -1.
                    if (upSetProgress == 2) {
                        upSetProgress = -1;
                        L.e("完成设置");
                    }
                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi(" time 指令非法");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("longTimeShow", false);
                        L.eNavi("mSetActivity.showORnotProgress(false);");
                    }
                    break;
                default:
                    L.eNavi("time 指令执行失败");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("longTimeShow", false);
                        L.eNavi("mSetActivity.showORnotProgress(false);");
                    }
                    if (upSetProgress == 2) {
                        upSetProgress = -1;
                    }
                    break;
            }

        } else if (getByte[0] == (byte) 0x60) {
            // Tire replies finish the dialog in TirePressureActivity: true only for status 0x01.
            TirePressureActivity mTireAct = (TirePressureActivity) MgApplication.getInstance().getActivity("TirePressureActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi("tire 开始接收数据 ");
                    // tireValue is stored by sendTireCP before the CP write; when it is null, the
                    // dialog is closed as failed instead of sending DP.
                    if (tireValue != null)
                        sendDP(tireValue);
                    else {
                        L.e("设置胎压时 tireData为空");
                        if (mTireAct != null)
                            mTireAct.dismissProDialog(false);
                    }

                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("tire 指令执行成功");
                    if (mTireAct != null)
                        mTireAct.dismissProDialog(true);
                    // Clears progress value 3, which the shown uploadSettings never sets itself.
                    if (upSetProgress == 3) {
                        upSetProgress = -1;
                        L.e("完成设置...");
                    }

                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi("tire 指令非法");
                    if (mTireAct != null)
                        mTireAct.dismissProDialog(false);
                    break;
                default:
                    L.eNavi("tire 指令执行失败");
                    if (mTireAct != null)
                        mTireAct.dismissProDialog(false);
                    if (upSetProgress == 3) {
                        upSetProgress = -1;
                    }
                    break;
            }

        } else if (getByte[0] == (byte) 0x61) {

            // Display replies report to SetActivity under "display", except the missing-payload
            // case, which reports "longTimeShow".
            SetActivity mSetActivity = (SetActivity) MgApplication.getInstance().getActivity("SetActivity");
            switch (getByte[1]) {
                case (byte) 0x00:// 开始接收数据
                    L.eNavi("display 开始接收数据 ");
                    // displayValue comes from sendDisplayCP; a null value fails the request in the
                    // UI without writing DP.
                    if (displayValue != null)
                        sendDP(displayValue);
                    else {
                        L.e("设置显示时长时 displayData为空");
                        if (mSetActivity != null) {
                            mSetActivity.showORnotProgress(false);
                            mSetActivity.upInfo("longTimeShow", false);
                            L.eNavi("mSetActivity.showORnotProgress(false);");
                        }
                    }
                    break;
                case (byte) 0x01:// 指令执行成功
                    L.eNavi("display 指令执行成功");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("display", true);
                    }

                    break;
                case (byte) 0x03:// 指令非法
                    L.eNavi("display 指令非法");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("display", false);
                    }
                    break;
                default:
                    L.eNavi("display 指令执行失败");
                    if (mSetActivity != null) {
                        mSetActivity.showORnotProgress(false);
                        mSetActivity.upInfo("display", false);
                    }


                    break;
            }

        }
    }

    /**
     * Returns the instance registered by onCreate. When none is registered, it builds a plain
     * object with new and registers it; that object has not gone through onCreate, and a later
     * onCreate keeps it as the registered instance.
     */
    public static BDNaviConnectBLEService getIntance() {
        if (null == bdNaviConnectBLEService) {
            bdNaviConnectBLEService = new BDNaviConnectBLEService();
            L.e("getIntance() is null ");
            return bdNaviConnectBLEService;
        }
        return bdNaviConnectBLEService;
    }

    /**
     * 初始化蓝牙参数
     */
    public void initBlueTooth() {
        // The stored bond address must be read before scanning, because both scan callbacks
        // compare it with each device address; with no bond stored the default is used.
        deviceAddress = PreferenceUtils.getPrefString(context, "bondDeviceAddress", "");
        // context is set in onCreate, so this returns early when called before the service has
        // been created.
        if (context == null)
            return;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // enable() returns before the adapter is on, so the scan started below can fail while the
        // radio is still switching on.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // Scanning runs until a callback finds the bonded device; initPeripheral then prepares the
        // advertising data with the same address.
        doScanAction(true);
        initPeripheral();
        L.e("//开始搜索");
    }

    /**
     * Uses BluetoothLeScanner on API 21 and later, and the deprecated adapter LE scan below that.
     */
    public void doScanAction(boolean isStart) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            scan(isStart);
        } else {
            oldVersionScan(isStart);
        }
    }

    /**
     * isScanning is set inside executor tasks, so it can lag a doScanAction call by the time the
     * task takes to run.
     */
    public boolean isScanning() {
        return isScanning;
    }

    public void setScanning(boolean scanning) {
        isScanning = scanning;
    }

    /**
     * Activate or deactivate the scan.
     *
     * @param doScan true to start the scan and false to stop the scan.
     */
    private void scan(boolean doScan) {
        // Both start and stop run on the executor, and each call creates a new ScanSettings.
        // Low-latency mode gives the fastest discovery at the highest power cost. Exceptions, for
        // example from a missing scanner while Bluetooth is off, are printed and dropped.
        try {
            final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();

            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            // The start branch checks the legacy callback field even though leCallback is what is
            // registered.
            if (doScan) {
                if (mBluetoothAdapter != null && mLeScanCallback != null) {
                    submitRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before startScan so onScanResult does not stop the
                            // scan it has just started.
                            isScanning = true;
                            scanner.startScan(null, settings, leCallback);
                        }
                    });
                }
            } else {
                // Stop needs the same leCallback instance that started the scan, or the platform
                // will not find that scan.
                submitRunnable(new Runnable() {
                    @Override
                    public void run() {
                        isScanning = false;
                        scanner.stopScan(leCallback);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 为了适配更老版本，增加oldVersionScan方法。
     */
    private void oldVersionScan(boolean doScan) {
        // Pre-Lollipop path with the same threading and flag handling as scan(); the stop task
        // does not check the adapter for null.
        if (doScan) {
            if (mBluetoothAdapter != null && mLeScanCallback != null) {
                submitRunnable(new Runnable() {
                    @Override
                    public void run() {
                        isScanning = true;
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    }
                });
            }
        } else {
            // Stop uses the same mLeScanCallback instance that started the scan.
            submitRunnable(() -> {
                isScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            });
        }
    }

    /**
     * Connect to the GATT server hosted on the Bluetooth LE device.
     * The connection result is reported asynchronously
     * through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     *
     * @param device The destination device.
     */

    public void connect(final BluetoothDevice device) {
        // Clears the cached service list through the hidden refresh call before API 28, so
        // discovery is not served from stale data.
        refreshDeviceCache();
        // Blocks both scan callbacks from calling connect again until onConnectionStateChange
        // clears the flag.
        isConnecting = true;
        //关闭连接
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a connected GATT is disconnected here; a half-open one is closed by
                // closeGatt in the delayed step.
                if (mBluetoothGatt != null && iSConnected) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                }
            }
        });
        //开始连接
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device is stored so reConn can retry against it after a timeout.
                mBluetoothDevice = device;
                if (mBluetoothDevice != null) {
                    // The one-second delay gives the disconnect posted above time to run before a
                    // new client is created; autoConnect=false asks for a direct connection
                    // attempt.
                    closeGatt();
                    mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
                }
            }
        }, 1000);
        // A new connection drops any settings upload that was in progress.
        upSetProgress = -1;
        // Ten-second timeout; it is cancelled by any onConnectionStateChange and otherwise runs
        // reConn.
        mHandler.postDelayed(reConn, 10000);
    }

    /**
     * True from connect() until the next state callback, and forced true by onUnbind to stop
     * automatic connects.
     */
    private static boolean isConnecting;
    /**
     * Legacy scan callback. It stops scanning once isScanning is false or the service is unbound.
     * Otherwise, when no connect is pending and the link is down, it connects to the device
     * matching deviceAddress.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Callbacks can still arrive after a stop was queued, so the flag is checked first.
            if (!isScanning) {//如果扫描停止，则停止
                doScanAction(false);
                return;
            }
            L.eScan("正在扫描....||" + (device.getName() == null ? "名字为空." : device.getName().toString()));
            if (isUnBind) {
                doScanAction(false);
                return;
            }
            if (!isConnecting) {//如果没在连接 自动连接
                if (getConnectStatue() != BluetoothProfile.STATE_CONNECTED) {//如果没连接，自动连接
                    // Exact string match against the stored bond address; a device advertising
                    // under another address is ignored.
                    boolean isDevice = deviceAddress.equals(device.getAddress());
                    if (isDevice) {
                        doScanAction(false);
                        connect(device);
                    }
                }
            }
        }
    };
    /**
     * Written by the scan tasks and read by both scan callbacks; it is not volatile.
     */
    private boolean isScanning = false;
    /**
     * Scan callback for API 21 and later; batch results only call super and are not used.
     */
    private ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // On failure, stop and restart the scan after 200 ms; this repeats as long as failures
        // keep coming.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            scan(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scan(true);
                }
            }, 200);
        }

        // Unlike the legacy callback, a match here calls connect without stopping the scan;
        // scanning stops once onConnectionStateChange reports a connection.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                // After onDestroy, destroyFlag makes this check false, so stray results skip the
                // stop call and go on to the checks below.
                if (!isScanning && !destroyFlag) {
                    doScanAction(false);
                    return;
                }
                BluetoothDevice device = result.getDevice();
                L.eScan("正在扫描....||" + (device.getName() == null ? "名字为空." : device.getName().toString()));
                if (isUnBind) {
                    doScanAction(false);
                    return;
                }
                // isConnecting stops repeated results for the same device from queuing several
                // connects during the one-second connect delay.
                if (!isConnecting) {//如果没在连接 自动连接
                    if (getConnectStatue() != BluetoothProfile.STATE_CONNECTED) {//如果没连接，自动连接
                        boolean isDevice = deviceAddress.equals(device.getAddress());
                        if (isDevice) {//如果找到相应的设备
                            // Each match re-enters connect(), which cancels nothing already
                            // queued, so isConnecting is the only guard against repeats.
                            connect(device);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Connection timeout. If still not connected, it broadcasts CONN_TIME_OUT and retries the last
     * device after 2 s. That retry calls connect(), which schedules this runnable again, so it
     * loops every twelve seconds until a state callback cancels it or onDestroy removes it.
     */
    private Runnable reConn = new Runnable() {

        @Override
        public void run() {
            if (!iSConnected) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CONN_TIME_OUT));
                L.e("conn time out!!!!");
                // If mBluetoothDevice is null, the retry still runs connect(), but it creates no
                // GATT.
                mHandler.postDelayed(() -> connect(mBluetoothDevice), 2000);
            }
        }
    };

    /**
     * Not synchronised; start() reads and clears the same list, possibly from another thread.
     */
    public void setByteList(byte[] value) {
        byteList.add(value);
    }


    /**
     * 路书时添加定位点，调用此方法
     */
    public void setNaviPeri(String direct, int distance) {
        // Updates the advertising data that the startAdvertising loop broadcasts; it does nothing
        // until initPeripheral has created the controller.
        if (mController == null)
            return;
        PeripheralData data = mController.getData();
        if (data != null) {
            data.setNaviDirection(direct);
            data.setNaviDistance(distance);
            L.ePeri("mPeriData navi is not null:" + direct + "---" + distance + "----" + times);
        } else {
            L.ePeri("mPeriData navi is null:" + direct + "---" + distance);
        }
    }

    /**
     * Sends one navigation point using CP_VALUE, then a DP payload when the device answers 0x00.
     * It needs a connected link and isDescriptor set. The first start sends the oldest queued
     * packet and needs a non-empty queue. Later calls send the newest packet and drop the older
     * ones; with an empty queue they resend the previous point. In every case the queue is cleared
     * and DP_OK is reset, even when sendCP's 800 ms throttle drops the write.
     */
    public void start() {

        // Queued points stay in byteList while disconnected and are used on the next start after
        // reconnect.
        if (getConnectStatue() != BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        L.eNavi("start: isDescriptor=" + isDescriptor);
        // Before notifications are set up, the device's 0x00 reply could not arrive, so nothing is
        // sent.
        if (!isDescriptor)
            return;
        // Example: packets A, B, C queued before the first start; A is sent and B and C are
        // discarded by the clear below.
        if (isFirstStart) {// 第一次开始
            if (byteList.size() == 0)
                return;

            L.eNavi("start: isFirstStart");
            isReConnection = false;
            isFirstStart = false;
            // 第一次必须为第一个点
            bdNaviValue = byteList.get(0);
            sendCP();
            // 清空有效的数据,释放内存
            byteList.clear();
            DP_OK = false;
        } else {

            // Normal path: the last point was acknowledged, so send the newest one; with packets
            // X, Y, Z queued, Z is sent.
            if (DP_OK) {// 上一个点接受传送到的发送的状态已经返回， 可以设置下一个点
                L.e("start: DP_OK");
                // An empty queue leaves bdNaviValue unchanged, so the same point is sent again.
                if (byteList.size() != 0) {
                    bdNaviValue = byteList.get(byteList.size() - 1);
                }
                sendCP();
                byteList.clear();
                DP_OK = false;

            } else {
                // First call after a reconnect: it sends without waiting for an acknowledgement
                // and spends the reconnect exemption.
                if (isReConnection) {
                    L.e("start: isReConnection");
                    if (byteList.size() != 0) {
                        bdNaviValue = byteList.get(byteList.size() - 1);
                    }
                    sendCP();
                    byteList.clear();
                    DP_OK = false;
                    isReConnection = false;
                } else {
                    // No acknowledgement and no reconnect, yet the newest point is still sent;
                    // DP_OK changes only the log output here.
                    if (byteList.size() != 0) {
                        bdNaviValue = byteList.get(byteList.size() - 1);
                    }
                    sendCP();
                    byteList.clear();
                    DP_OK = false;
                    L.eNavi("start: normal");
                }

            }
        }
    }

    /**
     * 断开连接
     */
    public void bleDisconnect() {
        // Only asks for a disconnect on the handler thread; onConnectionStateChange then closes
        // the GATT and restarts scanning, unless onUnbind has set isUnBind.
        try {
            if (mBluetoothGatt != null && iSConnected) {
                // The GATT is read again when the task runs, so closeGatt must not run in between.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mBluetoothGatt.disconnect();
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the value cached by onReadRemoteRssi and starts a new read whose result only a later
     * call will see; it returns 0 until the first read.
     */
    public int getBondDeviceRssi() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.readRemoteRssi();
        return deviceRssi;
    }

    /**
     * Updated every five seconds by the RSSI polling loop.
     */
    private static int deviceRssi = 0;

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released
     * properly.
     */
    public void closeGatt() {
        // close() drops the client and its handles. Clearing isDescriptor makes start() wait until
        // notifications are set up again on the next connection.
        try {
            if (mBluetoothGatt != null) {
                isDescriptor = false;
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取连接状态
     *
     * @return [0-2]
     */
    public int getConnectStatue() {
        // Returns one of the BluetoothProfile state constants recorded by the callback, not a live
        // query.
        return mConnectStatus;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Writes CP_CLEAR to CP on the executor and resets the advertising counter that
     * startAdvertising increments.
     */
    public void sendCP_CLEARN() {
        times = 0;
        submitRunnable(() -> {
            if (mBluetoothGattCharacteristicCP != null && mBluetoothGatt != null) {
                mBluetoothGattCharacteristicCP.setValue(CP_CLEAR);
                boolean isSuccess = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicCP);
                L.e("写入CP 清除指令 结果：" + isSuccess);
            } else {
                L.e("写入清除指令时 CP为空");
            }

        });
    }

    /**
     * 皮卡车速 灵敏度 时间设置<br/>
     *
     * @param flag  0:speed 1:sensitive 2:time
     */

    public void sendCP(int value, int flag) {
        // Keeps the byte at index 1 of DataConverter.intToByteArray's result; the protocol sends
        // one byte, so only that byte of the int reaches the device.
        byte[] bs = DataConverter.intToByteArray(value);
        // The byte is stored synchronously before the write is queued, and the device's 0x00 reply
        // reads it later, so a second call before that reply replaces the payload of the first.
        BDNaviConnectBLEService.value[0] = bs[1];
        submitRunnable(() -> {
            // The connection check runs on the pool thread, and the toast is shown from that
            // thread as well.
            if (mConnectStatus != BluetoothProfile.STATE_CONNECTED) {
                ToastUtil.showToast(context, "设备未连接，请连接设备。");
                return;
            }
            try {
                if (mBluetoothGattCharacteristicCP != null) {
                    // A flag other than the three handled leaves CP holding its previous value,
                    // which is then written again.
                    if (flag == SPEED)
                        mBluetoothGattCharacteristicCP.setValue(CP_SPEED);
                    else if (flag == SENSITIVE) {
                        mBluetoothGattCharacteristicCP.setValue(CP_SENSITIVE);
                    } else if (flag == TIME) {
                        mBluetoothGattCharacteristicCP.setValue(CP_TIME);
                    }
                    // Writes only the header; the value byte follows on DP after the device's 0x00
                    // reply reaches handleCPNotify.
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicCP);

                    L.eNavi("设置灵敏度 速度 时间 CP结果：" + isSuccess);
                } else {
                    L.eNavi("设置灵敏度 速度 时间 CP为空  ");
                }
            } catch (Exception e) {
            }

        });
    }

    /**
     * 胎压设置
     */
    public void sendTireCP(byte[] value) {
        // Two-step write: the payload is stored and only the CP_TIRE header is written now. The
        // 0x60 reply with status 0x00 sends tireValue to DP, and status 0x01 closes the dialog as
        // successful.
        tireValue = value;
        submitRunnable(new Runnable() {

            @Override
            public void run() {
                if (mConnectStatus != BluetoothProfile.STATE_CONNECTED) {
                    ToastUtil.showToast(context, "设备未连接，请连接设备。");
                    return;
                }
                try {
                    if (mBluetoothGattCharacteristicCP != null) {
                        // Exceptions from the write are silently dropped, so a failure here leaves
                        // the tire dialog waiting for a reply.
                        mBluetoothGattCharacteristicCP.setValue(CP_TIRE);
                        boolean isSuccess = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicCP);

                        L.eNavi("向CP写入  胎压模块的结果:" + isSuccess);
                    } else {
                        L.eNavi("CP为空");
                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * 显示设置
     */
    public void sendDisplayCP(byte[] value) {
        // Same two-step pattern as sendTireCP with CP_DISPLAY and the 0x61 reply branch; the log
        // text is the tire message.
        displayValue = value;
        submitRunnable(() -> {
            if (mConnectStatus != BluetoothProfile.STATE_CONNECTED) {
                ToastUtil.showToast(context, "设备未连接，请连接设备。");
                return;
            }
            try {
                if (mBluetoothGattCharacteristicCP != null) {
                    mBluetoothGattCharacteristicCP.setValue(CP_DISPLAY);
                    boolean isSuccess = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicCP);

                    L.eNavi("向CP写入  胎压模块的结果:" + isSuccess);
                } else {
                    L.eNavi("CP为空");
                }
            } catch (Exception e) {
            }

        });

    }

    /**
     * Writes one byte taken from index 1 of DataConverter.intToByteArray(value) directly to DP,
     * skipping the CP header step.
     */
    private void sendDP(int value) {
        submitRunnable(() -> {
            L.eNavi("DP Characteristic this.value" + BDNaviConnectBLEService.value);
            byte[] bytes = new byte[1];
            byte[] bs = DataConverter.intToByteArray(value);
            bytes[0] = bs[1];
            L.eNavi("DP Characteristic " + bytes[0]);
            if (null != mBluetoothGattCharacteristicDP) {
                mBluetoothGattCharacteristicDP.setValue(bytes);
                mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicDP);
            } else {
                L.eNavi("DP 写入失败");
            }
        });
    }

    /**
     * Time of the last CP_VALUE write, set on the pool thread and read by sendCP() on the caller's
     * thread.
     */
    private long lastTimeCP = 0;

    /**
     * Writes the navigation header CP_VALUE. Calls within 800 ms of the last write are dropped;
     * for example, a call 500 ms after the last one returns at once while start() still clears the
     * queue.
     */
    private void sendCP() {

        if (System.currentTimeMillis() - lastTimeCP < 800) {
            return;
        }
        submitRunnable(() -> {
            boolean isSuccess;
            if (null != mBluetoothGattCharacteristicCP) {
                isSuccess = mBluetoothGattCharacteristicCP.setValue(CP_VALUE);
                mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicCP);
                // The timestamp is taken when the write is issued, whatever the write returns;
                // isSuccess only reflects the local setValue.
                lastTimeCP = System.currentTimeMillis();
                L.eNavi("write CP：" + isSuccess);
            } else {
                L.eNavi("write CP: CP=null");
            }

        });
    }

    /**
     * Writes a payload to DP from the pool; a null value or a missing DP handle is only logged, so
     * the device waits without an answer.
     */
    private void sendDP(byte[] value) {
        submitRunnable(() -> {
            L.e("write DP:start");
            if (null != mBluetoothGattCharacteristicDP) {
                if (value != null) {
                    mBluetoothGattCharacteristicDP.setValue(value);
                    boolean t = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristicDP);
                    L.e("write DP:" + t);
                } else {
                    L.eNavi("write DP:value=null");
                }
            } else {
                L.eNavi("write DP:DP=null");
            }
        });
    }

    /**
     * Set in onDestroy; it ends the advertising loop and makes uploadSettings return at once.
     */
    private boolean destroyFlag = false;

    /**
     * Uses the application context so broadcasts and preferences outlive any Activity. Bluetooth
     * setup runs only when no instance is registered yet, so a second create, or one after
     * getIntance built an object, skips initBlueTooth.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        L.e("service onCreate()");
        context = getApplication();
        // The registered instance is replaced only after onUnbind has cleared it.
        if (null == bdNaviConnectBLEService) {
            bdNaviConnectBLEService = this;
            initBlueTooth();
            isConnecting = false;
        } else {
            L.e("service onCreate() bdNaviConnectBLEService!= null");
        }


    }


    /**
     * Creates a new controller for each call and stamps the bond address into its data; failures
     * are logged and leave mController as it was.
     */
    public void initPeripheral() {
        try {
            L.ePeri("deviceAddress" + deviceAddress);
            mController = new PeripheralController();
            mController.getData().setMac(deviceAddress);
        } catch (Exception e) {
            e.printStackTrace();
            L.ePeri(e.getMessage());
        }
    }

    /**
     * Clears isUnBind so scan callbacks may auto-connect again; all clients receive the same
     * LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        L.e("service onBind");
        isUnBind = false;
        return mBinder;
    }

    /**
     * Stops scanning, asks for a disconnect and blocks auto-connect through isConnecting. The
     * reported state is forced to disconnected before the real callback arrives, and the singleton
     * is cleared so the next onCreate registers itself again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isUnBind = true;
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        doScanAction(false);
        bleDisconnect();
        // Stays true until a state callback, which keeps both scan callbacks from reconnecting
        // after unbind.
        isConnecting = true;
        bdNaviConnectBLEService = null;
        return super.onUnbind(intent);
    }

    /**
     * shutdownNow interrupts queued and running pool tasks. destroyFlag ends the advertising
     * thread on its next check. The pending timeout is removed and the GATT closed; the RSSI task
     * stops once mBluetoothGatt is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A later submitRunnable builds a new pool, because it checks isShutdown.
        if (mExecutorPool != null)
            mExecutorPool.shutdownNow();
        destroyFlag = true;
        if (mController != null)
            mController.stopAdvertising();
        L.e("on BNNaviService destroy");
        mHandler.removeCallbacks(reConn);
        closeGatt();
    }

    /**
     * Binder for in-process clients; it returns this service object directly.
     */
    public class LocalBinder extends Binder {
        public BDNaviConnectBLEService getService() {
            return BDNaviConnectBLEService.this;
        }
    }

    /**
     * Created lazily by submitRunnable and shut down in onDestroy.
     */
    private ExecutorService mExecutorPool;

    /**
     * A cached pool runs each task on any free or new thread, so tasks submitted close together
     * may overlap and finish in any order; the GATT writes made from them are not serialised.
     */
    private void submitRunnable(Runnable r) {
        if (null == mExecutorPool || mExecutorPool.isShutdown()) {
            mExecutorPool = Executors.newCachedThreadPool();
            mExecutorPool.submit(r);
        } else {
            mExecutorPool.submit(r);
        }
    }

    /**
     * Enables notifications on the tire characteristic, waits 500 ms and writes GET_TIRE_INFO; the
     * answer arrives later through onCharacteristicChanged and handleDeviceInfoNotify. Every
     * failure path falls through to the end and reports whileGetInfo(false).
     */
    public void getTireInfo(Activity act) {
        submitRunnable(new Runnable() {

            @Override
            public void run() {
                // Null when disconnected, which routes to the failure report at the end.
                BluetoothGattService serviceInfo = mBluetoothGatt == null ? null : mBluetoothGatt.getService(SERVICE_GET_DEVICE_INFO);
                if (serviceInfo != null) {
                    BluetoothGattCharacteristic charac = serviceInfo.getCharacteristic(CHARACTERISTIC_GET_DEVICE_INFO_TIRE);
                    if (charac != null) {
                        L.e("enable serviceInfo:" + mBluetoothGatt.setCharacteristicNotification(charac, true));
                        BluetoothGattDescriptor bgDescriptor = charac
                                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (bgDescriptor != null) {
                            bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            boolean isNotificationSuccess = mBluetoothGatt.writeDescriptor(bgDescriptor);
                            L.e("isDescriptor" + isNotificationSuccess);
                            // The sleep gives the descriptor write time to finish before the
                            // characteristic write, since the GATT client takes one request at a
                            // time.
                            if (isNotificationSuccess) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 获取胎压数据
                                if (mBluetoothGatt != null) {
                                    BluetoothGattService deviceInfoService = mBluetoothGatt.getService(SERVICE_GET_DEVICE_INFO);
                                    if (deviceInfoService != null) {

                                        BluetoothGattCharacteristic tire = deviceInfoService.getCharacteristic(CHARACTERISTIC_GET_DEVICE_INFO_TIRE);
                                        // The characteristic is looked up again after the sleep;
                                        // it is not checked for null here.
                                        tire.setValue(GET_TIRE_INFO);
                                        boolean getTireInfoResult = mBluetoothGatt.writeCharacteristic(tire);
                                        L.e("getTireInfoResult:" + getTireInfoResult);
                                        // Return skips the failure report; success is reported
                                        // from handleDeviceInfoNotify when data arrives.
                                        return;
                                    }
                                } else {
                                    L.e("getInfo gatt is null");
                                }
                            } else {
                                L.e("使能失败");
                            }
                        } else {
                            L.e("bgDescriptor is null");
                        }
                    } else {
                        L.e("charac is null");
                    }
                } else {
                    L.e("service is null");
                }

                // Uses the caller's Application, not the service context, to find the tire screen.
                TirePressureActivity act1 = (TirePressureActivity) ((MgApplication) act.getApplication())
                        .getActivity("TirePressureActivity");
                L.e("getTireInfo2" + (act1 != null));
                if (act1 != null) {
                    L.e("act.whileGetInfo(false)");
                    act1.whileGetInfo(false);
                }
            }
        });
    }

    /**
     * Keeps one advertising thread at a time; a new one starts only after the previous one has
     * ended.
     */
    private Thread advertisingThread;

    /**
     * Starts a loop that increments times, writes it into the peripheral data and calls
     * startAdvertising every 80 ms. It runs until isBDNaviEnd or destroyFlag is set, and requires
     * initPeripheral to have created mController.
     */
    public void startAdvertising() {
        if (null != mController && (advertisingThread == null || !advertisingThread.isAlive())) {
            advertisingThread = new Thread(() -> {
                // Both flags are plain fields read without synchronisation, so the stop is seen on
                // a later pass of the loop.
                while (!isBDNaviEnd && !destroyFlag) {
                    try {
                        times += 1;
                        mController.getData().setTimes(times);
                        mController.startAdvertising();
                        // About 12 passes a second; times grows by one each pass until
                        // sendCP_CLEARN resets it.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        L.e("EROR", e.getMessage());
                    }
                }
            });
            advertisingThread.start();
        }
    }

    ///////////////////////////////////
    // 蓝牙模块添加
    private UUID serviceDeviceInfo = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Compared only in onCharacteristicWrite, for logging.
     */
    private UUID characteristic_DP = UUID.fromString("00002a60-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Device Information revision strings read by getDeviceInfo and handled in
     * onCharacteristicRead.
     */
    private UUID characteristic_HardwareRevision = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private UUID characteristic_SoftwareRevision = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    /**
     * Set from outside when a route ends; it ends the advertising loop and makes 0x30 replies
     * answer with DP_CLEAR.
     */
    public static boolean isBDNaviEnd;

    /**
     * @param type 0:硬件版本 1:软件版本
     */
    public void getDeviceInfo(int type) {
        // Queues one read on the pool: 0 reads the hardware revision, 1 the software revision, and
        // other values do nothing. The result comes back in onCharacteristicRead.
        submitRunnable(new Runnable() {

            @Override
            public void run() {
                if (mBluetoothGatt == null)
                    return;
                BluetoothGattService deviceInfoService = mBluetoothGatt.getService(serviceDeviceInfo);

                if (deviceInfoService == null) {
                    L.e("deviceInfoService is null");
                    return;
                }
                // A missing hardware characteristic is passed to readCharacteristic as null; the
                // software branch checks for null first.
                if (type == 0) {
                    BluetoothGattCharacteristic hardware = deviceInfoService.getCharacteristic(characteristic_HardwareRevision);

                    L.e("--read hardware " + "=null" + (hardware != null));
                    L.e("--read hardware " + "read:" + mBluetoothGatt.readCharacteristic(hardware));
                } else if (type == 1) {
                    BluetoothGattCharacteristic software = deviceInfoService.getCharacteristic(characteristic_SoftwareRevision);
                    L.e("--read software"
                            + (software != null && mBluetoothGatt.readCharacteristic(software)));
                }
            }
        });
    }

    /**
     * Posts a global broadcast to the handler thread; receivers registered only with
     * LocalBroadcastManager do not get it.
     */
    private void updateBroadcast(final String action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(action));
            }
        });

    }

    /**
     * Clears the device cache.
     */
    public boolean refreshDeviceCache() {

        // Do nothing on Android 9.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 on, the hidden refresh call is skipped and the result is always false.
            return false;
        }
        if (mBluetoothGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = mBluetoothGatt;
                // Calls the non-public BluetoothGatt.refresh by reflection; a missing method or a
                // failed call is caught and false is returned.
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                    return bool;
                }
            } catch (final Exception localException) {

                L.e("An exception occured while refreshing device");
            }
        }
        return false;
    }


    //upload settings
    private int upSetProgress = -1;

    /**
     * Sends the stored speed, sensitivity and time settings in turn, one command per run, tracked
     * by upSetProgress: -1 idle, 0 speed, 1 sensitivity, 2 time. Each run sends the current step,
     * and the matching success reply in handleCPNotify advances the step and calls this again.
     * Invalid or missing values skip a step.
     */
    private void uploadSettings() {
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                // Checked first so a task queued just before onDestroy does nothing.
                if (destroyFlag)
                    return;
                L.e("BDService uploadSettings" + upSetProgress);
                // Settings are read for the address of the last connected device, which must not
                // be null here.
                BondDeviceModel.ViewsBean bean = Tools.getBondDeviceInfo(context, mBluetoothDevice.getAddress());
                //判断设置项是否为空
                if (bean.getDeviceMac() == null || bean.getDeviceMac().equals("")) {
                    return;
                }
                //speed
                if (upSetProgress == -1)
                    upSetProgress = 0;
                // Example: the speed index "5" maps through SECTIONS_MEANING_VALUES[5]; a mapped
                // value of -3 is sent as 7, a value of 12 is out of range and skips to
                // sensitivity.
                if (upSetProgress == 0) {
                    String spe = bean.getSpeedInfo();
                    if (Tools.isNumeric(spe)) {
                        int index = Integer.valueOf(spe);
                        // Indices outside 0 to 20 are skipped, so the table lookup needs at least
                        // 21 entries.
                        if (index <= 20 && index >= 0) {
                            int speed = SetActivity.SECTIONS_MEANING_VALUES[index];
                            L.e("speed:" + speed);
                            if (speed < -10 || speed > 10) {//速度范围-10~10
                                upSetProgress = 1;
                            } else {
                                // The device takes speed in 0 to 20, so -10 to 10 is shifted by
                                // 10.
                                speed += 10;
                                //速度范围-10~10，加10 转为0~20
                                sendCP(speed, BDNaviConnectBLEService.SPEED);
                                return;
                            }
                        }
                    }
                    upSetProgress = 1;
                }
                // Reached directly when speed was skipped. Example: a mapped value of -15 becomes
                // 35 and is raised to 40; 4 becomes 54.
                if (upSetProgress == 1) {
                    //sensitive
                    String sen = bean.getSensitiveInfo();
                    if (Tools.isNumeric(sen)) {
                        int index = Integer.valueOf(bean.getSensitiveInfo());
                        if (index <= 20 && index >= 0) {
                            int sensitive = SetActivity.SECTIONS_MEANING_VALUES[index];
                            //设置速度灵敏度40-60
                            sensitive += 50;
                            // The clamp keeps the sent value in 40 to 60, whatever the table
                            // holds.
                            if (sensitive < 40) sensitive = 40;
                            else if (sensitive > 60) sensitive = 60;
                            sendCP(sensitive, BDNaviConnectBLEService.SENSITIVE);
                            return;
                        }
                    }
                    upSetProgress = 2;
                }
                // Parses longTimeShow without a numeric check; only 0 or 1 is sent, and any other
                // number ends the chain at -1.
                if (upSetProgress == 2) {
                    //time 0,1
                    int longTimeShow = Integer.valueOf(bean.getLongTimeShow());
                    L.e("longTimeShow:" + longTimeShow);
                    // After this send, the 0x04 success reply sets upSetProgress back to -1.
                    if (longTimeShow == 0 || longTimeShow == 1) {
                        sendCP(longTimeShow, BDNaviConnectBLEService.TIME);
                    } else {
                        upSetProgress = -1;
                        return;
                    }
                }

            }
        });
    }

}
