/*
 * Holds one installed app's package, display name and lock flag as plain fields with getters only.
 */
package com.norlatra.applock.model;

/**
 * An installed app as Realm stores it, with whether the lock protects it.
 */
public class ApplicationData {
    private String packageName;
    private String name;
    /**
     * LockTest shows that an app stored with this false is let through and takes the lock down, as
     * an unknown app does.
     */
    private boolean protectionEnabled;

    public ApplicationData(String packageName, String name, boolean protectionEnabled) {
        this.packageName = packageName;
        this.name = name;
        this.protectionEnabled = protectionEnabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public boolean isProtectionEnabled() {
        return protectionEnabled;
    }
}
