/*
 * An action described in steps and callbacks: a permission check, the work itself, a text result
 * whose leading "0" marks success, and separate success, failure and error callbacks.
 */
package com.brimevel.platform;

/**
 * An action run in the background by a task (e.g. UpdatePersonTask): authorizedAction, then
 * doAction, then endOfAction gives its result.
 */
public interface GenericActionInterface {

    boolean authorizedAction();

    void doAction();

    void onActionSuccess(int type);

    void onActionFailure();

    void onError(int errorType);

    /**
     * @return result of the action; it starts with "0" when the action succeeded
     */
    String endOfAction();
}
