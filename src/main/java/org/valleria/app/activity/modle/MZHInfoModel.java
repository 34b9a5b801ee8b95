/*
 * Holds a response with a result code and a list of entries, each with a device name, latitude,
 * longitude and address. The coordinates are strings, so callers parse them before use.
 */
package org.valleria.app.activity.modle;

import java.util.List;

public class MZHInfoModel {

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
        private String lat;
        private String lng;
        private String address;

        public String getDeviceName() {
            return deviceName;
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
    }
}
