/*
 * Lets the user pick a navigation destination, then opens a navigation screen once both a
 * destination and a current position are known. The destination can come from the launching
 * intent, from a tip or keyword search in the search dialog, or from a tap on a result marker. The
 * position comes from location callbacks. Each path stores its value in a field and calls
 * startNavi, so whichever value arrives last triggers the hand-off. Keyword results are drawn as a
 * marker overlay, and the activity forwards its lifecycle calls to the map view.
 */
package org.valleria.app.activity.gaodenavi;

import android.content.Intent;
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
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import org.valleria.app.activity.BaiduNavi.PoiOverlay;
import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.gaodenavi.search_dialog.OnSearchResult;
import org.valleria.app.activity.gaodenavi.search_dialog.SearchDialogU;

/**
 * 搜索目的地，定位后从当前位置开始导航（index 0：GPS导航，1：模拟导航）
 */
public class SearchMapActivity extends BaseActivity implements AMapLocationListener, OnSearchResult,
        PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener {

    private MapView mMapView;
    private AMap mMap;
    private TextView tvSearch;
    private AMapLocationClient mLocationClient;
    /**
     * Most recent successful fix. It stays null until the first one, which is how
     * onLocationChanged knows to center the camera and how startNavi knows a start point exists.
     */
    private AMapLocation mLocation;
    private SearchDialogU mSearchDialogU;
    /**
     * Latest keyword query. onPoiSearched compares each result's query to it by identity so that
     * replies to older searches are dropped.
     */
    private PoiSearch.Query mQuery;
    private PoiOverlay mPoiOverlay;
    /**
     * Destination. It is null when the intent carries none, and in that case the search dialog
     * opens at start.
     */
    private NaviLatLng endLocation;
    /**
     * A value of 1 selects simulated navigation; any other value, including the default 0, selects
     * GPS navigation.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_map);
        // Read before initTopView, because the title text depends on it.
        index = getIntent().getIntExtra("index", 0);
        endLocation = getIntent().getParcelableExtra("end");
        initTopView();

        mMapView = (MapView) findViewById(R.id.map_view);
        // The map view gets onCreate before getMap is used; onResume, onPause and onDestroy below
        // forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        mMap.setOnMarkerClickListener(this);

        mSearchDialogU = new SearchDialogU(this, this);
        tvSearch = (TextView) findViewById(R.id.tv_map_search);
        tvSearch.setHint("搜索目的地");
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
        // If the intent already supplied a destination, the first good fix starts navigation with
        // no user action.
        mLocationClient.startLocation();

        if (endLocation == null) {
            mSearchDialogU.showSearchDialog();
        }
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
        ((TextView) findViewById(R.id.title_text)).setText(index == 1 ? "模拟导航" : "导航");
    }

    /**
     * 目的地和当前位置都有了就开始导航
     */
    private void startNavi() {
        if (mLocation == null || endLocation == null) {
            return;
        }
        // Stopping updates keeps later fixes from calling startNavi again. finish below takes this
        // screen off the back stack, so Back from navigation does not return here.
        mLocationClient.stopLocation();
        Intent intent = new Intent(this, index == 1 ? EmulatorActivity.class : GPSNaviActivity.class);
        intent.putExtra("isEmulatorNavi", index == 1);
        intent.putExtra("start", new NaviLatLng(mLocation.getLatitude(), mLocation.getLongitude()));
        intent.putExtra("end", endLocation);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickTip(Tip tip) {
        tvSearch.setText(tip.getName());
        endLocation = new NaviLatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
        startNavi();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        tvSearch.setText(marker.getTitle());
        endLocation = new NaviLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        startNavi();
        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onDoSearch(String s) {
        tvSearch.setText(s);
        // Scopes the search to the located city; before the first fix the city is an empty string.
        mQuery = new PoiSearch.Query(s, "", mLocation == null ? "" : mLocation.getCity());
        // Only 10 results per page are requested.
        mQuery.setPageSize(10);
        PoiSearch search = new PoiSearch(this, mQuery);
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any code other than 1000, a null result, or a stale query is dropped silently. For
        // example, if the user searches "a" and then "b", a late answer for "a" fails the identity
        // check because mQuery now holds the "b" query.
        if (rCode != 1000 || result == null || result.getQuery() != mQuery) {
            return;
        }
        if (result.getPois() == null || result.getPois().size() == 0) {
            showToast("对不起，没有搜索到相关数据！");
            return;
        }
        // The returned overlay is kept so the next search hands it back to replace.
        mPoiOverlay = PoiOverlay.replace(mPoiOverlay, mMap, result.getPois());
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix leaves the previous mLocation in place, so a later good fix can still start
        // navigation.
        if (aMapLocation.getErrorCode() != 0) {
            showToast("定位失败，" + aMapLocation.getErrorInfo());
            return;
        }
        // The camera centers at zoom 15 only on the first successful fix; later fixes leave it
        // where the user put it.
        if (mLocation == null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 15));
        }
        mLocation = aMapLocation;
        mSearchDialogU.setCity(aMapLocation);
        startNavi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        mSearchDialogU.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is released together with the map view.
        mLocationClient.onDestroy();
        mMapView.onDestroy();
    }
}
