// Stand-in for the AMap SDK: a camera move (a target and zoom, or bounds to show), applied to the map's position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds == null) return CameraPosition.fromLatLngZoom(target, zoom);
        if (bounds.southwest == null) return current;
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        float z = (float) Math.max(3, Math.min(19, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2)));
        return CameraPosition.fromLatLngZoom(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), z);
    }
}
