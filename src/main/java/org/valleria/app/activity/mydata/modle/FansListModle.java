/*
 * Holds a server reply that lists users: a result code, a message, and entries. Each entry has an
 * account number, a user name, a headPohoto string and an isFocus flag.
 */
package org.valleria.app.activity.mydata.modle;

import java.util.List;

public class FansListModle {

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
        private int account;
        private String userName;
        private String headPohoto;
        private int isFocus;

        public int getAccount() {
            return account;
        }

        public String getUserName() {
            return userName;
        }

        public String getHeadPohoto() {
            return headPohoto;
        }

        public int getIsFocus() {
            return isFocus;
        }

        /**
         * This is the class's only setter, so isFocus is the one field a caller can change on an
         * entry after it is built.
         */
        public void setIsFocus(int isFocus) {
            this.isFocus = isFocus;
        }
    }
}
