/*
 * Screen that binds to OBDService, lets the user pick a device through a scanner dialog, and lists
 * the vehicle data the service reports. After the user makes a choice, the service connects and a
 * progress dialog stays open until a connection broadcast or the first data arrives. Each data
 * callback parses the hex through OBDParser and rebuilds the list with the bonded device name
 * first. Connection-state broadcasts from the service show toasts, and the not-found case also
 * reveals a text message.
 */
package org.valleria.app.activity.common.obd;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.List;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.common.scan.ScannerFragment;
import org.valleria.app.activity.common.scan.ScannerFragmentListener;
import org.valleria.util.T;

public class OBDActivity extends BaseActivity implements OnOBDListener,ScannerFragmentListener {

    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_center)
    Button button;
    private Context ctx;
    /**
     * Backs mTextAdapter and is cleared and refilled on every data update rather than appended to.
     */
    private List<String> mData;
    private TextAdapter mTextAdapter;
    /**
     * Stays null until onServiceConnected runs, which happens after bindService returns, not
     * during onCreate.
     */
    private OBDService mOBDService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_obd);
        ButterKnife.bind(this);
        Intent it = new Intent(this, OBDService.class);
        // BIND_AUTO_CREATE starts the service if needed, and the listener is attached later in
        // conn.
        bindService(it, conn, Context.BIND_AUTO_CREATE);
        initTopView();
        mData = new ArrayList<>();
        mTextAdapter = new TextAdapter(mData, ctx);
        lv.setAdapter(mTextAdapter);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.valleria.app.activity.common.obd.ble_connected");
        filter.addAction("org.valleria.app.activity.common.obd.ble_disconnected");
        filter.addAction("org.valleria.app.activity.common.obd.ble_disconnected_failure");
        filter.addAction("org.valleria.app.activity.common.obd.obd_not_find");
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver and bindService calls in onCreate, so neither outlives the
        // activity.
        unregisterReceiver(stateReceiver);
        unbindService(conn);
    }


    @OnClick(R.id.tv_center)
    public void onClick() {
    }
    private void showScanDialog() {
        ScannerFragment dialog = ScannerFragment.getInstance(null);
        dialog.show(getSupportFragmentManager(), null);
        dialog.setOnDeviceSelectedListener(OBDActivity.this);
    }

    /**
     * True only between a device selection and the first data update, so only that first update
     * closes the progress dialog.
     */
    private boolean isShowDialog = false;

    @Override
    public void onDataChanged(String hex) {
        if(isShowDialog){
            isShowDialog = false;
            showProgressDialog(false,null);
        }
        // Parsing runs on the caller's thread, and only the list change and adapter refresh are
        // posted to the UI thread.
        List<String> list = new OBDParser(OBDActivity.this).parseData(hex);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, a parsed list ["a","b"] gives rows [device name, "a", "b"].
                mData.clear();
                mData.add(mOBDService.getBondedDeviceName());
                mData.addAll(list);
                mTextAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        mOBDService.connect(device);
        showProgressDialog(true,"连接设备中...");
        // Set after the dialog opens, so whichever arrives first, a connection broadcast or data,
        // closes it.
        isShowDialog = true;
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hidden on every broadcast, and only the not-found branch makes it visible again.
            tvContent.setVisibility(View.GONE);
            if("org.valleria.app.activity.common.obd.ble_connected".equals(action)){
                showProgressDialog(false,null);
                T.showLong(ctx,"已连接设备！");
            }else if("org.valleria.app.activity.common.obd.ble_disconnected".equals(action)){
                showProgressDialog(false,null);
                T.showLong(ctx,"与设备断开连接！");
            }else if("org.valleria.app.activity.common.obd.ble_disconnected_failure".equals(action)){
                showProgressDialog(false,null);
                T.showLong(ctx,"连接设备失败！");
            }else if("org.valleria.app.activity.common.obd.obd_not_find".equals(action)){
                T.showLong(ctx,"没有找到OBD服务,请检查是否连接正确！");
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(mOBDService.getBondedDeviceName()+":未找到OBD服务，请检查是否连接了正确的设备");
            }
        }
    };

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to OBDService.OBDBinder to get the service instance.
            OBDService.OBDBinder obdBind = (OBDService.OBDBinder) service;
            mOBDService = obdBind.getBluetoothService();
            // Registers this activity so the service's data reaches onDataChanged.
            mOBDService.setOBDListener(OBDActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Sets up the title bar: back finishes the screen, and the right icon labelled settings opens
     * the device scanner.
     */
    private void initTopView(){
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_text)).setText("车辆状况监测");

        ImageView iv_right = (ImageView) findViewById(R.id.right_image);
        iv_right.setImageResource(R.mipmap.pic_setting);
        ((TextView)findViewById(R.id.title_next_text)).setText("设置");
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScanDialog();
            }
        });
    }
}
