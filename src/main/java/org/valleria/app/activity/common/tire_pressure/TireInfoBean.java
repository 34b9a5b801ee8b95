/*
 * Holds a wheel's pressure and temperature and formats them for display. When built with no
 * readings, both show "--".
 */
package org.valleria.app.activity.common.tire_pressure;

/**
 * A wheel's pressure (Bar) and temperature (℃); unknown until read from a sensor.
 */
public class TireInfoBean {
    private boolean known;
    private double pressure;
    private int temperature;

    public TireInfoBean() {
    }

    public TireInfoBean(double pressure, int temperature) {
        this.known = true;
        this.pressure = pressure;
        this.temperature = temperature;
    }

    public String getPressure() {
        // Locale.US keeps the decimal point a dot, so 2.5 gives "2.5 Bar".
        return known ? String.format(java.util.Locale.US, "%.1f Bar", pressure) : "--";
    }

    public String getTemperature() {
        return known ? temperature + " ℃" : "--";
    }
}
