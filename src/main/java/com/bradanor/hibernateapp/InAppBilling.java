/*
 * Wraps the Google Play Billing client for one in-app product. startConnection must be called
 * first; when setup finishes it notifies the listener interface and, on success, fetches the
 * product's details into skuDetailsList and queries owned purchases. launchBillingFlow looks up
 * those cached details, so it only works once that asynchronous query has returned. Purchases from
 * both the query and the purchase-update listener go to the same onPurchaseHistoryRestored
 * callback, while acknowledgePurchaseNonConsumable and destroy complete the lifecycle.
 */
package com.bradanor.hibernateapp;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppBilling {
    /**
     * Filled only by queryInventory's callback; it starts empty, and each successful query appends
     * rather than replaces.
     */
    private List<SkuDetails> skuDetailsList;
    private BillingClient billingClient;
    private InAppBillingInterface inAppBillingInterface;
    private Activity context;

    public InAppBilling(Activity context, InAppBillingInterface inAppBillingInterface) {
        this.context = context;
        // purchasesUpdatedListener is a field initializer, which runs before the constructor body,
        // so it is already non-null when passed here.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        this.inAppBillingInterface = inAppBillingInterface;
        skuDetailsList = new ArrayList<>();
    }

    /* init Google Play Billing Library */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Called whatever the response code is, so onBillingInitialized does not mean
                // setup succeeded; isInitialized tells that.
                if (InAppBilling.this.inAppBillingInterface != null) InAppBilling.this.inAppBillingInterface.onBillingInitialized();

                Log.e("onBillingSetupFinished", "onBillingSetupFinished");

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("onBillingSetupFinished", "BillingResponseCode.OK");
                    // Both queries run in parallel and may finish in either order.
                    queryInventory();
                    queryPurchasesAsyncInApp();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the client is not reconnected here, so a disconnect lasts until
                // startConnection is called again.
                Log.w("BillingService", "Disconnected");
            }
        });
    }

    private void queryInventory() {
        Log.e("queryInventory", "Query Inventory");
        List<String> skuList = new ArrayList<>();
        // The only product id queried, so findSku can match nothing else.
        skuList.add("com.bradanor.hibernateapp.full");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetails) {
                        Log.e("queryInventory", "onSkuDetailsResponse");
                        // On failure or a null list the cache is left unchanged, so
                        // launchBillingFlow keeps showing its not-found toast.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
                            Log.e("queryInventory", "BillingResponseCode.OK ");
                            InAppBilling.this.skuDetailsList.addAll(skuDetails);
                        }
                    }
                });
    }

    public void queryPurchasesAsyncInApp() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Log.e("queryPurchasesAsync", "list");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty list is still forwarded, so the receiver learns that nothing is
                    // owned.
                    if (list != null && inAppBillingInterface != null)
                        inAppBillingInterface.onPurchaseHistoryRestored(list);
                }
            }
        });
    }

    public boolean isInitialized() {
        // True only while the client is connected and ready.
        return billingClient != null && billingClient.isReady();
    }

    public void launchBillingFlow(String productId) {
        final SkuDetails skuDetails = findSku(productId);

        // Null when the details query has not returned yet, failed, or the id is not the queried
        // product.
        if (skuDetails == null) {
            Toast.makeText(context, "Feature not found, Try again later...", Toast.LENGTH_SHORT).show();
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(context, billingFlowParams);
        // Only the immediate launch result is logged; the purchase outcome arrives later through
        // purchasesUpdatedListener.
        Log.e("ResponseCode", "launchFlow " + responseCode.getResponseCode());
    }


    private SkuDetails findSku(String productId) {
        for (SkuDetails skuDetail : skuDetailsList) {
            // Case-insensitive match; with duplicate entries from repeated queries the first one
            // wins.
            if (skuDetail.getSku().equalsIgnoreCase(productId))
                return skuDetail;
        }
        return null;
    }

    //Purchase Listener

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Cancelled or failed purchases are dropped silently; successful ones reuse the
            // restore callback, so the receiver cannot tell a new purchase from a restored one.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && inAppBillingInterface != null)
                inAppBillingInterface.onPurchaseHistoryRestored(purchases);
        }
    };

    //Acknowledge Purchase
    public void acknowledgePurchaseNonConsumable(Purchase purchase) {
        Log.d("InAppBuilling", "purchase.isAcknowledged() " + purchase.isAcknowledged());
        // Already-acknowledged purchases need no second request.
        if (purchase.isAcknowledged() == true) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The result is only logged; a failed acknowledgement is not retried.
                Log.d("InAppBilling", "Purchase acknowledged " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Interface to handle callback for the billing purchases flow.
     */
    public interface InAppBillingInterface {
        /**
         * Called when the billing client has finished its setup.
         */
        void onBillingInitialized();

        /**
         * Called with the purchases found by a query or reported by an update.
         */
        void onPurchaseHistoryRestored(List<Purchase> purchases);
    }

    public void destroy() {
        // Ends the connection; after this the client is no longer ready, so isInitialized returns
        // false.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
