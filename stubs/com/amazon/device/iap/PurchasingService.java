// Stand-in for Amazon in-app purchasing's PurchasingService (not served here): a store with products of its own that answers every purchase unpaid unless a test calls payNextPurchase.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in store. Every answer reaches the registered listener on the main thread.
 */
public class PurchasingService {

    /** The store's products: sku, title, price. */
    private static final String[][] PRODUCTS = {
            {"gold_100", "100 Gold", "$0.99"},
            {"gold_500", "500 Gold", "$4.99"}
    };

    private static final UserData USER = new UserData("amzn-standin-user");
    /** Paid purchases not yet reported fulfilled, as the store keeps them between sessions. */
    private static final List<Receipt> unfulfilled = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile PurchasingListener listener;
    private static volatile boolean payNext = false;
    private static int receiptCount = 0;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Marks the next purchase paid. Only a test calls this; without it every purchase ends FAILED,
     * as if the player left the purchase screen without paying.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** The paid purchases that were not reported fulfilled yet. */
    public static List<Receipt> unfulfilledReceipts() {
        return new ArrayList<>(unfulfilled);
    }

    /** Answers the asked products that the store sells; the others are unavailable. */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>(skus);
        for (String[] product : PRODUCTS) {
            if (unavailable.remove(product[0])) {
                found.put(product[0], new Product(product[0], product[1], product[2]));
            }
        }
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
    }

    /** Stands for the purchase screen: unless payNextPurchase was called the purchase is not paid. */
    public static void purchase(String sku) {
        final PurchaseResponse response;
        if (!isSold(sku)) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, USER, null);
        } else if (payNext) {
            payNext = false;
            Receipt receipt = new Receipt(nextReceiptId(), sku);
            unfulfilled.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt);
        } else {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, USER, null);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    /** Answers the paid purchases not yet fulfilled. */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                USER, new ArrayList<>(unfulfilled));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /** A fulfilled purchase is done with and leaves the updates. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            for (Receipt receipt : unfulfilled) {
                if (receipt.getReceiptId().equals(receiptId)) {
                    unfulfilled.remove(receipt);
                }
            }
        }
    }

    private static boolean isSold(String sku) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String nextReceiptId() {
        receiptCount++;
        return "receipt-" + receiptCount + "-" + System.nanoTime();
    }

    private static void post(Runnable answer) {
        mainHandler.post(answer);
    }
}
