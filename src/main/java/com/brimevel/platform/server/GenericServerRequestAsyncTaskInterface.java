package com.brimevel.platform.server;

import org.json.JSONObject;

/**
 * Callbacks of GenericServerRequestAsyncTask.
 */
public interface GenericServerRequestAsyncTaskInterface {

    /**
     * @param taskType the taskType given to the task, to tell requests apart
     * @param response the server answer, without "error"
     */
    void onAsyncTaskSuccess(String taskType, JSONObject response);

    /**
     * @param error the "error" value of the server answer
     */
    void onError(String error);

    /**
     * @param errorCode 18 when the server did not answer
     */
    void onError(int errorCode);
}
