/*
 * Holds one picture record, linking an owner through detailId to its download address and to the
 * path of the saved file. It offers setters for every field and getters for all but number, and
 * toString prints every field.
 */
package com.velrotro.mizone.model;

/**
 * A picture of a badge or TBuddy (detailId = its serviceId): where to download it and where it
 * was saved.
 */
public class PictureType {

    private int id;
    private int detailId;
    private int type;
    private int number;
    /**
     * This is plain text with no checks, so it is stored exactly as set.
     */
    private String picName;
    private String downLoadPath;
    /**
     * This starts as an empty string rather than null, so a fresh record can be tested with
     * isEmpty() without a null check; setLocalPath can still store null.
     */
    private String localPath = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return "PictureType [id=" + id + ", detailId=" + detailId + ", type=" + type + ", number=" + number
                + ", picName=" + picName + ", downLoadPath=" + downLoadPath + ", localPath=" + localPath + "]";
    }
}
