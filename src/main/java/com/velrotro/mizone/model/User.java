/*
 * Holds the local profile of one user: account and password, a device identifier and app key, the
 * gold and diamond balances, total score, the owned badges and TBuddies as strings, and two follow
 * flags. toString leaves out account, password, imei and appKey, so printing a User does not show
 * them.
 */
package com.velrotro.mizone.model;

/**
 * A row of the local User table, keyed by the server uid.
 */
public class User {

    private int id;
    private String uid;
    private String account;
    private String password;
    private String userName;
    /**
     * There is no setter for this field, so none of the shown methods move it from its default
     * null.
     */
    private String imei;
    /**
     * This has a setter but no getter.
     */
    private String appKey;
    /**
     * The two balances are plain ints with no range or sign check.
     */
    private int gold;
    private int diamond;
    /**
     * totalScore is a float that can be set but not read through this class.
     */
    private float totalScore;
    /**
     * badgeArray starts as null while tbuddyArray starts as an empty string, so readers must
     * handle null for badges; tbuddyArray stays non-null only until setTbuddyArray(null) is
     * called.
     */
    private String badgeArray;
    private String tbuddyArray = "";
    /**
     * Both follow flags are ints that default to 0, and the code gives them no fixed set of
     * allowed values.
     */
    private int followSina;
    private int followWeiXin;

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImei() {
        return imei;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public String getBadgeArray() {
        return badgeArray;
    }

    public void setBadgeArray(String badgeArray) {
        this.badgeArray = badgeArray;
    }

    public String getTbuddyArray() {
        return tbuddyArray;
    }

    public void setTbuddyArray(String tbuddyArray) {
        this.tbuddyArray = tbuddyArray;
    }

    public int getFollowSina() {
        return followSina;
    }

    public void setFollowSina(int followSina) {
        this.followSina = followSina;
    }

    public int getFollowWeiXin() {
        return followWeiXin;
    }

    public void setFollowWeiXin(int followWeiXin) {
        this.followWeiXin = followWeiXin;
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", uid=" + uid + ", userName=" + userName + ", gold=" + gold
                + ", diamond=" + diamond + ", totalScore=" + totalScore + ", badgeArray=" + badgeArray
                + ", tbuddyArray=" + tbuddyArray + ", followSina=" + followSina + ", followWeiXin="
                + followWeiXin + "]";
    }
}
