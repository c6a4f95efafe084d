/*
 * Runs in-app purchases and subscriptions through Google Play Billing, from connecting to the
 * store to telling a payment server about each purchase and finishing it on the device. The game
 * calls initialize with its config and then startHelper. startHelper builds a BillingClient whose
 * setup callback loads product details, and each details response then triggers
 * checkOngoingPurchases. buy launches the purchase flow and records the purchase's through-cargo
 * in a local database; purchases found by checkOngoingPurchases go to verifyPurchase, and a
 * server-approved one then goes to consumePurchase. Results reach the game through
 * CGPayment.sendResultToDelegate, and most steps send a RUM event built on the shared
 * baseEventJson or transactionJson templates.
 */
package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.rum.events.RumEventModel;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. It registers itself as the PurchasesUpdatedListener of every
 * BillingClient it builds, so Play delivers purchase-flow results to onPurchasesUpdated. Most
 * state lives in instance fields written by one step and read by a later one, often on another
 * thread or inside a billing callback. The game therefore has to call initialize and startHelper
 * before buy, and buy has to run before its result arrives.
 */
public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    /**
     * Created eagerly when the class loads. getInstance hands out this one object, so every field
     * below is shared by all callers.
     */
    private static final CGGoogleiabHelper instance = new CGGoogleiabHelper();
    private static final String logTag = CGGoogleiabHelper.class.getSimpleName();
    /**
     * The format joins its two arguments with a dot, giving "4.0.2.0.0", which initialize writes
     * to the log.
     */
    private static final String sdkVersion = String.format("%s.%s", "4.0.2.0", 0);
    static CGLogUtil logUtil = new CGLogUtil("payment", logTag);
    /**
     * createPaymentModel, createPaymentEvent and buildPaymentErrorEvent each test this for null
     * and fall back to an empty JSONObject.
     */
    private static RumEventModel rumModel = new RumEventModel();
    /**
     * Static through-cargo of the latest buy call. onPurchasesUpdated stores it in new cargo rows,
     * and verifyPurchase uses it as the default when the database has no better value.
     */
    private static String throughCargo = null;
    /**
     * Collects the original JSON of every product-details entry. requestSkuDetails makes a new
     * array on its worker thread, both the INAPP and SUBS query callbacks append to it, and
     * PAYINITSUCCESS hands it to the game.
     */
    private JSONArray productDetailsArray = null;

    public static CGGoogleiabHelper getInstance() {
        return instance;
    }

    /**
     * Static, so the one live client outlives any single call. initBillingClient and
     * connectGoogleService create it, and onDestroy sets it back to null.
     */
    private static BillingClient billingClient;
    private CGPayment payment;
    /**
     * SKU to SkuDetails, filled by querySkuDetails. It stays null until the first successful
     * details response. buy, checkOngoingPurchases and the price lookups all depend on it, and
     * entries are added but not removed.
     */
    private HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Purchases keyed by purchase token. onPurchasesUpdated adds them, and a successful consume or
     * acknowledge removes them by the same token.
     */
    private HashMap<String, Purchase> purchaseMap;
    /**
     * SKU of the latest accepted buy call. onPurchasesUpdated prices its success event with it,
     * and several failure paths put it in the error.
     */
    private String currentProductId = null;
    private String userId = null;
    /**
     * Template for the next error event. startHelper, buy, requestSkuDetails, consumePurchase and
     * verifyPurchase each replace it, so an error event carries the fields of whichever of these
     * ran last.
     */
    private JSONObject baseEventJson;
    /**
     * Success-event template set by consumePurchase. The consume or acknowledge callback adds the
     * transaction fields to it and reports it.
     */
    private JSONObject transactionJson;
    /**
     * Game server id from the latest buy call. It is written into cargo rows and becomes the
     * "appservid" default in verifyPurchase.
     */
    private String serverId = null;
    /**
     * Read from "is_trying_start_googleservice". When true, startHelper tries to make Play
     * services available, and showGoogleServiceError may show the resolution dialog.
     */
    private boolean tryStartGoogleService = false;
    /**
     * initialize may set this twice: from "send_facebook_purchase", then from
     * "log_purchase"."facebook"."enable". The later key wins when both are present.
     */
    private boolean sendFacebookPurchase = false;
    /**
     * Cleared by querySkuDetails when the store currency is not in currencyWhiteList. While false,
     * buy refuses every purchase with UnsuccessfulPaymentCurrencyUnAvailable.
     */
    private boolean currencyAllowed = true;
    /**
     * Gate for the CHECKSUBSCRIPTORDERLIST reply of a query-all check. Each finishing point of a
     * checkOngoingPurchases pass sends the list if the counter is above 0 and otherwise increments
     * it. onCheckOnGoingSubscriptOrders seeds it with 0 or 1.
     */
    private AtomicInteger ongoingCheckCounter;
    /**
     * Counts successful details responses in one round, so PAYINITSUCCESS waits for both the INAPP
     * and the SUBS query.
     */
    private AtomicInteger detailRequestCounter = new AtomicInteger(0);
    /**
     * SKUs supplied by the game in startHelper. Both details queries use the whole list for each
     * type.
     */
    private List<String> productIds = null;
    /**
     * SKUs that are acknowledged instead of consumed. checkOngoingPurchases also lists them as
     * owned items.
     */
    private List<String> nonConsumeProductIds = null;
    /**
     * Set true only after a successful billing setup, and false in onDestroy. canMakePurchases and
     * buy read it.
     */
    private boolean billingReady;
    /**
     * Sent as "appid" in every verification request.
     */
    private String paymentAppId;
    /**
     * Verification endpoint. initialize may swap it for the backup URL once a host ping fails.
     */
    private String paymentServerUrl;
    /**
     * Optional, and sent as "google_publisher" only when non-empty.
     */
    private String googlePublisher;
    /**
     * JSON text of the "white_list" array. shouldSendFacebookLog searches it for the quoted uid.
     */
    private String facebookWhiteList = null;
    /**
     * Currency codes allowed for purchases. It stays null, and no currency check runs, when the
     * config key is missing or the array is empty.
     */
    ArrayList<String> currencyWhiteList = null;
    /**
     * Entries of the form "uid=productId" that force a consume for that user even on a
     * non-consumable SKU.
     */
    ArrayList<String> testNonConsumeList = null;
    //每个订单向payment server重发的次数
    HashMap<Purchase, Integer> purchaseRetryCounts = new HashMap<>();


    //Google billing连接状态回调
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        // Called by the library when an established connection drops. The game gets PAYINITFAIL
        // with GoogleBillingServiceDisConnect. No reconnect is started here, and a later
        // startHelper builds a fresh client.
        @Override
        public void onBillingServiceDisconnected() {
            CGError error = CGError.GoogleBillingServiceDisConnect;
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
            reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                    .methodName("onBillingServiceDisconnected").eTag("payment-system-callback-init").currentState("fail")
                    .errorCode(error.getErrCode()).logs(error.toJsonString()).build());
        }

        //google初始化回调
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Result of startConnection, started from connectGoogleService on a worker thread.
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                reportRumEvent(createPaymentEvent("google_initialize_success", null, null).toString());
                // requestSkuDetails checks billingClient.isReady(), not billingReady, so starting
                // it before the flag is set still passes its check. The details queries themselves
                // run on a separate thread.
                requestSkuDetails();
                billingReady = true;
            } else {

                // The failure path runs on the current activity's UI thread. Known setup codes map
                // to specific errors, and any other code keeps the generic error built from the
                // message.
                ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Produces text such as "google service connection failed:<debug message>
                        // (<code>)". It becomes the generic error and the extra text of every
                        // mapped error.
                        String msg = String.format("google service connection failed:%s (%d)", billingResult.getDebugMessage(), responseCode);
                        CGError error = CGError.createNewError(msg);
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                error = CGError.GoogleBillingUnavailableOnDevice;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                error = CGError.GoogleServiceUnavailableToPurchase;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                error = CGError.GoogleBillingServiceDisConnect;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                error = CGError.GoogleBillingServiceTimeOut;
                                break;
                            default:
                                break;
                        }
                        // Setting the extra after the switch means even a mapped error carries the
                        // raw code and debug message.
                        error.setExtra(msg);

                        logResponseCodeHint(responseCode);
                        // productIds is non-null here because startHelper returns early when it is
                        // null, before any client is built.
                        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                                .methodName("onBillingSetupFinished").eTag("payment-system-callback-init")
                                .eventParams(productIds.toString()).currentState("fail")
                                .errorCode(error.getErrCode()).logs(error.toJsonString()).build());

                        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
                        reportRumEvent(buildPaymentErrorEvent(baseEventJson, error.getErrCode(), error.toJsonString()).toString());
                    }
                });

            }
        }
    };

    /**
     * Convenience overload with no server id. Cargo rows written by this purchase then hold a null
     * server id, and verifyPurchase falls back to the serverId field.
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void buy(String productId, String throughCargo) {
        buy(productId, null, throughCargo);
    }

    @Override
    public boolean canMakePurchases() {
        // True only between a successful billing setup and onDestroy. A dropped connection does
        // not change it.
        return billingReady;
    }

    //游戏端 初始化phelper内容
    @Override
    public synchronized void initialize(JSONObject category) throws Exception {
        // Reads the helper config. "payment_app_id" and "payment_server_url" are required:
        // getString throws JSONException when either is missing, which reaches the caller before
        // helperInitialized is set. The other keys are optional and keep their field defaults when
        // absent.
        logUtil.logToTerminal(logUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", logTag, sdkVersion)).build());
        paymentAppId = category.getString("payment_app_id");
        paymentServerUrl = category.getString("payment_server_url");

        if (category.has("google_publisher")) {
            googlePublisher = category.getString("google_publisher");
        }

        // An empty array leaves currencyWhiteList null, which disables the currency check in
        // querySkuDetails.
        if (category.has("currency_white_list")) {
            JSONArray currencyJsonArray = category.getJSONArray("currency_white_list");
            if (currencyJsonArray != null && currencyJsonArray.length() > 0) {
                currencyWhiteList = new ArrayList<>(currencyJsonArray.length());
                for (int i = 0; i < currencyJsonArray.length(); i++) {
                    currencyWhiteList.add(currencyJsonArray.getString(i));
                }
            }

        }

        if (category.has("is_trying_start_googleservice")) {
            tryStartGoogleService = category.getBoolean("is_trying_start_googleservice");
        }


        // Each string is stored as is. isInTestNonConsumeList later splits it on "=" into uid and
        // product id.
        if (category.has("test_nonconsume_cannel")) {
            JSONArray testNonConsumeArray = category.getJSONArray("test_nonconsume_cannel");
            testNonConsumeList = new ArrayList<>();
            for (int i = 0; i < testNonConsumeArray.length(); i++) {
                testNonConsumeList.add(testNonConsumeArray.getString(i));
            }
        }

        //处理 backup url
        String serverUrlBackup = null;
        // Used only by the ping fallback below, and only when it is non-empty.
        if (category.has("payment_server_url_backup")){
            serverUrlBackup = category.getString("payment_server_url_backup");
        }

        //send_facebook_purchase
        if (category.has("send_facebook_purchase")) {
            sendFacebookPurchase = category.getBoolean("send_facebook_purchase");
        }

        // When a "facebook" object is present, both "enable" and "white_list" are required. A
        // missing one throws JSONException out of initialize.
        if (category.has("log_purchase")) {
            JSONObject logPurchaseJson = category.getJSONObject("log_purchase");
            if (logPurchaseJson.has("facebook")) {
                JSONObject facebookLogJson = logPurchaseJson.getJSONObject("facebook");
                sendFacebookPurchase = facebookLogJson.getBoolean("enable");
                JSONArray facebookTestArray = facebookLogJson.getJSONArray("white_list");
                facebookWhiteList = facebookTestArray.toString();
            }
        }

        if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup())) {
            String[] urlArr = paymentServerUrl.split("/");
            //urlArr[2] 为host
            if (urlArr.length > 2) {
                final String backupUrl = serverUrlBackup;
                // The ping answers asynchronously, so paymentServerUrl may switch to the backup
                // after initialize returns. Requests already sent keep the old URL, because
                // verifyPurchase reads the field at send time.
                SystemUtil.ping(new SystemUtil.pingCallBack() {
                    @Override
                    public void connect(boolean connected) {
                        if (!connected && !TextUtils.isEmpty(backupUrl)) {
                            paymentServerUrl = backupUrl;
                        }
                    }
                }, urlArr[2]);

            }

        }
        // Inherited flag. It is set only after every required key has parsed without throwing.
        helperInitialized = true;
    }

    /**
     * 查询进行中的订阅订单
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void onCheckOnGoingSubscriptOrders() {
        // Answers the game's query for owned items. It empties ongoingOrdersArray, then runs
        // checkOngoingPurchases in query-all mode. That pass collects acknowledged subscriptions
        // and acknowledged non-consumables, finishes any other pending purchase on the way, and
        // sends the list as CHECKSUBSCRIPTORDERLIST.
        ongoingOrdersArray = new JSONArray();
        if (nonConsumeProductIds != null && nonConsumeProductIds.size() >= 0) {
            // Two passes, SUBS then INAPP, run on separate threads. Starting at 0 means a pass
            // whose finishing point sees 0 increments instead of sending. For example, an empty
            // first pass moves the counter to 1, and the other pass then sends the array.
            ongoingCheckCounter = new AtomicInteger(0);
            checkOngoingPurchases(BillingClient.SkuType.SUBS, true);
            checkOngoingPurchases(BillingClient.SkuType.INAPP, true);
        } else {
            // Only the SUBS pass runs, so the counter starts at 1, and the first finishing point
            // of that pass sends the list whether or not it found purchases.
            ongoingCheckCounter = new AtomicInteger(1);
            //只查询包月
            checkOngoingPurchases(BillingClient.SkuType.SUBS, true);
        }
    }

    @Override
    public void onDestroy() {
        // Only a ready client is ended. The finally block clears the client and billingReady even
        // when endConnection throws, so the next startHelper starts from scratch. A client that is
        // not ready is left as it is.
        if (billingClient != null && billingClient.isReady()) {
            try {
                billingClient.endConnection();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                billingReady = false;
                billingClient = null;
            }
        }
    }

    //google sdk购买结果回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Play's callback for the flow launched by buy. On OK, each purchase is remembered in
        // purchaseMap and the database, and a deduction event is reported. Verification and
        // consuming are not started here; they happen when checkOngoingPurchases next finds the
        // purchase. Any other code is turned into a PURCHASEFAIL for the game.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (purchaseMap == null) {
                purchaseMap = new HashMap<>();
            }
            for (Purchase purchase : purchases) {

                UserInfo user = ContextUtils.getCurrentUser();
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated").eTag("payment-system-to-sdk-callback-buy")
                        .eventParams(purchase.toString())
                        .logs(String.format("PAYSECCESS:%s, fpid:%s", purchase.toString(), user != null ? user.getUid() : "null")).build());
                // Keyed by token so that consumeInApp and consumeSubscription can remove the entry
                // with the token they receive.
                purchaseMap.put(purchase.getPurchaseToken(), purchase);
                // Rows for this SKU are written by buy when through-cargo is non-empty, and they
                // have no token yet. Only the first row gets the token and server id, which lets
                // verifyPurchase later find it by token. Without such a row, a new one is stored
                // with the static throughCargo.
                List<PayThroughCargo> cargoList = CGDBInstance.getInstance().getThroughCargoBySKU(purchase.getSku());
                if (cargoList != null && cargoList.size() > 0) {
                    PayThroughCargo payThroughCargo = cargoList.get(0);
                    payThroughCargo.setPurchase_token(purchase.getPurchaseToken());
                    payThroughCargo.setServer_id(serverId);
                    CGDBInstance.getInstance().addPayThroughCargo(payThroughCargo);
                } else {
                    PayThroughCargo cargo = new PayThroughCargo();
                    cargo.setPurchase_token(purchase.getPurchaseToken());
                    cargo.setSku_id(purchase.getSku());
                    cargo.setThrough_cargo(throughCargo);
                    cargo.setServer_id(serverId);
                    CGDBInstance.getInstance().addPayThroughCargo(cargo);
                }
                // The amount and currency come from currentProductId, the SKU of the latest buy,
                // not from the purchase's own SKU. The transaction id comes from the purchase.
                JSONObject successEvent = createPaymentEvent("payment_deduction_success", currentProductId, throughCargo);
                try {
                    if (skuDetailsMap.containsKey(currentProductId)) {
                        // Prices are held in micro-units, so 4990000 micros divided by 1000000
                        // gives 4.99, which is sent as the string "4.99".
                        double amount = Double.valueOf(skuDetailsMap.get(currentProductId).getPriceAmountMicros()) / 1000000;
                        successEvent.put("amount", String.valueOf(amount));
                        successEvent.put("currency", skuDetailsMap.get(currentProductId).getPriceCurrencyCode());
                    }
                    successEvent.put("transaction_id", purchase.getOrderId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reportRumEvent(successEvent.toString());
            }
        } else {
            // Also reached when the code is OK but the purchase list is null. The error carries
            // the latest buy's SKU and through-cargo.
            CGError.PaymentError paymentError = new CGError.PaymentError(currentProductId, throughCargo);
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                CGError error = CGError.GoogleIabUserCanceled;
                error.setPaymentError(paymentError);
                reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated").eTag("payment-system-to-sdk-callback-buy")
                        .eventParams((purchases == null ? null : purchases.toString())).errorCode(error.getErrCode())
                        .logs("Google billing USER_CANCELED").build());

                CGDBInstance.getInstance().deletePayThroughCargoByToken("");
                payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            } else {
                CGError error = CGError.GoogleIabFailedToBuy;
                // Known purchase codes get specific errors. DEVELOPER_ERROR, FEATURE_NOT_SUPPORTED
                // and any unlisted code keep GoogleIabFailedToBuy, with the numeric code written
                // into its extra text.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        error = CGError.GoogleIabAlreadyOwned;
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        error = CGError.GoogleBillingUnavailableOnDevice;
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        error = CGError.GoogleServiceUnavailableToPurchase;
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        error = CGError.GoogleBillingServiceDisConnect;
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        error = CGError.GoogleBillingServiceTimeOut;
                        break;

                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        error = CGError.GoogleIabFailedToBuy;
                        error.setExtra("errorcode:" + responseCode);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        error = CGError.GoogleIabItemUnavailable;
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        error = CGError.GoogleIabFailedToBuy;
                        error.setExtra(String.format("errorcode:%d, discription:FEATURE_NOT_SUPPORTED", responseCode));
                        break;
                    default:
                        error.setExtra("errorcode:" + responseCode);
                        break;
                }
                error.setPaymentError(paymentError);

                logResponseCodeHint(responseCode);

                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated").eTag("payment-system-to-sdk-callback-buy")
                        .eventParams((purchases == null ? null : purchases.toString())).errorCode(error.getErrCode())
                        .logs(String.format("(onPurchasesUpdated)Google billing payment fail:%s", error.toJsonString())).build());

                reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
                // Extra fields for CGSdk.logPayment, which records the failed purchase with an
                // empty order id.
                JSONObject customJson = new JSONObject();
                try {
                    customJson.put("error_original", "google");
                    customJson.put("errorMessage", error.toJsonString());
                    customJson.put("type", "googleiap");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CGSdk.logPayment(currentProductId, "", throughCargo, null, customJson);

                payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            }

        }

    }

    @Override
    public void onResume() {
        // Every resume re-checks Play for purchases left unfinished, for example a purchase made
        // while the app was in the background or killed before verification.
        tryCompleteUnFinishPayWithHands();
        super.onResume();
    }

    //设置用戶id
    @Override
    public void onUserLogin(String uid) {
        // An empty or null uid keeps the previous userId.
        if (!TextUtils.isEmpty(uid)) {
            userId = uid;
        }
    }

    //模拟测试时候的 一些接口，手动补单
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void paymentServerApi(int type, String purchaseDataJson) {
        // Manually pushes a purchase to the payment server. The JSON must hold the purchase fields
        // plus "signature"; "signature" and "type" are stripped and the rest becomes the
        // purchase's original JSON. verifyPurchase runs with isFinishPayFlow false, so the server
        // is told but nothing is consumed on the device.
        String skuType = (type == 0 ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        try {
            JSONObject purchaseJsonObj = new JSONObject(purchaseDataJson);
            // getString throws when "signature" is missing. The catch below then ends the call
            // without sending anything.
            String purchaseInfo = purchaseJsonObj.getString("signature");
            if (purchaseJsonObj.has("signature")) {
                purchaseJsonObj.remove("signature");
                purchaseJsonObj.remove("type");
                String jsonPurchaseInfo = purchaseJsonObj.toString();

                logUtil.logToTerminal(logUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("jsonPurchaseInfo:" + jsonPurchaseInfo).build());
            }
            Purchase purchase = new Purchase(purchaseJsonObj.toString(), purchaseInfo);
            verifyPurchase(purchase, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void setNonConsumpProductIds(List<String> productIds) {
        // clear() empties the list object passed in by the previous call, so a caller still
        // holding that list sees it emptied.
        if (nonConsumeProductIds != null) {
            nonConsumeProductIds.clear();
            nonConsumeProductIds = null;
        }
        // The caller's list is kept by reference, and later changes to it change which SKUs count
        // as non-consumable.
        nonConsumeProductIds = productIds;
    }

    //游戏端 初始化Google iab
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void startHelper(List<String> productIds) {

        // Entry point for purchase setup. Four checks each end with PAYINITFAIL: a null product
        // list, no network, no logged-in user, and Play services unavailable. Only when all pass
        // is the billing client built. The activity on top is captured once and used for the
        // availability check and the client.
        Activity top = ContextUtils.getCurrentActivity();

        reportRumEvent(createPaymentEvent("payment_initialize_start", (productIds != null ? productIds.toString() : null), null).toString());
        // The error template must be set before the early failures below, because they and the
        // later init callbacks build their events on it.
        JSONObject projectModel = createPaymentModel("google_initialize_fail");
        setBaseEventJson(projectModel);

        // Assigned here, so startHelper has to run before any path that calls
        // payment.sendResultToDelegate.
        if (payment == null) {
            payment = CGPayment.getInstance();
        }

        if (productIds == null) {
            CGError error = CGError.GoogleBillingProductListIsNullFormGame;
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
            reportRumEvent(buildPaymentErrorEvent(projectModel,error.getErrCode(), error.toJsonString()).toString());
            return;
        }

        this.productIds = productIds;
        if (!SystemUtil.isNetworkConnected()) {
            // The game receives FailToConnectInternet while the RUM event carries the
            // GoogleIabConnectionFailed code.
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.FailToConnectInternet);
            reportRumEvent(buildPaymentErrorEvent(projectModel, CGError.GoogleIabConnectionFailed.getErrCode(), CGError.GoogleIabConnectionFailed.toJsonString()).toString());
            return;
        }

        if (ContextUtils.getCurrentUser() == null) {
            CGError error = CGError.InitGoogleIabFailedUnLogin;
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
            reportRumEvent(buildPaymentErrorEvent(projectModel, error.getErrCode(), error.toJsonString()).toString());
            return;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than ConnectionResult.SUCCESS means Play services cannot be used on
        // this device as it stands.
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(top);
        if (googleApiAvailability.isGooglePlayServicesAvailable(top) != ConnectionResult.SUCCESS) {
            // The repair attempt is posted to the UI thread, but showGoogleServiceError still
            // reports PAYINITFAIL at once. A later success is handled by the completion listener
            // registered in startGoogleServiceAndRetry.
            if (tryStartGoogleService) {
                top.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startGoogleServiceAndRetry(googleApiAvailability, top, statusCode);
                    }
                });
            }
            showGoogleServiceError(top, googleApiAvailability, statusCode);
            return;
        } else {
            // Builds a new client and starts the connection. The rest of setup continues in
            // billingStateListener.
            initBillingClient(top);
        }

    }

    //尝试启用Google service，成功后重新初始化billingClient
    private void startGoogleServiceAndRetry(final GoogleApiAvailability googleApiAvailability, final Activity activity, final int statusCode) {
        // makeGooglePlayServicesAvailable returns a task. Its completion listener receives
        // everything needed to retry the setup, bundled in a ServicesAvailabilityHandler.
        googleApiAvailability.makeGooglePlayServicesAvailable(activity).addOnCompleteListener(new CGGoogleiabHelperCompleteListener(
                new ServicesAvailabilityHandler(this, activity, productIds, googleApiAvailability, statusCode)));
    }

    /**
     * What an attempt to make Google Play services available hands to its completion listener.
     */
    static class ServicesAvailabilityHandler {
        final CGGoogleiabHelper helper;
        final Activity activity;
        final List<String> productIds;
        final GoogleApiAvailability availability;
        /**
         * The status code from the failed availability check in startHelper, not the outcome of
         * the repair attempt.
         */
        final int resultCode;

        /**
         * Stores references only. productIds is whatever list the helper held when the repair was
         * started.
         */
        ServicesAvailabilityHandler(CGGoogleiabHelper helper, Activity activity, List<String> productIds, GoogleApiAvailability availability, int resultCode) {
            this.helper = helper;
            this.activity = activity;
            this.productIds = productIds;
            this.availability = availability;
            this.resultCode = resultCode;
        }
    }

    //会尝试完成上次未知结果的购买
    //在onResume 时候会触发一次
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void tryCompleteUnFinishPayWithHands() {

        // Runs checkOngoingPurchases with isQueryAll false, which finishes pending purchases
        // without sending an owned-items list. SUBS is included only when a non-consumable list
        // has been set. Both calls return early if the client is not ready or no details have
        // loaded yet.
        try {
            if (nonConsumeProductIds != null && nonConsumeProductIds.size() >= 0) {
                checkOngoingPurchases(BillingClient.SkuType.SUBS, false);
                checkOngoingPurchases(BillingClient.SkuType.INAPP, false);
            } else {
                checkOngoingPurchases(BillingClient.SkuType.INAPP, false);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    //发起Google购买流程
    public void buy(String productId, String serverId, String tc) {
        // Starts a purchase. The checks run in a fixed order, and each sends PURCHASEFAIL with its
        // own error: no loaded details, no logged-in user, client not ready, currency not allowed,
        // setup not finished, and unknown SKU. Only a purchase that passes all of them updates the
        // shared purchase context and launches the flow.
        JSONObject buyClickEvent = createPaymentEvent("payment_buy_start", productId, tc);
        try {
            buyClickEvent.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportRumEvent(buyClickEvent.toString());
        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                .methodName("buy").eTag("payment-call-buy")
                .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                .logs(String.format("buy with productId = %s serverId = %s  throughCargo = %s", productId, serverId, tc)).build());

        CGError.PaymentError paymentError = new CGError.PaymentError(productId, tc);
        UserInfo user = ContextUtils.getCurrentUser();
        // This first failure sends no RUM event and leaves baseEventJson unchanged, unlike the
        // later checks.
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            CGError errorObj = CGError.GoogleBillingRequestSKUDetailListIsNull;
            errorObj.setPaymentError(paymentError);
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, errorObj);
            return;
        }

        // Becomes baseEventJson, so the failures below and a failed result in onPurchasesUpdated
        // are reported with this product's id, price and through-cargo.
        JSONObject failEvent = createPaymentModel("payment_deduction_fail");

        try {
            failEvent.put("product_id", productId);
            failEvent.put("throughCargo", tc);
            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                failEvent.put("amount", String.valueOf(amount));
                failEvent.put("currency_code", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBaseEventJson(failEvent);
        if (user == null) {
            CGError error = CGError.UnsuccessfulPaymentUnLogin;
            error.setPaymentError(paymentError);
            reportRumEvent(buildPaymentErrorEvent(failEvent,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            return;
        }

        // Checks the connection itself first. billingReady is checked after the currency, so a
        // ready client whose setup callback has not run yet still fails with GoogleIabFailedToBuy.
        if (billingClient == null || !billingClient.isReady()) {
            CGError error = CGError.GoogleBillingClientIsNull;
            error.setPaymentError(paymentError);
            reportRumEvent(buildPaymentErrorEvent(failEvent, error.getErrCode(), error.toJsonString()).toString());
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                    .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                    .currentState("fail").errorCode(error.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
        } else if (!currencyAllowed) {
            CGError error = CGError.UnsuccessfulPaymentCurrencyUnAvailable;
            error.setPaymentError(paymentError);
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                    .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                    .currentState("fail").errorCode(error.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());
            reportRumEvent(buildPaymentErrorEvent(failEvent,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
        } else if (!billingReady) {
            CGError error = CGError.GoogleIabFailedToBuy;
            error.setPaymentError(paymentError);
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                    .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                    .currentState("fail").errorCode(error.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());
            reportRumEvent(buildPaymentErrorEvent(failEvent,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
        } else if (skuDetailsMap != null && skuDetailsMap.size() > 0) {

            // A SKU missing from the loaded details cannot be launched, because the flow needs its
            // SkuDetails.
            if (skuDetailsMap.get(productId) == null) {
                CGError error = CGError.GoogleBillingBuyingSKUNotInDetailList;
                error.setPaymentError(paymentError);
                error.setExtra("request productid is not in productids,please check productid params");
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                        .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                        .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                        .currentState("fail").errorCode(error.getErrCode())
                        .logs(String.format("Google billing fail:%s,uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());
                reportRumEvent(buildPaymentErrorEvent(failEvent, error.getErrCode(), error.toJsonString()).toString());
                payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
            } else {
                // These fields must be set before the flow starts, because onPurchasesUpdated
                // reads them when the result arrives.
                this.serverId = serverId;
                currentProductId = productId;
                throughCargo = tc;
                // With a through-cargo, rows for this SKU that still have no purchase token come
                // from earlier unfinished buys and are deleted. A fresh tokenless row is then
                // stored, and onPurchasesUpdated fills in its token. With an empty through-cargo,
                // no row is written.
                if (!TextUtils.isEmpty(throughCargo)) {
                    List<PayThroughCargo> dbHaveThrough = CGDBInstance.getInstance().getThroughCargoBySKU(productId);
                    //如果包含相同的productid 但是purchase_token为空的，说明是在购买的过程中累加;
                    if (dbHaveThrough != null && dbHaveThrough.size() > 0) {
                        for (PayThroughCargo staleCargo : dbHaveThrough) {
                            if (TextUtils.isEmpty(staleCargo.getPurchase_token())) {
                                CGDBInstance.getInstance().deletePayThroughCargoByObject(staleCargo);
                                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                        .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                                        .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                                        .logs("buy with clear PayThroughCargo= " + staleCargo.toString()).build());
                            }
                        }
                    }
                    PayThroughCargo cargo = new PayThroughCargo();
                    cargo.setSku_id(productId);
                    cargo.setThrough_cargo(throughCargo);
                    cargo.setServer_id(this.serverId);
                    CGDBInstance.getInstance().addPayThroughCargo(cargo);

                }

                // The flow is launched off the calling thread, and its result comes back through
                // onPurchasesUpdated.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        SkuDetails skuDetails = skuDetailsMap.get(productId);
                        BillingFlowParams buyParams;
                        if (tc != null && tc.length() < 64) {
                            buyParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(userId).setObfuscatedProfileId(tc).build();
                        } else {
                            buyParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(userId).build();
                        }
                        // Uses whatever activity is current when the thread runs, which may differ
                        // from the one that called buy.
                        billingClient.launchBillingFlow(ContextUtils.getCurrentActivity(), buyParams);
                    }
                }).start();
            }
        } else {
            CGError error = CGError.GoogleBillingRequestSKUDetailListIsNull;
            error.setPaymentError(paymentError);
            error.setExtra("request skudetail list is empty");
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                    .methodName("buy").eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, tc))
                    .currentState("fail").errorCode(error.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());

            reportRumEvent(buildPaymentErrorEvent(failEvent, error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);

        }
    }

    //连接Google service
    private void connectGoogleService() {

        // A null client is rebuilt here with the current activity. If the build somehow yields
        // null, setup fails with InitGoogleIabFailed.
        if (billingClient == null) {
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                    .methodName("connectedGoogleService").eTag("payment-system-callback-init")
                    .eventParams(productIds.toString()).currentState("fail")
                    .logs("[diandian error] google iab reconnect billingClient").build());
            billingClient = BillingClient.newBuilder(ContextUtils.getCurrentActivity())
                    .setListener(this).enablePendingPurchases().build();
            if (billingClient == null) {
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.InitGoogleIabFailed);
                reportRumEvent(buildPaymentErrorEvent(baseEventJson, CGError.InitGoogleIabFailed.getErrCode(), CGError.InitGoogleIabFailed.toJsonString()).toString());
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                        .methodName("connectedGoogleService").eTag("payment-system-callback-init")
                        .eventParams(productIds.toString()).currentState("fail")
                        .errorCode(CGError.InitGoogleIabFailed.getErrCode())
                        .logs("[diandian error] google iab connect error:billingClient is null").build());
                return;
            }
        }
        // An already connected client skips the setup callback: details are requested and success
        // is reported directly, and billingReady is left as it is.
        if (billingClient.isReady()) {
            requestSkuDetails();
            reportRumEvent(createPaymentEvent("google_initialize_success", null, null).toString());
        } else {
            try {
                // startConnection is called on a worker thread. Its outcome arrives in
                // billingStateListener. The catch only covers failures in creating or starting the
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(billingStateListener);
                    }
                }).start();
            } catch (Exception e) {
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                        .methodName("connectedGoogleService").eTag("payment-system-callback-init")
                        .eventParams(productIds.toString()).currentState("fail")
                        .errorCode(CGError.GoogleIabConnectionFailed.getErrCode())
                        .logs("[diandian error] google iab connect error:" + e.getMessage()).build());
                reportRumEvent(buildPaymentErrorEvent(baseEventJson,CGError.GoogleIabConnectionFailed.getErrCode(), CGError.GoogleIabConnectionFailed.toJsonString()).toString());
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.GoogleIabConnectionFailed);
            }

        }
    }

    //请求 sku,inapp & subs
    private void requestSkuDetails() {

        // Replaces the error template for the details stage, so later init errors are tagged
        // "payment_initialize_fail".
        JSONObject projectModel = createPaymentModel("payment_initialize_fail");
        setBaseEventJson(projectModel);
        // Default error for the case where the game passed an empty product list.
        CGError error = CGError.GoogleBillingProductListIsNullFormGame;
        //只有游戏传入的productIds不为空时才会请求
        if (productIds != null && productIds.size() > 0) {
            if (billingClient == null || !billingClient.isReady()) {
                error = CGError.GoogleBillingClientIsNull;
                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                        .methodName("requestSKUDetails").eTag("payment-system-to-sdk-callback-buy")
                        .eventParams(productIds.toString()).currentState("fail")
                        .errorCode(error.getErrCode()).logs(error.toJsonString()).build());
                reportRumEvent(buildPaymentErrorEvent(projectModel, error.getErrCode(), error.toJsonString()).toString());
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The array is reset before either query is issued, so both callbacks of this
                    // round append to the same fresh array.
                    productDetailsArray = new JSONArray();
                    querySkuDetails(productIds, BillingClient.SkuType.INAPP);
                    querySkuDetails(productIds, BillingClient.SkuType.SUBS);
                }
            }).start();
        } else {
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                    .methodName("requestSKUDetails").eTag("payment-system-to-sdk-callback-buy")
                    .currentState("fail").errorCode(error.getErrCode()).logs(error.toJsonString()).build());
            reportRumEvent(buildPaymentErrorEvent(projectModel,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
        }
    }

    /**
     * Entries split on "=" must match both parts. For example, "1001=gem_pack" matches uid "1001"
     * buying "gem_pack". When the list is non-empty, a logged-in user is required, because the uid
     * is read from ContextUtils.getCurrentUser().
     */
    private boolean isInTestNonConsumeList(String product_id) {
        boolean isInTestList = false;
        if (testNonConsumeList != null && testNonConsumeList.size() > 0) {
            String uid = ContextUtils.getCurrentUser().getUid();
            for (String entry : testNonConsumeList) {
                String[] userProduct = entry.split("=");
                if (userProduct[0].equals(uid) && userProduct[1].equals(product_id)) {
                    isInTestList = true;
                    break;
                }
            }

        }
        return isInTestList;
    }


    /**
     * Exact, case-sensitive match against the game's non-consumable SKUs. A null or empty list
     * makes every SKU consumable.
     */
    private boolean isNonConsumeProduct(String product_id) {
        boolean isInNonConsumeList = false;
        if (nonConsumeProductIds != null && nonConsumeProductIds.size() > 0) {
            for (String id : nonConsumeProductIds) {
                if (id.equals(product_id)) {
                    isInNonConsumeList = true;
                    break;
                }
            }

        }
        return isInNonConsumeList;
    }

    /**
     * Finishes a purchase the server has accepted. eventObject is the server's "data" object and
     * is later passed to CGSdk.logPayment. A failure template goes to baseEventJson and a success
     * template to transactionJson, both with product, price and through-cargo, before the consume
     * or acknowledge call.
     */
    private void consumePurchase(Purchase purchase, final JSONObject eventObject, final String throughCargo_) {
        JSONObject requestEvent = createPaymentModel("payment_consume_fail");
        String productId = purchase.getSku();
        try {
            requestEvent.put("product_id", productId);

            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                requestEvent.put("amount", String.valueOf(amount));
                requestEvent.put("currency", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }

            requestEvent.put("throughCargo", throughCargo_);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBaseEventJson(requestEvent);

        JSONObject verifyEvent = createPaymentModel("payment_consume_success");
        try {
            verifyEvent.put("product_id", productId);

            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                verifyEvent.put("amount", String.valueOf(amount));
                verifyEvent.put("currency", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }

            verifyEvent.put("throughCargo", throughCargo_);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTransactionJson(verifyEvent);

        // The decision below runs on a worker thread. If the client is not ready, the game gets
        // PURCHASEFAIL even though the server has already verified the purchase.
        if (billingClient != null && billingClient.isReady()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String skuKey = purchase.getSku();
                    // Consumable INAPP products are consumed so they can be bought again.
                    // Non-consumables and subscriptions are only acknowledged, which keeps
                    // ownership. The exception is a uid=product pair in the test list, which
                    // forces a consume. A SKU missing from skuDetailsMap is acknowledged, as
                    // checkOngoingPurchases treats it with the subscriptions.
                    if (skuDetailsMap.containsKey(skuKey) && skuDetailsMap.get(skuKey).getType().equals(BillingClient.SkuType.INAPP) && !isNonConsumeProduct(skuKey)) {
                        consumeInApp(purchase, eventObject, throughCargo_);
                    } else {
                        if (isInTestNonConsumeList(skuKey)) {
                            consumeInApp(purchase, eventObject, throughCargo_);
                        } else {
                            consumeSubscription(purchase, eventObject, throughCargo_);
                        }

                    }
                }
            }).start();
        } else {
            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getSku(), throughCargo_);
            CGError error = CGError.GoogleBillingClientIsNull;
            error.setPaymentError(paymentError);
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                    .methodName("consumePurchase").eTag("payment-system-to-sdk-callback-buy")
                    .currentState("fail").errorCode(error.getErrCode())
                    .logs("consumePurchase failed:" + error.toJsonString()).build());
            reportRumEvent(buildPaymentErrorEvent(requestEvent,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
        }


    }

    /**
     * Acknowledges a purchase without consuming it, so the buyer keeps it. Only a PURCHASED
     * purchase that is not yet acknowledged is sent. A pending or already acknowledged purchase
     * produces no callback to the game.
     */
    private void consumeSubscription(final Purchase purchase, final JSONObject eventObject, final String throughCargo_) {

        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                .methodName("consumeSubscription").eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString()).logs("consumeSubscription:" + purchase.getSku()).build());

        final String sku = purchase.getSku();
        final String purchaseToken = purchase.getPurchaseToken();
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // The game hears of success before the transaction event and the
                            // payment log are written.
                            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, throughCargo_);//订阅的二次确认支付成功回调

                            try {
                                transactionJson.put("transaction_id", purchase.getOrderId());
                                transactionJson.put("created", System.currentTimeMillis());
                                transactionJson.put("product_type", BillingClient.SkuType.SUBS);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reportRumEvent(transactionJson.toString());


                            try {
                                eventObject.put("type", "googleiap");

                                // Title and type are added only when details for the SKU are
                                // loaded.
                                SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                                if (skuDetails != null) {
                                    eventObject.put("title", skuDetails.getTitle());
                                    eventObject.put("product_type", skuDetails.getType());
                                }
                                CGSdk.logPayment(purchase.getSku(), purchase.getOrderId(), throughCargo_, eventObject, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The price comes from skuDetailsMap, so this log needs loaded
                            // details, and then passes the test-user rules of
                            // shouldSendFacebookLog.
                            if (sendFacebookPurchase && skuDetailsMap.containsKey(purchase.getSku())) {
                                if (shouldSendFacebookLog(eventObject)) {
                                    sendPurchaseLogToFacebook(sku);
                                } else {
                                    logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                            .methodName("consumeSubscription").eTag("payment-system-to-sdk-callback-buy")
                                            .eventParams(purchase.toString()).logs(String.format("facebook LogPurchase not send sku:%s", sku)).build());
                                }
                            }
                            // Drops the entry onPurchasesUpdated stored under this token.
                            if (purchaseMap != null && purchaseMap.size() > 0) {
                                purchaseMap.remove(purchaseToken);
                            }
                        } else {
                            // Acknowledge failure: the error carries the response code and debug
                            // message, and the payment log records currentProductId rather than
                            // the acknowledged SKU.
                            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getSku(), throughCargo_);
                            CGError error = CGError.GoogleBillingConsumeForSub;
                            String debugMessage = billingResult.getDebugMessage();
                            error.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, TextUtils.isEmpty(debugMessage) ? "" : debugMessage));
                            error.setPaymentError(paymentError);
                            reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
                            logResponseCodeHint(responseCode);
                            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);

                            JSONObject customJson = new JSONObject();
                            try {
                                customJson.put("error_original", "google");
                                customJson.put("errorMessage", error.toJsonString());
                                customJson.put("type", "googleiap");
                                customJson.put("throughCargo", throughCargo_);
                                CGSdk.logPayment(currentProductId, "", throughCargo_, null, customJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }
    }

    void showGoogleServiceError(Activity activity, GoogleApiAvailability googleApiAvailability, int statusCode) {
        // Without a repairable error or with tryStartGoogleService off, the device is reported as
        // unsupported. When repair is enabled and the status is user-resolvable, Play's error
        // dialog is shown with request code 2404 and the error becomes
        // GoogleServiceUnavailableToPurchase. Either way the game gets PAYINITFAIL.
        CGError error = CGError.DeviceUnSupportGoogleService;
        if (tryStartGoogleService) {
            if (googleApiAvailability.isUserResolvableError(statusCode)) {
                googleApiAvailability.getErrorDialog(activity, statusCode, 2404).show();
                error = CGError.GoogleServiceUnavailableToPurchase;
            }
        }

        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
        reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
        // productIds is set in startHelper before this is called, so toString is safe on that
        // path.
        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                .methodName("popGoogleServiceUnableError").eTag("payment-system-callback-init")
                .eventParams(productIds.toString()).currentState("fail")
                .errorCode(error.getErrCode())
                .logs("google service is not availability:" + error.toJsonString()).build());
    }

    void initBillingClient(Activity activity) {

        // Ends any earlier connection before replacing the static client, so only one client stays
        // connected.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // enablePendingPurchases lets the library return purchases in the PENDING state;
        // checkOngoingPurchases then leaves those to a later check.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        connectGoogleService();

    }

    /**
     * Stores the reference, not a copy, so later puts on the same JSONObject show up in events
     * built from it.
     */
    private void setBaseEventJson(JSONObject eventObject) {
        baseEventJson = eventObject;
    }

    /**
     * Asks Play for details of every game SKU for one type; the answer arrives in the listener.
     * SKUs of the other type are simply missing from that response, so running both types covers
     * the whole list.
     */
    private void querySkuDetails(List<String> skuList, @BillingClient.SkuType String skuType) {
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            // Created on the first good response and then only added to, so
                            // details from earlier rounds remain.
                            if (skuDetailsMap == null) {
                                skuDetailsMap = new HashMap<>();
                            }
                            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                    .methodName("requestDetailFromType").eTag("payment-system-to-sdk-callback-buy")
                                    .eventParams(skuDetailsList.toString()).currentState("success")
                                    .logs(String.format("Retrieved %s products information, responseCode %d\n  count: %s", (skuType.equals(BillingClient.SkuType.INAPP) ? "in-app" : "subscription"), responseCode, skuDetailsList.size())).build());

                            // Only the first entry's currency is checked. For example, with white
                            // list ["USD"] and a first entry priced in "EUR", currencyAllowed
                            // becomes false and buy refuses every purchase.
                            if (currencyWhiteList != null && currencyWhiteList.size() > 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                                String currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                                if (!currencyWhiteList.contains(currencyCode)) {
                                    currencyAllowed = false;
                                }
                            }

                            for (SkuDetails detail : skuDetailsList) {
                                skuDetailsMap.put(detail.getSku(), detail);
                                try {
                                    JSONObject detailJson = new JSONObject(detail.getOriginalJson());
                                    productDetailsArray.put(detailJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // INAPP OK moves the counter to 1 and SUBS OK to 2, which sends
                            // PAYINITSUCCESS and resets the counter for the next round. A failed
                            // query does not increment it, so that round sends PAYINITFAIL
                            // instead.
                            if (detailRequestCounter.incrementAndGet() >= 2) {
                                detailRequestCounter = new AtomicInteger(0);
                                reportRumEvent(createPaymentEvent("payment_initialize_success", productDetailsArray.toString(), null).toString());
                                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITSUCCESS, productDetailsArray);
                            }

                            // Runs after each type's details arrive, so unfinished purchases of
                            // that type are verified once their prices are known. isQueryAll false
                            // means no list is sent to the game.
                            checkOngoingPurchases(skuType, false);

                        } else {
                            String debugMessage = billingResult.getDebugMessage();
                            // The error's extra text holds the response code and debug message, or
                            // "null" when the message is empty.
                            CGError error = CGError.InitGoogleIabFailed;
                            error.setExtra(String.format("request sdkDetails error,responseCode:%d,debugmessage:%s", responseCode, TextUtils.isEmpty(debugMessage) ? "null" : debugMessage));
                            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                                    .methodName("requestDetailFromType").eTag("payment-system-to-sdk-callback-buy")
                                    .eventParams((skuDetailsList == null ? null : skuDetailsList.toString())).currentState("fail")
                                    .errorCode(error.getErrCode()).logs(error.toJsonString()).build());
                            reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
                            logResponseCodeHint(responseCode);
                            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, error);
                        }
                    }
                });
    }

    /**
     * Owned-items list built by checkOngoingPurchases and sent as CHECKSUBSCRIPTORDERLIST.
     */
    private JSONArray ongoingOrdersArray = null;

    /**
     * Queries Play's cached purchases of one type on a new thread and handles each one. In
     * query-all mode it also builds the owned-items list and sends it when the counter allows. In
     * both modes it starts verification for purchases that are not yet finished.
     */
    private void checkOngoingPurchases(final String type, final boolean isQueryAll) {

        // Without a ready client or loaded details nothing is queried. A query-all call whose
        // counter is already above 0 answers with an empty list, and otherwise the call only
        // counts itself.
        if (billingClient == null || !billingClient.isReady() || skuDetailsMap == null) {
            if (isQueryAll) {
                if (ongoingCheckCounter != null && ongoingCheckCounter.get() > 0) {
                    payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, new JSONArray());
                    return;
                }
            }
            if (ongoingCheckCounter != null) {
                ongoingCheckCounter.incrementAndGet();
            }
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryPurchases is a blocking call, which is why it runs on this worker thread.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
                // ongoingOrdersArray is shared by the SUBS and INAPP threads.
                // onCheckOnGoingSubscriptOrders empties it before starting them, so each check
                // starts empty; before the first check, the first thread here creates it.
                if (ongoingOrdersArray == null) {
                    ongoingOrdersArray = new JSONArray();
                }
                List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                if (purchasesList != null && purchasesList.size() > 0) {
                    //订阅：收集已确认的订阅订单
                    if (type.equals(BillingClient.SkuType.SUBS)) {
                        for (Purchase purchase : purchasesList) {
                            if (purchase.isAcknowledged()) {
                                JSONObject body = new JSONObject();
                                try {
                                    body.put("product_id", purchase.getSku());
                                    body.put("transaction_id", purchase.getOrderId());
                                    body.put("create_ts", purchase.getPurchaseTime());
                                    body.put("product_type", "sub");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ongoingOrdersArray.put(body);
                            }
                        }

                        // Without a non-consumable list, a query-all SUBS pass whose counter is
                        // already positive sends the list here and skips the finishing loop below.
                        if (nonConsumeProductIds == null || nonConsumeProductIds.size() <= 0) {
                            if (isQueryAll) {
                                if (ongoingCheckCounter != null && ongoingCheckCounter.get() > 0) {
                                    logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                            .methodName("checkOngoingPurchases").eTag("payment-system-to-sdk-callback-buy")
                                            .eventParams(type).logs(String.format("NOT UNFINISH SKU : %s", type)).build());
                                    payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, ongoingOrdersArray);
                                    return;
                                }

                            }
                        }
                        if (ongoingCheckCounter != null) {
                            ongoingCheckCounter.incrementAndGet();
                        }

                    }
                    // 处理不同subsid，补消耗
                    for (Purchase purchase : purchasesList) {
                        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                .methodName("checkOngoingPurchases").eTag("payment-system-to-sdk-callback-buy")
                                .eventParams(type).logs(String.format("UNFINISH SKU:%s,type:%s", purchase.toString(), type)).build());
                        // Every purchase is reported with its state and acknowledgement. For an
                        // unknown SKU, the queried type stands in for the product type.
                        String productId = purchase.getSku();
                        SkuDetails skuDetails = skuDetailsMap.get(productId);
                        JSONObject orderReportRumEvent = createPaymentModel("payment_request_unfinished_detail");
                        try {
                            orderReportRumEvent.put("product_id", productId);
                            orderReportRumEvent.put("transaction_id", purchase.getOrderId());
                            orderReportRumEvent.put("isAcknowledged", purchase.isAcknowledged());
                            orderReportRumEvent.put("product_type", skuDetails != null ? skuDetails.getType() : type);
                            orderReportRumEvent.put("state", purchase.getPurchaseState());
                            orderReportRumEvent.put("autoRenewing", purchase.isAutoRenewing());
                            orderReportRumEvent.put("created", System.currentTimeMillis());
                            orderReportRumEvent.put("create_ts", purchase.getPurchaseTime());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        reportRumEvent(orderReportRumEvent.toString());

                        // An INAPP SKU that is non-consumable, already acknowledged and not in the
                        // test list is owned and is listed as "nonconsume". Every other INAPP
                        // purchase, including pending ones, is sent for verification and then
                        // consumed or acknowledged.
                        if (skuDetails != null && skuDetails.getType().equals(BillingClient.SkuType.INAPP)) {

                            if (isNonConsumeProduct(productId) && purchase.isAcknowledged() && !isInTestNonConsumeList(productId)) {
                                logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                        .methodName("checkOngoingPurchases").eTag("payment-system-to-sdk-callback-buy")
                                        .eventParams(type).logs(String.format("UNCONSUME SKU:%s,type:%s", purchase.toString(), type)).build());
                                try {
                                    JSONObject order = new JSONObject();
                                    order.put("product_id", purchase.getSku());
                                    order.put("create_ts", purchase.getPurchaseTime());
                                    order.put("product_type", "nonconsume");
                                    ongoingOrdersArray.put(order);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                verifyPurchase(purchase, true);
                            }

                        } else {
                            // Subscriptions and SKUs without loaded details are verified only when
                            // PURCHASED and not yet acknowledged. Pending ones wait for a later
                            // check.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    verifyPurchase(purchase, true);
                                }
                            }
                        }

                    }
                    if (isQueryAll) {
                        if (ongoingCheckCounter != null && ongoingCheckCounter.get() > 0) {
                            // The list is sent from the UI thread. Verification started in the
                            // loop runs in the background and is not awaited.
                            ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                            .methodName("checkOngoingPurchases").eTag("payment-system-to-sdk-callback-buy")
                                            .eventParams(type).logs("onGoingOrders:" + ongoingOrdersArray.toString()).build());
                                    payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, ongoingOrdersArray);
                                }
                            });

                        } else if (ongoingCheckCounter != null) {
                            ongoingCheckCounter.incrementAndGet();
                        }

                    }

                } else {
                    // No purchases of this type. In query-all mode the collected list is sent or
                    // the counter advances, following the same gate as above.
                    logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                            .methodName("checkOngoingPurchases").eTag("payment-system-to-sdk-callback-buy")
                            .eventParams(type).logs(String.format("NOT UNFINISH SKU : %s", type)).build());
                    if (isQueryAll) {
                        if (ongoingCheckCounter != null && ongoingCheckCounter.get() > 0) {
                            payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, ongoingOrdersArray);
                        } else if (ongoingCheckCounter != null) {
                            ongoingCheckCounter.incrementAndGet();
                        }
                    } else if (ongoingCheckCounter != null) {
                        ongoingCheckCounter.incrementAndGet();
                    }

                }
            }
        }).start();
    }

    private void sendPurchaseLogToFacebook(String productId) {
        // Price as a plain decimal string, for example 2990000 micros giving "2.99". Details must
        // be loaded for the SKU, which every caller checks first.
        String priceString = String.valueOf(Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000);
        String currencyCode = skuDetailsMap.get(productId).getPriceCurrencyCode();

        try {
            // The logger is called by reflection through its class name, so this module builds
            // without it. When the class or method is missing, the exception is caught and logged.
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.social.facebook.CGFacebookHelper", "logPurchase",
                    new Class[]{String.class, String.class, HashMap.class}, new Object[]{priceString, currencyCode, new HashMap()});
        } catch (Exception e) {
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                    .methodName("sendPurchaseLogToFacebook").eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(productId).currentState("fail").logs(String.format("CGFacebookHelper module not support(%s)", e.fillInStackTrace())).build());
        }

    }

    /**
     * Empty strings are dropped. Everything else goes to the RUM payment channel.
     */
    private void reportRumEvent(String rumEventJsonStr) {
        if (!TextUtils.isEmpty(rumEventJsonStr)) {
            CGRum.getInstance().sendEventAction(rumEventJsonStr, RumChannel.Payment);
        }
    }

    private void setTransactionJson(JSONObject json) {
        transactionJson = json;
    }

    /**
     * Sends one purchase to the payment server, and on success with isFinishPayFlow hands it on to
     * be consumed or acknowledged. The request carries the signature, the original JSON, the uid,
     * the through-cargo, the server id and the price. Failed requests call this method again, and
     * purchaseRetryCounts limits how often.
     */
    private void verifyPurchase(final Purchase purchase, final boolean isFinishPayFlow) {

        // Counts requests per Purchase object. Trace: the first call reads 0 and records 1, and
        // two failures lead to calls that record 2 and 3. The fourth call reads 3, sends nothing,
        // reports FailedToConnectPaymentServer and forgets the purchase, so at most three requests
        // go out.
        int retryTimes = purchaseRetryCounts.containsKey(purchase) ? purchaseRetryCounts.get(purchase) : 0;
        UserInfo user = ContextUtils.getCurrentUser();

        String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        LogUtil.terminal(LogUtil.LogType.e, null, logTag, "sendRequest throughcargo:" + obfuscatedProfileId);
        final String productId = purchase.getSku();
        JSONObject successEvent = createPaymentEvent("payment_verification_start", productId, throughCargo);
        try {
            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                successEvent.put("amount", String.valueOf(amount));
                successEvent.put("currency", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }

            successEvent.put("requestContent", purchase.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportRumEvent(successEvent.toString());


        // Becomes baseEventJson, and the failure events of this request are built on it.
        JSONObject requestEvent = createPaymentModel("payment_verification_fail");
        try {
            requestEvent.put("product_id", productId);

            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                requestEvent.put("amount", String.valueOf(amount));
                requestEvent.put("currency", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBaseEventJson(requestEvent);

        //重发次数限制，目前设置3次
        if (retryTimes == 3){
            CGError error = CGError.FailedToConnectPaymentServer;
            error.setPaymentError(new CGError.PaymentError(purchase.getSku(),throughCargo));
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                    .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy").currentState("fail")
                    .errorCode(error.getErrCode())
                    .logs(String.format("Send request failed:%s ,current uid:%s", error.toJsonString(), user != null ? user.getUid() : "null")).build());
            // Removing the count means a later check that finds the same purchase starts again at
            // 0.
            purchaseRetryCounts.remove(purchase);
            reportRumEvent(buildPaymentErrorEvent(requestEvent,error.getErrCode(), error.toJsonString()).toString());
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
        }else {
            purchaseRetryCounts.put(purchase,retryTimes +1);
            String purchaseData = purchase.getSignature();
            String originalJson = purchase.getOriginalJson();
            // Through-cargo and server id start from the latest buy's fields. A database row
            // matching this purchase token overrides them, or failing that the first row for the
            // SKU. Only non-empty values replace the defaults.
            List<PayThroughCargo> dbHaveThrough = CGDBInstance.getInstance().getThroughCargoByPurchaseToken(purchase.getPurchaseToken());
            String storeThrough = throughCargo;
            String storeServerId = serverId;

            if (dbHaveThrough != null && dbHaveThrough.size() > 0) {
                PayThroughCargo payThroughCargo = dbHaveThrough.get(0);
                String dbThrough = payThroughCargo.getThrough_cargo();
                if (!TextUtils.isEmpty(dbThrough)) {
                    storeThrough = dbThrough;
                }
                String dbServerId = payThroughCargo.getServer_id();
                if (!TextUtils.isEmpty(dbServerId)) {
                    storeServerId = dbServerId;
                }
            } else {
                dbHaveThrough = CGDBInstance.getInstance().getThroughCargoBySKU(purchase.getSku());
                if (dbHaveThrough != null && dbHaveThrough.size() > 0) {
                    PayThroughCargo payThroughCargo = dbHaveThrough.get(0);
                    String dbThrough = payThroughCargo.getThrough_cargo();
                    if (!TextUtils.isEmpty(dbThrough)) {
                        storeThrough = dbThrough;
                    }

                    String dbServerId = payThroughCargo.getServer_id();
                    if (!TextUtils.isEmpty(dbServerId)) {
                        storeServerId = dbServerId;
                    }
                }
            }

            String uid = purchase.getAccountIdentifiers().getObfuscatedAccountId();


            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("appid", paymentAppId);
            paramsMap.put("uid", TextUtils.isEmpty(uid) ? ContextUtils.getCurrentUser().getUid() : uid);
            paramsMap.put("product_id", productId);
            paramsMap.put("signature", purchaseData);
            paramsMap.put("signed_data", originalJson);
            String obfuscatedProfileId1 = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // The through-cargo sent with the purchase outranks the stored one. For example, buy
            // with tc "abc" sends "abc" even when a row says otherwise, while a tc of 64 or more
            // characters falls back to the row.
            String resultTC = TextUtils.isEmpty(obfuscatedProfileId1) ? storeThrough : obfuscatedProfileId1;
            if (!TextUtils.isEmpty(resultTC)) {
                paramsMap.put("through_cargo", resultTC);
            }

            if (!TextUtils.isEmpty(googlePublisher)) {
                paramsMap.put("google_publisher", googlePublisher);
            }

            if (!TextUtils.isEmpty(storeServerId)) {
                paramsMap.put("appservid", storeServerId);
            }


            if (skuDetailsMap.containsKey(productId)) {
                double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                paramsMap.put("amount", String.valueOf(amount));
                paramsMap.put("currency_code", skuDetailsMap.get(productId).getPriceCurrencyCode());
            }

            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                    .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                    .logs("Buy sendRequest parameters = " + paramsMap.toString()).build());
            // The URL is captured for the monitoring trace. A later switch to the backup does not
            // affect this request.
            final String serverUrl = paymentServerUrl;
            final String serverRequestTraceId = DeviceUtils.createUuid();
            final long startTime = System.currentTimeMillis();
            NetworkUtils.add(new CGJsonRequest(paymentServerUrl, paramsMap, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    long endTime = 0;
                    try {
                        int status = response.getInt("status");
                        // Status 1 means the server accepted the purchase, and its "data" object
                        // becomes eventObject for consumePurchase and the payment log. Any other
                        // status fails the purchase without a retry.
                        if (status == 1) {
                            JSONObject resp = response.getJSONObject("data");
                            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                    .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                                    .eventParams(paramsMap.toString()).currentState("success")
                                    .logs("Request sent, try to consume purchase" + resp.toString()).build());

                            //add rumlog
                            JSONObject verifyRumEvent = createPaymentEvent("payment_verification_success", productId, throughCargo);
                            try {
                                if (skuDetailsMap.containsKey(productId)) {
                                    double amount = Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000;
                                    verifyRumEvent.put("amount", String.valueOf(amount));
                                    verifyRumEvent.put("currency", skuDetailsMap.get(productId).getPriceCurrencyCode());
                                }

                                verifyRumEvent.put("requestContent", purchase.toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reportRumEvent(verifyRumEvent.toString());
                            // The manual paymentServerApi path passes false and stops after the
                            // server has been told.
                            if(isFinishPayFlow) {
                                // The cargo row for this token is deleted before consuming, so a
                                // later check that finds the purchase again falls back to the SKU
                                // rows or the current fields.
                                CGDBInstance.getInstance().deletePayThroughCargoByToken(purchase.getPurchaseToken());
                                consumePurchase(purchase, resp, resultTC);
                            }

                        } else {
                            // Server rejection: the error's extra text holds the full response.
                            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getSku(), throughCargo);
                            CGError error = CGError.UnsuccessfulPaymentResponsedata;
                            error.setPaymentError(paymentError);
                            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                                    .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                                    .eventParams(paramsMap.toString()).currentState("fail")
                                    .errorCode(error.getErrCode())
                                    .logs(String.format("Google iab Failed to send request from dd payment server ,response:%s--sku:%s--orderid:%s---through_cargo:%s --- uid:%s", (response != null ? response.toString() : "null"), purchase.getSku(), purchase.getOrderId(), resultTC, (user != null ? user.getUid() : "null"))).build());
                            if (response != null) {
                                error.setExtra(response.toString());
                            }
                            reportRumEvent(buildPaymentErrorEvent(requestEvent,error.getErrCode(), error.toJsonString()).toString());
                            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);


                        }
                        //when answered,remove the item from map; a re-send below keeps its count
                        purchaseRetryCounts.remove(purchase);
                    } catch (JSONException e) {
                        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                                .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                                .eventParams(paramsMap.toString()).currentState("fail")
                                .logs("Send request failed, try to re-send").build());
                        e.printStackTrace();
                        reportRumEvent(buildPaymentErrorEvent(requestEvent,0, e.toString()).toString());
                        verifyPurchase(purchase, isFinishPayFlow);
                    }
                    finally {
                        // Timing and size are recorded as "success" even when the body could not
                        // be parsed, because the HTTP exchange itself completed. The size is the
                        // number of top-level keys in the response.
                        endTime = System.currentTimeMillis();
                        long costTime = endTime - startTime;
                        int dataSize = response.length();
                        CGRum.getInstance().traceServiceMonitoring("google-iab-request",serverUrl,"success",(int)costTime,0,dataSize,"",serverRequestTraceId,"sdk",startTime,endTime,(response != null ? response.toString() : "null"));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network-level failure: the purchase is re-sent at once, with no delay, until
                    // the count check above gives up.
                    error.printStackTrace();
                    logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m)
                            .methodName("sendRequest").eTag("payment-server-to-sdk-callback-buy")
                            .eventParams(paramsMap.toString()).currentState("fail")
                            .logs("Send request failed, try to re-send\n,detail:" + error.getMessage()).build());
                    reportRumEvent(buildPaymentErrorEvent(requestEvent,0, error.toString()).toString());
                    verifyPurchase(purchase, isFinishPayFlow);
                    long endTime = System.currentTimeMillis();
                    long costTime = endTime - startTime;
                    // The cost is the time from this attempt's send to its failure, cast to int
                    // for the monitoring call.
                    CGRum.getInstance().traceServiceMonitoring("google-iab-request",serverUrl,"failure",(int)costTime,0,0,"",serverRequestTraceId,"sdk",startTime,endTime,String.format("failure:%s",error.toString()));
                }

            }));
        }

    }


    private void consumeInApp(final Purchase purchase, final JSONObject eventObject, final String throughCargo_) {

        logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                .methodName("consumeInApp").eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString()).logs("consumeInApp:" + purchase.getSku()).build());

        final String sku = purchase.getSku();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    String profileId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    if (!TextUtils.isEmpty(profileId)) {
                        // Requires a logged-in user, because getCurrentUser() is dereferenced
                        // directly.
                        if (profileId.equals(ContextUtils.getCurrentUser().getUid())) {
                            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, throughCargo_);
                        }
                    } else {
                        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, throughCargo_);
                    }

                    try {
                        transactionJson.put("transaction_id", purchase.getOrderId());
                        transactionJson.put("created", System.currentTimeMillis());
                        transactionJson.put("product_type", BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    reportRumEvent(transactionJson.toString());


                    try {
                        eventObject.put("type", "googleiap");
                        SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                        if (skuDetails != null) {
                            eventObject.put("title", skuDetails.getTitle());
                            eventObject.put("product_type", skuDetails.getType());
                        }

                        CGSdk.logPayment(purchase.getSku(), purchase.getOrderId(), throughCargo_, eventObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Same conditions as for subscriptions: the switch is on, details are loaded,
                    // and the test-user rules allow it.
                    if (sendFacebookPurchase && skuDetailsMap.containsKey(purchase.getSku())) {
                        if (shouldSendFacebookLog(eventObject)) {
                            sendPurchaseLogToFacebook(sku);
                        }
                    }

                    if (purchaseMap != null && purchaseMap.size() > 0) {
                        purchaseMap.remove(purchaseToken);
                    }


                } else {
                    String debugMessage = billingResult.getDebugMessage();
                    // The error names currentProductId, the SKU of the latest buy, which can
                    // differ from the purchase being consumed when a leftover purchase is being
                    // finished.
                    CGError.PaymentError paymentError = new CGError.PaymentError(currentProductId, throughCargo_);
                    CGError error = CGError.GoogleBillingConsumeForInApp;
                    error.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, TextUtils.isEmpty(debugMessage) ? "" : debugMessage));
                    error.setPaymentError(paymentError);
                    payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, error);
                    reportRumEvent(buildPaymentErrorEvent(baseEventJson,error.getErrCode(), error.toJsonString()).toString());
                    logResponseCodeHint(responseCode);
                    JSONObject customJson = new JSONObject();
                    try {
                        customJson.put("error_original", "google");
                        customJson.put("errorMessage", error.toJsonString());
                        customJson.put("type", "googleiap");
                        customJson.put("throughCargo", throughCargo_);

                        CGSdk.logPayment(currentProductId, "", throughCargo_, null, customJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private boolean shouldSendFacebookLog(JSONObject eventObject) {
        // A non-test purchase is always logged. A test purchase, where the server data has
        // "is_test" equal to 1, is logged only for a user on the white list. Any other value, or
        // an unreadable one, counts as not a test.
        boolean isTest = false;
        if (eventObject.has("is_test")) {
            int is_test = 0;
            try {
                is_test = eventObject.getInt("is_test");
                if (is_test == 1) {
                    isTest = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!isTest) {
            return true;
        }

        String uid = "";
        UserInfo loginedUser = ContextUtils.getCurrentUser();
        if (loginedUser != null) {
            uid = loginedUser.getUid();
        }

        // With no white list configured, test purchases are never logged.
        if (facebookWhiteList == null) {
            return false;
        }

        // Matches the uid with its quotes inside the array text. For example, the text
        // ["1001","1002"] contains "\"1001\"", so user 1001 passes, while uid "100" does not match
        // "1001".
        if (facebookWhiteList.contains(String.format("\"%s\"", uid))) {
            logUtil.logToTerminal(logUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                    .methodName("isSendFbPurchaseLog").eTag("payment-system-to-sdk-callback-buy")
                    .eventParams(eventObject.toString())
                    .logs(String.format("facebook LogPurchase send in the test list uid:%s", uid)).build());
            return true;
        }

        return false;
    }

    private void logResponseCodeHint(int responseCode) {
        // OK is not an error, so nothing is logged for it.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return;
        }

        // Builds a human-readable explanation of a billing code and writes it to the debug log. It
        // is used next to error reports to help diagnose failed setups, queries and purchases.
        StringBuilder sb = new StringBuilder("google pay error hint! ");
        sb.append("error code: ");
        sb.append(responseCode);
        sb.append(" ， error reason: ");
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                sb.append("user pressed back or canceled a dialog");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                sb.append("\n an error occurs in relation to the devices network connectivity, please check your device.");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                sb.append("\n the version for the Billing API is not supported for the requested type  or the user is not eligible for in-app billing.");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                sb.append("the user attempts to purchases a product that is not available for purchase,\n");
                sb.append("please checkthe if product ID in your REQUEST_PURCHASE request is misspelled,\n");
                sb.append("or the product is not published in the application's product list");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                sb.append("the user are trying to send in-app billing request, \n");
                sb.append("but the application is not yet in its listing announcement com.Android.Vending.BILLING permissions.\n");
                sb.append("Or the application was not signed correctly, or that user sent a malformed request, \n");
                sb.append("such as a request that lacks a Bundle key or that uses an unrecognized request type");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                sb.append("an error occurs during the API action being executed, \nif you try to buy an item yourself, which Google Wallet does not allow.");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                sb.append("the user attempts to purchases an item that they already own,\n");
                sb.append("please try restart the game to get the item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                sb.append("the user attempts to consume an item that they do not currently own，\n");
                sb.append("please check if there are unfinished orders.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                sb.append("play store service is not connected now,  \n it could Play Store have been updated in the background while your app was still running, please try again later.");
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                sb.append("\n the request has reached the maximum timeout before Google Play responds.");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                sb.append("requested feature is not supported by Play Store on the current device, \nplease try to update google service");
                break;
            default:
                sb.append("unknown error");
                break;
        }
        logUtil.logToTerminal(logUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(sb.toString()).build());
    }

    /**
     * Returns a bare event model with only the event name set up by the RUM model.
     */
    private JSONObject createPaymentModel(String eventName) {
        if (rumModel == null) {
            return new JSONObject();
        }
        return rumModel.initPaymentModel(eventName);
    }

    /**
     * The second argument is passed through as is. Callers send a product id, a product list
     * string or a details array string, and an empty object comes back when no RUM model exists.
     */
    private JSONObject createPaymentEvent(String eventName, String skuDetails, String throughCargo) {
        if (rumModel == null) {
            return new JSONObject();
        }
        JSONObject projectModel = rumModel.initPaymentModel(eventName);
        return rumModel.buildPaymentActions(projectModel,skuDetails,throughCargo);
    }

    /**
     * Adds the error code and message to the given base event. Callers pass baseEventJson or a
     * local template, so the fields depend on which step set it last.
     */
    private JSONObject buildPaymentErrorEvent(JSONObject baseEvent,int code,String errMsg) {
        if (rumModel == null) {
            return new JSONObject();
        }
        return rumModel.buildPaymentErrors(baseEvent,code,errMsg);
    }


}
