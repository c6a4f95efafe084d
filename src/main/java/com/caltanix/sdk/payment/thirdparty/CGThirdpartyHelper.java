/*
 * Holds a single shared helper that configures and launches a third-party payment gateway.
 * initialize reads payment_app_id and payment_server_url from a JSON config and marks the helper
 * initialized. setDelegate registers one delegate and then replays any throughCargo left in local
 * storage. The theme setters forward values to the shared ThemeResources and return this for
 * chaining. show checks this state, resets CheckoutSession with the new throughCargo and opens the
 * gateway through WindowManager, so initialize must run before setDelegate or show does anything.
 */
package com.caltanix.sdk.payment.thirdparty;

import android.graphics.Typeface;
import android.os.Handler;

import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.thirdparty.util.CheckoutSession;
import com.caltanix.sdk.payment.thirdparty.util.PaymentLog;
import com.caltanix.sdk.payment.thirdparty.util.ThemeResources;
import com.caltanix.sdk.payment.thirdparty.views.WindowManager;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CGThirdpartyHelper extends BasePaymentHelper {

    /**
     * Eagerly created; with the private constructor, getInstance is the only access, so the
     * delegate and config are shared by every caller.
     */
    private static final CGThirdpartyHelper instance = new CGThirdpartyHelper();
    /**
     * Set at most once by setDelegate; while null, doPendingPurchaseFound and doPurchaseFinished
     * drop their results.
     */
    private Delegate delegate = null;
    /**
     * Stays empty until initialize reads it; show refuses to open while this or paymentServerUrl
     * is empty.
     */
    private String paymentAppId = "";
    private String paymentServerUrl = "";

    private CGThirdpartyHelper() {
        super();
    }

    /**
     * The stored value is read and then wiped before it is delivered, so it is replayed once even
     * if no one handles it. new Handler() binds to the calling thread's Looper, so this must run
     * on a thread that has one, and the 1 ms post runs the callback after setDelegate has
     * returned.
     */
    private void checkPendingPurchase() {
        final String throughCargo = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_through_cargo_tmp", null);
        LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_through_cargo_tmp");
        if (throughCargo != null) {
            PaymentLog.warning(PaymentLog.retryPendingCallbackMessage);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPendingPurchaseFound(throughCargo);
                }
            }, 1);
        }
    }

    public static CGThirdpartyHelper getInstance() {
        return instance;
    }

    /**
     * Both do-methods are no-ops without a delegate.
     */
    public void doPendingPurchaseFound(String throughCargo) {
        if (delegate != null) {
            delegate.onPendingPurchaseFound(throughCargo);
        }
    }

    public void doPurchaseFinished(String throughCargo) {
        if (delegate != null) {
            delegate.onPurchaseFinished(throughCargo);
        }
    }

    public String getPaymentAppId() {
        return paymentAppId;
    }

    public String getPaymentServerUrl() {
        return paymentServerUrl;
    }

    public String getApiVersion() {
        return "1.0";
    }

    /**
     * helperInitialized is set before parsing, so after a missing key, which is only logged, the
     * helper still counts as initialized and show stops on the empty id or url. If payment_app_id
     * parses but payment_server_url does not, paymentAppId keeps the new value and helperConfig is
     * left unchanged. A null initParams throws NullPointerException, which this catch does not
     * handle.
     */
    @Override
    public void initialize(JSONObject initParams) throws Exception {
        PaymentLog.debug(PaymentLog.initializingMessage);
        helperInitialized = true;
        try {
            paymentAppId = initParams.getString("payment_app_id");
            paymentServerUrl = initParams.getString("payment_server_url");
            helperConfig = initParams;
            PaymentLog.debug(PaymentLog.initializedMessage);
        }
        catch (JSONException e) {
            PaymentLog.error(PaymentLog.missingConfigMessage);
        }
    }

    @Override
    public boolean canMakePurchases() {
        return true;
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    /**
     * Each theme setter stores its value in the shared ThemeResources and returns this, e.g.
     * getInstance().setPaymentTitleColor(a).setPaymentCloseBtn(b).
     */
    public CGThirdpartyHelper setDefaultPaymentGatewayIcon(int resId) {
        ThemeResources.getInstance().setCreditCardPlaceholderId(resId);
        return this;
    }

    public CGThirdpartyHelper setDefaultPaymentProductIcon(int resId) {
        ThemeResources.getInstance().setPlaceholderPackagesId(resId);
        return this;
    }

    /**
     * The checks run in order: null, not initialized, already set. Each one logs and returns this
     * without changing state, so a delegate can be registered only after initialize and only once.
     * Only a successful registration calls checkPendingPurchase.
     */
    public CGThirdpartyHelper setDelegate(Delegate delegate) {
        if (delegate == null) {
            PaymentLog.error(PaymentLog.nullDelegateMessage);
            return this;
        }
        if (!helperInitialized) {
            PaymentLog.error(PaymentLog.callbackNotInitializedMessage);
            return this;
        }
        if (this.delegate != null) {
            PaymentLog.error(PaymentLog.callbackAlreadySetMessage);
            return this;
        }
        this.delegate = delegate;
        checkPendingPurchase();
        PaymentLog.verbose(PaymentLog.callbackSetMessage);
        return this;
    }

    public CGThirdpartyHelper setLoadingBackground(int resId) {
        ThemeResources.getInstance().setLoadingBackgroundId(resId);
        return this;
    }

    public CGThirdpartyHelper setLoadingLayout(int resId) {
        ThemeResources.getInstance().setLoadingLayoutId(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentBackBtn(int resId) {
        ThemeResources.getInstance().setBackIconId(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentBackground(int resId) {
        ThemeResources.getInstance().setGatewayBackgroundId(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentCloseBtn(int resId) {
        ThemeResources.getInstance().setCloseIconId(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentSpecialColor(int resId) {
        ThemeResources.getInstance().setSpecialColor(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentSpecialFontSize(int resId) {
        ThemeResources.getInstance().setSpecialTextSize(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentSpecialFontTypeface(Typeface typeface) {
        ThemeResources.getInstance().setSpecialTypeface(typeface);
        return this;
    }

    public CGThirdpartyHelper setPaymentSubtitleColor(int resId) {
        ThemeResources.getInstance().setSubtitleColor(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentSubtitleFontSize(int resId) {
        ThemeResources.getInstance().setSubtitleTextSize(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentSubtitleFontTypeface(Typeface typeface) {
        ThemeResources.getInstance().setSubtitleTypeface(typeface);
        return this;
    }

    public CGThirdpartyHelper setPaymentTitleColor(int resId) {
        ThemeResources.getInstance().setTitleColor(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentTitleFontSize(int resId) {
        ThemeResources.getInstance().setTitleTextSize(resId);
        return this;
    }

    public CGThirdpartyHelper setPaymentTitleFontTypeface(Typeface typeface) {
        ThemeResources.getInstance().setTitleTypeface(typeface);
        return this;
    }

    /**
     * The guards run in order: not initialized, empty app id or server url, null throughCargo, and
     * each logs and returns. A missing delegate only warns, so the gateway still opens but its
     * results reach no one. The session is cleared before the new throughCargo is stored, so
     * nothing from an earlier checkout carries over.
     */
    public void show(String throughCargo) {
        if (!helperInitialized) {
            PaymentLog.error(PaymentLog.notInitializedMessage);
            return;
        }
        if (paymentAppId.equals("") || paymentServerUrl.equals("")) {
            PaymentLog.error(PaymentLog.missingConfigMessage);
            return;
        }
        if (throughCargo == null) {
            PaymentLog.error(PaymentLog.nullThroughCargoMessage);
            return;
        }
        if (delegate == null) {
            PaymentLog.warning(PaymentLog.callbackMissingMessage);
        }
        CheckoutSession.getInstance().clear();
        CheckoutSession.getInstance().setThroughCargo(throughCargo);
        WindowManager.getInstance().showGateway();
    }

    /**
     * onPendingPurchaseFound receives the value replayed from local storage by
     * checkPendingPurchase; onPurchaseFinished receives whatever is passed to doPurchaseFinished.
     */
    public interface Delegate {

        void onPendingPurchaseFound(String throughCargo);

        void onPurchaseFinished(String throughCargo);
    }
}
