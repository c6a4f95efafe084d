/*
 * Connects Amazon in-app purchasing to the game's payment server. initialize reads the app id and
 * server URL. startHelper registers this object as Amazon's listener and requests product data;
 * the answer fills products and is reported as PAYINITSUCCESS or PAYINITFAIL. buy records the
 * product, server id and through-cargo in fields and starts the purchase. A successful purchase is
 * stored in the database under its receipt id, then verifyPurchase posts it to the server and
 * fulfills it with Amazon only on status 1. startHelper must run before buy can succeed.
 */
package com.caltanix.sdk.payment.amazon;

import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that connects Amazon in-app purchasing to the payment server. It loads the products,
 * starts purchases, verifies each paid purchase with the server, then tells Amazon it is
 * fulfilled. It is registered as its own PurchasingListener.
 */
public class CGAmazonHelper extends BasePaymentHelper implements PurchasingListener {

    private static final CGAmazonHelper instance = new CGAmazonHelper();
    private static final String logTag = CGAmazonHelper.class.getSimpleName();
    private static final CGLogUtil logUtil = new CGLogUtil("payment", logTag);

    /**
     * CGPayment's singleton, so every result goes to whatever delegate the game has set there.
     */
    private final CGPayment payment = CGPayment.getInstance();
    private String paymentAppId;
    private String paymentServerUrl;
    /**
     * Null until a successful product data response, then Amazon's map from SKU to product.
     */
    private Map<String, Product> products;
    /**
     * Only one purchase is tracked at a time: each buy overwrites these three fields, and
     * onPurchaseResponse reads them back.
     */
    private String currentProductId;
    private String serverId;
    private String throughCargo;

    public static CGAmazonHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        paymentAppId = config.getString("payment_app_id");
        paymentServerUrl = config.getString("payment_server_url");
        helperInitialized = true;
    }

    /**
     * Asks Amazon for the products; the game gets PAYINITSUCCESS with their details.
     */
    @ApiAnnotation(clazz = "CGAmazonHelper")
    public void startHelper(List<String> productIds) {
        // Requires a current activity in ContextUtils. Purchase and update responses reach this
        // object only after this registration.
        PurchasingService.registerListener(ContextUtils.getCurrentActivity().getApplicationContext(), this);
        // The ids are copied into a set, so a duplicate id is requested once.
        PurchasingService.getProductData(new HashSet<>(productIds));
    }

    /**
     * Whether products were loaded.
     */
    @Override
    public boolean canMakePurchases() {
        return products != null && !products.isEmpty();
    }

    @ApiAnnotation(clazz = "CGAmazonHelper")
    public void buy(String productId, String serverId) {
        // Passes a null through-cargo, which later leaves through_cargo out of the server request.
        buy(productId, serverId, null);
    }

    /**
     * Starts Amazon's purchase; a paid one is verified with the payment server before the game
     * gets PURCHASESUCCESS with the product id and through-cargo.
     */
    @ApiAnnotation(clazz = "CGAmazonHelper")
    public void buy(String productId, String serverId, String throughCargo) {
        CGError error = null;
        // The login check comes first: with no user and no products, the reported error is the
        // login one.
        if (ContextUtils.getCurrentUser() == null) {
            error = CGError.UnsuccessfulPaymentUnLogin;
        } else if (!canMakePurchases()) {
            // canMakePurchases only checks that some product loaded, so buy does not check that
            // this productId is among them.
            error = CGError.GoogleBillingRequestSKUDetailListIsNull;
        }
        if (error != null) {
            // The failure carries the product and cargo so the game can tell which purchase
            // failed.
            error.setPaymentError(new CGError.PaymentError(productId, throughCargo));
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            return;
        }
        currentProductId = productId;
        this.serverId = serverId;
        this.throughCargo = throughCargo;
        // The outcome arrives later in onPurchaseResponse.
        PurchasingService.purchase(productId);
    }

    /**
     * Verifies again the paid purchases that Amazon still holds unfulfilled.
     */
    @ApiAnnotation(clazz = "CGAmazonHelper")
    public void tryCompleteUnFinishPayWithHands() {
        // The purchases are verified for the logged-in user; they wait for a login.
        if (ContextUtils.getCurrentUser() != null) {
            // false asks Amazon only for updates since the previous such call, not the full
            // history.
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Any status other than SUCCESSFUL leaves products untouched, so an earlier successful
        // load still counts for canMakePurchases.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            CGError error = CGError.InitGoogleIabFailed;
            error.setExtra("amazon product data " + response.getRequestStatus());
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
            return;
        }
        logUtil.logToTerminal(logUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs("Amazon products unavailable: " + response.getUnavailableSkus()).build());
        // Replaces any earlier map; SKUs Amazon reported as unavailable are not in it.
        products = response.getProductData();
        JSONArray details = new JSONArray();
        for (Product product : products.values()) {
            try {
                // A product that fails to serialize is left out, and the rest are still reported.
                details.put(product.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITSUCCESS, details);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // currentProductId and throughCargo come from the most recent buy call.
            CGError error = CGError.GoogleIabFailedToBuy;
            error.setExtra("amazon purchase " + response.getRequestStatus());
            error.setPaymentError(new CGError.PaymentError(currentProductId, throughCargo));
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            return;
        }
        // Kept by receipt until the server accepts it, so a later retry finds cargo and server id.
        Receipt receipt = response.getReceipt();
        PayThroughCargo cargo = new PayThroughCargo();
        // The receipt id is the key that verifyPurchase reads and that deletion after a successful
        // verification uses.
        cargo.setPurchase_token(receipt.getReceiptId());
        cargo.setSku_id(receipt.getSku());
        cargo.setThrough_cargo(throughCargo);
        cargo.setServer_id(serverId);
        CGDBInstance.getInstance().addPayThroughCargo(cargo);
        // verifyPurchase reads the cargo back from the database rather than from the fields, so
        // this first attempt and any retry through purchase updates send the same values.
        verifyPurchase(receipt, response.getUserData().getUserId());
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        // A non-successful updates request reports nothing to the game.
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // Every returned receipt is sent again. A receipt with no stored row goes out without
            // through_cargo and appservid.
            for (Receipt receipt : response.getReceipts()) {
                verifyPurchase(receipt, response.getUserData().getUserId());
            }
        }
    }

    /**
     * Sends the receipt to the payment server; once it accepts (status 1) the purchase is
     * fulfilled and the game gets PURCHASESUCCESS, else PURCHASEFAIL and Amazon keeps it.
     */
    private void verifyPurchase(final Receipt receipt, String amazonUserId) {
        String storedCargo = null;
        String storedServerId = null;
        // If one receipt id was stored more than once, only the first row is used.
        List<PayThroughCargo> stored = CGDBInstance.getInstance().getThroughCargoByPurchaseToken(receipt.getReceiptId());
        if (!stored.isEmpty()) {
            storedCargo = stored.get(0).getThrough_cargo();
            storedServerId = stored.get(0).getServer_id();
        }
        // Copied into a final local for the callbacks; it holds the database value, not the
        // throughCargo field.
        final String cargo = storedCargo;
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", paymentAppId);
        // Requires a logged-in user; buy and tryCompleteUnFinishPayWithHands check for one before
        // their paths reach here.
        params.put("uid", ContextUtils.getCurrentUser().getUid());
        params.put("product_id", receipt.getSku());
        params.put("receipt_id", receipt.getReceiptId());
        params.put("amazon_user_id", amazonUserId);
        if (!TextUtils.isEmpty(cargo)) {
            params.put("through_cargo", cargo);
        }
        if (!TextUtils.isEmpty(storedServerId)) {
            params.put("appservid", storedServerId);
        }
        NetworkUtils.add(new CGJsonRequest(paymentServerUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt yields 0 when status is missing or not a number, so such an answer counts
                // as a rejection.
                if (response.optInt("status") == 1) {
                    // Fulfillment is sent before the row is deleted and before the game is told of
                    // success.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    CGDBInstance.getInstance().deletePayThroughCargoByToken(receipt.getReceiptId());
                    payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, receipt.getSku(), cargo);
                } else {
                    // On rejection the row is kept and Amazon is not told of fulfillment, so a
                    // later tryCompleteUnFinishPayWithHands can send the receipt again.
                    CGError error = CGError.AmazonIABCheckFromPaymentServerFail;
                    error.setExtra(response.toString());
                    error.setPaymentError(new CGError.PaymentError(receipt.getSku(), cargo));
                    payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure also keeps the row, leaving the purchase open for a retry.
                CGError error = CGError.FailedToConnectPaymentServer;
                error.setExtra(volleyError.toString());
                error.setPaymentError(new CGError.PaymentError(receipt.getSku(), cargo));
                payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            }
        }));
    }
}
