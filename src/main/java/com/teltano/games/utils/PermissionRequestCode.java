/*
 * Gives each onboarding permission request a fixed integer code, so an answer can be matched back
 * to its request.
 */
package com.teltano.games.utils;

/**
 * Request codes of the onboarding permission requests; each code is distinct so that
 * PermissionUtils.getPermissionRequestCode can tell the answers apart.
 */
public enum PermissionRequestCode {
    NOTIFICATION_PERMISSION(100),
    STORAGE_PERMISSION(101);

    private final int code;

    PermissionRequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
