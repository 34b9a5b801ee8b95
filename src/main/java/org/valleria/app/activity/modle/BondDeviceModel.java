/*
 * Holds a response listing devices: a result code, a message, and a list of ViewsBean entries, one
 * per device. Each entry has a MAC, a name, coordinates, an address and three settings values.
 * Latitude and longitude are strings, so callers parse them before using them as numbers.
 */
package org.valleria.app.activity.modle;

import java.util.List;

public class BondDeviceModel {

    private int resultCode;
    private String msg;
    private List<ViewsBean> views;

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<ViewsBean> getViews() {
        return views;
    }

    /**
     * Position and address have getters only. Name, MAC and the three settings fields also have
     * setters, so those can be changed on an entry after it is read.
     */
    public static class ViewsBean {
        private String deviceMac;
        private String deviceName;
        private String lat;
        private String lng;
        private String address;
        private String speedInfo;
        private String sensitiveInfo;
        /**
         * Kept as an int, unlike the two string settings fields above it.
         */
        private int longTimeShow;

        public String getDeviceMac() {
            return deviceMac;
        }

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getAddress() {
            return address;
        }

        public String getSpeedInfo() {
            return speedInfo;
        }

        public void setSpeedInfo(String speedInfo) {
            this.speedInfo = speedInfo;
        }

        public String getSensitiveInfo() {
            return sensitiveInfo;
        }

        public void setSensitiveInfo(String sensitiveInfo) {
            this.sensitiveInfo = sensitiveInfo;
        }

        public int getLongTimeShow() {
            return longTimeShow;
        }

        public void setLongTimeShow(int longTimeShow) {
            this.longTimeShow = longTimeShow;
        }
    }
}
