package com.dalnoVio.RingtoneNew2019.apps;

/**
 * One app of the maker's list, as AppListLoader reads it from the server.
 */
public class AppInfo {
    String name;
    String packageName;
    String iconUrl;

    public AppInfo(String name, String packageName, String iconUrl) {
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
