/*
 * Dialog that runs a BLE scan for five seconds and lists what it finds, optionally only devices
 * advertising the service UUID given to getInstance. onCreateDialog builds the list and starts the
 * first scan. The button toggles scanning, a delayed task ends each scan, and dismissing the
 * dialog or picking a row stops it. mIsScanning guards stopScan, so these overlapping stop paths
 * reach the scanner only once. A picked row is handed to mListener with its device and name.
 */
package org.valleria.app.activity.common.scan;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.valleria.app.activity.common.scan.scanner.DeviceListAdapter;
import org.valleria.app.activity.common.scan.scanner.ExtendedBluetoothDevice;

public class ScannerFragment extends DialogFragment {
    /**
     * The UUID travels in the arguments as a ParcelUuid; with a null uuid the key is absent and
     * startScan scans without a filter.
     */
    private final static String PARAM_UUID = "param_uuid";
    private final static long SCAN_DURATION = 5000;

    private BluetoothLeScanner mScanner;
    private ScannerFragmentListener mListener;
    private DeviceListAdapter mAdapter;
    /**
     * Created with no looper given, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Button mScanButton;
    private boolean mIsScanning = false;

    public static ScannerFragment getInstance(UUID uuid) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        if (uuid != null) {
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach runs when the fragment is added and replaces this listener if the host context
     * implements the interface, so with such a host a listener set before show is overwritten.
     */
    public void setOnDeviceSelectedListener(ScannerFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScannerFragmentListener) {
            mListener = (ScannerFragmentListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_device_selection, null);
        ListView listview = (ListView) view.findViewById(android.R.id.list);
        listview.setEmptyView(view.findViewById(android.R.id.empty));
        mAdapter = new DeviceListAdapter(getActivity(), false);
        listview.setAdapter(mAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.scanner_title).setView(view).create();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // mListener must be set by now. stopScan runs before dismiss, and the second call
                // from onDismiss does nothing because mIsScanning is already false.
                stopScan();
                dialog.dismiss();
                ExtendedBluetoothDevice d = (ExtendedBluetoothDevice) mAdapter.getItem(position);
                mListener.onDeviceSelected(d.device, d.name);
            }
        });
        mScanButton = (Button) view.findViewById(R.id.action_cancel);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsScanning) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });
        startScan();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopScan();
        super.onDismiss(dialog);
    }

    private void startScan() {
        // Each scan starts from an empty list and fetches the scanner anew.
        mAdapter.clearDevices();
        mScanButton.setText(R.string.scanner_action_cancel);
        List<ScanFilter> filters = new ArrayList<>();
        ParcelUuid uuid = getArguments().getParcelable(PARAM_UUID);
        if (uuid != null) {
            filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
        }
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mScanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        mIsScanning = true;
        // Auto-stop after SCAN_DURATION (5000 ms); stopScan removes it, so a scan stopped by hand
        // and restarted is not cut short by the old timer.
        mHandler.postDelayed(stopScanTask, SCAN_DURATION);
    }

    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        if (mIsScanning) {
            mHandler.removeCallbacks(stopScanTask);
            mScanButton.setText(R.string.scanner_action_scan);
            mScanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result with no scan record is added with a null name; its RSSI is passed along
            // with it.
            mAdapter.addOrUpdateDevice(new ExtendedBluetoothDevice(result.getDevice(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName(), result.getRssi(), false));
        }
    };
}
