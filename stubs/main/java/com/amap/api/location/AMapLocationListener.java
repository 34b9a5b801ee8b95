// Stand-in for the AMap SDK: hears the location client's results (on the main looper).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
