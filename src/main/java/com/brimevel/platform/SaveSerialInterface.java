/*
 * Success passes the saved serial number; an error carries no detail.
 */
package com.brimevel.platform;

/**
 * Callbacks of the saving of the device serial numbers.
 */
public interface SaveSerialInterface {

    void onSuccess(String serialNumber);

    void onError();
}
