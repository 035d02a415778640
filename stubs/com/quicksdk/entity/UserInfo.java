// Stand-in for QuickSDK's signed-in account: a plain bean.
package com.quicksdk.entity;

public class UserInfo {
    private String uid;
    private String token;

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
