// Stand-in for the AMap SDK: the map of a MapView. Nothing is drawn; markers and lines are kept in lists, the camera
// is a position, an info window is the adapter's view added to the map view, and tap(..) plays a user's tap.
package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    public interface OnMapTouchListener { void onTouch(MotionEvent event); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final ViewGroup host;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL, ids;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10);
    private OnMarkerClickListener markerClick;
    private OnMapClickListener mapClick;
    private OnPolylineClickListener polylineClick;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private View shownWindow;
    private Marker shownMarker;

    AMap(ViewGroup host) { this.host = host; }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void moveCamera(CameraUpdate update) { camera = update.apply(camera); }
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public CameraPosition getCameraPosition() { return camera; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, "Marker" + (++ids)) {
            @Override public void remove() { hideInfoWindow(); markers.remove(this); }
            @Override public void showInfoWindow() { showWindow(this); }
            @Override public void hideInfoWindow() { if (shownMarker == this) hideWindow(); }
        };
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options.getPoints()) {
            @Override public void remove() { polylines.remove(this); }
        };
        polylines.add(line);
        return line;
    }

    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }
    /** Stand-in only: the lines on the map (the real map only draws them). */
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    public void clear() { hideWindow(); markers.clear(); polylines.clear(); }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnPolylineClickListener(OnPolylineClickListener l) { polylineClick = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public void setLocationSource(LocationSource source) { locationSource = source; }
    /** Turning the own-position layer on activates the location source, off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) return;
        if (enabled) locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override public void onLocationChanged(Location location) { }
        });
        else locationSource.deactivate();
    }
    public void setMyLocationStyle(MyLocationStyle style) { }

    /** Stand-in only: a tap on the map. */
    public void tap(LatLng point) { if (mapClick != null) mapClick.onMapClick(point); }
    /** Stand-in only: a tap on a marker; unless the listener takes it, the marker's info window opens. */
    public void tap(Marker marker) { if (markerClick == null || !markerClick.onMarkerClick(marker)) marker.showInfoWindow(); }
    /** Stand-in only: a tap on a line. */
    public void tap(Polyline line) { if (polylineClick != null) polylineClick.onPolylineClick(line); }

    private void showWindow(Marker marker) {
        hideWindow();
        View v = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (v == null && infoWindowAdapter != null) v = infoWindowAdapter.getInfoContents(marker);
        if (v == null) return;
        host.addView(v);
        shownWindow = v;
        shownMarker = marker;
    }

    private void hideWindow() {
        if (shownWindow != null) host.removeView(shownWindow);
        shownWindow = null;
        shownMarker = null;
    }
}
