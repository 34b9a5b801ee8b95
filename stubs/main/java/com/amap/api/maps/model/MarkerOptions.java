// Stand-in for the AMap SDK: what a marker to add shows (position, title, snippet, icon; the icon is not drawn).
package com.amap.api.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title, snippet;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
}
