package com.evroria.applicationlockes.model;

/**
 * One break-in alert: its row id, the app that was being opened, the shown date and time and the
 * path of the front-camera photo.
 */
public class AlertItem {
    private String id;
    private String appName;
    private String dateTime;
    private String imagePath;

    public AlertItem(String id, String appName, String dateTime, String imagePath) {
        this.id = id;
        this.appName = appName;
        this.dateTime = dateTime;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getImagePath() {
        return imagePath;
    }
}
