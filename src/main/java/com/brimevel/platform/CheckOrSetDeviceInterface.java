/*
 * Outcome of a device check against the server, split into success, failure for an invalid device,
 * warning for an unknown code, and onFailure when no answer came.
 */
package com.brimevel.platform;

import org.json.JSONObject;

/**
 * Callbacks of CheckOrSetDeviceTask.
 */
public interface CheckOrSetDeviceInterface {

    void onDeviceVerificationSuccess(JSONObject response, boolean isDeviceKnown);

    /**
     * The server answered "invalidDevice".
     */
    void onDeviceVerificationFailure(JSONObject response);

    /**
     * The server answered "unknownCode".
     */
    void onDeviceVerificationWarning(JSONObject response);

    /**
     * No answer (response null, errorCode 18).
     */
    void onFailure(JSONObject response, int errorCode);
}
