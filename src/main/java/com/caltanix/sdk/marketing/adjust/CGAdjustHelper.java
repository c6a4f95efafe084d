package com.caltanix.sdk.marketing.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that starts Adjust with the config's "app_token" (sandbox or production as the game's
 * environment) and tracks the game's Adjust events. Adjust keeps its own state, so a fresh
 * instance (the push service builds one by reflection) reaches the same tracker.
 */
public class CGAdjustHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = CGAdjustHelper.class.getSimpleName();
    private static final String VERSION = "4.0.2.0" + "." + 0;
    private static final CGAdjustHelper instance = new CGAdjustHelper();
    private static CGLogUtil logger = new CGLogUtil("marketing", LOG_TAG);

    public CGAdjustHelper() {
    }

    public static CGAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject params) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", LOG_TAG, VERSION)).build());
        String environment = "production".equals(CGSdk.getMetaEnvironment())
                ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        Adjust.onCreate(new AdjustConfig(ContextUtils.getCurrentActivity(), params.getString("app_token"), environment));
        moduleInitialized = true;
    }

    public void adjustTrackEvent(String token) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("adjust track event:" + token).build());
        Adjust.trackEvent(new AdjustEvent(token));
    }

    /**
     * Tracks the event with each entry of params as a callback parameter.
     */
    public void adjustTrackEvent(String token, HashMap<String, String> params) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("adjust track event:" + token + ",params:" + params).build());
        AdjustEvent event = new AdjustEvent(token);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(event);
    }

    /**
     * The campaign of the install's attribution, null while Adjust has none.
     */
    public String getCampaign() {
        AdjustAttribution attribution = Adjust.getAttribution();
        return attribution == null ? null : attribution.campaign;
    }

    public String getAdjustId() {
        return Adjust.getAdid();
    }

    /**
     * Hands the push token to Adjust.
     */
    public void setPushToken(String token) {
        Adjust.setPushToken(token, ContextUtils.getCurrentActivity());
    }
}
