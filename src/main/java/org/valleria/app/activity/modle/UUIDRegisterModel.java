/*
 * Holds a response whose views object carries only an int account number, read through
 * getResultCode and getViews.
 */
package org.valleria.app.activity.modle;

public class UUIDRegisterModel {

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
        private int account;

        public int getAccount() {
            return account;
        }
    }
}
