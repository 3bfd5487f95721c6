package com.prinotra.amsonboard.beenclasses;

/**
 * Holds one card tap row of the bus: the route id, the reader's device id and where and when the
 * card was tapped. Every field is a String, as the server sends it and the database stores it.
 */
public class LatlongBeen {
    private String id;
    private String device_id;
    private String latitudes;
    private String longtitudes;
    private String speed;
    private String time;
    private String time_en;
    private String date;
    private String rfid;
    private String read_status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getLatitudes() {
        return latitudes;
    }

    public void setLatitudes(String latitudes) {
        this.latitudes = latitudes;
    }

    public String getLongtitudes() {
        return longtitudes;
    }

    public void setLongtitudes(String longtitudes) {
        this.longtitudes = longtitudes;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime_en() {
        return time_en;
    }

    public void setTime_en(String time_en) {
        this.time_en = time_en;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }
}
