// Stand-in for the AMap SDK: display options of the navigation view; taken and not used, nothing is drawn.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    public void setLayoutVisible(boolean visible) { }
    public void setScreenAlwaysBright(boolean on) { }
    public void setLaneInfoShow(boolean show) { }
    public void setCameraBubbleShow(boolean show) { }
    public void setAutoChangeZoom(boolean auto) { }
    public void setAutoLockCar(boolean lock) { }
}
