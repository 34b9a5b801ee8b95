// Stand-in for the AMap SDK: the kinds of guidance, following the phone's GPS or driving the route by itself.
package com.amap.api.navi.enums;

public final class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;

    private NaviType() { }
}
