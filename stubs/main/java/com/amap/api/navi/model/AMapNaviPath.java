// Stand-in for the AMap SDK: a planned route, its corner points (start, turns, end), length, time and the
// traffic lights at its turns.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coords;
    private final int allLength, allTime;
    private final List<AMapNaviCameraInfo> cameras = new ArrayList<>();

    public AMapNaviPath(List<NaviLatLng> coords, int allLength, int allTime) {
        this.coords = coords;
        this.allLength = allLength;
        this.allTime = allTime;
        for (int i = 1; i < coords.size() - 1; i++) cameras.add(new AMapNaviCameraInfo(coords.get(i)));
    }

    public List<NaviLatLng> getCoordList() { return coords; }
    /** Metres. */
    public int getAllLength() { return allLength; }
    /** Seconds. */
    public int getAllTime() { return allTime; }
    public List<AMapNaviCameraInfo> getAllCameras() { return cameras; }
}
