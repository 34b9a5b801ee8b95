/*
 * Plans driving routes between the start and end points passed in the launching intent, lets the
 * user pick one of up to three, then runs GPS or simulated navigation. During navigation it
 * forwards each turn direction and remaining step distance to a Bluetooth device. onCreate builds
 * the map, reads the endpoints, connects Bluetooth and registers GNSS listeners, and the engine's
 * init callback starts route calculation. A successful result draws overlays, fills the route
 * cards and starts a countdown; countdown expiry, or a non-zero result type, calls navi(). From
 * then on, onNaviInfoUpdate packs and sends a frame, and a handler resends it every 3 seconds
 * until stopBleTrans sets isBDNaviEnd.
 */
package org.valleria.app.activity.gaodenavi;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.HashMap;
import java.util.List;

import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.DataConverter;
import org.valleria.util.DisplayUtil;
import org.valleria.util.L;
import org.valleria.util.NetUtil;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

/**
 * 导航模块
 */
public class EmulatorActivity extends BaseActivity
        implements AMap.OnPolylineClickListener, View.OnClickListener, AMap.OnMapTouchListener {
    @BindView(R.id.chronometer)
    Chronometer chronometer;
    /**
     * End-of-navigation flag; stopBleTrans sets it, onStartNavi clears it, and each time it is
     * copied into BDNaviConnectBLEService's static flag; while true, onNaviInfoUpdate sends
     * nothing.
     */
    public boolean isBDNaviEnd;
    @BindView(R.id.ll_moon)
    LinearLayout llMoon;
    @BindView(R.id.tv_moonNum)
    TextView tvMoonNum;//卫星信号数量
    @BindView(R.id.navi_view)
    AMapNaviView naviView;
    @BindView(R.id.rl1)
    LinearLayout rl1;
    @BindView(R.id.rl2)
    LinearLayout rl2;
    @BindView(R.id.rl3)
    LinearLayout rl3;
    @BindView(R.id.rl_altitude)
    RelativeLayout llAltitude;
    @BindView(R.id.tv_altitude)
    TextView tvAltitude;

    @BindView(R.id.tv_time1)
    TextView tvTime1;
    @BindView(R.id.tv_time2)
    TextView tvTime2;
    @BindView(R.id.tv_time3)
    TextView tvTime3;

    @BindView(R.id.tv_title1)
    TextView tvTitle1;
    @BindView(R.id.tv_title2)
    TextView tvTitle2;
    @BindView(R.id.tv_title3)
    TextView tvTitle3;

    @BindView(R.id.tv_distance1)
    TextView tvDistance1;
    @BindView(R.id.tv_distance2)
    TextView tvDistance2;
    @BindView(R.id.tv_distance3)
    TextView tvDistance3;

    @BindView(R.id.tv_traffic1)
    TextView tvTraffic1;
    @BindView(R.id.tv_traffic2)
    TextView tvTraffic2;
    @BindView(R.id.tv_traffic3)
    TextView tvTraffic3;

    /**
     * Created while the activity is constructed, so posted runnables (the 3-second resend and the
     * delayed finish) run on that thread's looper, the UI thread.
     */
    public Handler mMainHandler = new Handler();
    private LocationManager manager;
    private LocationListener locationListener;
    /**
     * gps状态监听事件
     */
    private GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {

        // Counts satellites by walking every index up to getSatelliteCount, so count ends equal to
        // that total (e.g. 9 satellites shows "x9"); the satellite panel is made visible on the
        // first report.
        @Override
        public void onSatelliteStatusChanged(GnssStatus gpsStatus) {
                    int maxSatellites = gpsStatus.getSatelliteCount();
                    int count = 0;
                    StringBuilder sb = new StringBuilder();
                    while (count < maxSatellites) {
                        float snr = gpsStatus.getCn0DbHz(count);
                        count++;
                        sb.append("第" + count + "颗" + "：" + snr + "\n");
                    }
                    tvMoonNum.setText("x" + count);
                    llMoon.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Parallel arrays indexed by route card 0–2; initView fills them, and changeNaviMode and
     * setNaviModeInfo address one card across all five arrays by the same index.
     */
    private View[] vs = new View[3];
    private TextView[] distances = new TextView[3];
    private TextView[] times = new TextView[3];
    private TextView[] traffics = new TextView[3];
    private TextView[] titles = new TextView[3];
    private AMap mAmap;

    /**
     * On finger lift, and only once navigation has started, toggles the altitude panel; every
     * touch event also goes through isStopChronometer, which can push the auto-start countdown
     * back.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && isStartNavi) {
            llAltitude.setVisibility(llAltitude.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        isStopChronometer();
    }

    /**
     * Resend task: pushes the last frame to the Bluetooth service and reposts itself every 3
     * seconds; only one copy is pending because onNaviInfoUpdate removes it before reposting, and
     * stopBleTrans, the exit dialog and onDestroy remove it.
     */
    private class MyTimerThread implements Runnable {
        public byte[] sendBytes;

        @Override
        public void run() {
            mBDNaviConnectBLEService.setByteList(sendBytes);
            mBDNaviConnectBLEService.start();
            // After the first run, the service's static isFirstStart stays false.
            BDNaviConnectBLEService.isFirstStart = false;
            mMainHandler.postDelayed(this, 3 * 1000);
        }

    }

    private MyTimerThread myTimerThread;
    private BDNaviConnectBLEService mBDNaviConnectBLEService;


    /**
     * Order matters: initView assigns mAMapNaviView before setNaviButtons uses it, and loadData
     * fills sList/eList before onInitNaviSuccess can start route calculation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("Emu", "onCreate");

        setContentView(R.layout.activity_basic_navi);
        ButterKnife.bind(this);
        initWindows(Color.parseColor("#242831"));
        isBDNaviEnd = false;
        //更新广播
        myTimerThread = new MyTimerThread();
        initView(savedInstanceState);
        setNaviButtons(false);
        loadData();
        initBLE();
        initGPSSignal();
    }

    /**
     * 初始化GPS信号
     */
    private void initGPSSignal() {
        // If GPS is off, opens the location settings and returns without registering anything, so
        // locationListener stays null and onDestroy skips unregistering.
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请开启GPS导航", Toast.LENGTH_LONG).show();
            // 返回开启GPS导航设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
            return;
        } else {
            // Without fine-location permission it also returns before registering, leaving
            // locationListener null.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "GPS未授权", Toast.LENGTH_LONG).show();
                return;
            }
            //注册监听函数
            manager.registerGnssStatusCallback(gpsStatusListener);
            // Updates at most every 1000 ms or 1 m of movement; assigning locationListener inline
            // marks that both callbacks are registered, which onDestroy relies on.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {
                        }

                        @Override
                        public void onProviderEnabled(String s) {
                        }

                        @Override
                        public void onProviderDisabled(String s) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                changeNaviMode(0);
                break;
            case R.id.rl2:
                changeNaviMode(1);
                break;
            case R.id.rl3:
                changeNaviMode(2);
                break;
        }
    }

    /**
     * Restarts the countdown at 11 if it is down to 10 or less and still visible, e.g. a touch at
     * 4 makes the next tick show 10; above 10 nothing changes.
     */
    void isStopChronometer() {
        if (time <= 10 && chronometer.getVisibility() == View.VISIBLE) {
            time = 11;
        }
    }

    /**
     * Enables all three cards, then disables only the chosen one. It dims every overlay to 0.4
     * opacity at z-index 0 and lifts the chosen one to full opacity at z-index 1. idx indexes
     * SparseArray keys, which are kept in ascending order, so keyAt(idx) is the idx-th smallest
     * route id. The selection is also passed to the engine with selectRouteId.
     */
    private void changeNaviMode(int idx) {
        isStopChronometer();
        for (int i = 0; i < 3; i++) {
            traffics[i].setEnabled(true);
            distances[i].setEnabled(true);
            times[i].setEnabled(true);
            vs[i].setEnabled(true);
            titles[i].setEnabled(true);
        }
        traffics[idx].setEnabled(false);
        distances[idx].setEnabled(false);
        times[idx].setEnabled(false);
        vs[idx].setEnabled(false);
        titles[idx].setEnabled(false);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            routeOverlays.get(key).setTransparency(0.4f);
            routeOverlays.get(key).setZindex(0);
        }
        int key = routeOverlays.keyAt(idx);
        routeOverlays.get(key).setTransparency(1);
        routeOverlays.get(key).setZindex(1);
        routeIndex = idx;
        mAMapNavi.selectRouteId(key);
    }

    /**
     * Tags the card with its route id, shows length and time formatted by AMapUtil, and shows the
     * number of cameras on the path under a traffic-light label.
     */
    private void setNaviModeInfo(int idx, int routeId, AMapNaviPath naviPath) {
        vs[idx].setTag(routeId);
        distances[idx].setText(AMapUtil.getFriendlyLength(naviPath.getAllLength()));
        times[idx].setText(AMapUtil.getFriendlyTime(naviPath.getAllTime()));
        traffics[idx].setText("红绿灯 " + naviPath.getAllCameras().size());
    }


    /**
     * 初始化UI
     *
     * @param savedInstanceState
     */
    private void initView(Bundle savedInstanceState) {
        initTopView();
        mAMapNaviView = naviView;
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.setOnMapTouchListener(this);
        // The map is kept so later code can set the map type, handle polyline clicks and move the
        // camera.
        mAmap = mAMapNaviView.getMap();
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.setOnPolylineClickListener(this);
        mAmap.setMapType(AMap.MAP_TYPE_NORMAL);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        vs[0] = rl1;
        vs[1] = rl2;
        vs[2] = rl3;
        distances[0] = tvDistance1;
        distances[1] = tvDistance2;
        distances[2] = tvDistance3;
        traffics[0] = tvTraffic1;
        traffics[1] = tvTraffic2;
        traffics[2] = tvTraffic3;
        times[0] = tvTime1;
        times[1] = tvTime2;
        times[2] = tvTime3;
        titles[0] = tvTitle1;
        titles[1] = tvTitle2;
        titles[2] = tvTitle3;
    }


    /**
     * Countdown in chronometer ticks before navigation starts by itself; isStopChronometer can
     * reset it to 11, and navi sets it to 0.
     */
    private int time = 20;

    /**
     * Each tick decrements time; when it reaches 0 the chronometer stops and navi(null) starts
     * guidance; otherwise the label shows the remaining count, e.g. from 20 the first tick shows
     * 19.
     */
    private void initTimer() {
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer ch) {

                time--;
                if (time == 0) {//倒计时结束后自动开始导航
                    chronometer.stop();
                    navi(null);
                } else {
                    chronometer.setText("开始导航(" + time + ")");
                }
            }
        });
        chronometer.start();
    }

    /**
     * widget初始化
     */
    private void initTopView() {
        ImageView iv_back = findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView tv_title = findViewById(R.id.title_text);
        tv_title.setText(getResources().getString(R.string.guihua));

    }


    //设置导航界面布局是否可见
    private void setNaviButtons(boolean visible) {
        // Called with false during route choice to hide the SDK's navigation layout, and with true
        // from navi() to show it; the other options are set the same way both times.
        AMapNaviViewOptions options = new AMapNaviViewOptions();
        options.setLayoutVisible(visible);
        options.setScreenAlwaysBright(true);
        options.setLaneInfoShow(true);
        options.setCameraBubbleShow(true);
        options.setAutoChangeZoom(false);//设置是否自动根据路线拥堵状况切换缩放等级
        options.setAutoLockCar(true);
        mAMapNaviView.setViewOptions(options);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Each list gets exactly one point, read from the "start" and "end" parcelable extras, and
        // route calculation uses both lists.
        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        eList.clear();
        eList.add(end);
        sList.clear();
        sList.add(start);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.location.altitude");
        // Registered here and unregistered in onDestroy; it feeds the altitude text shown during
        // navigation.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Re-reads the endpoints from the intent and, after a 1-second delay, fits the camera to the
     * box containing both, with 16 pixels of padding.
     */
    private void moveCamera() {
        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        boundsBuilder.include(new LatLng(end.getLatitude(), end.getLongitude()));
        boundsBuilder.include(new LatLng(start.getLatitude(), start.getLongitude()));
        mAMapNaviView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 16));
                L.e("moveCamera");
            }
        }, 1000);
    }

    /**
     * Returns early if the device is already connected or if Tools.isBondDevice reports no bonded
     * device. Otherwise it initialises the service and connects to the address saved under
     * "bondDeviceAddress".
     */
    private void initBLE() {
        mBDNaviConnectBLEService = BDNaviConnectBLEService.getIntance();
        if (mBDNaviConnectBLEService.getConnectStatue() == BluetoothProfile.STATE_CONNECTED || !Tools.isBondDevice(this)) {
            return;
        }
        // Initializes Bluetooth adapter.
        mBDNaviConnectBLEService.initBlueTooth();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(PreferenceUtils.getPrefString(this, "bondDeviceAddress", ""));
        if (device == null) {
            ToastUtil.showToast(this, "Device not found.  Unable to connect.");
            L.eNavi("Device not found.  Unable to connect.");
            return;
        } else {
            mBDNaviConnectBLEService.connect(device);
        }
    }


    @Override
    public void onInitNaviSuccess() {
        // Route calculation starts only once the navigation engine reports it is ready.
        super.onInitNaviSuccess();
        startCalculateDriveRoute();
    }

    private void startCalculateDriveRoute() {

        // Stays 0 when strategyConvert throws, so calculation still runs with that fallback
        // strategy.
        int strategy = 0;
        try {
            strategy = mAMapNavi.strategyConvert(true, false, false, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
        // The loading dialog shown here is dismissed by either the success or the failure
        // callback.
        startLoading(EmulatorActivity.this, "规划路线中...");

    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        super.onCalculateRouteFailure(errorInfo);
        stopLoading();
        // Marks that no route is available, so changeRoute refuses to select, and shows the
        // recalculate panel in place of the route panel.
        calculateSuccess = false;
        findViewById(R.id.rl_Calculate).setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "计算路线失败，errorcode＝" + errorInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every overlay from the map and empties the array, so navi() leaves no choice lines
     * behind once guidance starts.
     */
    private void clearRoute() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay routeOverlay = routeOverlays.valueAt(i);
            routeOverlay.setTrafficLine(true);
            routeOverlay.removeFromMap();
        }
        routeOverlays.clear();
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess(aMapCalcRouteResult);
        findViewById(R.id.rl_Calculate).setVisibility(View.GONE);
        // When the result type is 0 the route-choice panel is filled; any other type hides it and
        // starts navigating at once.
        if (aMapCalcRouteResult.getCalcRouteType() == 0) {
            findViewById(R.id.main).setVisibility(View.VISIBLE);
            stopLoading();
            L.e("Emulator", "onCalculateRouteSuccess");
            int[] ids = aMapCalcRouteResult.getRouteid();
            routeOverlays.clear();
            HashMap<Integer, AMapNaviPath> allNaviRoute = mAMapNavi.getNaviPaths();

            // One card per returned route id, so at most three ids can be shown; a card is shown
            // even if its path is missing, but only found paths get an overlay and info.
            for (int i = 0; i < ids.length; i++) {
                vs[i].setVisibility(View.VISIBLE);
                AMapNaviPath naviPath = allNaviRoute.get(ids[i]);
                if (naviPath != null) {
                    drawRoutes(ids[i], naviPath);
                    setNaviModeInfo(i, ids[i], naviPath);
                }
            }
            // Countdown and default selection start only after all overlays exist, since
            // changeRoute indexes routeOverlays.
            initTimer();
            changeRoute();
        } else {
            findViewById(R.id.main).setVisibility(View.GONE);
            navi(null);
        }
    }

    private final String TAG = "Emulator";

    /**
     * Sets calculateSuccess, draws the path 40 dp wide with traffic colouring, zooms to it with
     * 120 padding, and stores the overlay under its route id for later selection.
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        calculateSuccess = true;
        RouteOverLay mRouteOverLay = new RouteOverLay(mAMapNaviView.getMap(), path, this);
        mRouteOverLay.setTrafficLine(true);
        RouteOverlayOptions options = new RouteOverlayOptions();
        options.setLineWidth(DisplayUtil.dip2px(this, 40));
        options.setOnRouteCameShow(false);
        mRouteOverLay.setRouteOverlayOptions(options);
        mRouteOverLay.addToMap();
        mRouteOverLay.zoomToSpan(120);
        routeOverlays.put(routeId, mRouteOverLay);
    }

    /**
     * Has the View-parameter shape of a click handler and ignores v, rerunning the same
     * calculation with the stored endpoints.
     */
    public void reCalculate(View v) {
        startCalculateDriveRoute();
    }

    /**
     * Route id to overlay, filled by drawRoutes and emptied by clearRoute; its key order defines
     * the index that routeIndex and the cards use.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();
    /**
     * Index, in key order, of the selected route; set by changeNaviMode and onPolylineClick.
     */
    private int routeIndex;
    private int mTime;
    private int mLength;

    /**
     * Selects card 0 first and schedules the camera fit, then stops if no route was drawn. With
     * one route, its id is selected directly. Otherwise routeIndex, which changeNaviMode(0) has
     * just set to 0, is clamped to the array size, and that route is highlighted and selected.
     */
    public void changeRoute() {
        changeNaviMode(0);
        moveCamera();
        if (!calculateSuccess) {
            Toast.makeText(this, "请先算路", Toast.LENGTH_SHORT).show();
            return;
        }
        if (routeOverlays.size() == 1) {
            chooseRouteSuccess = true;
            // 必须告诉AMapNavi 你最后选择的哪条路
            mAMapNavi.selectRouteId(routeOverlays.keyAt(0));
            return;
        }
        if (routeIndex >= routeOverlays.size()) {
            routeIndex = 0;
        }
        int routeID = routeOverlays.keyAt(routeIndex);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            routeOverlays.get(key).setTransparency(0.4f);
            routeOverlays.get(key).setZindex(0);
        }
        routeOverlays.get(routeID).setTransparency(1);
        routeOverlays.get(routeID).setZindex(1);

        // 必须告诉AMapNavi 你最后选择的哪条路
        mAMapNavi.selectRouteId(routeID);
        chooseRouteSuccess = true;
    }

    private boolean chooseRouteSuccess = false;
    private boolean calculateSuccess = false;
    private boolean isStartNavi = false;

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        // Logs the raw icon type before the end check, so updates are still logged after guidance
        // to the device stops.
        L.e("onNaviInfoUpdate", naviinfo.getIconType() + "方向");
        if (isBDNaviEnd) return;
        int icontype = naviinfo.getIconType();
        // 导航图标类型转换为设备端的方向编码（十六进制）
        String iconString = "01";
        // Listed icon types get their own two-digit hex code; any other type keeps "01".
        switch (icontype) {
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

        // Remaining metres in the current step, turned into bytes by DataConverter for the frame.
        byte[] lenbytes = DataConverter.intToByteArray2(naviinfo.getCurStepRetainDistance());

        L.eNavi("Distance:-->>>" + String.valueOf(naviinfo.getCurStepRetainDistance()) + "\n方向:" + Byte.valueOf(iconString, 16));

        // Frame layout: byte 0 is the direction code parsed as hex (e.g. "1f" gives 31), followed
        // by the distance bytes in order from index 1; unfilled slots stay 0.
        byte[] sendBytes = new byte[5];

        sendBytes[0] = Byte.valueOf(iconString, 16);

        for (byte j = 0; j < lenbytes.length; j++) {
            sendBytes[j + 1] = lenbytes[j];
        }

        // Cancels the pending resend so the old frame is not sent after this newer one.
        mMainHandler.removeCallbacks(myTimerThread);

        int distance;
        String dir;

        distance = naviinfo.getCurStepRetainDistance();
        dir = iconString;

        // Sends the new frame at once, then hands it to the resend task so it repeats every 3
        // seconds until the next update or the end of guidance.
        mBDNaviConnectBLEService.setByteList(sendBytes);
        mBDNaviConnectBLEService.setNaviPeri(dir, distance);

        mBDNaviConnectBLEService.start();
        myTimerThread.sendBytes = sendBytes;
        mMainHandler.postDelayed(myTimerThread, 3 * 1000);

    }

    @Override
    public void onArriveDestination() {
        stopBleTrans();
    }

    @Override
    public void onStartNavi(int type) {
        // Clears the end flag in both the activity and the service before advertising, so
        // navigation updates flow again.
        isBDNaviEnd = false;
        BDNaviConnectBLEService.isBDNaviEnd = isBDNaviEnd;
        mBDNaviConnectBLEService.startAdvertising();
    }

    @Override
    public void onNaviCancel() {
    }


    /**
     * Ignored with only one route. Otherwise it takes the first point of the tapped line and, for
     * each route, scans its coordinates for one within 1e-6 degrees of latitude and 1e-5 of
     * longitude. A match on another route highlights and selects it and syncs the cards; a match
     * on the current route only stops scanning that route.
     */
    @Override
    public void onPolylineClick(Polyline polyline) {
        L.e(TAG, "onPolylineClick");
        if (routeOverlays != null && routeOverlays.size() == 1) {
            return;
        }
        List<LatLng> pointList = polyline.getPoints();
        if (pointList.size() == 0) {
            return;
        }
        LatLng latLng = pointList.get(0);
        //遍历路径
        for (int j = 0; j < routeOverlays.size(); j++) {
            int routeId = routeOverlays.keyAt(j);
            //遍历有效路径围成的形状
            List<NaviLatLng> naviLatLngList = routeOverlays.get(routeId).getAMapNaviPath().getCoordList();
            for (NaviLatLng naviLatLng : naviLatLngList) {
                boolean isEquaLatitude = Math.abs(naviLatLng.getLatitude() - latLng.latitude) <= 0.000001;
                boolean isEquaLongtitude = Math.abs(naviLatLng.getLongitude() - latLng.longitude) <= 0.00001;
                if (isEquaLatitude && isEquaLongtitude) {//如果当前位置的经纬度与路径一个点相同
                    if (j != routeIndex) {
                        for (int i = 0; i < routeOverlays.size(); i++) {
                            if (j != i) {
                                int key = routeOverlays.keyAt(i);
                                routeOverlays.get(key).setTransparency(0.4f);
                                routeOverlays.get(key).setZindex(0);
                            }
                        }
                        routeOverlays.get(routeId).setTransparency(1f);
                        routeOverlays.get(routeId).setZindex(1);

                        mAMapNavi.selectRouteId(routeId);
                        routeIndex = j;
                        chooseRouteSuccess = true;
                        changeNaviMode(j);
                        return;
                    } else {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Removes the choice overlays, stops the countdown and hides the panel and title before
     * showing the SDK layout. The "isEmulatorNavi" extra chooses simulated guidance at speed 50
     * over GPS. isStartNavi then lets taps toggle the altitude panel.
     */
    public void navi(View v) {
        clearRoute();
        chronometer.stop();
        time = 0;
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.GONE);
        mAmap.setMapType(AMap.MAP_TYPE_NORMAL);
        setNaviButtons(true);
        if (getIntent().getBooleanExtra("isEmulatorNavi", false)) {
            mAMapNavi.setEmulatorNaviSpeed(50);
            mAMapNavi.startNavi(NaviType.EMULATOR);
        } else {
            mAMapNavi.startNavi(NaviType.GPS);
        }
        isStartNavi = true;
        // Only with a known Bluetooth device: resets the service's times counter and uploads a
        // start log with the start coordinates. The device address and name fall back to the saved
        // preferences when the device reports null.
        if (null != mBDNaviConnectBLEService.getBluetoothDevice()) {
            BDNaviConnectBLEService.times = 0;
            NaviLatLng start = getIntent().getParcelableExtra("start");
            NaviLatLng end = getIntent().getParcelableExtra("end");
            String loc = start.getLatitude() + "," + start.getLongitude();
            BluetoothDevice device = mBDNaviConnectBLEService.getBluetoothDevice();
            String address;
            if (device.getAddress() != null) {
                address = device.getAddress();
            } else {
                address = PreferenceUtils.getPrefString(this, "bondDeviceAddress", "");
            }
            String bleName;
            if (device.getName() != null) {
                bleName = device.getName();
            } else {
                bleName = PreferenceUtils.getPrefString(this, "bondDeviceName", "");
            }
            NetUtil.uploadLog(address, bleName, loc, "start navi");
        }
    }

    @Override
    public boolean onNaviBackClick() {
        // The button labelled confirm cancels the resend, stops the transfer and closes the
        // activity; cancel only closes the dialog. Returning true leaves exit to this dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.navi_exit_title))
                .setMessage(getString(R.string.navi_exit_content))
                .setNegativeButton(getString(R.string.btn_confirm), (dialog1, which) -> {
                    mMainHandler.removeCallbacks(myTimerThread);
                    stopBleTrans();
                    finish();
                }).setNeutralButton(getString(R.string.btn_cancel), null).create();
        dialog.show();
        return true;
    }

    @Override
    public void onEndEmulatorNavi() {
        Log.e("导航的信息", "模拟导航已结束！！！");
        stopBleTrans();
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the transfer before default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopBleTrans();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared end path for arrival, simulation end, back key and confirmed exit: sets the end flag,
     * cancels the resend, copies the flag to the service and sends its clear command.
     */
    private void stopBleTrans() {
        isBDNaviEnd = true;
        mMainHandler.removeCallbacks(myTimerThread);

        if (mBDNaviConnectBLEService != null) {

            BDNaviConnectBLEService.isBDNaviEnd = isBDNaviEnd;

            mBDNaviConnectBLEService.sendCP_CLEARN();

        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the "altitude" extra in metres, or 0 if it is absent.
            if (TextUtils.equals(intent.getAction(), "com.location.altitude")) {
                tvAltitude.setText(intent.getDoubleExtra("altitude", 0) + "m");
            }
            L.e("altitude:", intent.getDoubleExtra("altitude", 0) + "");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        L.i("EmulatorActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainHandler.removeCallbacks(myTimerThread);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (locationListener != null) {
            manager.unregisterGnssStatusCallback(gpsStatusListener);
            manager.removeUpdates(locationListener);
        }
        L.i("EmulatorActivity onDestroy");
    }

    @Override
    protected void onRestart() {
        L.i("EmulatorActivity onRestart");
        super.onRestart();
    }
}
