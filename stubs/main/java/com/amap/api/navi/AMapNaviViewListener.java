// Stand-in for the AMap SDK: the navigation view's own exit controls (the stand-in view draws none, so never called).
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
    boolean onNaviBackClick();
}
