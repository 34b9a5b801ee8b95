/*
 * Base class for navigation screens. In onCreate it registers itself with the shared AMapNavi
 * instance; it forwards lifecycle calls to the subclass's AMapNaviView, and in onDestroy it stops
 * and destroys navigation. The navigation callbacks are empty so subclasses override only the ones
 * they need. The exception is cancelling navigation, which finishes the screen.
 */
package org.valleria.app.activity.gaodenavi;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航界面的基类
 */
public class BaseActivity extends org.valleria.app.activity.common.BaseActivity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Subclasses must assign this before onResume, because the lifecycle methods below call it
     * without a null check.
     */
    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    /**
     * Start, end and waypoint lists kept for subclasses. Only the waypoint list can be replaced,
     * since the other two are final.
     */
    protected final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
    protected List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed so the singleton does not hold on to this activity.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // The view is torn down first, then navigation is stopped, and only then is the shared
        // instance destroyed.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    /**
     * 状态栏颜色
     */
    protected void initWindows(int color) {
        Window window = getWindow();
        // setStatusBarColor takes effect only with this flag set, and both need API 21 or later.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onNaviCancel() {
        // Cancelling navigation closes the screen.
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }
}
