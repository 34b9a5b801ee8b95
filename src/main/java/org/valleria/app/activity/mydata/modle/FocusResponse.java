/*
 * Holds a server reply made of just a result code and a message.
 */
package org.valleria.app.activity.mydata.modle;

public class FocusResponse {

    private int resultCode;
    private String msg;

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }
}
