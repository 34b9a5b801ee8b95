/*
 * Lets the user pick one saved place on a map and store it in preferences. The intent gives a slot
 * index and a starting name. A map tap, a tap on a search result marker, or a tip chosen in the
 * search dialog all go through setPlace, which keeps one chosen marker and its name. A typed
 * search runs an async POI query whose markers PoiOverlay draws, and the confirm button writes the
 * marker's coordinates and name under the slot's keys. The location client started in onCreate
 * centres the camera on the first good fix and passes each fix's city to the search dialog.
 */
package org.valleria.app.activity.BaiduNavi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.gaodenavi.search_dialog.OnSearchResult;
import org.valleria.app.activity.gaodenavi.search_dialog.SearchDialogU;
import org.valleria.util.PreferenceUtils;

/**
 * 在地图上设置常用地点（家、公司、自定义1-4）
 */
public class MapActivity extends BaseActivity implements AMapLocationListener, OnSearchResult,
        PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    /**
     * Preference key prefixes in slot order. The "index" extra picks one, so it must lie in 0..5
     * or savePlace throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] KEYS = {"home", "company", "place1", "place2", "place3", "place4"};

    private MapView mMapView;
    private AMap mMap;
    private TextView tvSearch;
    private AMapLocationClient mLocationClient;
    private SearchDialogU mSearchDialogU;
    private PoiSearch.Query mQuery;
    /**
     * Markers of the latest search, kept so the next search can remove them first.
     */
    private PoiOverlay mPoiOverlay;
    /**
     * The single chosen place. It is null until the user picks one, which savePlace checks.
     */
    private Marker mMarker;
    /**
     * Name saved with the place. It starts from the "map_name" extra and is replaced by a chosen
     * tip's or tapped marker's title.
     */
    private String mName;
    private int index;
    /**
     * Cleared on the first successful fix, so only that fix moves the camera and later fixes leave
     * the user's view alone.
     */
    private boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_map);
        index = getIntent().getIntExtra("index", 0);
        mName = getIntent().getStringExtra("map_name");
        initTopView();

        mMapView = (MapView) findViewById(R.id.map_view);
        // MapView must get onCreate with the saved state before getMap is used. The onResume,
        // onPause and onDestroy overrides below forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);

        mSearchDialogU = new SearchDialogU(this, this);
        tvSearch = (TextView) findViewById(R.id.tv_map_search);
        tvSearch.setHint("点击地图或搜索，设置“" + mName + "”的位置");
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchDialogU.showSearchDialog();
            }
        });

        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        // Fixes arrive through onLocationChanged, and the client is released in onDestroy.
        mLocationClient.startLocation();
    }

    private void initTopView() {
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("设置地点");
        ((TextView) findViewById(R.id.title_next_text)).setText(R.string.btn_confirm);
        findViewById(R.id.title_next_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlace();
            }
        });
    }

    private void savePlace() {
        // There is nothing to save until setPlace has made a marker.
        if (mMarker == null) {
            showToast("请先在地图上选择位置");
            return;
        }
        String key = KEYS[index];
        // Coordinates are stored as strings. For example, slot 0 writes "home_latitude",
        // "home_longitude" and "home_name".
        PreferenceUtils.setPrefString(this, key + "_latitude", mMarker.getPosition().latitude + "");
        PreferenceUtils.setPrefString(this, key + "_longitude", mMarker.getPosition().longitude + "");
        PreferenceUtils.setPrefString(this, key + "_name", mName);
        finish();
    }

    private void setPlace(LatLng latLng, String name) {
        // Removing the old marker first keeps at most one chosen marker on the map.
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = mMap.addMarker(new MarkerOptions().position(latLng).title(name));
        mName = name;
        tvSearch.setText(name);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A bare map tap has no title of its own, so the current name is kept.
        setPlace(latLng, mName);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping a search result marker adopts its position and title. Returning true consumes
        // the click, so the map's default marker handling is skipped.
        setPlace(marker.getPosition(), marker.getTitle());
        return true;
    }

    @Override
    public void onClickTip(Tip tip) {
        LatLng latLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
        setPlace(latLng, tip.getName());
        // Zoom level 16 frames the chosen tip more closely than the level 15 used for the first
        // location fix.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    public void onDoSearch(String s) {
        // Stored so onPoiSearched can tell this query's result from a stale one. Page size 10 caps
        // one search at ten result markers.
        mQuery = new PoiSearch.Query(s, "", "");
        mQuery.setPageSize(10);
        PoiSearch search = new PoiSearch(this, mQuery);
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Results are dropped silently when the code is not 1000, the result is null, or its query
        // is not the current mQuery (compared by identity). This way a slow earlier search cannot
        // overwrite a newer one.
        if (rCode != 1000 || result == null || result.getQuery() != mQuery) {
            return;
        }
        // An empty result shows a toast and leaves the previous search's markers in place.
        if (result.getPois() == null || result.getPois().size() == 0) {
            showToast("对不起，没有搜索到相关数据！");
            return;
        }
        mPoiOverlay = PoiOverlay.replace(mPoiOverlay, mMap, result.getPois());
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // On a failed fix isFirstLoc stays true, so the next good fix still centres the map.
        if (aMapLocation.getErrorCode() != 0) {
            showToast("定位失败，" + aMapLocation.getErrorInfo());
            return;
        }
        // Every good fix refreshes the search dialog's city.
        mSearchDialogU.setCity(aMapLocation);
        if (isFirstLoc) {
            isFirstLoc = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 15));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the location client so no fixes arrive after the activity is gone.
        mLocationClient.onDestroy();
        mMapView.onDestroy();
    }
}
