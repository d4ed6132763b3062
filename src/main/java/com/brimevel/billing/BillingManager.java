/*
 * Wraps one billing client shared through a static instance. Every request is a Runnable that runs
 * at once when connected or waits in a queue that the connection callback drains. Owned purchases
 * are kept in two lists that queryPurchases refreshes together. Product details are cached by id
 * so that purchase can skip a query. Each getBillingManager call swaps in its activity and
 * listener, so results always go to the last caller.
 */
package com.brimevel.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single access to Google Play Billing (billing library 4): connection, owned purchases, product
 * details and purchase flow. Results go to one BillingUpdateListener, the last one given.
 * <p>
 * Every request waits for the connection to the store. When there is no store (no Play Store on
 * the device, or a test run), the billing client answers the requests itself as unavailable: no
 * purchase and no product details, i.e. unpaid.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * The only instance, created by the first getBillingManager call; no code here resets it.
     */
    private static BillingManager billingManager;

    /**
     * Built once in the constructor; the connection and all queries go through it.
     */
    private final BillingClient billingClient;
    /**
     * Used only to launch the purchase flow; getBillingManager replaces it, so the flow opens on
     * the latest activity.
     */
    private Activity activity;
    /**
     * May be null; every callback checks it before use.
     */
    private BillingUpdateListener listener;

    /**
     * True from startConnection until the setup or disconnect callback, so queued requests never
     * start a second connection at the same time.
     */
    private boolean isConnecting;
    /**
     * Requests waiting for the connection, run in arrival order by onBillingSetupFinished.
     */
    private final List<Runnable> pendingRequests = new ArrayList<>();

    /** Purchases (state PURCHASED) found by the last queryPurchases */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * The owned subscriptions, which also appear in purchases; both lists are replaced together
     * under the purchases monitor.
     */
    private final List<Purchase> subscriptions = new ArrayList<>();
    /**
     * Product details by id, filled by every details query and never cleared; a later answer for
     * the same id replaces the earlier one.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    private BillingManager(Activity activity, BillingUpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The application context keeps the client from holding on to the first activity. This
        // manager is the purchase listener, and the library requires enablePendingPurchases before
        // build.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connects at once, so the first listener learns of the connection through
        // onBillingSetupFinished.
        startServiceConnection();
    }

    /**
     * Creates the manager on first call; later calls keep its connection and only replace the
     * activity and the listener (told at once if the connection is already up).
     */
    public static BillingManager getBillingManager(Activity activity, BillingUpdateListener listener) {
        if (billingManager == null) {
            // The first listener is not called here; it hears of the connection from the setup
            // callback.
            billingManager = new BillingManager(activity, listener);
        } else {
            billingManager.activity = activity;
            billingManager.listener = listener;
            // If the connection is still starting, the new listener is called later by the setup
            // callback instead, since it has already replaced the field.
            if (billingManager.billingClient.isReady() && listener != null) {
                listener.onBillingClientSetupFinished();
            }
        }
        return billingManager;
    }

    public void setBillingManagerListener(BillingUpdateListener listener) {
        // Replaces the receiver of all later results; null makes every callback skip the call.
        this.listener = listener;
    }

    private void startServiceConnection() {
        isConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Cleared before the queue drains, so a request that finds the client not ready
                // can start a new connection.
                isConnecting = false;
                Log.d(TAG, "onBillingSetupFinished : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Only a successful setup is reported; a failed one only drains the queue.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                    listener.onBillingClientSetupFinished();
                }
                // Waiting requests run now; without a connection the client answers them as
                // unavailable.
                List<Runnable> requests = new ArrayList<>(pendingRequests);
                // Copy, then clear: a request run below may queue itself again through
                // executeServiceRequest, which would otherwise change the list while it is being
                // iterated.
                pendingRequests.clear();
                for (Runnable request : requests) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Queued requests stay until the next executeServiceRequest, which finds
                // isConnecting false and reconnects.
                isConnecting = false;
            }
        });
    }

    /**
     * Runs the request now if connected, otherwise once the connection attempt has ended.
     */
    private void executeServiceRequest(Runnable request) {
        // For example, three calls before the store answers are all queued, and only the first
        // starts a connection.
        if (billingClient.isReady()) {
            request.run();
        } else {
            pendingRequests.add(request);
            if (!isConnecting) {
                startServiceConnection();
            }
        }
    }

    /**
     * Queries the owned subscriptions and in-app products, then calls onPurchasesUpdated with the
     * purchased ones and onQueryPurchasesSuccess.
     */
    public void queryPurchases() {
        // Subscriptions are queried first and the in-app query is nested in their callback, so
        // both answers are in hand before the lists change.
        executeServiceRequest(() ->
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subsList) -> {
                    Log.d(TAG, "queryPurchases SUBS : " + subsResult.getResponseCode());
                    // A failed query yields no PURCHASED entry, so its part of the lists ends up
                    // empty rather than kept from the last query.
                    List<Purchase> ownedSubscriptions = purchased(subsList);
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inAppList) -> {
                        Log.d(TAG, "queryPurchases INAPP : " + inAppResult.getResponseCode());
                        // Both lists change under one lock, so getSubscription never sees a
                        // half-replaced list.
                        synchronized (purchases) {
                            subscriptions.clear();
                            subscriptions.addAll(ownedSubscriptions);
                            purchases.clear();
                            // purchases holds the subscriptions first, then the in-app products.
                            purchases.addAll(ownedSubscriptions);
                            purchases.addAll(purchased(inAppList));
                        }
                        if (listener != null) {
                            // The listener gets a copy, so it can keep or change it without
                            // touching the manager's list.
                            listener.onPurchasesUpdated(new ArrayList<>(purchases));
                            listener.onQueryPurchasesSuccess();
                        }
                    });
                }));
    }

    /**
     * @param skuType BillingClient.SkuType.SUBS or INAPP
     * @param skuList product ids
     * @param responseListener gets the details found (an empty list when none or no store)
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        // The params are built before queuing, so the request uses the list and type given at call
        // time.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        executeServiceRequest(() ->
                billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                    Log.d(TAG, "querySkuDetailsAsync " + skuType + " : " + billingResult.getResponseCode());
                    // A null list from the client becomes an empty one, so responseListener never
                    // has to check for null.
                    List<SkuDetails> details = skuDetailsList != null ? skuDetailsList : Collections.emptyList();
                    for (SkuDetails skuDetails : details) {
                        // The cache lets a later purchase of the same id start the flow without
                        // another query.
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                    responseListener.onSkuDetailsResponse(billingResult, details);
                }));
    }

    /**
     * Starts the purchase flow of a product; its details are queried first (subscription, then
     * in-app product) when not known yet. The result comes through onPurchasesUpdated.
     */
    public void purchase(String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails != null) {
            launchBillingFlow(skuDetails);
            return;
        }
        List<String> skuList = Collections.singletonList(sku);
        // Subscriptions are tried first, so an id known as both types is bought as a subscription.
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, (subsResult, subsDetails) -> {
            if (!subsDetails.isEmpty()) {
                launchBillingFlow(subsDetails.get(0));
            } else {
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, (inAppResult, inAppDetails) -> {
                    if (!inAppDetails.isEmpty()) {
                        launchBillingFlow(inAppDetails.get(0));
                    } else {
                        // An id found in neither type is only logged; no listener hears of it.
                        Log.d(TAG, "purchase : unknown product " + sku + " (" + inAppResult.getResponseCode() + ")");
                    }
                });
            }
        });
    }

    private void launchBillingFlow(SkuDetails skuDetails) {
        // Queued like the other requests, so a dropped connection is restored before the flow
        // starts; the activity is read when the request runs, not when it was queued.
        executeServiceRequest(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            Log.d(TAG, "launchBillingFlow " + skuDetails.getSku() + " : " + result.getResponseCode());
        });
    }

    /**
     * @return the owned subscription with this purchase token (from the last queryPurchases), or
     * null
     */
    public Purchase getSubscription(String purchaseToken) {
        if (purchaseToken == null) {
            return null;
        }
        // Reads under the lock that queryPurchases writes with, and searches only subscriptions,
        // not in-app purchases.
        synchronized (purchases) {
            for (Purchase purchase : subscriptions) {
                if (purchaseToken.equals(purchase.getPurchaseToken())) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Result of a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        Log.d(TAG, "onPurchasesUpdated : " + billingResult.getResponseCode());
        // Cancelled or failed flows are only logged. An OK result reaches the listener even when
        // nothing is PURCHASED yet, as an empty list. The cached lists are not updated, so
        // getSubscription knows a new purchase only after the next queryPurchases.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onPurchasesUpdated(purchased(purchaseList));
        }
    }

    /**
     * Keeps the purchases that are paid (pending ones are not).
     */
    private static List<Purchase> purchased(List<Purchase> purchaseList) {
        // Never returns null: a null input gives an empty list.
        List<Purchase> result = new ArrayList<>();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }
}
