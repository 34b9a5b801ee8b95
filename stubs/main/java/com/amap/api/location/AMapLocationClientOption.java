// Stand-in for the AMap SDK: location client settings; the interval is the GPS update interval, the rest is taken
// and not used (fixes always come from the GPS provider).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;

    /**
     * The mode and the sensor flag are dropped here, unlike the SDK's option, which keeps both.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
    public AMapLocationClientOption setInterval(long interval) { this.interval = interval; return this; }
    public AMapLocationClientOption setSensorEnable(boolean enable) { return this; }
}
