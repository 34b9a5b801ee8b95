/*
 * Runs the app's main screen: a three-tab bottom menu that swaps between a location, a find and a
 * me fragment, with one warning bar for lost network and one for Bluetooth that is off or lacks
 * permissions. On create it looks up or registers an account keyed by a device pseudo-ID, syncs
 * bonded-device info with the server, binds the BLE connection service and registers one receiver
 * for Bluetooth state, user-update and connection broadcasts. The flags isBLEEnable,
 * isBLEPermissionOK and isLocationPermissionOK are shared by the receiver, the permission
 * callbacks, onResume and the warning bar's click listener, and setBLEStatus redraws the bar from
 * them. onDestroy undoes the binding and both receiver registrations.
 */
package org.valleria.app.activity.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;

import org.valleria.app.activity.fragment.FindFragment;
import org.valleria.app.activity.fragment.LocationFragment;
import org.valleria.app.activity.fragment.MeFragment;
import org.valleria.app.activity.fragment.NavigationFragment;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.UUIDRegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.app.broadcast.NetBroadcastReceiver;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.NetUtil;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.Tools;
import org.valleria.util.Utils;

/**
 * Implements the network-change callback so the network warning bar follows connectivity; init
 * publishes this instance through the static evevt field.
 */
public class MainActivity extends BaseActivity implements NetBroadcastReceiver.NetEvevt {

    private LinearLayout locationLayout;
    private LinearLayout findLayout;
    private LinearLayout meLayout;
    private LinearLayout netLayout;
    private TextView locationTextView;
    private TextView findTextView;
    private TextView meTextView;
    private TextView noBoundConnect;
    private TextView titleText;
    private ImageView locationImageView;
    private ImageView findImageView;
    private ImageView meImageView;

    private LocationFragment locationFragment;
    private FindFragment mFragment;
    private MeFragment mMeFragment;
    private NavigationFragment mNavigationFragment;
    /**
     * -1 means no fragment has been shown yet, which tells goOtherFragment to skip hiding on its
     * first call.
     */
    private int currentFragmentIndex = -1;
    /**
     * Only slots 0 to 2 are filled, in initView; goOtherFragment dereferences
     * mFragments[position], so any index it receives must point at a filled slot.
     */
    private Fragment[] mFragments = new Fragment[5];
    private Activity context = this;

    private User mUser;

    public static final String CLEAN_MESSAGE = "org.valleria.bledemo.activity.CLEAN_MESSAGE";
    private String huanXinUsername;
    private boolean isBond;
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the main thread; used only for the delayed finish after a second back press.
     */
    private Handler mHandle = new Handler();
    /**
     * Broadcasts with this action carry a serializable "user" extra that the receiver hands to the
     * me fragment.
     */
    public static final String UPDATEUSER_ACTION = "org.valleria.bledemo.activity.updateuser.action";

    /**
     * Registered twice in onCreate, with LocalBroadcastManager and with the context, so it gets
     * both in-app broadcasts and the system Bluetooth state broadcast; both paths deliver
     * onReceive on the main thread.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.e(action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing; it matches no case, so such an
                // intent changes nothing.
                int state_is = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state_is) {
                    case BluetoothAdapter.STATE_ON:
                        // Records the new state and redraws the warning bar before the service is
                        // told to reinitialise.
                        onBLEChanged(BluetoothAdapter.STATE_ON);
                        // The service is set only after binding completes, so the null check skips
                        // reinitialisation when Bluetooth turns on before the bind callback has
                        // arrived.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBDNaviConnectBLEService != null) {
                                    mBDNaviConnectBLEService.initBlueTooth();
                                }
                            }
                        });

                        break;
                    // Transitional states are ignored; only the settled ON and OFF states change
                    // the flag and the bar.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBLEChanged(BluetoothAdapter.STATE_OFF);
                        break;
                }

            } else if (action.equals(UPDATEUSER_ACTION)) {
                User user = (User) intent.getSerializableExtra("user");
                // An intent without a user leaves the screen unchanged.
                if (user == null) {
                    return;
                }
                // Switches to the me tab and then pushes the user into that fragment instance;
                // mMeFragment is never null here because initView creates it before the receiver
                // is registered.
                setMenuState(2);
                goOtherFragment(2);
                mMeFragment.setUser(user);
                mMeFragment.initData();
            } else if (action.equals("org.valleria.app.service.CONNECT_FALSE")) {
                // The connection label is set when the service reports a lost connection, and
                // cleared by the connected and bonded broadcasts below.
                noBoundConnect.setText("(未连接设备)");
            } else if (action.equals("org.valleria.app.service.CONNECT_TRUE")) {
                noBoundConnect.setText("");
            } else if (action.equals(BondDeviceActivity.ISBOND)) {
                noBoundConnect.setText("");
            }
        }
    };

    /**
     * Called once per registration in onCreate, so the local and the context registrations each
     * get their own filter instance with the same six actions.
     */
    private IntentFilter initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATEUSER_ACTION);
        intentFilter.addAction("org.valleria.app.service.CONNECT_FALSE");
        intentFilter.addAction("org.valleria.app.service.CONNECT_TRUE");
        intentFilter.addAction(BondDeviceActivity.ISBOND);
        intentFilter.addAction(CLEAN_MESSAGE);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Static and assigned in init to the current instance, so it can be read without holding a
     * MainActivity reference.
     */
    public static NetBroadcastReceiver.NetEvevt evevt;

    /**
     * Forwards the id to the location fragment, which exists only after initView has run.
     */
    public void fromShortCut(int id) {
        locationFragment.isFromIcon(id);
    }

    @Override
    public void onNetChange(int netMobile) {
        // 网络无连接
        if (netMobile == NetUtil.NETWORK_NONE) {
            netLayout.setVisibility(View.VISIBLE);
        } else {
            netLayout.setVisibility(View.GONE);
        }
    }

    private BDNaviConnectBLEService mBDNaviConnectBLEService;
    /**
     * Stores the service object returned by its LocalBinder; if the binder is of another class the
     * cast throws, the exception is caught and the field stays null.
     */
    private final ServiceConnection mDBNaviServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if(service != null){
                try {
                    mBDNaviConnectBLEService = ((BDNaviConnectBLEService.LocalBinder) service).getService();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                L.e("IBinder service is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * All three flags start true so the bar stays hidden until onResume runs the real checks.
     */
    private boolean isBLEEnable = true;
    private boolean isBLEPermissionOK = true;
    private boolean isLocationPermissionOK = true;

    /**
     * Fixes only the first failing condition, in this order: missing permission, Bluetooth off,
     * location services off. For example, with permissions granted and Bluetooth off, a tap asks
     * the adapter to turn on and leaves the location check for a later tap.
     */
    private View.OnClickListener onBLERequestListener = v -> {
        if(!isBLEPermissionOK){
            checkBluetoothPermission();
        }else if(!isBLEEnable){
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // Returns with no adapter, or when the adapter is already on and there is nothing to
            // enable.
            if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {return;}
            if(!bluetoothAdapter.enable()){
                return;
            }
            // enable() only starts switching the adapter on; the bar is not redrawn here but when
            // the STATE_ON broadcast arrives and reaches onBLEChanged.
            isBLEEnable = true;
        }else if(!isLocationPermissionOK){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen's result comes back through onActivityResult, which forwards it
            // to the me fragment.
            startActivityForResult(intent, 2);
        }
    };

    private LinearLayout ll_ble;
    private TextView tvBleStatus;
    private View vline;


    public boolean checkBattery() {
        return Utils.isIgnoringBatteryOptimizations(this) ;
    }

    /**
     * The exemption request action exists only from API 23, so older devices skip it; an exception
     * while starting the screen is caught so onCreate carries on.
     */
    private void gotoSettingIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                Intent intent = new Intent();
                String packageName = getPackageName();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:"+packageName));
                startActivity(intent);
            }catch (Exception e){
                T.showLong(this,"打开失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Values other than ON and OFF leave the flag unchanged; setBLEStatus then reads the adapter
     * itself and overwrites isBLEEnable again.
     */
    private void onBLEChanged(int ble_state){
        if(ble_state == BluetoothAdapter.STATE_OFF){
            isBLEEnable = false;
        }else if(ble_state == BluetoothAdapter.STATE_ON){
            isBLEEnable = true;
        }
        setBLEStatus();
    }

    private void setBLEStatus(){
        // A null tvBleStatus marks that the bar's views have not been looked up yet, so the
        // lookups and the click listener happen once, on the first call.
        if(tvBleStatus == null){
            tvBleStatus = findViewById(R.id.tv_bleStatus);
            ll_ble = findViewById(R.id.ble_layout);
            vline = findViewById(R.id.line_error);
            ll_ble.setOnClickListener(onBLERequestListener);
        }

        // The adapter's live state, not the broadcast-fed flag, decides isBLEEnable; a device with
        // no adapter counts as disabled.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            isBLEEnable = true;
        }else{
            isBLEEnable = false;
        }


        // Any permission or location problem together with Bluetooth off shows both messages; a
        // permission or location problem alone shows the permission message; Bluetooth off alone
        // shows the not-open message. Example: isBLEEnable false and both permission flags true
        // leads to the last case and the ble_not_open text.
        if(!isBLEEnable || !isBLEPermissionOK || !isLocationPermissionOK){
            if(!isBLEPermissionOK || !isLocationPermissionOK){
                if(!isBLEEnable){
                    ll_ble.setVisibility(View.VISIBLE);
                    tvBleStatus.setText(getResources().getString(R.string.ble_not_open)+","+getResources().getString(R.string.ble_need_permissions));
                    // The divider is shown only when the network bar is also visible, separating
                    // the two stacked bars.
                    if(netLayout.getVisibility() == View.VISIBLE){
                        vline.setVisibility(View.VISIBLE);
                    }
                }else{
                    ll_ble.setVisibility(View.VISIBLE);
                    tvBleStatus.setText(getResources().getString(R.string.ble_need_permissions));
                    if(netLayout.getVisibility() == View.VISIBLE){
                        vline.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                ll_ble.setVisibility(View.VISIBLE);
                tvBleStatus.setText(getResources().getString(R.string.ble_not_open));
                if(netLayout.getVisibility() == View.VISIBLE){
                    vline.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // With everything in order, the bar, its text and the divider are all cleared.
            ll_ble.setVisibility(View.GONE);
            tvBleStatus.setText("");
            vline.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MgApplication) getApplication()).addActivity(this, "MainActivity");
        setContentView(R.layout.content_main);
        // init runs before initView, so the account lookup and service binding start before any
        // view exists; the receiver is registered only after initView, once the views and
        // fragments its branches touch are in place.
        init();
        initView();
        initEvent();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mReceiver, initIntentFilter());
        // The Bluetooth state broadcast comes from the system and arrives only through this
        // context registration; RECEIVER_NOT_EXPORTED limits it to system and in-app senders.
        ContextCompat.registerReceiver(this, mReceiver, initIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Checked on every creation, so the exemption screen reappears each time until the app is
        // exempted.
        if(!checkBattery()){
            gotoSettingIgnoringBatteryOptimizations();
        }




    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        L.e("from icon", "onRestoreInstanceState");

    }


    /**
     * Fallback used when the account lookup fails; on resultCode 0 the new account is saved under
     * the "account" key, any other code is ignored and request errors are only logged.
     */
    private void registerByUUID() {
        OkHttpUtils.get().url(HttpUrlAddress.REGISTER_ACCOUNT_BY_UUID).addParams("uuid", Tools.getUniquePsuedoID()).build().
                execute(new Callback<RegisterModel>() {
                    @Override
                    public RegisterModel parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                        // The body is parsed into the model here, before onResponse receives it.
                        String json = response.body().string();
                        L.e(json);
                        RegisterModel mRegisterModel = new Gson().fromJson(json, RegisterModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onResponse(RegisterModel registerModel, int i) {
                        if (registerModel.getResultCode() == 0) {
                            L.e("registerByUUID");
                            PreferenceUtils.setPrefInt(MainActivity.this, "account", registerModel.getViews().getAccount());

                        }
                    }
                });

    }

    /**
     * Looks up the account stored on the server for this device's pseudo-ID; resultCode 0 saves
     * it, any other result falls through to registerByUUID, so a first install ends with an
     * account either way unless a request fails.
     */
    private void getAccountByUUID() {
        OkHttpUtils.get().url(HttpUrlAddress.GET_ACCOUNT_BY_UUID).addParams("uuid", Tools.getUniquePsuedoID()).build()
                .execute(new Callback<UUIDRegisterModel>() {

                    @Override
                    public UUIDRegisterModel parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        UUIDRegisterModel mRegisterModel = new Gson().fromJson(json, UUIDRegisterModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onResponse(UUIDRegisterModel registerModel, int i) {
                        if (registerModel.getResultCode() == 0) {
                            L.e("getAccountByUUID");
                            PreferenceUtils.setPrefInt(MainActivity.this, "account", registerModel.getViews().getAccount());
                        } else {
                            registerByUUID();
                        }
                    }
                });

    }

    private void init() {
        evevt = this;
        // An account of 0 means none is stored yet, which starts the lookup-then-register chain.
        int account = PreferenceUtils.getPrefInt(context, "account", 0);
        L.e("account","account:"+account);
        if (account == 0) {//首次安装
            getAccountByUUID();
        }
        Tools.uploadTireInfo(this, null);
        //加载
        Tools.load(context);
        // The lookup answers asynchronously on the main thread after init returns, so on a first
        // install the key is still unset here and this builds the string "-1".
        huanXinUsername = "" + PreferenceUtils.getPrefInt(context, "account", -1);
        // Uploads bonded-device info only when the stored "bondDeviceupload" flag is true.
        if (PreferenceUtils.getPrefBoolean(context, "bondDeviceupload", false)) {
            Tools.upBondDeviceInfo(context);
        }
        // On a first install the account is still 0 at this point, so getBondDeviceInfo returns
        // without a request.
        getBondDeviceInfo();
        Tools.testPlateNumber(this);
        //启动服务
        try {
            Intent gattServiceIntent = new Intent(this, BDNaviConnectBLEService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the result only goes to
            // the log, and any exception is caught so startup continues.
            boolean isBind = bindService(gattServiceIntent, mDBNaviServiceConnection, BIND_AUTO_CREATE);
            L.e("绑定服务状态："+isBind);
        }catch (Exception e){
            L.e("绑定服务出错！");
            e.printStackTrace();
        }
    }

    /**
     * Needs a stored account, address and name; if any is missing or empty it returns without a
     * request.
     */
    private void getBondDeviceInfo() {
        int account = PreferenceUtils.getPrefInt(context, "account", 0);
        String address = PreferenceUtils.getPrefString(context, "bondDeviceAddress", "");
        String name = PreferenceUtils.getPrefString(context, "bondDeviceName", "");
        if (account == 0 || address.equals("") || name.equals("")) {
            return;
        }
        L.eNet("account:" + account + "--name：" + name + "--address:" + address);
        OkHttpUtils.get().url(HttpUrlAddress.GET_BONGDEVICE_ADDRESS).addParams("account", account + "").build()
                .execute(new Callback<BondDeviceModel>() {
                    @Override
                    public BondDeviceModel parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                        String json = response.body().string();
                        L.eNet(json);
                        BondDeviceModel mRegisterModel = new Gson().fromJson(json, BondDeviceModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        L.eNet(e.toString());
                    }

                    @Override
                    public void onResponse(BondDeviceModel registerModel, int i) {
                        if (registerModel.getResultCode() == 0) {
                            L.eNet("BondDeviceModel.ViewsBean in MainActivity" + Tools.viewsBean.getDeviceMac());
                            // Stores the first server entry whose MAC contains a colon and stops;
                            // entries without a colon are skipped. With views holding an empty MAC
                            // and then a colon-separated one, the second is stored; if none
                            // qualify, nothing changes.
                            for (BondDeviceModel.ViewsBean v : registerModel.getViews()) {
                                if (v.getDeviceMac().contains(":")) {
                                    Tools.setBondDeviceInfo(context, v);
                                    return;
                                }
                            }

                        }
                    }
                });
    }


    private void initView() {

        locationTextView = (TextView) findViewById(R.id.main_activity_location_text);
        findTextView = (TextView) findViewById(R.id.main_activity_find_text);
        meTextView = (TextView) findViewById(R.id.main_activity_me_text);
        netLayout = (LinearLayout) findViewById(R.id.net_layout);
        locationImageView = (ImageView) findViewById(R.id.main_activity_location_image);
        findImageView = (ImageView) findViewById(R.id.main_activity_find_image);
        meImageView = (ImageView) findViewById(R.id.main_activity_me_image);
        locationLayout = (LinearLayout) findViewById(R.id.main_activity_location_layout);
        findLayout = (LinearLayout) findViewById(R.id.main_activity_find_layout);
        meLayout = (LinearLayout) findViewById(R.id.main_activity_me_layout);
        noBoundConnect = (TextView) findViewById(R.id.no_bound_connect);
        titleText = (TextView) findViewById(R.id.tv_title);

        // Sets the network bar's starting state; later changes arrive through onNetChange.
        if (Tools.isNetworkAvailable(context)) {
            netLayout.setVisibility(View.GONE);
        } else {
            netLayout.setVisibility(View.VISIBLE);
        }
        // A missing address or name counts as no bonded device; with both present, isBond is set
        // and the label says the device is not connected.
        if (TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "bondDeviceAddress", "")) || TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "bondDeviceName", ""))) {
            noBoundConnect.setText("(未绑定设备)");
        } else {
            isBond = true;
            noBoundConnect.setText("(未链接设备)");
        }

        // Fresh fragment instances are created on each onCreate, and slot order must match the tab
        // indexes used by initEvent and setMenuState.
        locationFragment = new LocationFragment();
        mFragments[0] = locationFragment;
        mFragment = new FindFragment();
        mFragments[1] = mFragment;
        mMeFragment = new MeFragment();
        mFragments[2] = mMeFragment;
        titleText.setText("定位");
        setMenuState(0);
        goOtherFragment(0);

    }

    private void initEvent() {
        // Each tab sets its title, highlights its own entry and switches to the fragment at the
        // same index: 0 location, 1 find, 2 me.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText("定位");
                setMenuState(0);
                goOtherFragment(0);
            }
        });

        findLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleText.setText("发现");
                setMenuState(1);
                goOtherFragment(1);
            }
        });

        meLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleText.setText("我");
                setMenuState(2);
                goOtherFragment(2);
            }
        });

    }

    /**
     * Resets all three tabs to the grey colour and inactive icons, then highlights one; a position
     * outside 0 to 2 leaves all three inactive.
     */
    private void setMenuState(int position) {
        locationTextView.setTextColor(getResources().getColor(R.color.color_7a7e83));
        findTextView.setTextColor(getResources().getColor(R.color.color_7a7e83));
        meTextView.setTextColor(getResources().getColor(R.color.color_7a7e83));

        locationImageView.setImageResource(R.mipmap.location1);
        findImageView.setImageResource(R.mipmap.find4);
        meImageView.setImageResource(R.mipmap.own2);

        switch (position) {
            case 0:
                locationTextView.setTextColor(getResources().getColor(R.color.color_1e98ff));
                locationImageView.setImageResource(R.mipmap.location2);
                break;
            case 1:
                findTextView.setTextColor(getResources().getColor(R.color.color_1e98ff));
                findImageView.setImageResource(R.mipmap.find3);
                break;
            case 2:
                meTextView.setTextColor(getResources().getColor(R.color.color_1e98ff));
                meImageView.setImageResource(R.mipmap.own1);
                break;
            default:
                break;
        }
    }

    /**
     * Fragments are hidden, never removed, so each keeps its state between tab switches. Example:
     * going from 0 to 2 for the first time hides slot 0, adds slot 2 and shows it; going back to 0
     * hides slot 2 and shows slot 0 without adding it again.
     */
    private void goOtherFragment(int position) {
        if (currentFragmentIndex != position) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            if (currentFragmentIndex !=  -1) {
                trx.hide(mFragments[currentFragmentIndex]);
            }
            // Adding happens only on a fragment's first visit, so a fragment is never added to the
            // frame twice.
            if (!mFragments[position].isAdded()) {
                trx.add(R.id.main_activity_frame, mFragments[position]);
            }
            trx.show(mFragments[position]);
            // commit() schedules the transaction, so the fragment change takes effect after this
            // method returns.
            trx.commit();
        }
        // Updated even when nothing changed, so repeated clicks on the current tab do no work.
        currentFragmentIndex = position;
    }

    public void checkBluetoothPermission() {
        L.e("checkPermission");
        // Below API 23 nothing is checked and the flags keep their previous values, which are true
        // from the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            L.e("checkPermission SDK_INT");
            // Both coarse and fine location must be granted; if either is missing, both are
            // requested and the flag stays false until onRequestPermissionsResult reports back.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
            ) {
                isBLEPermissionOK = true;
            } else {
                L.e("checkPermission----未定位1");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_ACCESS_COARSE_LOCATION);
                isBLEPermissionOK = false;
            }

            // isLocationPermissionOK reflects whether location services are on, not a runtime
            // permission.
            if(isGpsEnable()){
                isLocationPermissionOK = true;
            }else{
                isLocationPermissionOK = false;
            }

        }
    }

    /*
        检测定位服务（GPS或网络定位）是否开启
     */
    public final boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider being on is enough; only with both GPS and network location off does
        // this return false.
        if (gps || network) {
            return true;
        }
        return false;
    }






    /**
     * The location permission request uses this code, so its result sets isBLEPermissionOK.
     */
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 1;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 2;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the me fragment, including request code 2 from the location
        // settings screen.
        mMeFragment.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {
            // Only the first entry, coarse location, is checked; with coarse granted and fine
            // denied the results are [GRANTED, DENIED] and the flag becomes true.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isBLEPermissionOK = true;
            } else {
                isBLEPermissionOK = false;
            }
        }else if(requestCode == REQUEST_ACCESS_FINE_LOCATION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isLocationPermissionOK = true;
            } else {
                isLocationPermissionOK = false;
            }
        }
        // Redrawn after every permission result, whatever the request code.
        setBLEStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on each return to the screen, for example from Bluetooth or location settings,
        // then redraws the bar from the new flags.
        checkBluetoothPermission();
        setBLEStatus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MgApplication) getApplication()).removeActivity("MainActivity");
        // Teardown runs after super.onDestroy and mirrors onCreate: the service binding and both
        // receiver registrations.
        whileFinishDo();
        L.e("on MainActivity Destroy");
    }

    /**
     * Time of the last back press that showed the exit tip; 0 makes the first press always show
     * it.
     */
    private long lastBack = 0;

    @Override

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles only the first key-down of a back press, ignoring auto-repeat. Example: a press
        // at time t shows the tip and records t; a second press within 1500 ms schedules finish
        // 200 ms later and still passes the event on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) { //连续按两次返回键就退出
            if (System.currentTimeMillis() - lastBack > 1500) {
                T.showShort(context, getString(R.string.back_exit_tips));
                lastBack = System.currentTimeMillis();
                // Returns without calling super, so the first press never reaches the normal back
                // handling.
                return false;
            } else {
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

        }
        return super.dispatchKeyEvent(event);

    }

    private void whileFinishDo() {
        T.cancel();
        // Unbinding comes first; the service's onDestroy is then called directly when a service
        // object was received.
        unbindService(mDBNaviServiceConnection);
        if (mBDNaviConnectBLEService != null) {
            mBDNaviConnectBLEService.onDestroy();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both registrations from onCreate are removed, so neither the local nor the context
        // registration outlives the activity.
        localBroadcastManager.unregisterReceiver(mReceiver);
        this.unregisterReceiver(mReceiver);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the intent that started the activity, because setIntent is not
        // called here.
        super.onNewIntent(intent);
    }
}
