/*
 * Holds one TBuddy record: a local row key, the server id, a name, remark, type, group and a time
 * string. It has setters for every field but getters only for id, serviceId and name.
 */
package com.velrotro.mizone.model;

/**
 * A TBuddy as listed by the server; serviceId is the server's id.
 */
public class TBuddy {

    private int id;
    private int serviceId;
    private String name;
    private String remark;
    private int type;
    private int tbuddygGroup;
    private String tbuddyTime;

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
     * These Integer arguments, here and in setType and setTbuddygGroup, are unboxed into int
     * fields, so passing null throws NullPointerException.
     */
    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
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

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTbuddygGroup(Integer tbuddygGroup) {
        this.tbuddygGroup = tbuddygGroup;
    }

    public void setTbuddyTime(String tbuddyTime) {
        this.tbuddyTime = tbuddyTime;
    }
}
