/*
 * Lets a request report failure as a bare number, with no success callback.
 */
package com.brimevel.platform;

/**
 * Receives the numeric error codes of a server request (e.g. RetrieveCodeTask).
 */
public interface ErrorCodeInterface {

    void onError(int errorCode);
}
