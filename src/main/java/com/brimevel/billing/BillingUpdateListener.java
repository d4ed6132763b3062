/*
 * Results from BillingManager, which keeps only the last listener given and skips every call while
 * it is null; purchases arrive already reduced to PURCHASED ones, after either a query or a
 * purchase flow.
 */
package com.brimevel.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Callbacks of BillingManager, called on the main thread.
 */
public interface BillingUpdateListener {

    /**
     * The billing client is connected to the store.
     */
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, int result);

    /**
     * @param purchases the purchases owned (after queryPurchases) or just bought (after purchase);
     *                  empty when there are none or no store is available
     */
    void onPurchasesUpdated(List<Purchase> purchases);

    /**
     * queryPurchases ended; getSubscription now answers from its result.
     */
    void onQueryPurchasesSuccess();
}
