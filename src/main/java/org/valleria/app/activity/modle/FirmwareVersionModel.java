/*
 * Holds a response with a list of ViewsBean entries. Each entry carries three firmware records
 * named newer, last and test.
 */
package org.valleria.app.activity.modle;

import java.util.List;

public class FirmwareVersionModel {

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
        private NewerBean newer;
        private LastBean last;
        private TestBean test;

        public NewerBean getNewer() {
            return newer;
        }

        public LastBean getLast() {
            return last;
        }

        public TestBean getTest() {
            return test;
        }

        /**
         * Version and URL are both plain strings; no version comparison happens in this class.
         */
        public static class NewerBean {
            private String firmwareVersion;
            private String deviceUrl;

            public String getFirmwareVersion() {
                return firmwareVersion;
            }

            public String getDeviceUrl() {
                return deviceUrl;
            }
        }

        /**
         * LastBean and TestBean add nothing, so all three records expose the same two getters.
         */
        public static class LastBean extends NewerBean {
        }

        public static class TestBean extends NewerBean {
        }
    }
}
