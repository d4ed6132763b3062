/*
 * Declares the callbacks for a code-consumption flow: implementers must write only consumeCode,
 * onConsumeCodeSuccess and onError, while the other methods default to empty bodies.
 */
package com.brimevel.platform;

import android.app.FragmentManager;

import org.json.JSONObject;

public interface ConsumeCodeInterface {

    void onConsumeCodeSuccess(JSONObject jsonResponse);

    void onError(int errorCode) ;

    default void showConsumeCodeFragment(){}

    default void doRetrieveCode(){}

    default void retrieveCode(String action, String email){}

    void consumeCode(String action, String code);

    default void onSuccessOrFailure(String action){}

    default void onTerminal(String key){}

    default void displayInputEmail(SubscriptionInterface callContext, String code, String action) {}

    default void show(FragmentManager fragmentManager, String dialogTag){}

    default void setTexts(String subscribe, String subscribeNow, String subscribeNowMessage, String mailForCodeMessage) {}

    /**
     * Returns false unless overridden, so an implementer that ignores this method always reports
     * itself as not added.
     */
    default boolean isAdded() {
        return false;
    }

    default void dismiss() {

    }
}
