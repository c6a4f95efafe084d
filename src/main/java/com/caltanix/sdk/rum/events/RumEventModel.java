/*
 * Helpers that build org.json payloads for payment RUM events. initPaymentModel creates the base
 * object with SDK, game, OS, device, app, user and path fields; buildPaymentActions and
 * buildPaymentErrors add product or error details plus a creation timestamp. Both builders fill
 * the payload they are given, or a new one when it is null, and return it.
 */
package com.caltanix.sdk.rum.events;

import android.app.Activity;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造支付相关的rum事件数据
 */

public class RumEventModel {
    /**
     * 在payload中添加支付行为信息
     *
     * @param payload      原来的payload
     * @param productId    商品id
     * @param throughCargo 透传参数
     * @return payload
     */
    public JSONObject buildPaymentActions(JSONObject payload, String productId, String throughCargo) {
        try {
            if (payload == null) {
                payload = new JSONObject();
            }
            // Null product id or pass-through value is skipped, so those keys are left as they
            // were.
            if (productId != null) {
                payload.put("product_ids", productId);
            }
            if (throughCargo != null) {
                payload.put("throughCargo", throughCargo);
            }
            // Overwrites any earlier "created" value with the current milliseconds.
            payload.put("created", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * 在payload中添加支付错误信息
     *
     * @param payload      原来的payload
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     * @return payload
     */
    public JSONObject buildPaymentErrors(JSONObject payload, int errorCode, String errorMessage) {
        try {
            if (payload == null) {
                payload = new JSONObject();
            }
            // With org.json, putting a null message removes the key rather than storing null.
            payload.put("error_msg", errorMessage);
            payload.put("error_code", errorCode);
            payload.put("created", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


    /**
     * 构造支付事件的基础数据
     *
     * @param path  路径
     * @return 基础数据
     */
    public JSONObject initPaymentModel(String path) {

        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo user = ContextUtils.getCurrentUser();
        // Defaults to an empty string when there is no current user.
        String uid = "";
        if (user != null) {
            uid = user.getUid();
        }

        JSONObject attributes = new JSONObject();
        try {
            attributes.put("sdk_version", CGSdk.getSdkVersion());
            attributes.put("game_version", DeviceUtils.getGameVersionCode(activity));
            attributes.put("os", DeviceUtils.getOsName());
            attributes.put("android_id", DeviceUtils.getAndroidId(activity));
            attributes.put("appid", CGRum.getInstance().getAppId());
            attributes.put("user", uid);
            attributes.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributes;
    }

}
