// Stand-in for the AMap SDK: the map's control switches, kept as flags (no controls are drawn).
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, myLocationButton;

    UiSettings() { }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
}
