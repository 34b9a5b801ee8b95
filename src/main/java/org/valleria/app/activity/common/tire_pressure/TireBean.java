package org.valleria.app.activity.common.tire_pressure;

/**
 * A TPMS sensor's advert: its manufacturer data as hex.
 */
public class TireBean {
    public String manufacturer = "";
}
