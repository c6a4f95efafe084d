/*
 * Bridge from Unity to Amazon in-app purchases. Unity first names the receiving game object, then
 * calls startHelper, which installs a new result delegate on CGPayment, parses a JSON array of
 * SKUs and starts CGAmazonHelper. Results come back through the delegate as UnitySendMessage calls
 * to that object. Purchase and restore calls forward directly to the helper.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.payment.amazon.CGAmazonHelper;
import com.caltanix.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CGAmasonIapWrapper {
    /**
     * Read each time a delegate callback fires, so it must be set before any payment result
     * arrives.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        CGAmasonIapWrapper.gameObject = gameObject;
    }

    /**
     * Each call replaces the CGPayment delegate. For example, ["gem_small","gem_large"] becomes a
     * two-item list passed to the helper. An empty array reports
     * AmazonIABCheckFromPaymentServerFail without starting the helper, and an unparsable string
     * reports InitGoogleIabFailed.
     */
    public static void startHelper(String skusJson) {
        AmazonIapDelegate delegate = new AmazonIapDelegate();
        CGPayment.getInstance().setDelegate(delegate);
        try {
            JSONArray skuArray = new JSONArray(skusJson);
            if (skuArray.length() > 0) {
                List<String> skuList = new ArrayList<>(skuArray.length());
                for (int i = 0, len = skuArray.length(); i < len; i++)
                    skuList.add(skuArray.getString(i));
                CGAmazonHelper.getInstance().startHelper(skuList);
            } else {
                delegate.onInitializeError(CGError.AmazonIABCheckFromPaymentServerFail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            delegate.onInitializeError(CGError.InitGoogleIabFailed);
        }
    }

    public static boolean canMakePurchases() {
        return CGAmazonHelper.getInstance().canMakePurchases();
    }

    public static void buy(String sku, String pid) {
        CGAmazonHelper.getInstance().buy(sku, pid);
    }

    public static void buy(String sku, String pid, String payload) {
        CGAmazonHelper.getInstance().buy(sku, pid, payload);
    }

    public static void tryCompleteUnFinishPayWithHands() {
        CGAmazonHelper.getInstance().tryCompleteUnFinishPayWithHands();
    }

    private static class AmazonIapDelegate implements CGPayment.Delegate {
        @Override
        public void onInitializeSuccess(JSONArray skuDetails) {
            // A null detail array is sent as an empty string, so Unity always receives a non-null
            // message.
            String message = skuDetails == null ? "" : skuDetails.toString();
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", message);
        }

        @Override
        public void onInitializeError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String sku, String throughCargo) {
            // The values are inserted as they are: sku "gem_small" and cargo "abc" give
            // {"product_id": "gem_small", "through_cargo": "abc"}.
            String message = String.format("{\"product_id\": \"%s\", \"through_cargo\": \"%s\"}", sku, throughCargo);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", message);
        }

        @Override
        public void onPurchaseError(CGError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", error.toJsonString());
        }

        @Override
        public void onCheckOnGoingSubScriptOrder(JSONArray array) {
            LogUtil.terminal(LogUtil.LogType.d, null, "CGGoogleiabWrapper", "checkOngoingSubscripthonOrders：" + array);
            // A null order array is sent as an empty string.
            String message = array == null ? "" : array.toString();
            UnityPlayer.UnitySendMessage(gameObject, "onCheckOnGoingSubScriptOrder", message);
        }
    }

}
