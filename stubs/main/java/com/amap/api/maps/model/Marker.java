// Stand-in for the AMap SDK: a marker on the map (kept, not drawn); its map gives it remove and the info window.
package com.amap.api.maps.model;

public class Marker {
    private final String id;
    private final LatLng position;
    private final String title, snippet;

    public Marker(MarkerOptions options, String id) {
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void showInfoWindow() { }
    public void hideInfoWindow() { }
    public void remove() { }
}
