// Stand-in for the AMap SDK: a traffic light/camera on a route; the stand-in's routes have one at each corner.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final double x, y;

    AMapNaviCameraInfo(NaviLatLng at) {
        x = at.getLongitude();
        y = at.getLatitude();
    }

    public double getX() { return x; }
    public double getY() { return y; }
}
