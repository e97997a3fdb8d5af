/*
 * Holds one set of login credentials for the current user: a login type plus fields for email, QQ
 * and Weibo logins. Every field has a plain getter and setter with no checks, and nothing ties the
 * filled fields to loginType, so unused ones simply stay null.
 */
package com.velrotro.mizone.model;

/**
 * How the current user last logged in (1 email, 2 QQ, 3 Weibo) and the credentials for it.
 */
public class LoginInfo {

    private int id;
    private String uid;
    /**
     * This defaults to 0, which is none of the three kinds named in the class comment, until
     * setLoginType is called.
     */
    private int loginType;
    private String email;
    private String password;
    private String qqOpenId;
    private String weiBoUid;
    private String accessToken;
    /**
     * This is kept as a String rather than a number, so any parsing or comparison is left to the
     * caller.
     */
    private String expiresIn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getWeiBoUid() {
        return weiBoUid;
    }

    public void setWeiBoUid(String weiBoUid) {
        this.weiBoUid = weiBoUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
