package com.caltanix.sdk.payment.thirdparty.util;

import android.net.Uri;

import com.caltanix.sdk.payment.thirdparty.CGThirdpartyHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

/**
 * This class is a singleton class - CheckoutSession. It holds the checkout
 * related information selected by the user: gateway, package and through cargo.
 */

public class CheckoutSession {
    private Gateway gateway = null;
    private Package selectedPackage = null;
    private String throughCargo = null;

    /**
     * Created eagerly. One session is shared across the process, and its fields persist until
     * clear().
     */
    private static CheckoutSession instance = new CheckoutSession();

    protected CheckoutSession(){

    }

    public static CheckoutSession getInstance(){
        return instance;
    }

    /**
     * Set up a gateway selected by users
     * @param gateway The gateway user would like to proceed to
     */
    public void setGateway(Gateway gateway){

        this.gateway = gateway;
    }

    /**
     * Construct URL to be loaded with info set.
     * If the order info is incomplete, an error is logged
     * and an empty string is returned.
     * @return Redirect URL for GET request
     */
    public String buildRedirectUrl() {
        // Returns "" rather than null when the gateway or a required package is missing.
        if (!isReady()) {
            PaymentLog.error("Order info is incomplete, we're unable to get redirect URL: " + gateway);
            return "";
        }

        Uri.Builder builder = Uri.parse(gateway.getRedirectUrl()).buildUpon();

        builder.appendQueryParameter("appid", CGThirdpartyHelper.getInstance().getPaymentAppId());
        // ContextUtils.getCurrentUser() must be non-null here.
        builder.appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid());
        builder.appendQueryParameter("channel", gateway.getChannel());
        // through_cargo is always sent, as an empty value when none was set.
        builder.appendQueryParameter("through_cargo", throughCargo != null ? throughCargo : "");
        // isReady() has already ensured selectedPackage is non-null on this branch.
        if (gateway.getHasPackages()) {
            builder.appendQueryParameter("package_id", selectedPackage.getId().toString());
            builder.appendQueryParameter("product_id", selectedPackage.getProductId());
            builder.appendQueryParameter("dsp", selectedPackage.getName());
        }

        return builder.toString();
    }

    public String getThroughCargo() {
        return throughCargo;
    }

    /**
     * Indicator of whether this instance has sufficient info to make payment
     * @return true if a gateway is set and, when it has packages, a package is selected
     */
    Boolean isReady() {
        if (this.gateway == null) {
            return false;
        }
        else {
            if (this.gateway.getHasPackages()) {
                return this.selectedPackage != null;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Clear all info in this instance
     */
    public void clear() {
        this.gateway = null;
        this.selectedPackage = null;
        this.throughCargo = null;
    }

    public void setPackage(Package selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    public void setThroughCargo(String throughCargo) {
        this.throughCargo = throughCargo;
    }

    /**
     * There is no readiness check here. The gateway must be set, plus a selected package when the
     * gateway has packages. Example: "Gems(4.99USD) - Card", with no space before the currency.
     */
    public String getTitle() {
        if (!gateway.getHasPackages()) {
            return gateway.getName() + " - " + ResourceUtils.getString(ContextUtils.getCurrentActivity(),
                            "fp__payment_thirdparty_cg_payment");
        }
        else {
            return selectedPackage.getName() + "(" + selectedPackage.getRealAmount() + selectedPackage.getCurrency() + ") - " +
                    gateway.getName();
        }
    }
}
