/*
 * Holds a server reply that lists devices: a result code, a message, and a list of entries. Each
 * entry has a device's name, its MAC address and the time it was added, and all of it is read
 * through getters.
 */
package org.valleria.app.activity.mydata.devices_list;

import java.util.List;

public class MyDeviceModel {

    private int resultCode;
    private String msg;
    private List<ViewsBean> views;

    public int getResultCode() {
        return resultCode;
    }

    public List<ViewsBean> getViews() {
        return views;
    }

    public static class ViewsBean {
        private String deviceName;
        private String deviceMac;
        private long addTime;

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public long getAddTime() {
            return addTime;
        }
    }
}
