// Stand-in for the AMap SDK: a line on the map (kept, not drawn).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public List<LatLng> getPoints() { return points; }
    /** Takes the line off its map. */
    public void remove() { }
}
