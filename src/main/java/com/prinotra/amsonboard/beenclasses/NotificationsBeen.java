/*
 * Plain holder for one notification's string fields, set through setters and read by
 * NotificationAdapter to build row messages and to filter rows; nothing checks the values, and
 * each field stays null until set.
 */
package com.prinotra.amsonboard.beenclasses;

public class NotificationsBeen {
    /**
     * Unlike the other fields this one is package-private; the adapter shows it in the row's time
     * label and also matches filter queries against it.
     */
    String notification_system_time;
    private String notification_id;
    private String notification_roll_no;
    private String notification_student_name;
    /**
     * Latitude and longitude are pasted as-is into the adapter's map link, in latitude then
     * longitude order.
     */
    private String notification_latitudes;
    private String notification_longtitudes;
    private String notification_time;
    /**
     * Date and time are placed into the message text and searched by filter, which needs the date
     * to be non-null.
     */
    private String notification_date;
    private String notification_school_name;
    /**
     * The adapter only recognises "0", giving the deboarded text, and "1", giving the boarded
     * text; any other value leaves the row blank.
     */
    private String notification_boarded_status;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_roll_no() {
        return notification_roll_no;
    }

    public void setNotification_roll_no(String notification_roll_no) {
        this.notification_roll_no = notification_roll_no;
    }

    public String getNotification_student_name() {
        return notification_student_name;
    }

    public void setNotification_student_name(String notification_student_name) {
        this.notification_student_name = notification_student_name;
    }

    public String getNotification_latitudes() {
        return notification_latitudes;
    }

    public void setNotification_latitudes(String notification_latitudes) {
        this.notification_latitudes = notification_latitudes;
    }

    public String getNotification_longtitudes() {
        return notification_longtitudes;
    }

    public void setNotification_longtitudes(String notification_longtitudes) {
        this.notification_longtitudes = notification_longtitudes;
    }

    public String getNotification_time() {
        return notification_time;
    }

    public void setNotification_time(String notification_time) {
        this.notification_time = notification_time;
    }

    public String getNotification_date() {
        return notification_date;
    }

    public void setNotification_date(String notification_date) {
        this.notification_date = notification_date;
    }

    public String getNotification_school_name() {
        return notification_school_name;
    }

    public void setNotification_school_name(String notification_school_name) {
        this.notification_school_name = notification_school_name;
    }

    public String getNotification_boarded_status() {
        return notification_boarded_status;
    }

    public void setNotification_boarded_status(String notification_boarded_status) {
        this.notification_boarded_status = notification_boarded_status;
    }

    public String getNotification_system_time() {
        return notification_system_time;
    }

    public void setNotification_system_time(String notification_system_time) {
        this.notification_system_time = notification_system_time;
    }
}
