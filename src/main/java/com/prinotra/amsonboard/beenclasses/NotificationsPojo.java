package com.prinotra.amsonboard.beenclasses;

/**
 * Holds one push message as stored in the "Notification" table. The date is local time text in
 * yyyy-MM-dd HH:mm:ss form.
 */
public class NotificationsPojo {
    private String id;
    private String title;
    private String description;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
