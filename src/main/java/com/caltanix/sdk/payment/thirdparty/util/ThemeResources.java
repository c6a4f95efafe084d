/*
 * Holds the resource ids, colors, typefaces and text sizes used to theme the third-party payment
 * screens, as one shared instance reached through getInstance. The constructor fills the layout
 * and drawable ids by name lookup through ResourceUtils, against the activity ContextUtils reports
 * at that moment, and sets all three typefaces to the platform default. Setters replace single
 * values afterwards. Readers such as GatewayWindow take the values while building their views, so
 * a change only shows on views built after it.
 */
package com.caltanix.sdk.payment.thirdparty.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class ThemeResources {

    /**
     * Each id starts at 0 and is overwritten in the constructor, so after construction it holds
     * whatever ResourceUtils returns for its name.
     */
    private int loadingLayoutId = 0;
    private int loadingBackgroundId = 0;
    private int gatewayBackgroundId = 0;
    private int backIconId = 0;
    private int closeIconId = 0;
    private int placeholderPackagesId = 0;
    private int creditCardPlaceholderId = 0;

    /**
     * Colors are packed ARGB ints, and the two parsed from hex strings are computed once, when the
     * instance is built.
     */
    private int titleColor = Color.WHITE;
    private int subtitleColor = Color.parseColor("#F2F2F2");
    private int specialColor = Color.parseColor("#F7BE81");

    /**
     * Declared null, but the constructor sets all three to Typeface.DEFAULT, so a getter returns
     * null only after a setter has stored null.
     */
    private Typeface subtitleTypeface = null;
    private Typeface titleTypeface = null;
    private Typeface specialTypeface = null;

    /**
     * Plain numbers with no unit attached here; the code that applies them decides how they are
     * read.
     */
    private int titleTextSize = 18;
    private int subtitleTextSize = 15;
    private int specialTextSize = 15;

    /**
     * Created eagerly when the class is first initialized, so the constructor's lookups use
     * whichever activity ContextUtils reports at that first use of the class.
     */
    public static ThemeResources instance = new ThemeResources();

    private ThemeResources() {
        loadingLayoutId = ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "fp__payment_thirdparty_loading_layout");

        loadingBackgroundId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_loading_background_demo");
        gatewayBackgroundId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_gateway_background_demo");
        closeIconId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_close_demo");
        backIconId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_back_demo");
        creditCardPlaceholderId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_placeholder_creditcard");
        placeholderPackagesId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__payment_placeholder_packages");

        this.subtitleTypeface = Typeface.DEFAULT;
        this.titleTypeface = Typeface.DEFAULT;
        this.specialTypeface = Typeface.DEFAULT;
    }

    /**
     * Returns the same object on every call, so each setter changes state shared by every screen
     * that reads the theme.
     */
    public static ThemeResources getInstance() {
        return instance;
    }
    
    public int getLoadingBackgroundId() {
        return loadingBackgroundId;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }
    
    public int getBackIconId() {
        return backIconId;
    }

    public int getGatewayBackgroundId(){
        return  gatewayBackgroundId;
    }

    public int getCloseIconId() {
        return closeIconId;
    }

    public int getPlaceholderPackagesId() {
        return placeholderPackagesId;
    }

    public int getCreditCardPlaceholderId() {
        return creditCardPlaceholderId;
    }

    public void setCreditCardPlaceholderId(int creditCardPlaceholderId) {
        this.creditCardPlaceholderId = creditCardPlaceholderId;
    }

    public void setSpecialColor(int specialColor) {
        this.specialColor = specialColor;
    }

    public Typeface getSpecialTypeface() {
        return specialTypeface;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public int getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public void setLoadingBackgroundId(int loadingBackgroundId) {
        this.loadingBackgroundId = loadingBackgroundId;
    }

    public void setLoadingLayoutId(int loadingLayoutId) {
        this.loadingLayoutId = loadingLayoutId;
    }
    
    /**
     * GatewayWindow reads the back icon, close icon and gateway background once, while
     * constructing its view, so set them before the gateway window is opened for them to take
     * effect.
     */
    public void setBackIconId(int backIconId) {
        this.backIconId = backIconId;
    }

    /**
     * This has the same timing as the back icon: an already open gateway window keeps the
     * background it was built with.
     */
    public void setGatewayBackgroundId(int drawableId){
        gatewayBackgroundId = drawableId;
    }

    public void setCloseIconId(int closeIconId) {
        this.closeIconId = closeIconId;
    }

    public void setPlaceholderPackagesId(int placeholderPackagesId) {
        this.placeholderPackagesId = placeholderPackagesId;
    }

    public int getSpecialColor() {
        return specialColor;
    }

    public int getSpecialTextSize() {
        return specialTextSize;
    }

    public void setSpecialTextSize(int specialTextSize) {
        this.specialTextSize = specialTextSize;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setSubtitleTextSize(int subtitleTextSize) {
        this.subtitleTextSize = subtitleTextSize;
    }

    public Typeface getSubtitleTypeface() {
        return subtitleTypeface;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setSpecialTypeface(Typeface specialTypeface) {
        this.specialTypeface = specialTypeface;
    }

    public void setSubtitleTypeface(Typeface subtitleTypeface) {
        this.subtitleTypeface = subtitleTypeface;
    }

    public void setTitleTypeface(Typeface titleTypeface) {
        this.titleTypeface = titleTypeface;
    }
}
