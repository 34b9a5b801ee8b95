// Stand-in for the AMap SDK: the navigation view's own exit controls (AMapNaviView.back() plays its back button).
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
    boolean onNaviBackClick();
}
