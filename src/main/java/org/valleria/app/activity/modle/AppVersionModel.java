/*
 * Holds a response with a result code and a views object that carries a version code, a version
 * name and an APK URL, all read through getters.
 */
package org.valleria.app.activity.modle;

public class AppVersionModel {

    private int resultCode;
    private String msg;
    private ViewsBean views;

    public int getResultCode() {
        return resultCode;
    }

    public ViewsBean getViews() {
        return views;
    }

    public static class ViewsBean {
        private int versionCode;
        private String versionName;
        private String apkUrl;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
