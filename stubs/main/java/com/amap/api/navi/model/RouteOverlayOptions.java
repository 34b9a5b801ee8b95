// Stand-in for the AMap SDK: how a route is drawn (line width, camera bubbles); taken and not used, nothing is drawn.
package com.amap.api.navi.model;

public class RouteOverlayOptions {
    public void setLineWidth(float width) { }
    public void setOnRouteCameShow(boolean show) { }
}
