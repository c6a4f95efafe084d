/*
 * Holds one purchasable package parsed from JSON, plus the offer state its list row displays.
 * fromJson fills the raw fields and picks a DiscountStatus from a numeric code. The discount and
 * savings strings start null and are filled in later by Gateway.fromJson, which may also switch
 * the status to DISABLED.
 */
package com.caltanix.sdk.payment.thirdparty.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Package {
    private Integer id;
    private String realAmount;
    private String virtualAmount;
    private String productId;
    private String name;
    private String currency;
    private Boolean featured;
    /**
     * Defaults to empty so a package whose icon_url was never read can still be compared against
     * "" without a null check.
     */
    private String imageUrl = "";

    /**
     * Stays DISABLED unless fromJson reads a show_discount_status of 1 or 2.
     */
    private DiscountStatus discountStatus = DiscountStatus.DISABLED;
    private String discount;
    private String savings;


    public static Package fromJson(JSONObject wrapper) {
        Package packageData = new Package();

        try {
            packageData.id = wrapper.getInt("id");
            packageData.realAmount = wrapper.getString("real");
            packageData.virtualAmount = wrapper.getString("virtual_amount");
            packageData.productId = wrapper.getString("product_id");
            // The display name comes from the "virtual" key, while the numeric amount comes from
            // "virtual_amount".
            packageData.name = wrapper.getString("virtual");
            packageData.currency = wrapper.getString("currency");
            packageData.featured = wrapper.getBoolean("featured");
            packageData.imageUrl = wrapper.getString("icon_url");

            // Code 1 selects SHOW_DISCOUNT, 2 selects SHOW_SAVINGS, and any other value selects
            // DISABLED. A missing key jumps to the catch and keeps the DISABLED default.
            Integer status = wrapper.getInt("show_discount_status");

            if (status == 1) {
                packageData.discountStatus = DiscountStatus.SHOW_DISCOUNT;
            }
            else if (status == 2) {
                packageData.discountStatus = DiscountStatus.SHOW_SAVINGS;
            }
            else {
                packageData.discountStatus = DiscountStatus.DISABLED;
            }

        } catch (JSONException je ) {
            // Fields read before the failing key keep their values. For example, a missing
            // currency leaves currency and featured null and imageUrl at "".
            PaymentLog.error("Cannot construct package from JSON, will return an empty package: " + wrapper.toString());
        }

        return packageData;
    }

    public String getDiscount() {
        return discount;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public String getSavings() {
        return savings;
    }

    public DiscountStatus getDiscountStatus() {
        return discountStatus;
    }

    public String getVirtualAmount() {
        return virtualAmount;
    }

    @Override
    public String toString() {
        // The computed discount and savings strings are not included.
        return "Package{" +
                "id=" + id +
                ", realAmount='" + realAmount + '\'' +
                ", virtualAmount='" + virtualAmount + '\'' +
                ", productId='" + productId + '\'' +
                ", name='" + name + '\'' +
                ", currency='" + currency + '\'' +
                ", featured=" + featured +
                ", imageUrl='" + imageUrl + '\'' +
                ", showDiscountStatus='" + discountStatus + '\'' +
                '}';
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    public String getCurrency() {
        return currency;
    }

    public void setDiscountStatus(DiscountStatus discountStatus) {
        this.discountStatus = discountStatus;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public enum DiscountStatus{
        DISABLED,
        SHOW_DISCOUNT,
        SHOW_SAVINGS
    }
}
