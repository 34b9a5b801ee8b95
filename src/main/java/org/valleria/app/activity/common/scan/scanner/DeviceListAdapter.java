/*
 * Holds scanned Bluetooth devices for a ListView, keyed by address so repeat scan results update a
 * row instead of adding one. Bonded devices go to the top when first added. The isConnect flag set
 * by the caller decides whether a bonded row reads as connected, and whether
 * updateRssiOfConnectedDevice may change its signal.
 */
package org.valleria.app.activity.common.scan.scanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;

/**
 * The scanned devices, the bonded one first: name, address, signal and, for the bonded one, its link state.
 */
public class DeviceListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * List order is display order. The update methods change entries in place.
     */
    private final ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<>();
    private boolean isConnect;

    public DeviceListAdapter(Context context, boolean connected) {
        mContext = context;
        isConnect = connected;
    }

    public void addOrUpdateDevice(ExtendedBluetoothDevice device) {
        for (ExtendedBluetoothDevice d : mDevices) {
            // Devices match by address. A match takes the new rssi, and isBonded is OR-ed so an
            // entry never turns unbonded this way. The name stays as first seen.
            if (d.device.getAddress().equals(device.device.getAddress())) {
                d.rssi = device.rssi;
                d.isBonded |= device.isBonded;
                notifyDataSetChanged();
                return;
            }
        }
        // Only new entries are placed here. A bonded one goes to index 0, so [A, B] plus bonded C
        // gives [C, A, B]. An existing entry that becomes bonded keeps its place.
        if (device.isBonded) {
            mDevices.add(0, device);
        } else {
            mDevices.add(device);
        }
        notifyDataSetChanged();
    }

    public void removeBondDevice() {
        // Walking backwards keeps the indexes of entries not yet visited valid while removing.
        for (int i = mDevices.size() - 1; i >= 0; i--) {
            if (mDevices.get(i).isBonded) {
                mDevices.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setIsConnect(boolean connected) {
        isConnect = connected;
        notifyDataSetChanged();
    }

    public void updateRssiOfConnectedDevice(int rssi) {
        for (ExtendedBluetoothDevice d : mDevices) {
            // Every bonded entry takes the rssi, but only while connected; nothing changes when
            // disconnected.
            if (d.isBonded && isConnect) {
                d.rssi = rssi;
                notifyDataSetChanged();
            }
        }
    }

    public void clearDevices() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_scan_device, parent, false);
        }
        // Rssi is shown only when below -2, so -60 gives "-60dBm" while 0 gives empty text.
        // Unnamed devices show the not-available string.
        ExtendedBluetoothDevice d = mDevices.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(d.name != null ? d.name : mContext.getString(R.string.not_available));
        ((TextView) view.findViewById(R.id.address)).setText(d.device.getAddress());
        ((TextView) view.findViewById(R.id.rssi)).setText(d.rssi < -2 ? d.rssi + "dBm" : "");
        TextView state = (TextView) view.findViewById(R.id.state);
        if (d.isBonded) {
            state.setText(isConnect ? R.string.scan_bonded_connected : R.string.scan_bonded);
        } else {
            state.setText("");
        }
        return view;
    }
}
