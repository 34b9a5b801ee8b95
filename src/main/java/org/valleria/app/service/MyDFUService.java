/*
 * Bound service that manages one BLE GATT connection and the handoff of that device into an update
 * mode. connect opens the link, connection changes go out as broadcasts, and discovered services
 * lead to a log of the device's revision strings. goToDFU writes a fixed value to a
 * characteristic, and a successful write sets isGoToDFU. After that, a disconnect starts a scan
 * for the same address, and finding it broadcasts ACTION_START_DFU. Clients reach the instance
 * through BLEBinder after binding; onCreate must have run so ctx and the adapter are set.
 */
package org.valleria.app.service;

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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

import org.valleria.util.L;
import org.valleria.util.T;

public class MyDFUService extends Service {

    /**
     * Intent actions for the broadcasts built by updateBroadcast; receivers must filter on these
     * exact strings.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED ="com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_LOAD_DFU = "com.example.bluetooth.le.LOAD_DFU";
    public static final String ACTION_START_DFU = "com.example.bluetooth.le.START_DFU";
    public static final String ACTION_RECONNECTING = "com.example.bluetooth.le.ACTION_RECONNECTING";
    public static final String ACTION_MUST_LEAKED_DEVICE = "com.example.bluetooth.le.ACTION_MUST_LEAKED_DEVICE";
    public static final String ACTION_DFU_DISCONNECT = "com.example.bluetooth.le.ACTION_DFU_DISCONNECT ";
    public static final String ACTION_FTP_PROGRESS = "com.example.bluetooth.le.ACTION_FTP_PROGRESS";




    /**
     * Values held in mConnectionState. The GATT callback sets CONNECTED or DISCONNECTED, and
     * getConnectStatue reads them.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private Context ctx;
    private static MyDFUService instance = null;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    public String mBluetoothDeviceAddress;
    /**
     * Device last passed to connect. Both scan callbacks compare found addresses against it, and
     * the newer scan path replaces it with the device it found.
     */
    public BluetoothDevice mBluetoothDevice;
    private UUID serviceHeartRate = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    // "0000180d-0000-1000-8000-00805f9b34fb"

    private UUID serviceDeviceInfo = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    // "0000180a-0000-1000-8000-00805f9b34fb" 获取设备信息


    private UUID characteristic_DP = UUID.fromString("00002a60-0000-1000-8000-00805f9b34fb");
    private UUID characteristic_HardwareRevision = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private UUID characteristic_FirmwareRevision = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private UUID characteristic_SoftwareRevision = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private BLEBinder mBinder;
    private boolean isReconnecting = false;
    private int mConnectionState = STATE_DISCONNECTED;
    private Handler mHandler;
    /**
     * Set true by setGoToDFU or by any successful characteristic write, and cleared only through
     * setGoToDFU. While true, a connect broadcasts RECONNECTING, a disconnect starts a scan, and
     * service discovery sends no broadcast.
     */
    private boolean isGoToDFU = false;
    /**
     * True while a scan runs. Both scan callbacks drop results when it is false, and the timeout
     * runnables stop a scan only while it is still set.
     */
    private boolean isScanning = false;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Created on the first newVersionScan and cast to ScanCallback at each use; scanLeDevice takes
     * that path only on API 21 and later.
     */
    private Object mNewLeScanCall;
    /**
     * Scan timeout in milliseconds (10 s) for both scan paths.
     */
    private static final int SCAN_PERIOD = 10000;

    /**
     * The GATT callback, Handler and legacy scan callback are built here, so the Handler is tied
     * to the looper of the thread that constructs the service.
     */
    public MyDFUService() {
        mBinder = new BLEBinder();
        mCallBack = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // During the update handoff, a reconnect is announced as ACTION_RECONNECTING
                // instead of ACTION_GATT_CONNECTED, so listeners can tell the two apart.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    String intentAction;

                        if(isGoToDFU){//在进行DFU的启动过程中 Reconnecting 过程，不发送连接广播
                            intentAction = ACTION_RECONNECTING;
                        }else{
                            intentAction = ACTION_GATT_CONNECTED;
                        }
                    mConnectionState = STATE_CONNECTED;
                    updateBroadcast(intentAction);
                    L.e("Connected to GATT server.");
                    // discoverServices is called inside the log argument, so this line is what
                    // starts discovery; removing the log would stop onServicesDiscovered from ever
                    // firing.
                    L.e("Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                    // Runs before discovery finishes, and onServicesDiscovered calls getDeviceInfo
                    // again once the service list is filled.
                    getDeviceInfo();
                } else {
                    // Every state other than CONNECTED lands here. The Runnable is run directly,
                    // not posted, so in update mode the scan starts right away on the callback
                    // thread, before the disconnect broadcast.
                    if (isGoToDFU) {
                        L.e("scanLeDevice when is dfuMode");
                        new Runnable(){

                            @Override
                            public void run() {
                                scanLeDevice(true);
                            }
                        }.run();
                    }
                    String intentAction;
                    intentAction = ACTION_GATT_DISCONNECTED;
                    mConnectionState = STATE_DISCONNECTED;
                    L.e("Disconnected from GATT server.");
                    // The two-argument form adds the disconnected device's address as the
                    // "address" extra.
                    updateBroadcast(intentAction,gatt.getDevice().getAddress());
                }
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                L.e("onReliableWriteCompleted");
                // Finishing a reliable write ends the connection through bleDisconnect.
                bleDisconnect();
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                // Device info is logged on every discovery, even in update mode, before the early
                // return.
                getDeviceInfo();
                if (isGoToDFU) {//不进行以下操作
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    L.e("ServiceDiscovered");
                    updateBroadcast( ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    L.e("ServiceDiscoveredFailure:" + status);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                // Read values are only logged; nothing is stored or broadcast.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    L.e("length:" + characteristic.getValue().length);
                    L.e("content:" + new String(characteristic.getValue()));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                L.e("characteristic uuid" + characteristic.getUuid());
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Any successful write on this connection sets the flag, so the next disconnect
                // starts the scan for the same address.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    isGoToDFU = true;
                    L.e("content:" + new String(characteristic.getValue())+"uuid:"+characteristic.getUuid());
                }
            }
        };
        mHandler = new Handler();
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                // Results that arrive after the scan was stopped or timed out are ignored.
                if(!isScanning){
                    L.e("isScanning is false");
                    return;
                }
                L.e("Ble name" + device.getName());
                // A match by address stops the scan and broadcasts ACTION_START_DFU; unlike the
                // newer path, it does not store the found device.
                if (device.getAddress().equals(mBluetoothDevice.getAddress())) {
                    L.e("Ble name" + device.getName());
                    scanLeDevice(false);
                    updateBroadcast(ACTION_START_DFU);
                }
            }


        };
    }

    private BluetoothGattCallback mCallBack;

    /**
     * Handed to clients by onBind so they can call this service's methods directly.
     */
    public class BLEBinder extends Binder {
        public MyDFUService getBluetoothService() {
            return MyDFUService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        instance = this;
        L.e("Service is bind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used for system services, connectGatt and toasts, so none of
        // them hold the service itself.
        ctx = getApplication();

        initBlueTooth();
    }

    private void initBlueTooth() {
        mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Without an adapter it only shows a toast, and mBluetoothAdapter stays null for later
        // calls.
        if (mBluetoothAdapter == null) {
            T.showLong(ctx, "该设备不支持蓝牙");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() starts turning Bluetooth on asynchronously, so the adapter may not be ready
            // right after this returns.
            mBluetoothAdapter.enable();
        }

    }

    // 传递广播
    private void updateBroadcast(String... action) {
        // action[0] is the intent action, and only when exactly two values are passed does the
        // second become the "address" extra. updateBroadcast(ACTION_GATT_CONNECTED) sends no
        // extra, while updateBroadcast(ACTION_GATT_DISCONNECTED, addr) adds one.
        Intent intent = new Intent(action[0]);
        if(action.length == 2)
         {intent.putExtra("address",action[1]);}

        sendBroadcast(intent);
    }

    // 连接设备
    public void connect(String address) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address string.
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice != null) {
            // autoConnect is false, so this is a direct connection attempt, and the outcome
            // arrives in mCallBack.onConnectionStateChange.
            mBluetoothGatt = mBluetoothDevice.connectGatt(ctx, false,
                    mCallBack);
            L.e("正在连接设备");
        }
    }

    /**
     * Reports STATE_DISCONNECTED until the first connection callback, and after that the last
     * state the callback set.
     */
    public int getConnectStatue() {
        return mConnectionState;
    }

    // 释放蓝牙连接
    public void bleDisconnect() {
        try {
            if (mBluetoothGatt != null) {
                L.e("close bluetoothGatt");
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                // Clearing the field lets goToDFU see that no link exists.
                mBluetoothGatt = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGoToDFU(boolean goToDFU) {
        isGoToDFU = goToDFU;
    }

    public boolean isGoToDFU() {
        return isGoToDFU;
    }

    // 进入DFU模式
    public void goToDFU() {

        BluetoothGatt gatt = mBluetoothGatt;
        // Requires an open GATT link; without one it only logs.
        if (gatt == null) {
            L.e("write时未链接");
            return;
        }
        String sendString = "sw993612_88";
        // 向蓝牙发送数据
        BluetoothGattService hService = mBluetoothGatt.getService(serviceHeartRate);
        if (hService == null) {

            L.e("dfu service 为空");
            return;
        }
        BluetoothGattCharacteristic characteristic = hService.getCharacteristic(characteristic_DP);
        // setValue(String) stores the string's bytes. The write result comes back in
        // onCharacteristicWrite, which sets isGoToDFU on success.
        characteristic.setValue(sendString);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * 新版扫描
     */
    private void newVersionScan( boolean enable) {
        // Built once and reused, so stopScan receives the same callback object that startScan
        // registered.
        if (mNewLeScanCall == null) {
            mNewLeScanCall = new ScanCallback() {

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    L.e("Batch result size==" + results.size());

                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    T.showLong(ctx, "扫描失败！");
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if(!isScanning){
                        return;
                    }
                    BluetoothDevice device = result.getDevice();
                    // On a match the scan stops, the found device replaces mBluetoothDevice, and
                    // ACTION_START_DFU is broadcast.
                    if (device.getAddress().equals(mBluetoothDevice.getAddress())) {
                        L.e("Ble name" + device.getName());
                        scanLeDevice(false);
                        mBluetoothDevice = device;
                        updateBroadcast(ACTION_START_DFU);
                    }
                }
            };
        }
        // getBluetoothLeScanner returns null while Bluetooth is off, and only the timeout runnable
        // checks for that.
        final BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();

        if (enable) {
            // The timeout is posted before the scan starts and is never cancelled. If the scan
            // already stopped, it finds isScanning false and does nothing, unless a newer scan has
            // started by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.e("---start scan");
                    if (scanner != null) {
                        if (isScanning) {
                            isScanning = false;
                            scanner.stopScan((ScanCallback) mNewLeScanCall);
                            return;
                        }
                    }
                }
            }, SCAN_PERIOD);
            isScanning = true;
            scanner.startScan((ScanCallback) mNewLeScanCall);
        } else {
            isScanning = false;
            L.e("stop scan");
            scanner.stopScan((ScanCallback) mNewLeScanCall);
        }
    }

    public void scanLeDevice(boolean enable) {
        // Below API 21 the legacy startLeScan and LeScanCallback are used; from 21 on,
        // BluetoothLeScanner is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            L.e("5.0以下");
            oldVersionScan(enable);
        } else {
            L.e("5.0以上");
            newVersionScan(enable);
        }
    }

    private void oldVersionScan(boolean enable) {
        if (enable) {
            // Same 10 s timeout pattern as newVersionScan, but through the adapter's legacy scan
            // calls.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothAdapter != null) {
                        if (isScanning) {
                            isScanning = false;
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            return;
                        }
                    }
                }
            }, SCAN_PERIOD);
            isScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            isScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Logs the cached revision values without issuing any reads, so a characteristic shows text
     * only if its value was already filled locally. Requires mBluetoothGatt to be non-null.
     */
    public void getDeviceInfo() {

        BluetoothGattService deviceInfoService = mBluetoothGatt.getService(serviceDeviceInfo);
        if(deviceInfoService==null){
            L.e("deviceInfoService is null");
            return;
        }
        BluetoothGattCharacteristic hardware = deviceInfoService.getCharacteristic(characteristic_HardwareRevision);
        BluetoothGattCharacteristic firmware = deviceInfoService.getCharacteristic(characteristic_FirmwareRevision);
        BluetoothGattCharacteristic software = deviceInfoService.getCharacteristic(characteristic_SoftwareRevision);

        // A missing characteristic or a null cached value both become "", so the log line always
        // has all three fields.
        String mHardware = hardware == null || hardware.getValue() == null ? "" : new String(hardware.getValue());
        String mFirmware = firmware == null || firmware.getValue() == null ? "" : new String(firmware.getValue());
        String mSoftware = software == null || software.getValue() == null ? "" : new String(software.getValue());
        L.e("hardware---:"+mHardware+"\t"+"firmware--:"+mFirmware+"\t"+"software--:"+mSoftware);
    }
}
