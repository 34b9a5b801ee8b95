// Stand-in for the AMap SDK: puts a route on the map as lines, one per stretch between turns (kept, not drawn),
// and shows its extent.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private final List<Polyline> lines = new ArrayList<>();

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public AMapNaviPath getAMapNaviPath() { return path; }

    public void addToMap() {
        removeFromMap();
        List<NaviLatLng> c = path.getCoordList();
        for (int i = 1; i < c.size(); i++) {
            lines.add(map.addPolyline(new PolylineOptions().addAll(Arrays.asList(at(c.get(i - 1)), at(c.get(i))))));
        }
    }

    public void removeFromMap() {
        for (Polyline line : lines) line.remove();
        lines.clear();
    }

    public void zoomToSpan(int padding) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (NaviLatLng p : path.getCoordList()) b.include(at(p));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), padding));
    }

    /**
     * These four setters ignore their arguments here, while the real overlay applies traffic
     * colouring, transparency, z-index and the given options to the drawn route.
     */
    public void setTrafficLine(boolean show) { }
    public void setRouteOverlayOptions(RouteOverlayOptions options) { }
    public void setTransparency(float transparency) { }
    public void setZindex(int zIndex) { }

    private static LatLng at(NaviLatLng p) { return new LatLng(p.getLatitude(), p.getLongitude()); }
}
