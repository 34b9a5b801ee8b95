// Stand-in for the AMap SDK: what the route engine and guidance report (on the main looper).
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onInitNaviSuccess();
    void onCalculateRouteSuccess(int[] routeIds);
    void onCalculateRouteSuccess(AMapCalcRouteResult result);
    void onCalculateRouteFailure(int errorCode);
    void onStartNavi(int type);
    void onNaviInfoUpdate(NaviInfo naviInfo);
    void onArriveDestination();
    void onEndEmulatorNavi();
}
