/*
 * A plain mutable holder for one listed app's four strings, a name, an icon, a link and a
 * description, written through setters and read through getters; nothing is checked or defaulted,
 * so an unset field reads as null.
 */
package com.garlevex.biblebookproverbs;

/**
 * One entry of the more-apps feed.
 */
public class OtherAppInfo {
    private String appName;
    private String icon;
    private String appUrl;
    private String appDesc;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
