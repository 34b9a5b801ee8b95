// Stand-in for the AMap SDK: what feeds the map's own-position layer; the map activates it when that layer is turned on.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener { void onLocationChanged(Location location); }

    void activate(OnLocationChangedListener listener);
    void deactivate();
}
