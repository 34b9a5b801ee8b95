/*
 * Holds a response whose views field is a single User; LoadActivity parses login replies into it.
 */
package org.valleria.app.activity.modle;

public class RegisterModel {

    private int resultCode;
    private String msg;
    private User views;

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public User getViews() {
        return views;
    }
}
