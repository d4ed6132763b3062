/*
 * Two-way outcome of a server request: success gets the parsed answer, failure gets a numeric code
 * and whatever answer came back.
 */
package com.brimevel.platform;

import org.json.JSONObject;

/**
 * Success / failure callbacks of a server request (e.g. SendRegistrationTokenTask).
 */
public interface GenericServerResponseInterface {

    void onSuccess(JSONObject response);

    /**
     * response is null when the server did not answer (errorCode 18); errorCode 99 for a server
     * error.
     */
    void onFailure(JSONObject response, int errorCode);
}
