/*
 * Shows a map screen that plots the user's position, the user's bound devices and keyword search
 * results, and hands a picked point to a navigation screen. The bound-device list is fetched over
 * HTTP and split by MAC format. Devices with a colon in the MAC are plotted directly; each other
 * device triggers a second request whose reply is plotted separately. Every source updates shared
 * fields and then calls addMarkers, which clears the map and redraws everything from those fields,
 * so anything meant to survive a redraw must be kept in a field. Location fixes from the AMap
 * client feed mPosition, the search city and an altitude broadcast. Marker taps store start and
 * end points that the info window's navigate button passes on.
 */
package org.valleria.app.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.valleria.app.activity.BaiduNavi.PoiOverlay;
import org.valleria.app.activity.gaodenavi.EmulatorActivity;
import org.valleria.app.activity.gaodenavi.search_dialog.OnSearchResult;
import org.valleria.app.activity.gaodenavi.search_dialog.SearchDialogU;
import org.valleria.app.activity.modle.BondDeviceModel;
import org.valleria.app.activity.modle.MZHInfoModel;
import org.valleria.util.GPSUtil;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.ToastUtil;
import org.valleria.util.UdpLocTools;

/**
 * Acts as the map's location source and location listener, its info-window adapter and
 * marker-click listener, the search dialog's callback and the POI search listener, so all map
 * events come back into this one object.
 */
public  class LocationFragment extends Fragment implements LocationSource, AMapLocationListener, OnSearchResult,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener {
    private Activity ctx;
    private MapView mMapView;
    private AMap mMap;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last successful fix; stays null until onLocationChanged gets error code 0, and navigation
     * from isFromIcon is refused while it is null.
     */
    private AMapLocation mLocation;
    /**
     * Same fix as a LatLng, used for the own-position marker and as the start point in
     * onMarkerClick.
     */
    private LatLng mPosition;
    public SearchDialogU mSearchDialogU;
    @BindView(R.id.tv_search)
    TextView tvSearch;

    /**
     * Marker picked from a search tip; kept so addMarkers can add it again after each map clear.
     */
    private MarkerOptions singleMarker;
    /**
     * Set by onMarkerClick and read by the info window's navigate button; turnNavigationAct builds
     * its own local copies instead.
     */
    private NaviLatLng startLocation;
    private NaviLatLng endLocation;
    private UdpLocTools mUdpTools;
    /**
     * Returned by getMakerType for markers whose IDs are in boboMarkersID, used to pick the
     * info-window device image.
     */
    private static final int TYPE_LUBAOBAO = 0;
    private static final int TYPE_MZH = 1;

    private ProgressDialog mProgressDialog;


    private Handler mHandler = new Handler();
    private String deviceName;
    /**
     * One reply per device without a colon in its MAC, appended by getMZHInfo; only the first view
     * of each reply is plotted.
     */
    private List<MZHInfoModel> mModelList = new ArrayList<>();
    /**
     * Devices with a colon in the MAC, plotted by addMarkers after coordinate conversion.
     */
    private List<BondDeviceModel.ViewsBean> mDeviceList = new ArrayList<>();
    /**
     * Marker IDs from the current redraw, rebuilt by addMarkers, so getMakerType can tell the two
     * device kinds apart; the own-position and search markers are in neither list.
     */
    private List<String> boboMarkersID = new ArrayList<>();
    private List<String> mzhMarkersID = new ArrayList<>();
    /**
     * Every position plotted in the last redraw; showAllMarkers fits the camera to these.
     */
    private List<LatLng> latLngs;
    @BindView(R.id.tv_relocation)
    TextView tvRelocation;
    /**
     * Ensures the camera is centred on the user's position only on the first redraw that has one,
     * so later redraws keep the user's pan and zoom.
     */
    private boolean isFirstLoadMap = true;
    /**
     * Ensures the launch intent's "type" extra is acted on only once, after the first successful
     * fix.
     */
    private boolean  isFirstLoc = true;
    Unbinder unbinder;
    // 查询搜索到的Poi 点的结果
    private PoiResult poiResult;
    // 每页查询的条数设置
    private static final int PAGE_SIZE = 10;
    /**
     * Latest query; onPoiSearched drops any result whose query differs, so a slower earlier search
     * cannot overwrite a newer one.
     */
    private PoiSearch.Query mQuery;
    private PoiSearch mSearch;
    /**
     * Overlay of the last search's POIs; addMarkers removes and re-adds it because mMap.clear()
     * wipes it.
     */
    private PoiOverlay searchResultLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the stored bound-device name to compare later in onHiddenChanged, and starts the
        // UDP helper, which onDestroy stops.
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        deviceName = PreferenceUtils.getPrefString(ctx, "bondDeviceName", "");
        mUdpTools = new UdpLocTools(ctx);
        mUdpTools.start();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view must receive onCreate with the saved state before use; onResume, onPause,
        // onDestroy and onSaveInstanceState are forwarded the same way further down.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_location, null);
        mMapView = v.findViewById(R.id.mMapView);
        mMapView.onCreate(savedInstanceState);
        unbinder =  ButterKnife.bind(this, v);




        return v;
    }

    @OnClick(R.id.tv_relocation)
    public void relocation(View v) {
        // Shown only after a failed fix; restarts or recreates the location client through
        // startLocation.
        startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSearchDialogU is created in initView from onViewCreated, which runs before onResume, so
        // it is set by this point.
        mSearchDialogU.resume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Posts the given string as "userName"; a reply with result code 0 is appended to mModelList
     * and the map is redrawn, so each reply causes one full redraw.
     */
    private void getMZHInfo(String userName) {
        OkHttpUtils.post()
                .url(HttpUrlAddress.GET_BONGDEVICE_ADDRESS)
                .addParams("userName", userName)
                .build()
                .execute(new Callback<MZHInfoModel>() {
                    @Override
                    public MZHInfoModel parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        MZHInfoModel mRegisterModel = new Gson().fromJson(string, MZHInfoModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e(e.toString());
                    }

                    @Override
                    public void onResponse(MZHInfoModel response, int id) {
                        // Failures and non-zero result codes are only logged or dropped, leaving
                        // the map as it was.
                        if (response.getResultCode() == 0) {
                            mModelList.add(response);
                            addMarkers();
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Order matters: the map must exist before initLocation sets listeners on it, and
     * getBondDeviceInfo's replies call addMarkers, which uses latLngs and mMap.
     */
    private void initView() {
        latLngs = new ArrayList<>();
        if (mMap == null) {
            mMap = mMapView.getMap();
        }
        initLocation();
        getBondDeviceInfo();
        mSearchDialogU = new SearchDialogU(getActivity(), this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment becomes visible again; if there is still no fix, re-enabling the
        // my-location layer makes the map activate the location source again.
        if (!hidden) {
            L.e("onHiddenChanged:" + hidden);
            if (null == mLocation) {
                mMap.setMyLocationEnabled(true);
            }
            getBondDeviceInfo();
            String name = PreferenceUtils.getPrefString(ctx, "bondDeviceName", "");
            if (!name.equals(deviceName)) {
                getBondDeviceInfo();
            }
        }
    }

    @Override
    public void onDoSearch(String mSearchContent) {
        // The dialog stays up until onPoiSearched dismisses it at the end of every branch.
        showProgressDialog(true,"搜索“"+mSearchContent+"”中");
        tvSearch.setText(mSearchContent);
        doSearch(mSearchContent);

    }

    /**
     * 点击下拉列表中的tip
     */
    @Override
    public void onClickTip(Tip tip) {
        LatLonPoint point = tip.getPoint();

        // Builds a marker for the tip and keeps it in singleMarker so the next addMarkers redraw
        // adds it back.
        LatLng postion = new LatLng(point.getLatitude(),point.getLongitude());

        singleMarker = new MarkerOptions();
        singleMarker.snippet(tip.getDistrict() + tip.getAddress());
        singleMarker.position(postion);
        singleMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker)));
        singleMarker.title(tip.getName());
        mMap.addMarker(singleMarker);

        tvSearch.setText(tip.getName());

        // Zoom level 10, the same level used when first centring on the user.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(postion, 10));
    }

    @OnClick(R.id.tv_search)
    public void onSearchClick(){
        mSearchDialogU.showSearchDialog();
    }



    private void initLocation() {
        // Registering this fragment as location source makes the map call activate and deactivate,
        // which start and tear down the location client.
        mMap.setLocationSource(this);// 设置定位监听
        mMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        // The built-in button is hidden; the layout's own relocation and show-all views are used
        // instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //初始化定位蓝点样式类
        myLocationStyle.myLocationType(4);
        mMap.setMyLocationStyle(myLocationStyle);

        // Marker clicks store navigation points, and the adapter below supplies the custom info
        // window.
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);
    }

    private void getBondDeviceInfo() {
        // Stored account ID; 0 is treated as no logged-in account and no request is sent.
        final int account = PreferenceUtils.getPrefInt(ctx, "account", 0);

        if (account == 0) {
            L.e("有为空");
            return;
        }
        OkHttpUtils.post()
                .url(HttpUrlAddress.GET_BONGDEVICE_ADDRESS)
                .addParams("account", account + "")
                .build()
                .execute(new Callback<BondDeviceModel>() {
                    @Override
                    public BondDeviceModel parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string();
                        L.eNet(string);
                        BondDeviceModel mRegisterModel = new Gson().fromJson(string, BondDeviceModel.class);
                        return mRegisterModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.eNet(e.toString());
                    }

                    @Override
                    public void onResponse(BondDeviceModel response, int id) {
                        if (response.getResultCode() == 0) {
                            // Both device lists are reset before refilling, so devices removed on
                            // the server disappear, and replies to the getMZHInfo calls issued
                            // below append to a fresh mModelList.
                            mDeviceList.clear();
                            mModelList.clear();
                            boolean isFirstGet = true;
                            for (BondDeviceModel.ViewsBean bean : response.getViews()) {
                                // A MAC containing ':' puts the device in mDeviceList; any other
                                // device gets its own getMZHInfo request.
                                if (!bean.getDeviceMac().contains(":")) {//含有：就是壶杯，没有的就是萌之航
                                    // Only the first colon-free device is saved to preferences as
                                    // the default device name and MAC.
                                    if (isFirstGet) {
                                        PreferenceUtils.setPrefString(ctx, "huhangDeviceName", bean.getDeviceName());
                                        PreferenceUtils.setPrefString(ctx, "huhangDeviceMac", bean.getDeviceMac());
                                        isFirstGet = false;
                                    }
                                    getMZHInfo(bean.getDeviceMac());
                                } else {
                                    mDeviceList.add(bean);
                                }
                            }
                            // Redraws now with the colon-MAC devices; the other devices appear
                            // later as their replies arrive.
                            addMarkers();
                        }
                    }
                });
    }

    /**
     * Rebuilds the whole map from state, in order: colon-MAC devices, own position, other devices,
     * the search overlay and the tip marker. Each caller that changes one of these fields relies
     * on this to show the change.
     */
    private void addMarkers() {
        latLngs.clear();
        mMap.clear();
        boboMarkersID.clear();
        mzhMarkersID.clear();
        if (mDeviceList != null && mDeviceList.size() > 0) {
            for (BondDeviceModel.ViewsBean bean : mDeviceList) {
                // Devices without longitude are skipped. Latitude and longitude are strings parsed
                // with Double.valueOf, so a non-numeric value throws here.
                if (bean.getLng() != null) {
                    MarkerOptions options = new MarkerOptions();
                    options.title(bean.getDeviceName());
                    L.e("LocationFragment",bean.getDeviceName());
                    L.e("LocationFragment",bean.getLng());
                    // Converted with GPSUtil.gps84_To_Gcj02 before plotting; the array holds
                    // latitude at index 0 and longitude at index 1.
                    double[] gps = GPSUtil.gps84_To_Gcj02(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
                    LatLng latLng = new LatLng(gps[0], gps[1]);

                    options.position(latLng);
                    latLngs.add(latLng);

                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.location_device_icon);
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
                    options.icon(bd);
                    options.snippet(bean.getAddress() == null ? "" : bean.getAddress());
                    Marker marker = mMap.addMarker(options);
                    boboMarkersID.add(marker.getId());
                }
            }
        }

        if (null != mPosition) {
            // Anchor 0.5, 0.5 centres the icon on the point rather than placing its bottom edge
            // there.
            mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.point4))).position(mPosition));
            latLngs.add(mPosition);
            if (isFirstLoadMap) {
                isFirstLoadMap = false;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 10));
            }
        }

        if (mModelList != null && mModelList.size() > 0) {
            for (MZHInfoModel m : mModelList) {
                // Uses only the first view of each reply, and only when it has a longitude; these
                // coordinates are plotted as received, without the conversion used above.
                if (m.getViews().size() > 0 && m.getViews().get(0).getLng() != null) {
                    MZHInfoModel.ViewsBean bean = m.getViews().get(0);
                    LatLng latLng = new LatLng(Double.valueOf(bean.getLat()), Double.valueOf(bean.getLng()));
                    latLngs.add(latLng);
                    MarkerOptions options = new MarkerOptions();
                    options.title(bean.getDeviceName());
                    options.position(latLng);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.mzh_icon);
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
                    options.icon(bd);
                    options.snippet(bean.getAddress() == null ? "" : bean.getAddress());
                    Marker marker = mMap.addMarker(options);
                    mzhMarkersID.add(marker.getId());
                }
            }
        }

        if (searchResultLay != null) {
            searchResultLay.removeFromMap();
            searchResultLay.addToMap();
        }

        if (singleMarker != null)
            mMap.addMarker(singleMarker);

    }

    @OnClick(R.id.tv_showAll)
    public void showAllMarkers() {
        // Includes every point from the last redraw; the 200 passed to newLatLngBounds is the
        // padding around them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngs.size(); i++){
            builder.include(latLngs.get(i));
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map once the my-location layer is on; the passed listener is not stored,
        // so positions reach the map only through onLocationChanged and addMarkers.
        startLocation();
    }

    private void startLocation(){
        // The client is created lazily and reused; later calls only restart it. The interval is
        // 10000 ms, so a running client reports about every 10 seconds.
        if (null == mLocationClient) {
            mLocationClient = new AMapLocationClient(ctx);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 高精度定位模式
            mLocationOption.setInterval(10000);
            mLocationOption.setSensorEnable(true);    //启用传感器
            mLocationClient.setLocationOption( mLocationOption);
            mLocationClient.startLocation();
        }else{
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the reference, so the next activate or
        // relocation builds a fresh one.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
       mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == 0) {
                L.e("LocationFragment定位成功："+aMapLocation.getLatitude()+aMapLocation.getLongitude());
                // Every fix clears and redraws the map, so with a 10-second interval the markers
                // are rebuilt about every 10 seconds.
                mMap.clear();

                mPosition = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                mLocation = aMapLocation;
                // The search dialog gets the new fix through setCity, and doSearch uses this fix's
                // city for its queries.
                mSearchDialogU.setCity(mLocation);
                sendAltitudeBroadcast(aMapLocation.getAltitude());
                addMarkers();
                if(isFirstLoc){
                    isFirstLoc = false;
                    // The host activity's intent may carry "type"; -1 when absent, which
                    // isFromIcon ignores.
                    int type = ctx.getIntent().getIntExtra("type",-1);
                    isFromIcon(type);
                }

                // The relocation button is shown only while the last attempt failed.
                tvRelocation.setVisibility(View.GONE);
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                tvRelocation.setVisibility(View.VISIBLE);
                L.e("LocationFragment定位失败："+errText );
                T.showLong(ctx,"自动定位失败，请重新定位！");
            }
        }
    }


    /**
     * Type 0 reads the stored home point and any other non-negative value reads the company point.
     * The default "null" marks an unset place; then the search dialog's doPlacesEvent is called
     * with the type and true, and nothing else happens. Otherwise the stored strings are parsed
     * and navigation starts from the current fix.
     */
    public void isFromIcon(int type) {
        L.e("from icon", "type==" + type);
        if (type == -1)
            return;
        String resultLat;
        String resultLon;
        if (type == 0) {
            resultLat = PreferenceUtils.getPrefString(ctx, "home_latitude", "null");
            resultLon = PreferenceUtils.getPrefString(ctx, "home_longitude", "null");
        } else {
            resultLat = PreferenceUtils.getPrefString(ctx, "company_latitude", "null");
            resultLon = PreferenceUtils.getPrefString(ctx, "company_longitude", "null");
        }
        if(TextUtils.equals(resultLat, "null")){
            mSearchDialogU.doPlacesEvent(type,true);
            return;
        }
        L.e("from icon",resultLat + "==--==" + resultLon);
        // Parsed with Double.parseDouble, so a stored value that is not numeric throws here.
        double endLatitude = Double.parseDouble(resultLat);
        double  endLontitude = Double.parseDouble(resultLon);
        turnNavigationAct(endLatitude, endLontitude);
    }
    /**
     * Starts navigation from mLocation to the given point; without a fix it only shows a toast.
     */
    private void turnNavigationAct(double latitude,double lontitude){
        if (mLocation == null){
            T.showShort(ctx,"未定位成功，不能导航");
            return;
        }
        NaviLatLng endLocation = new NaviLatLng(latitude,lontitude);
        NaviLatLng startLocation = new NaviLatLng(mLocation.getLatitude(),mLocation.getLongitude());
        Intent intent = new Intent();
        intent.setClass(ctx,EmulatorActivity.class);
        intent.putExtra("isEmulatorNavi", false);
        intent.putExtra("end",endLocation);
        intent.putExtra("start",startLocation);
        ctx.startActivity(intent);
    }

    void sendAltitudeBroadcast(double alt) {
        // Only positive altitudes are sent; a fix reporting 0 or below sends no broadcast.
        if (alt > 0) {
            LocalBroadcastManager v4BroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            Intent altIntent = new Intent();
            // Local broadcast stays inside this app; receivers filter on this action and read the
            // "altitude" double extra.
            altIntent.setAction("com.location.altitude");
            altIntent.putExtra("altitude", alt);
            v4BroadcastManager.sendBroadcast(altIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (null != mLocationClient) {
            // Destroys the location client if it still exists; deactivate may already have
            // destroyed it and set it to null.
            mLocationClient.onDestroy();
        }
        if (null != mUdpTools) {
            mUdpTools.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 restart location on return; results for any other code are passed
        // to the superclass only.
        if (requestCode == 1 || requestCode == 2) {
            startLocation();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; bound views must not be used after this.
        unbinder.unbind();
    }
    @Override
    public View getInfoWindow(final Marker marker) {

        // A new view is inflated each time; since this method returns a view, the map uses it as
        // the whole window and getInfoContents is not reached.
        View view = LayoutInflater.from(ctx).inflate(
                R.layout.snippet_location_click, null);

        TextView title = (TextView) view.findViewById(R.id.title_sea);
        title.setText(marker.getTitle());

        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());

        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);
        // 跳转导航页面
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Uses the start and end points stored by the last onMarkerClick; that method
                // opens the window only when mPosition is set, so both are set here.
                Intent intent = new Intent();
                intent.setClass(ctx,EmulatorActivity.class);
                intent.putExtra("isEmulatorNavi", false);
                intent.putExtra("end",endLocation);
                intent.putExtra("start",startLocation);
                startActivity(intent);

                // After leaving for navigation, the search marker and overlay are dropped and the
                // map is redrawn without them.
                singleMarker = null;
                searchResultLay = null;
                addMarkers();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                marker.hideInfoWindow();
            }
        });

        // Hidden by default so the own-position marker, search markers and the tip marker, type
        // -1, show no device image.
        ImageView ivDevice = (ImageView) view.findViewById(R.id.iv_device);
        ivDevice.setVisibility(View.GONE);
        if (TYPE_MZH == getMakerType(marker.getId())) {
            ivDevice.setImageResource(R.mipmap.mengzhihang);
            ivDevice.setVisibility(View.VISIBLE);
        } else if (getMakerType(marker.getId()) == TYPE_LUBAOBAO) {
            ivDevice.setImageResource(R.mipmap.lubaobao_touminban);
            ivDevice.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The mzh ID list is checked before the bobo list; an ID in neither list gives -1.
     */
    private int getMakerType(String id){
        for(String s:mzhMarkersID){
            if (s.equals(id)){
                return TYPE_MZH;
            }
        }
        return boboMarkersID.contains(id) ? TYPE_LUBAOBAO : -1;
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Without a fix, a tap stores no navigation points and opens no window.
        if (null != mPosition) {
            endLocation = new NaviLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
            startLocation = new NaviLatLng(mPosition.latitude,mPosition.longitude);
            marker.showInfoWindow();

        }
        return false;
    }

    private void doSearch(String content) {
        // 第一个参数表示搜索关键字，第二个参数表示poi搜索类型
        // 第三个参数表示poi搜索区域（空字符串代表全国）
        mQuery = new PoiSearch.Query(content, "", mLocation==null?"":mLocation.getCity());
        // 设置每页最多返回多少条poiitem
        mQuery.setPageSize(PAGE_SIZE);
        // A new PoiSearch is created per query and registers this fragment, so results arrive in
        // onPoiSearched.
        mSearch = new PoiSearch(ctx, mQuery);
        mSearch.setOnPoiSearchListener(this);
        // 异步搜索
        mSearch.searchPOIAsyn();

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only result code 1000 is processed; any other code is shown as a bare number in a toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(mQuery)) {
                    poiResult = result;

                    List<PoiItem> poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        // 显示搜索结果覆盖物
                        searchResultLay= new PoiOverlay(mMap, poiItems);
                        addMarkers();
                        searchResultLay.zoomToSpan();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        ToastUtil
                                .showToast(ctx,
                                        "对不起，没有搜索到相关数据！");
                    }
                }
            } else {
                ToastUtil.showToast(ctx,
                        "对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtil.showToast(ctx, rCode+"");
        }
        showProgressDialog(false, null);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * poi没有搜索到数据会搜索全国这个地址并返回建议城市
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one line per suggested city with its name, city code and ad code, all shown in a
        // single toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtil.showToast(ctx, infomation);

    }
    /**
     * Reuses one dialog for the fragment's lifetime; calling with false before any dialog exists
     * does nothing.
     */
    public void showProgressDialog(final boolean flags, final String tip) {
        if (flags) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog( ctx);
            }
            mProgressDialog.setMessage(tip);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state along with the fragment's.
        mMapView.onSaveInstanceState(outState);
    }
}
