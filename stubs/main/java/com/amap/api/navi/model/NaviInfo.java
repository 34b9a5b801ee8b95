// Stand-in for the AMap SDK: one guidance update, the next manoeuvre's icon (AMap's IconType numbers: 2 left,
// 3 right, 4/5 ahead left/right, 6/7 back left/right, 8 U-turn, 9 straight, 15 destination) and the metres to it.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int iconType, curStepRetainDistance;

    public NaviInfo(int iconType, int curStepRetainDistance) {
        this.iconType = iconType;
        this.curStepRetainDistance = curStepRetainDistance;
    }

    public int getIconType() { return iconType; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
}
