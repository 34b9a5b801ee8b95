/*
 * Draws one set of POI search results as map markers and frames the camera around them. replace is
 * the usual entry point: it takes the previous overlay's markers off the map, builds a new
 * overlay, adds its markers and moves the camera. The caller only has to keep the returned overlay
 * for the next call.
 */
package org.valleria.app.activity.BaiduNavi;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的覆盖物
 */
public class PoiOverlay {
    private AMap mAMap;
    private List<PoiItem> mPois;
    /**
     * Markers this overlay added, kept so removeFromMap takes exactly these off the map.
     */
    private List<Marker> mPoiMarks = new ArrayList<>();

    public PoiOverlay(AMap amap, List<PoiItem> pois) {
        mAMap = amap;
        mPois = pois;
    }

    /** takes the previous results (if any) off the map and puts these on, zoomed to them */
    public static PoiOverlay replace(PoiOverlay previous, AMap amap, List<PoiItem> pois) {
        if (previous != null) {
            previous.removeFromMap();
        }
        PoiOverlay overlay = new PoiOverlay(amap, pois);
        overlay.addToMap();
        overlay.zoomToSpan();
        return overlay;
    }

    public void addToMap() {
        for (PoiItem poi : mPois) {
            mPoiMarks.add(mAMap.addMarker(new MarkerOptions().position(getLatLng(poi))
                    .title(poi.getTitle()).snippet(poi.getSnippet())));
        }
    }

    public void removeFromMap() {
        for (Marker mark : mPoiMarks) {
            mark.remove();
        }
        // Cleared so a later addToMap starts from an empty list rather than tracking removed
        // markers.
        mPoiMarks.clear();
    }

    public void zoomToSpan() {
        // With no points there are no bounds to build, so the camera stays put.
        if (mPois == null || mPois.size() == 0) {
            return;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (PoiItem poi : mPois) {
            b.include(getLatLng(poi));
        }
        // Fits every result in view with 5 pixels of padding. For example, two results produce
        // bounds spanning both of them.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
    }

    private LatLng getLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
