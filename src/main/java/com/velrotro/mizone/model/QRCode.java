package com.velrotro.mizone.model;

/**
 * A row of the local QRCode table.
 */
public class QRCode {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
