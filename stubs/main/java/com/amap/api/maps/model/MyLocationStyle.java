// Stand-in for the AMap SDK: how the own-position dot looks (nothing is drawn here).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) { return this; }
}
