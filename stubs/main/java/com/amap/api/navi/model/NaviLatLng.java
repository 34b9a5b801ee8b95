// Stand-in for the AMap SDK: a navigation coordinate (GCJ-02, degrees), passed between screens in intents.
package com.amap.api.navi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NaviLatLng implements Parcelable {
    /**
     * Final in this stub, whereas AMap's NaviLatLng can be changed with setLatitude and
     * setLongitude.
     */
    private final double latitude, longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    @Override public boolean equals(Object o) {
        return o instanceof NaviLatLng && ((NaviLatLng) o).latitude == latitude && ((NaviLatLng) o).longitude == longitude;
    }
    @Override public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }
    @Override public String toString() { return latitude + "," + longitude; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<NaviLatLng> CREATOR = new Creator<NaviLatLng>() {
        @Override public NaviLatLng createFromParcel(Parcel in) { return new NaviLatLng(in.readDouble(), in.readDouble()); }
        @Override public NaviLatLng[] newArray(int size) { return new NaviLatLng[size]; }
    };
}
