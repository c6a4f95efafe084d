// Stand-in for Google Play Billing's BillingClient (3.x, not served here): a store with products of its own that answers every purchase unpaid unless a test calls payNextPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection to the stand-in store. Results reach the listeners on the main thread, as with
 * the real library; queryPurchases answers at once.
 */
public class BillingClient {

    /** The store's products, in the form SkuDetails reads. */
    private static final String[] PRODUCTS = {
            "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"gems_500\",\"type\":\"inapp\",\"title\":\"500 Gems\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP Month\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}",
            "{\"productId\":\"vip_year\",\"type\":\"subs\",\"title\":\"VIP Year\",\"price\":\"$99.99\",\"price_amount_micros\":99990000,\"price_currency_code\":\"USD\"}"
    };

    /** Purchases paid and not consumed, as the store keeps them between connections. */
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static volatile boolean payNext = false;
    private static int orderCount = 0;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Nothing in this stub checks ready, so queries, purchases, consumes and acknowledgements all
     * work before startConnection or after endConnection. The real client answers
     * SERVICE_DISCONNECTED when it is not connected.
     */
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Marks the next purchase paid. Only a test calls this; without it every purchase ends with
     * USER_CANCELED, as if the player left the purchase screen without paying.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** The paid purchases that were not consumed yet. */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always finishes OK here, and onBillingServiceDisconnected is never called.
                // The real library can report codes such as BILLING_UNAVAILABLE, and calls that
                // method when the service drops.
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers the details of the listed products of the asked type that the store sells. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String product : PRODUCTS) {
            SkuDetails details = skuDetails(product);
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Stands for the purchase screen: the result reaches the PurchasesUpdatedListener. Unless
     * payNextPurchase was called the purchase is not paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (payNext) {
            payNext = false;
            Purchase purchase = purchase(params);
            owned.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final Purchase purchase = ownedByToken(token);
        if (purchase != null) {
            owned.remove(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED, ""), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = ownedByToken(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            try {
                owned.set(owned.indexOf(purchase), new Purchase(new JSONObject(purchase.getOriginalJson())
                        .put("acknowledged", true).toString(), purchase.getSignature()));
                code = BillingResponseCode.OK;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final BillingResult result = new BillingResult(code, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** The owned purchases of products of the type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            for (String product : PRODUCTS) {
                SkuDetails details = skuDetails(product);
                if (details.getSku().equals(purchase.getSku()) && details.getType().equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    private static Purchase ownedByToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static SkuDetails skuDetails(String json) {
        try {
            return new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Purchase purchase(BillingFlowParams params) {
        orderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + orderCount)
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseToken", "token-" + orderCount + "-" + System.nanoTime())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false)
                    .put("autoRenewing", params.skuDetails.getType().equals(SkuType.SUBS));
            json.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
            json.putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
            return new Purchase(json.toString(), "signature-" + orderCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here. The real builder throws when no listener was set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
