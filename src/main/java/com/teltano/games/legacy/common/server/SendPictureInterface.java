/*
 * Callback pair through which a picture upload reports its outcome.
 */
package com.teltano.games.legacy.common.server;

public interface SendPictureInterface {
    void onSuccess(String response);
    void onError(String error);
}
