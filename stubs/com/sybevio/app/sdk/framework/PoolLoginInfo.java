/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    private String userType;
    private String timestamp;
    private String serverSign;
    private String openId;
    private String token;
    private String custom;
    private String result;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getServerSign() {
        return serverSign;
    }

    public void setServerSign(String serverSign) {
        this.serverSign = serverSign;
    }

    public String getOpenID() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
