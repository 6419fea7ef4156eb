package com.norriria.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app found by the splash screen's remote-access check: its label, icon and package
 * name.
 */
public class AppList {

    private String name;
    private Drawable icon;
    private String packageName;

    public AppList(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
