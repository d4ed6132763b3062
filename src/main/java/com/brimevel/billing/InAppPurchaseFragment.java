/*
 * Shows a full-screen purchase dialog with up to three product cards, fetches their store prices
 * through BillingManager and starts a Play purchase for the chosen card. The product, price and
 * SKU lists come from string-array resources, picked by whether the account is home or
 * institution. onCreate registers a forever observer on a LiveData. onSkuDetailsResponse posts SKU
 * details to it, and updateCardPrice fills the prices and mSkuDetailsMap that card selection
 * depends on. Purchases reported by the billing manager are sent to the server, and
 * onAsyncTaskSuccess then notifies the requester and closes the dialog. setParams should run
 * before onCreateDialog, which reads the button background it stores.
 */
package com.brimevel.billing;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brimevel.account.Account;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.GenericServerRequestAsyncTask;
import com.brimevel.platform.server.GenericServerRequestAsyncTaskInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces, so one instance receives results from the device-check
 * task, the generic server task, the SKU details query and the billing manager.
 */
public class InAppPurchaseFragment extends DialogFragment
        implements CheckOrSetDeviceInterface, GenericServerRequestAsyncTaskInterface,
        SkuDetailsResponseListener, BillingUpdateListener {

    protected static final String TAG = "InAppPurchaseFragment";

    /**
     * Loaded in onCreate; its pending-purchase flag is set true there and cleared on dismiss, on
     * server success and on the integer onError.
     */
    Account account;

    Button subscribeButton, shopButton;
    TextView cgu;
    CardView oneMonthCard, threeMonthsCard, oneYearCard;
    TextView oneMonthTitle, threeMonthsTitle, oneYearTitle;
    TextView oneMonthPrice, threeMonthsPrice, oneYearPrice;
    /**
     * The three lists are parallel, indexed by card position 0 to 2, and the size of productSkus
     * decides how many cards are shown.
     */
    List<String> productSkus, priceList, productList;
    String productType;


    BillingManager billingManager;

    /**
     * Matched in onActivityResult to recognise the result of the account picker.
     */
    int REQUEST_CODE_PICK_ACCOUNT = 23;
    /**
     * Index into productSkus used when buying; it starts at 0 and moves to 1 as soon as the second
     * SKU's price arrives in updateCardPrice.
     */
    int selectedProduct = 0;

    Dialog dialog;

    /**
     * Keyed by SKU string; filled both by onSkuDetailsResponse and by updateCardPrice, and
     * productHandler refuses a card whose SKU has no entry yet.
     */
    private final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * postValue hands SKU lists from the billing callback to the main thread, where skuObserver
     * updates the card views.
     */
    private final MutableLiveData<List<SkuDetails>> mutableLiveDataSku = new MutableLiveData<>();
    /**
     * Kept in a field so the same instance registered with observeForever can be removed later.
     */
    private Observer skuObserver;

    /**
     * Set false before launching an external activity and back to true in onActivityResult.
     */
    private boolean isForeground = true;
    /**
     * Set true by onPurchasesUpdated when a matching subscription is found; onCreateDialog then
     * shows the subscriber view instead of the cards.
     */
    boolean hasSubscription = false;



    /**
     * Background colour given to the selected card in selectedCardHandler; supplied through
     * setParams.
     */
    private int lightColorId;
    private Drawable buttonBackgroundRes;
    private int defaultColorId;

    /**
     * Appended to the shop URL; taken from the stored account on each shop tap or from the device
     * verification response.
     */
    private String random;
    private String prefixButtonText;

    /**
     * Receives onSubscriptionAccepted once the server confirms a payment; set through setParams.
     */
    SubscriptionInterface requester;

    /**
     * Application context taken in onCreate, used for toasts and colour lookups.
     */
    private Context context;
    /**
     * Card titles; a value already set before onCreateDialog is kept instead of the productList
     * entry.
     */
    String oneMonthText, threeMonthsText, oneYearText;

    AlertDialog explanationDialog;

    /**
     * Marks the account as having a pending purchase and starts observing SKU updates. When
     * offline it shows a toast and dismisses, but the rest of the method still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        if (!isNetworkAvailable()) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
            this.dismiss();
        }
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        account.setPendingPurchase(true);
        // observeForever ties the observer to no lifecycle, so it is removed by hand in both
        // onDestroy and onDetach; removing an observer that is already gone does nothing.
        skuObserver = (Observer<List>) this::updateCardPrice;
        mutableLiveDataSku.observeForever(skuObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mutableLiveDataSku.removeObserver(skuObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mutableLiveDataSku.removeObserver(skuObserver);
    }


    /**
     * Builds the dialog views, fills the cards for a non-subscriber and wires the subscribe, shop,
     * terms and explanation links.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Home accounts and institution accounts use separate resource arrays for product labels,
        // prices and SKUs.
        if (account.isHome()) {
            productList = Arrays.asList(getResources().getStringArray(R.array.product_list_home));
            priceList = Arrays.asList(getResources().getStringArray(R.array.price_list_home));
            productSkus = Arrays.asList(getResources().getStringArray(R.array.product_skus_home));
        } else {
            productList = Arrays.asList(getResources().getStringArray(R.array.product_list_institution));
            priceList = Arrays.asList(getResources().getStringArray(R.array.price_list_institution));
            productSkus = Arrays.asList(getResources().getStringArray(R.array.product_skus_institution));
        }

        // Initialize Dialog
        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Set dialog view
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        // Initialize card views
        oneMonthCard = dialog.findViewById(R.id.one_month);
        threeMonthsCard = dialog.findViewById(R.id.three_months);
        oneYearCard = dialog.findViewById(R.id.one_year);
        // Initialize text views
        oneMonthTitle = (TextView) dialog.findViewById(R.id.one_month_title);
        threeMonthsTitle = (TextView) dialog.findViewById(R.id.three_months_title);
        oneYearTitle = (TextView) dialog.findViewById(R.id.one_year_title);
        // Initialize price views
        oneMonthPrice = (TextView) dialog.findViewById(R.id.one_month_price);
        threeMonthsPrice = (TextView) dialog.findViewById(R.id.three_months_price);
        oneYearPrice = (TextView) dialog.findViewById(R.id.one_year_price);
        // Initialize buttons
        subscribeButton = (Button) dialog.findViewById(R.id.subscribe_button);
        shopButton = (Button) dialog.findViewById(R.id.shop_button);

        subscribeButton.setBackground(buttonBackgroundRes);
    	shopButton.setBackground(buttonBackgroundRes);

        // CGU
        cgu = (TextView) dialog.findViewById(R.id.cgu);
        cgu.setText(Html.fromHtml("<i><u>"+getString(R.string.cgu)+"</u></i>"));
        cgu.setOnClickListener(v -> showCguWebpage());

        productType = getString(R.string.product_type);

        // This fragment is the billing listener, so client setup ends in
        // onBillingClientSetupFinished, which queries existing purchases.
        billingManager = BillingManager.getBillingManager(getActivity(), this);

        // hasSubscription is only true here if onPurchasesUpdated ran before this dialog was
        // built.
        if (hasSubscription) {
            hideButtonsForSubscriber();
        }
        else {
            if (oneMonthText == null) {
                if (productList != null && productList.size() >= 1) {
                    oneMonthText = productList.get(0);
                }
            }

            oneMonthTitle.setText(oneMonthText);
            oneMonthCard.setOnClickListener(v -> productHandler(0));

            // Cards two and three appear only when enough SKUs exist; for example two SKUs show
            // the first two cards and hide the one-year card. productList must be at least as long
            // as productSkus for these get calls.
            if (productSkus.size() >= 2) {
                if (threeMonthsText == null) {
                    threeMonthsText = productList.get(1);
                }
                threeMonthsTitle.setText(threeMonthsText);
                threeMonthsCard.setOnClickListener(v -> productHandler(1));
            } else {
                threeMonthsCard.setVisibility(View.GONE);
            }

            if (productSkus.size() >= 3) {
                Log.d(TAG, "1 year");
                if (oneYearText == null) {
                    oneYearText = productList.get(2);
                }
                oneYearTitle.setText(oneYearText);
                oneYearCard.setOnClickListener(v -> productHandler(2));
            }
            else {
                oneYearCard.setVisibility(View.GONE);
            }

            // The listener stays registered, so the SKU query runs on every global layout pass of
            // the first card, and each response updates the prices again.
            oneMonthCard.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Log.d(TAG, "List of items: "+ productSkus.toString());
                // A product_type resource of exactly "subscription" queries subscription SKUs; any
                // other value queries one-time products.
                if (productType.equals("subscription")) {
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productSkus,
                            InAppPurchaseFragment.this);
                }
                else {
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productSkus,
                            InAppPurchaseFragment.this);
                }
            });
        }

        // Buying always goes through the Google account check before billingManager.purchase.
        subscribeButton.setOnClickListener(v -> verifyGoogleAccount());
        shopButton.setOnClickListener(v -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (!Http.isOnline(getActivity())) {
                Log.d(TAG, "activateSubscription: not connect to wifi");
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
                return;
            }
            // Reread from preferences on every tap, so a value saved by another screen is picked
            // up.
            this.random = Account.loadAccount(prefs).getRandom();


            // A null, empty or literal "null" value runs the device check first, whose success
            // callback opens the shop page; any other value opens the page at once.
            if(this.random != null) {
            	if(this.random.equals("null") || this.random.equals("")) {
                    Log.i(TAG, "launchCheckOrSetDeviceBecauseStringNull");
                    launchCheckOrSetDevice(prefs);
            	} else {
            		Log.i(TAG, "goToWebPageWithoutCheckOrSet");
                    goToWebPage();
				}
            } else {
                Log.i(TAG, "launchCheckOrSetDeviceBecauseNull");
                launchCheckOrSetDevice(prefs);
            }
        }); 

        // Explanation
        initializeExplanationDialog();
        
        return dialog;
    }


    /**
     * Runs the device check on the thread pool; if building the URL fails with an encoding error,
     * only the stack trace is printed and the shop page is not opened.
     */
    private void launchCheckOrSetDevice(SharedPreferences prefs) {
        try {
            CheckOrSetDeviceTask checkOrSetDeviceTask =
                            new CheckOrSetDeviceTask(this, ConnectionConstants.urlCheckAndSetDevice(prefs));
            checkOrSetDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each returned SKU to a card by position in productSkus, stores its details and
     * writes the price text. A SKU that matches no card is still stored in the map.
     */
    private void updateCardPrice(List<SkuDetails> skuDetaillist) {

        Log.d(TAG, "updateCardPrice " + productSkus.size());
        for (SkuDetails skuDetail : skuDetaillist) {

            String sku = skuDetail.getSku();
            String price = skuDetail.getPrice();

            mSkuDetailsMap.put(sku, skuDetail);
            Log.d(TAG, "observeForever -> skuDetails = " + skuDetail);
            // With a price of "$4.99" and a label of "month", the card reads "$4.99 / month"; an
            // empty label leaves just the price.
            if (sku.equals(productSkus.get(0))) {
                oneMonthPrice.setText(!productList.get(0).equals("") ? String.format("%s / %s", price, productList.get(0)) : price);
            }
            else if (productSkus.size() >= 2 && sku.equals(productSkus.get(1))) {
                threeMonthsPrice.setText(!productList.get(1).equals("") ? String.format("%s / %s", price, productList.get(1)) : price);
                // Selecting the second card when its price arrives makes it the default choice and
                // highlights it.
                productHandler(1);
            }
            else if (productSkus.size() >= 3 && sku.equals(productSkus.get(2))) {
                oneYearPrice.setText(!productList.get(2).equals("") ? String.format("%s / %s", price, productList.get(2)) : price);
            }
            else if (sku.equals(productSkus.get(0)) && !hasSubscription){
                oneYearPrice.setText(!productList.get(0).equals("") ? String.format("%s / %s", price, productList.get(0)) : price);
            }
        }
    }

    private void productHandler(int index) {
        Log.e(TAG, "productHandler : "+index);
        // A card can be selected only once its SkuDetails are in mSkuDetailsMap. Until then the
        // user gets a "please wait" toast and selectedProduct keeps its previous value, which
        // starts at 0, the first card.
        if (productSkus.get(index) != null && mSkuDetailsMap.get(productSkus.get(index)) != null) {
            selectedProduct = index;
            SkuDetails skuDetails = mSkuDetailsMap.get(productSkus.get(index));
            String price = skuDetails.getPrice();

            Log.d(TAG, "price : " + String.format("%s / %s", price, productList.get(index)));

            // Highlights the chosen card and resets the other two.
            selectedCardHandler(index);
        } else {
            Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the terms URL from resources in an outside app, so the dialog is flagged as not in the
     * foreground.
     */
    private void showCguWebpage() {
        isForeground = false;
        Intent webPageIntent = new Intent(Intent.ACTION_VIEW);
        webPageIntent.setData(Uri.parse(getString(R.string.cgu_link)));
        startActivity(webPageIntent);
    }

    /**
     * Opens the shop URL built from random in an outside app.
     */
    private void goToWebPage() {
        isForeground = false;
        Intent webPageIntent = new Intent(Intent.ACTION_VIEW);
        webPageIntent.setData(Uri.parse(ConnectionConstants.urlTeltanoShop(random)));
        startActivity(webPageIntent);
    }

    /**
     * Replaces the first card's title with the subscriber message, disables that card and the
     * subscribe button and hides the other two cards; the shop button stays active.
     */
    private void hideButtonsForSubscriber() {
        Log.e(TAG, "hideButtonsForSubscriber");
        // Stored in oneMonthText so a later onCreateDialog keeps this title through its null
        // check.
        oneMonthText = getString(R.string.already_subscriber);
        oneMonthTitle.setText(oneMonthText);
        oneMonthCard.setEnabled(false);

        threeMonthsCard.setVisibility(View.GONE);
        oneYearCard.setVisibility(View.GONE);

        subscribeButton.setEnabled(false);
    }

    //Check for the connection's status
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * callType tells which request answered. A payment confirmation saves the account data,
     * reports code 4 to the requester and closes the dialog; a promo answer buys the SKU named in
     * the "name" field. Other types only clear the pending flag.
     */
    @Override
    public void onAsyncTaskSuccess(String callType, JSONObject jsonObject) {
        Log.d(TAG, "test");
        account.setPendingPurchase(false);
        switch (callType) {
            case "inAppPaymentConfirmation":
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                try {
                    Log.d(TAG, "Server has answered to google payment confirmation");
                    // A JSON error here is only printed; the requester is still notified and the
                    // dialog still closes.
                    ConnectionConstants.setAccountData(jsonObject, prefs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requester.onSubscriptionAccepted(4, null);
                if (dialog != null) dialog.dismiss();
                break;
            case "getInAppPromo":
                String promo_code = jsonObject.optString("name");
                // optString returns an empty string when "name" is absent, and that string is
                // passed to purchase as is.
                billingManager.purchase(promo_code);
                break;
        }
    }

    @Override
    public void onFailure(JSONObject jsonObject, int errorCode) {
    }

    /**
     * Only clears the pending-purchase flag.
     */
    @Override
    public void onError(int errorCode) {
        account.setPendingPurchase(false);
    }


    /**
     * Maps known server error codes to toasts and shows a generic message for any other code; the
     * pending flag is left as it is.
     */
    @Override
    public void onError(String errorCode) {
        Log.d(TAG, "onError " + errorCode);
        switch (errorCode) {
            case "invalidCode":
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_invalid_code));
                break;
            case "alreadyUsedCode":
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_already_used_code));
                break;
            default:
                Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_undefined));
                break;
        }

    }

    @Override
    public void onDeviceVerificationSuccess(JSONObject data, boolean androidTab) {
        // Keeps the previous random value when the response has no "random" field.
        this.random = data.optString("random", random);
        goToWebPage();
    }

    @Override
    public void onDeviceVerificationFailure(JSONObject data) {
    }

    @Override
    public void onDeviceVerificationWarning(JSONObject data) {
    }

    /**
     * Stores the details at once, so productHandler can find them before the observer has run on
     * the main thread, and posts the list for updateCardPrice.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Log.d(TAG, "onSkuDetailsResponse -> skuDetailsList = " + skuDetailsList.size());

        mutableLiveDataSku.postValue(skuDetailsList);

        for (SkuDetails skuDetail : skuDetailsList) {
            String sku = skuDetail.getSku();
            mSkuDetailsMap.put(sku, skuDetail);
        }
    }


    /**
     * Listener require by Billing Manager
     */
    @Override
    public void onBillingClientSetupFinished() {
        // The purchases query ends in onQueryPurchasesSuccess, which asks for SKU details again,
        // in addition to the layout listener's query.
        billingManager.queryPurchases();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Item consumed !");
    }

    /**
     * Ignored while the fragment is not attached. A purchase counts only if it shares at least one
     * SKU with productSkus.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchaseList) {

        Log.d(TAG, "onPurchasesUpdated "+ purchaseList);

        if (isAdded()) {
            if (purchaseList != null && !purchaseList.isEmpty()) {

                for (Purchase purchase : purchaseList) {
                    Log.d(TAG, "purchase:"+purchase.toString());

                    if (!Collections.disjoint(productSkus, purchase.getSkus())) {
                        // For subscriptions the stored token is compared with the purchase token:
                        // an equal token means the purchase was already confirmed and no server
                        // call is made, while a new token is saved and sent for confirmation.
                        // One-time products are always sent.
                        if (productType.equals("subscription")) {
                            // Check if user has already subscribed or if he has purchased a new subscription
                            Log.d(TAG, "onPurchasesUpdated SUBS : Check if user has already subscribed or if it is a new subscription");
                            hasSubscription = true;
                            hideButtonsForSubscriber();
                            String devSubPurchaseToken = account.getSubsPurchaseToken();
                            String openSubPurchaseToken = purchase.getPurchaseToken();
                            if (devSubPurchaseToken.equals(openSubPurchaseToken)) {
                                Log.d(TAG, "user has already subscribed");
                            } else {
                                Log.d(TAG, "user has purchased a new subscription");
                                account.setSubsPurchaseToken(openSubPurchaseToken);
                                launchGooglePaymentConfirmationTask(purchase);
                            }
                        } else {
                            launchGooglePaymentConfirmationTask(purchase);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onQueryPurchasesSuccess() {
        // Same SKU type choice as in onCreateDialog, driven by the product_type resource.
        if (productType.equals("subscription")) {
            Log.i(TAG, "case subscription");
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productSkus, this);
        } else {
            Log.i(TAG, "case not subscription");
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productSkus, this);
        }
    }


    /** Launch the task to send the purchase information to the server
     * @param purchase Information about the purchase
     */
    public void launchGooglePaymentConfirmationTask(Purchase purchase) {
        Log.d(TAG, "launchGooglePaymentConfirmationTask"+purchase.getSkus());
        // The URL carries the purchase's SKUs and token; the "inAppPaymentConfirmation" call type
        // sends the reply to the matching case of onAsyncTaskSuccess.
        String url = ConnectionConstants.urlInAppPaymentConfirmation(purchase.getSkus(), purchase.getPurchaseToken());
        GenericServerRequestAsyncTask as = new GenericServerRequestAsyncTask(
                InAppPurchaseFragment.this,"inAppPaymentConfirmation", url);
        as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Clears the pending flag however the dialog closes, before the normal dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        account.setPendingPurchase(false);
        super.onDismiss(dialog);
    }


    /**
     * Requires a network. On Android 8.0 and above the user picks an account and the purchase
     * starts in onActivityResult; below that, the purchase starts at once if any Google account
     * exists.
     */
    private void verifyGoogleAccount() {

        // Check internet connection
        if (!Http.isOnline(getActivity())) {
            Tools.showToastBackgroundWhite(getActivity(), getString(R.string.error_network));
            return;
        }



        // From Android 8.0 the user picks an account with the account picker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "Android >= 8.0 : Display account picker");

            String[] accountTypes = new String[]{"com.google"};

            Intent intent = AccountManager.newChooseAccountIntent(null, null,
                    accountTypes, null, null, null, null);

            if (isForeground) {
                isForeground = false;
            }
            // The picker result returns with REQUEST_CODE_PICK_ACCOUNT, where isForeground is set
            // back to true.
            startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);


        } else {
            if (deviceHasGoogleAccount()) {
                Log.d(TAG, "For Android < 8.0 : Google account exists");
                // Buys the currently selected card's SKU, which is index 0 unless a card was
                // chosen or the second price has arrived.
                billingManager.purchase(productSkus.get(selectedProduct));
            } else {
                Log.d(TAG, "For Android < 8.0 : No Google account");
                Tools.showToastLong(getActivity(), getString(R.string.no_google_account));
            }

        }
    }

    // Return whether there is a Google account set up on this device.
    private boolean deviceHasGoogleAccount() {

        // The permission request does not wait for the user's answer; the account lookup below
        // runs right away either way.
        if(!Tools.hasPermissions(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, 200);
        }

        AccountManager accMan = AccountManager.get(getActivity());
        android.accounts.Account[] accArray = accMan.getAccountsByType("com.google");
        return accArray.length >= 1;
    }


    /**
     * Every result sets isForeground back to true. For the picker, a returned "authAccount" extra
     * and at least one SKU start the purchase of the selected card; a cancelled or empty result
     * shows the choose-account toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode = " + requestCode +", resultCode = " + resultCode);

        isForeground = true;

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (data != null && data.getExtras() != null && data.getExtras().get("authAccount") != null) {
                if (productSkus != null && productSkus.size() >= 1) {
                    billingManager.purchase(productSkus.get(selectedProduct));
                    return;
                }
            }
            Tools.showToastLong(getActivity(), getString(R.string.choose_google_account));
        }
    }

    /**
     * The chosen card gets lightColorId with white text and the others get white with black text;
     * any index other than 0 or 1 highlights the third card.
     */
    private void selectedCardHandler(int currentSelectedCard) {
        if (currentSelectedCard == 0) {
            oneMonthCard.setCardBackgroundColor(lightColorId);
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.white));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.white));
            threeMonthsCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.black));
            oneYearCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.black));
        }
        else if (currentSelectedCard == 1) {
            oneMonthCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsCard.setCardBackgroundColor(lightColorId);
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.white));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.white));
            oneYearCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.black));
        }
        else {
            oneMonthCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            oneMonthTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneMonthPrice.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            threeMonthsTitle.setTextColor(context.getResources().getColor(R.color.black));
            threeMonthsPrice.setTextColor(context.getResources().getColor(R.color.black));
            oneYearCard.setCardBackgroundColor(lightColorId);
            oneYearTitle.setTextColor(context.getResources().getColor(R.color.white));
            oneYearPrice.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds the explanation dialog once from its own layout, and tapping the underlined link
     * shows it.
     */
    private void initializeExplanationDialog() {

        TextView explanation = (TextView) dialog.findViewById(R.id.explanation);
        explanation.setText(Html.fromHtml("<i><u>"+getString(R.string.what_is_the_difference)+"</u></i>"));

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = li.inflate(R.layout.more_about_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        explanationDialog = builder.create();
        explanationDialog.setCanceledOnTouchOutside(false);
        explanationDialog.getWindow().getAttributes().windowAnimations = R.style.animated_dialog;

        explanation.setOnClickListener(view -> {
            explanationDialog.show();
            // The quit button is looked up after show(), once the alert dialog has set up its
            // content view.
            Button quitButton = explanationDialog.findViewById(R.id.button_quit);
            quitButton.setOnClickListener(view1 -> explanationDialog.dismiss());
        });
    }

    /**
     * Must be called before onCreateDialog, which reads the button background, and before any
     * payment confirmation, which uses requester.
     */
    public void setParams(SubscriptionInterface requester, String prefixButtonText, int lightColorId,
                          int defaultColorId, Drawable buttonBackgroundRes) {
        this.requester = requester;
        this.prefixButtonText = prefixButtonText;
        this.lightColorId = lightColorId;
        this.defaultColorId = defaultColorId;
        this.buttonBackgroundRes = buttonBackgroundRes;
    }
}
