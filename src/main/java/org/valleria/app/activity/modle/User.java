/*
 * Serializable holder for one user's account data, which lets a User travel as an Intent extra the
 * way LoadActivity sends it. Every field has a plain getter and setter.
 */
package org.valleria.app.activity.modle;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {

    private int account;
    private String userName;
    private String simId;
    private String headPohoto;
    /**
     * LoadActivity sets this to 1 after a successful login.
     */
    private int gust;
    private String mac;
    private int userType;

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Falls back to the account number as text when userName is null or empty. For example,
     * account 1024 with no name gives "1024".
     */
    public String getUserNameText() {
        return TextUtils.isEmpty(userName) ? "" + account : userName;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getHeadPohoto() {
        return headPohoto;
    }

    public void setHeadPohoto(String headPohoto) {
        this.headPohoto = headPohoto;
    }

    public int getGust() {
        return gust;
    }

    public void setGust(int gust) {
        this.gust = gust;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
