/*
 * Holds a device UUID string, readable through getDeviceUUID only.
 */
package com.teltevio.model;

/**
 * This install's own settings.
 */
public class Settings {

    private String deviceUUID;

    public Settings() {
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }
}
