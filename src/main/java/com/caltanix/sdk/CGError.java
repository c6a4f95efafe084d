/*
 * Keeps each SDK error code as one shared instance. Each constant is made by define, which also
 * records it in a code-keyed map, so fromCode hands back the same object for a known code and a
 * fresh one named ServerError for any other. An error's text comes from an explicit message if
 * createNewError set one, else from the fp__error_ string resource looked up through the current
 * activity, else from the constant's name. toJsonString joins the code, that text, the extra and
 * any payment detail into one JSON object, as GameActivity prints on an install error.
 */
package com.caltanix.sdk;

import android.app.Activity;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error: a code, whose text is the string resource fp__error_&lt;code&gt;, an optional extra
 * detail and, for payments, the product and cargo concerned. The constants are shared instances,
 * so setExtra on one is seen by every later user of it.
 */
public class CGError implements Proguard {

    /**
     * Static fields initialise in textual order and each constant's initialiser calls define, so
     * this map must stay declared above the constants; declared after them it would still be null
     * and define would throw. A repeated code would replace the earlier entry.
     */
    private static final Map<Integer, CGError> errors = new LinkedHashMap<>();

    // install and config
    public static final CGError ConfigFileNotExistError = define(100, "ConfigFileNotExistError");
    public static final CGError ConfigFileParsingfailure = define(101, "ConfigFileParsingfailure");
    public static final CGError ProConfigEmptyError = define(102, "ProConfigEmptyError");
    public static final CGError ProConfigWrongEnviroment = define(103, "ProConfigWrongEnviroment");
    public static final CGError SdkNotInstall = define(104, "SdkNotInstall");
    /**
     * Codes below 1000 are zero-padded in the resource name, so 100 looks up fp__error_0100 while
     * 1101 looks up fp__error_1101.
     */
    public static final CGError FailedToConnectToConfigServer = define(1101, "FailedToConnectToConfigServer");
    public static final CGError InvalidConfigRequestData = define(1102, "InvalidConfigRequestData");
    public static final CGError FailedToParseConfig = define(1103, "FailedToParseConfig");
    public static final CGError ReflectionError = define(1104, "ReflectionError");
    public static final CGError FailToConnectInternet = define(1105, "FailToConnectInternet");
    // account
    public static final CGError FailedToConnectToAccountServer = define(1106, "FailedToConnectToAccountServer");
    public static final CGError FailedToParseAccountResponse = define(1107, "FailedToParseAccountResponse");
    public static final CGError UserNotLoggedIn = define(1108, "UserNotLoggedIn");
    public static final CGError LoginFailed = define(1109, "LoginFailed");
    public static final CGError IpStateLocked = define(1110, "IpStateLocked");
    // social
    public static final CGError FacebookException = define(1200, "FacebookException");
    public static final CGError FacebookUserCanceledAction = define(1201, "FacebookUserCanceledAction");
    public static final CGError FacebookNotLoggedIn = define(1202, "FacebookNotLoggedIn");
    public static final CGError FacebookGetUserDataFailed = define(1203, "FacebookGetUserDataFailed");
    public static final CGError FacebookGetFriendsDataFailed = define(1204, "FacebookGetFriendsDataFailed");
    public static final CGError FacebookNeedUserFriendsPermission = define(1205, "FacebookNeedUserFriendsPermission");
    public static final CGError FacebookAskNullPermissionNullError = define(1206, "FacebookAskNullPermissionNullError");
    public static final CGError FacebookAppUnInstallError = define(1207, "FacebookAppUnInstallError");
    public static final CGError DeviceUnSupportGoogleService = define(1208, "DeviceUnSupportGoogleService");
    /**
     * Codes are not contiguous, jumping here from 1208 to 2400; fromCode uses exact map lookups,
     * so the gaps need no handling.
     */
    public static final CGError GoogleSignInModeUnInit = define(2400, "GoogleSignInModeUnInit");
    public static final CGError GoogleSignInUserCancel = define(2401, "GoogleSignInUserCancel");
    public static final CGError NaverLoginFail = define(2402, "NaverLoginFail");
    public static final CGError NaverLoginCannel = define(2403, "NaverLoginCannel");
    // payment
    public static final CGError FailedToConnectPaymentServer = define(2100, "FailedToConnectPaymentServer");
    public static final CGError UnsuccessfulPaymentUnLogin = define(2101, "UnsuccessfulPaymentUnLogin");
    public static final CGError UnsuccessfulPaymentResponsedata = define(2102, "UnsuccessfulPaymentResponsedata");
    public static final CGError UnsuccessfulPaymentCurrencyUnAvailable = define(2103, "UnsuccessfulPaymentCurrencyUnAvailable");
    public static final CGError NonSuccessGetLocalPackagesResponse = define(2104, "NonSuccessGetLocalPackagesResponse");
    public static final CGError ErrorSendingGetLocalPackagesRequest = define(2105, "ErrorSendingGetLocalPackagesRequest");
    public static final CGError ErrorParsingGetLocalPackagesResponse = define(2106, "ErrorParsingGetLocalPackagesResponse");
    public static final CGError AmazonIABCheckFromPaymentServerFail = define(2107, "AmazonIABCheckFromPaymentServerFail");
    public static final CGError InitGoogleIabFailed = define(2500, "InitGoogleIabFailed");
    public static final CGError InitGoogleIabFailedUnLogin = define(2501, "InitGoogleIabFailedUnLogin");
    public static final CGError GoogleIabConnectionFailed = define(2502, "GoogleIabConnectionFailed");
    public static final CGError GoogleIabFailedToBuy = define(2600, "GoogleIabFailedToBuy");
    public static final CGError GoogleIabUserCanceled = define(2601, "GoogleIabUserCanceled");
    public static final CGError GoogleIabItemUnavailable = define(2602, "GoogleIabItemUnavailable");
    public static final CGError GoogleIabAlreadyOwned = define(2603, "GoogleIabAlreadyOwned");
    public static final CGError GoogleServiceUnavailableToPurchase = define(2604, "GoogleServiceUnavailableToPurchase");
    public static final CGError GoogleBillingUnavailableOnDevice = define(2605, "GoogleBillingUnavailableOnDevice");
    public static final CGError GoogleBillingServiceDisConnect = define(2606, "GoogleBillingServiceDisConnect");
    public static final CGError GoogleBillingServiceTimeOut = define(2607, "GoogleBillingServiceTimeOut");
    public static final CGError GoogleBillingClientIsNull = define(3000, "GoogleBillingClientIsNull");
    public static final CGError GoogleBillingRequestSKUDetailListIsNull = define(3001, "GoogleBillingRequestSKUDetailListIsNull");
    public static final CGError GoogleBillingProductListIsNullFormGame = define(3002, "GoogleBillingProductListIsNullFormGame");
    public static final CGError GoogleBillingBuyingSKUNotInDetailList = define(3003, "GoogleBillingBuyingSKUNotInDetailList");
    public static final CGError GoogleBillingConsumeForInApp = define(3100, "GoogleBillingConsumeForInApp");
    public static final CGError GoogleBillingConsumeForSub = define(3101, "GoogleBillingConsumeForSub");
    // survey
    public static final CGError SurveyMonkeyToken = define(3102, "SurveyMonkeyToken");
    public static final CGError SurveyMonkeyRetrievingResponse = define(3103, "SurveyMonkeyRetrievingResponse");
    public static final CGError SurveyMonkeyResponseParseFailed = define(3104, "SurveyMonkeyResponseParseFailed");
    public static final CGError SurveyMonkeyBadConnection = define(3105, "SurveyMonkeyBadConnection");
    public static final CGError SurveyMonkeyCollectorClosed = define(3106, "SurveyMonkeyCollectorClosed");
    public static final CGError SurveyMonkeyInternalServerError = define(3107, "SurveyMonkeyInternalServerError");
    public static final CGError SurveyMonkeyNonExistentLink = define(3108, "SurveyMonkeyNonExistentLink");
    public static final CGError SurveyMonkeyRespondentExitedSurvey = define(3109, "SurveyMonkeyRespondentExitedSurvey");
    public static final CGError SurveyMonkeyResponseLimitHit = define(3110, "SurveyMonkeyResponseLimitHit");
    public static final CGError SurveyMonkeySurveyDeleted = define(3111, "SurveyMonkeySurveyDeleted");
    public static final CGError SurveyMonkeyUnknown = define(3112, "SurveyMonkeyUnknown");

    /**
     * The only registered ErrorUnspecific is code 9999. createNewError's errors share the name but
     * carry code 0, which define never records, so fromCode(0) gives a new ServerError instead.
     */
    public static final CGError ErrorUnspecific = define(9999, "ErrorUnspecific");

    private final int errCode;
    private final String name;
    /**
     * Only createNewError sets message; when it is set, it takes precedence over the localized
     * resource in getErrMsg.
     */
    private String message;
    private String extra;
    private PaymentError paymentError;

    /**
     * Private, so instances come only from define, fromCode and createNewError.
     */
    private CGError(int errCode, String name) {
        this.errCode = errCode;
        this.name = name;
    }

    /**
     * Registers the new constant under its code before returning it; this is the only place that
     * writes to the map.
     */
    private static CGError define(int code, String name) {
        CGError error = new CGError(code, name);
        errors.put(code, error);
        return error;
    }

    /**
     * The constant with this code, or, for a code the SDK has no constant for (such as a passport
     * error), a new error carrying the code.
     */
    public static CGError fromCode(int code) {
        // For example, fromCode(2601) returns the GoogleIabUserCanceled constant itself, while
        // fromCode(5000) builds a new error on each call, so an extra set on it stays with that
        // one instance.
        CGError error = errors.get(code);
        return error != null ? error : new CGError(code, "ServerError");
    }

    /**
     * An error with code 0 whose text is the given message.
     */
    public static CGError createNewError(String message) {
        // Not passed through define, so each call makes a separate error that the map never holds.
        CGError error = new CGError(0, "ErrorUnspecific");
        error.message = message;
        return error;
    }

    /**
     * The text of fp__error_&lt;code&gt; in the current language, such as fp__error_0100 for 100,
     * or null without an activity or a string for the code.
     */
    public static String getLocalizedErrorMsg(int code) {
        Activity activity = ContextUtils.getCurrentActivity();
        // Without a current activity there is nothing to resolve resources through, so getErrMsg
        // falls back to the name.
        if (activity == null) {
            return null;
        }
        // %04d zero-pads to four digits but never truncates: 2601 gives fp__error_2601 and 101
        // gives fp__error_0101. Code 0 is special-cased to fp__error_0 rather than fp__error_0000.
        String name = code == 0 ? "fp__error_0" : String.format("fp__error_%04d", code);
        return ResourceUtils.getString(activity, name);
    }

    public int getErrCode() {
        return errCode;
    }

    private String getErrMsg() {
        if (message != null) {
            return message;
        }
        // The fallback order is message, then resource text, then name, so every defined error has
        // a non-null error_msg.
        String localized = getLocalizedErrorMsg(errCode);
        return localized != null ? localized : name;
    }

    public void setExtra(String extra) {
        // Passing null clears the extra, since toJsonString then leaves the field out.
        this.extra = extra;
    }

    public void setPaymentError(PaymentError paymentError) {
        this.paymentError = paymentError;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", errCode);
            json.put("error_msg", getErrMsg());
            // Android's JSONObject.put removes the key when the value is null, so without an extra
            // the JSON has no "extra" field.
            json.put("extra", extra);
            // Payment fields appear only after setPaymentError; on a shared constant they then
            // stay for each later use until replaced.
            if (paymentError != null) {
                json.put("product_id", paymentError.productId);
                json.put("through_cargo", paymentError.throughCargo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        // Shows the name and code only, such as GoogleIabUserCanceled(2601), without the message
        // or extra.
        return String.format("%s(%d)", name, errCode);
    }

    /**
     * The purchase a payment error belongs to.
     */
    public static class PaymentError implements Proguard {
        /**
         * Private, yet toJsonString reads them directly, because an outer class may access its
         * nested class's private fields.
         */
        private final String productId;
        private final String throughCargo;

        public PaymentError(String productId, String throughCargo) {
            this.productId = productId;
            this.throughCargo = throughCargo;
        }
    }
}
