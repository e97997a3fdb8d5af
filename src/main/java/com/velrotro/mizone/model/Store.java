/*
 * Holds one store offer: its local row key, the server offer id, the TBuddy it sells, its prices
 * in gold and diamonds, stock, several int flags and two time strings. It is a plain holder with
 * no validation, and some fields can be set but not read here. toString prints every field,
 * including those without getters.
 */
package com.velrotro.mizone.model;

/**
 * A store offer; serviceId is the offer's server id, tbuddyId the TBuddy it sells.
 */
public class Store {

    private int id;
    private int serviceId;
    private int tbuddyId;
    /**
     * Both prices are plain ints with no range check and default to 0, so a zero in one currency
     * cannot be told apart from a price that was never set.
     */
    private int gold;
    private int diamond;
    private int stock;
    /**
     * Both time values are kept as strings exactly as set; nothing here parses or compares them.
     */
    private String updateTime;
    private int virtual;
    private String exchange;
    /**
     * These are ints rather than booleans, and the code gives them no fixed set of allowed values.
     */
    private int isBestSeller;
    private int isTimeLimit;
    /**
     * The underscored name carries through to its setter, setEnd_time, and there is no getter.
     */
    private String end_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getTbuddyId() {
        return tbuddyId;
    }

    public void setTbuddyId(int tbuddyId) {
        this.tbuddyId = tbuddyId;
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

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getVirtual() {
        return virtual;
    }

    public void setVirtual(int virtual) {
        this.virtual = virtual;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public int getIsBestSeller() {
        return isBestSeller;
    }

    public void setIsBestSeller(int isBestSeller) {
        this.isBestSeller = isBestSeller;
    }

    public void setIsTimeLimit(int isTimeLimit) {
        this.isTimeLimit = isTimeLimit;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    @Override
    public String toString() {
        return "Store [id=" + id + ", serviceId=" + serviceId + ", tbuddyId=" + tbuddyId + ", gold=" + gold
                + ", diamond=" + diamond + ", stock=" + stock + ", updateTime=" + updateTime + ", virtual="
                + virtual + ", exchange=" + exchange + ", isBestSeller=" + isBestSeller + ", isTimeLimit="
                + isTimeLimit + ", end_time=" + end_time + "]";
    }
}
