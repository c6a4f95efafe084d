package com.caltanix.sdk.rum;

import com.caltanix.sdk.rum.events.RumBaseEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the sampling config and a per-device decision on whether events that match no whitelist
 * are dropped.
 */
public class RumSampler {
    private static final RumSampler instance = new RumSampler();

    /**
     * These defaults apply when the config has no sampling object: a rate of 1.0 and no lists.
     */
    private double sampleRate = 1.0;
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;

    private boolean sampledOut = false;

    /**
     * Get the instance of {@link RumSampler}.
     * @return the singleton instance of {@link RumSampler}.
     */
    public static RumSampler getInstance() {
        return instance;
    }

    /**
     * Decides whether this device is sampled out, reusing the stored decision while the sample rate is unchanged.
     */
    private boolean decideSampledOut() {
        boolean oldResult = LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "rum_is_sampled_out", false);
        float oldSampleRate = LocalStorageUtils.retrieveFloat(ContextUtils.getCurrentActivity(), "rum_sample_rate", 1.0f);
        // The stored decision is reused until the rate changes, so a device stays in or out across
        // launches. Both sides are compared as float because the rate is stored as float.
        if (oldSampleRate == (float)sampleRate) {
            return oldResult;
        }

        // The variable "sampled" holds the sampled-out flag. For 0.25: 2 decimal places give base
        // 100, randomInt runs from 1 to 100, and the device is kept when randomInt ≤ 25, a 25/100
        // chance. For 1.0: base 10 and every draw is kept. For 0.0: base 10 and no draw is kept.
        int base = (int) Math.pow(10, countDecimalPlaces(sampleRate));
        Random random = new Random();
        int randomInt = random.nextInt(base) + 1;
        boolean sampled = randomInt <= sampleRate * base ? false : true;
        LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "rum_is_sampled_out", sampled);
        LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "rum_sample_rate", (float)sampleRate);
        return sampled;
    }

    /**
     * Parse the JSON array
     * @param jsonArray the json array to be parsed
     * @return parsed content in a list of String
     * */
    private ArrayList<String> parseStringList(JSONArray jsonArray) {
        if (null != jsonArray) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.optString(i);
                if (str != null) {
                    list.add(str);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Applies the sampling configuration and decides whether this device is sampled out.
     * @param samplingConfig The sampling configuration of the rum SDK
     * */
    public void configure(JSONObject samplingConfig) throws Exception {
        // A null config keeps the previous or default values but still recomputes the decision.
        // With a non-null config, any list key that is absent sets that list to null.
        if(null != samplingConfig){
            if (samplingConfig.has("sample_rate")) {
                sampleRate = samplingConfig.optDouble("sample_rate", 1.0);
            }
            eventWhiteList = parseStringList(samplingConfig.optJSONArray("event_white_list"));
            serviceNameWhiteList = parseStringList(samplingConfig.optJSONArray("service_name_white_list"));
            userWhiteList = parseStringList(samplingConfig.optJSONArray("user_white_list"));
            userBlackList = parseStringList(samplingConfig.optJSONArray("user_black_list"));
        }
        sampledOut = decideSampledOut();
    }

    /**
     * Counts the digits after '.' in Double.toString: 0.25 gives 2, 1.0 gives 1.
     */
    private int countDecimalPlaces(double number) {
        String str = Double.toString(number);
        int dotPos = str.indexOf('.');
        if (dotPos < 0) {
            return 0;
        }
        return str.length() - dotPos - 1;
    }

    /**
     * Check if certain event is allowed
     * @param event the rum event to be checked
     * @return the result if this event is allowed
     * */
    public boolean isEventAllowed(RumBaseEvent event) {
        // The blacklist beats the user whitelist. Checks run in order: user lists, then event,
        // then service name, and the device decision applies only if none matches. Events with
        // null attributes or properties skip all lists, and an empty id or name never matches.
        if(event.getAttributes() != null && event.getProperties() !=null) {
            JsonObject attr = event.getAttributes();
            //1、检查用户白名单
            if (attr != null
                    && !attr.isJsonNull()
                    && attr.has("user_id")) {
                JsonElement userIdElement = attr.get("user_id");
                if (!userIdElement.isJsonNull()) {
                    String userId = userIdElement.getAsString();
                    if (userBlackList != null && !userId.isEmpty() && userBlackList.contains(userId)) {
                        //如果存在于黑名单中，直接返回false
                        return false;
                    }
                    if (userWhiteList != null && !userId.isEmpty() && userWhiteList.contains(userId)) {
                        //如果存在于白名单中，直接返回true
                        return true;
                    }
                }
            }
            //2、检查事件白名单
            if (!attr.isJsonNull() && attr.has("event")) {
                JsonElement eventElement = attr.get("event");
                String eventName = eventElement.getAsString();
                if (eventWhiteList != null && !eventName.isEmpty() && eventWhiteList.contains(eventName)) {
                    //如果存在于白名单中，直接返回true
                    return true;
                }
            }
            //3、检查服务名白名单
            // service_monitoring carries service_name among its event properties
            JsonObject props = event.getProperties();
            if (!props.isJsonNull() && props.has("service_name")) {
                JsonElement serviceNameElement = props.get("service_name");
                if (serviceNameElement != null && !serviceNameElement.isJsonNull()) {
                    String serviceName = serviceNameElement.getAsString();
                    if (serviceNameWhiteList != null && !serviceName.isEmpty() && serviceNameWhiteList.contains(serviceName)) {
                        //如果存在于白名单中，直接返回true
                        return true;
                    }
                }
            }
        }
        return !sampledOut;
    }
}
