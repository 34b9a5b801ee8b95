// Stand-in for the AMap SDK: the points of a line to add to the map (width and colour are not drawn here).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng p : more) points.add(p);
        return this;
    }
    /**
     * Ignored here; AMap keeps the width and draws the line with it.
     */
    public PolylineOptions width(float width) { return this; }
    public List<LatLng> getPoints() { return points; }
}
