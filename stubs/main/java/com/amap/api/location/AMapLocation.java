// Stand-in for the AMap SDK: a location result, a GCJ-02 fix with its city, or an error code and text (code 0: a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";

    public AMapLocation(String provider) { super(provider); }
    public AMapLocation(Location location) { super(location); }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getCity() { return city; }

    void setError(int code, String info) {
        errorCode = code;
        errorInfo = info;
    }

    void setCity(String city) { this.city = city; }
}
