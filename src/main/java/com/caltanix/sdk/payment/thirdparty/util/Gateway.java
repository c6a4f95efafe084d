/*
 * Turns one gateway JSON object into a Gateway and, when the object carries a packages key, parses
 * each entry with Package.fromJson and fills in the discount or savings text each package shows.
 * The cheapest package by real amount is the baseline for those figures, so the whole array is
 * parsed before any offer is computed. A JSONException is logged and a partly filled Gateway is
 * returned instead of being thrown.
 */
package com.caltanix.sdk.payment.thirdparty.util;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gateway contains information of a specific payment gateway.
 * It will include a list of packages if present in data.
 */
public class Gateway {
    private String name;
    private String description;
    private String logo;
    private String redirectUrl;
    /**
     * Set from whether the key exists, not from its contents, so an empty packages array still
     * gives true with an empty list.
     */
    private Boolean hasPackages;
    private String channel;
    /**
     * Starts empty and is never replaced; getPackages hands out this same list, so changes made
     * through it show up here.
     */
    private ArrayList<Package> packages = new ArrayList<>();

    public static Gateway fromJson(JSONObject wrapper) {
        Gateway gateway = new Gateway();

        try {
            gateway.name = wrapper.getString("name");
            gateway.description = "Click to buy via " + wrapper.getString("gateway");
            gateway.logo = wrapper.getString("logo");
            gateway.redirectUrl = wrapper.getString("redirect_url");
            gateway.hasPackages = wrapper.has("packages");
            // A channel that cannot be read as a string is read as an int and stored in decimal
            // form; if that also fails, the JSONException reaches the outer catch.
            try {
                gateway.channel = wrapper.getString("channel");
            }catch (Exception e){
                gateway.channel = Integer.toString(wrapper.getInt("channel"));
            }

            if (gateway.hasPackages) {
                JSONArray packageWrapper = wrapper.getJSONArray("packages");

                // Baseline for discounts and savings; it stays null when the array is empty, and
                // then the second loop has nothing to visit.
                Package defaultPackage = null;

                for (int i = 0; i < packageWrapper.length(); i++) {
                    Package newPackage = Package.fromJson(packageWrapper.getJSONObject(i));
                    gateway.packages.add(newPackage);

                    // Set this as the default package if it is cheaper than all packages being added
                    if (defaultPackage == null || Float.valueOf(newPackage.getRealAmount()) < Float.valueOf(defaultPackage.getRealAmount())) {
                        // Only a strictly lower real amount replaces the baseline, so among equal
                        // lowest prices the earliest package wins.
                        defaultPackage = newPackage;
                    }
                }


                // Assign discounts or savings for all packages
                for (Package currentPackage : gateway.packages) {
                    if (currentPackage.getDiscountStatus() == Package.DiscountStatus.DISABLED) {

                        continue;
                    }

                    Float realAmount = Float.valueOf(currentPackage.getRealAmount());
                    Float virtualAmount = Float.valueOf(currentPackage.getVirtualAmount());

                    if (currentPackage.getDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
                        // Formula: discount = 1 - (real * virtual_default)/(virtual * real_default)
                        float discountFloat = (1 - (realAmount * Float.valueOf(defaultPackage.getVirtualAmount()))
                                            / (virtualAmount * Float.valueOf(defaultPackage.getRealAmount())));
                        // Example: baseline real 1 and virtual 10, this package real 5 and virtual
                        // 60, gives 1 - 50/60 = 0.1667, which rounds to "17". The baseline itself
                        // always gives "0", since both products are the same.
                        String discountString = String.valueOf(Math.round(discountFloat * 100));

                        currentPackage.setDiscount(discountString);
                    }
                    else if (currentPackage.getDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
                        // Formula: saving = virtual * real_default(rd) / virtual_default(vd) - real

                        BigDecimal savings = new BigDecimal(    virtualAmount * Float.valueOf(defaultPackage.getRealAmount())
                                                              / Float.valueOf(defaultPackage.getVirtualAmount())
                                                - realAmount);

                        // Only show savings larger than a cent, rounded half up to two decimals
                        if (savings.compareTo(BigDecimal.valueOf(0.01)) == 1) {
                            // Same numbers: 60 * 1 / 10 - 5 = 1, which is above the cent
                            // threshold, so it is rounded to 1.00.
                            savings = savings.setScale(2, BigDecimal.ROUND_HALF_UP);

                            // Removing zeros can leave an exponent: 10.00 becomes 1E+1, which
                            // toPlainString prints as "10".
                            savings = savings.stripTrailingZeros();
                            // Set saving string as plain string, in case it is rounded as whole number
                            currentPackage.setSavings(savings.toPlainString());
                        }
                        else {
                            // Disable the saving display if the gain is not more than a cent
                            currentPackage.setDiscountStatus(Package.DiscountStatus.DISABLED);
                        }


                    }

                }
            }

        } catch (JSONException je ) {
            // Keys read before the failing one keep their values and later fields stay null. For
            // example, a missing redirect_url leaves hasPackages and channel null.
            PaymentLog.error("Cannot construct Gateway from JSON, will return an empty Gateway: " + wrapper.toString());
        }

        return gateway;
    }

    /**
     * Returns the boxed value, which is null when parsing stopped before the packages check.
     */
    public Boolean getHasPackages() {
        return hasPackages;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public String toString() {
        return "Gateway{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", logo='" + logo + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", hasPackages=" + hasPackages +
                ", channel=" + channel +
                ", packages=" + packages +
                '}';
    }

    public String getChannel() {
        return channel;
    }
}
