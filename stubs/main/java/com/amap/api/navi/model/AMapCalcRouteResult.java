// Stand-in for the AMap SDK: the outcome of a route planning (the ids of the planned routes; type 0, a first planning).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int[] routeIds;
    private final int errorCode;

    public AMapCalcRouteResult(int[] routeIds, int errorCode) {
        this.routeIds = routeIds;
        this.errorCode = errorCode;
    }

    public int[] getRouteid() { return routeIds; }
    public int getErrorCode() { return errorCode; }
    public int getCalcRouteType() { return 0; }
}
