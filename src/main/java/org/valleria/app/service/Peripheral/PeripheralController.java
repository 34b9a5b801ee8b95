/*
 * Broadcasts a PeripheralData snapshot as a non-connectable Bluetooth LE advertisement. The
 * constructor gets the adapter from the Bluetooth system service, renames it and takes its
 * advertiser. That advertiser stays null on hardware without peripheral support, and every start
 * then does nothing. Callers fill or replace the data through getData or setData, then call
 * startAdvertising, which restarts advertising with a fresh payload. Each run ends on its own
 * after a one-second timeout, so a steady broadcast needs repeated starts. One AdvertiseCallback
 * instance is passed to every start and stop, because Android matches an advertising session to
 * its callback object.
 */
package org.valleria.app.service.Peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import org.valleria.app.activity.common.MgApplication;
import org.valleria.util.L;

public class PeripheralController {

    private BluetoothLeAdvertiser mLeAdvertiser;
    private BluetoothAdapter mBLEAdapter;
    private PeripheralData mData;//广播的字段信息
    /**
     * Gates only the failure and null-check logs; the success logs in the callback are written
     * regardless.
     */
    private boolean D = true;
    private boolean stopFlag = false;
    private boolean isSend = true;
    private long lastTime = 0;

    public PeripheralController() {
        init();
    }

    public PeripheralData getData() {
        return mData;
    }

    private void init() {
        mData = new PeripheralData();
        BluetoothManager m = (BluetoothManager) MgApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        mBLEAdapter = m.getAdapter();
        // The name is broadcast because createAdvertiseData sets setIncludeDeviceName, so its
        // eight characters take ten bytes of the 31-byte legacy advertising packet.
        mBLEAdapter.setName("GM-PHONE");//设置ble广播名称
        mLeAdvertiser = mBLEAdapter.getBluetoothLeAdvertiser();
        // getBluetoothLeAdvertiser also returns null while Bluetooth is off, and the advertiser is
        // never fetched again, so a controller built then never advertises.
        if(mLeAdvertiser == null) {
            L.ePeri("the device not support peripheral");
        }
    }

    public void setData(PeripheralData value) {
        this.mData = value;
    }

    public void startAdvertising() {
        L.ePeri("startAdvertising...");
        // Nothing is sent and no callback fires unless a direction string is set and the distance
        // is non-zero; a negative distance still passes.
        if(mLeAdvertiser == null || mData.getNaviDirection() == null || mData.getNaviDistance() == 0)
            return;
        // Stopping first with the same callback avoids ADVERTISE_FAILED_ALREADY_STARTED on
        // repeated calls and lets the new payload replace the running one.
        mLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        // Non-connectable, with a 1000 ms timeout; createAdvertiseData reads mData at this moment,
        // so later field changes need another start.
        mLeAdvertiser.startAdvertising(createAdvertiseSettings(false, 1000), createAdvertiseData(), mAdvertiseCallback);

    }

    public void stopAdvertising() {
        stopFlag = true;
        if(mLeAdvertiser != null) {
            mLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }


    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override

        public void onStartSuccess(AdvertiseSettings settingsInEffect) {//启动成功执行此函数
            super.onStartSuccess(settingsInEffect);
            // Set true after both success and failure, so it records that a start attempt has
            // finished, not that it succeeded.
            isSend = true;
            if (settingsInEffect != null) {
                L.ePeri("onStartSuccess TxPowerLv="
                        + settingsInEffect.getTxPowerLevel()
                        + " mode=" + settingsInEffect.getMode()
                        + " timeout=" + settingsInEffect.getTimeout());
            } else {
                L.ePeri("onStartSuccess, settingInEffect is null");
            }
            L.ePeri("onStartSuccess settingsInEffect" + settingsInEffect);
        }

        @Override

        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            isSend = true;
            if(D)
            L.ePeri("onStartFailure errorCode" + errorCode);
            if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                if(D)
                L.ePeri("Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                if(D)
                L.ePeri("Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                if(D)
                L.ePeri("Failed to start advertising as the advertising is already started");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                if(D)
                L.ePeri("Operation failed due to an internal error");
            } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                if(D)
                L.ePeri("This feature is not supported on this platform");
            }
        }
    };

    /**
     * The timeout is in milliseconds, after which the stack ends advertising without a
     * stopAdvertising call; 0 means no limit.
     */
    private AdvertiseSettings createAdvertiseSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder mSettingsBuilder = new AdvertiseSettings.Builder();
        mSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        mSettingsBuilder.setConnectable(connectable);
        mSettingsBuilder.setTimeout(timeoutMillis);
        mSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings mAdvertiseSettings = mSettingsBuilder.build();
        if (mAdvertiseSettings == null) {
            if(D)
            L.ePeri("mAdvertiseSettings == null");
        }
        return mAdvertiseSettings;
    }

    private AdvertiseData createAdvertiseData() {
        AdvertiseData.Builder mDataBuilder = new AdvertiseData.Builder();
        byte[] b = mData.getByteData();
        // The nine-byte getByteData payload makes this field thirteen bytes with its length, type
        // and two-byte key 0x4D; with the ten-byte name field, 23 of the 31 bytes are used.
        mDataBuilder.addManufacturerData(0x4D,b);
        mDataBuilder.setIncludeDeviceName(true);//广播名字
        AdvertiseData mAdvertiseData = mDataBuilder.build();
        if (mAdvertiseData == null) {
            if(D)
            L.ePeri("mAdvertiseSettings == null");
        }
        return mAdvertiseData;
    }

}
