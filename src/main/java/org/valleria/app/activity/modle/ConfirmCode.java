/*
 * Holds a response whose views value is one string.
 */
package org.valleria.app.activity.modle;

public class ConfirmCode {

    private int resultCode;
    private String msg;
    private String views;

    public String getViews() {
        return views;
    }
}
