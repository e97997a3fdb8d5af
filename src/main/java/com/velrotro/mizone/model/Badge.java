/*
 * Holds one badge record: a local row key, the server id, a type code, a name, remark text and a
 * time string. The five-argument constructor fills everything except the key, and setId supplies
 * it later.
 */
package com.velrotro.mizone.model;

/**
 * A badge as listed by the server; serviceId is the server's id.
 */
public class Badge {

    /**
     * This is the local row key, not the server id; the five-argument constructor leaves it at 0.
     */
    private int id;
    private int serviceId;
    private int type;
    private String name;
    private String remark;
    private String badgeTime;

    public Badge() {
    }

    public Badge(int serviceId, int type, String name, String remark, String badgeTime) {
        this.serviceId = serviceId;
        this.type = type;
        this.name = name;
        this.remark = remark;
        this.badgeTime = badgeTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    /**
     * This takes an Integer that is unboxed into the int field, so passing null throws
     * NullPointerException; setType behaves the same way.
     */
    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBadgeTime(String badgeTime) {
        this.badgeTime = badgeTime;
    }
}
