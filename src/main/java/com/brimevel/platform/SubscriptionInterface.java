/*
 * Receives how a subscription attempt ended. onSubscriptionAccepted covers every successful stage
 * and tells them apart by step. The shop and ignore callbacks carry no data, and failures arrive
 * as numeric codes.
 */
package com.brimevel.platform;

import org.json.JSONObject;

/**
 * Callbacks of the subscription dialogs and tasks (SubscriptionFragment, SubscriptionBottomSheet,
 * InAppPurchaseFragment, SubscriptionTask, RenewCodeTask).
 */
public interface SubscriptionInterface {

    /**
     * step 0: subscribe (payment), 1: subscription request sent, 2: renew the account code,
     * 3: code renewed (response holds the account data), 4: in-app purchase confirmed.
     * response may be null.
     */
    void onSubscriptionAccepted(int step, JSONObject response);

    void onSubscriptionByShop();

    void onSubscriptionIgnored();

    /**
     * 18 when the server did not answer, 99 for an unknown error, other codes as listed in
     * ConsumeCodeTask.
     */
    void onError(int errorCode);
}
