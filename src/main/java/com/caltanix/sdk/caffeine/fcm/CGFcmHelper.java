package com.caltanix.sdk.caffeine.fcm;

import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The FCM helper of the caffeine module: keeps the push-report endpoint from its config and reports
 * push events ("delivered", "open") for the game and its player. Its state is static because
 * CGSdk reaches it through a fresh instance.
 */
public class CGFcmHelper {

    private static final String LOG_TAG = CGFcmHelper.class.getSimpleName();

    private static final CGFcmHelper instance = new CGFcmHelper();

    private static CGLogUtil mLogUtil = new CGLogUtil("caffeine", LOG_TAG);

    private static String pushReportUrl;

    public CGFcmHelper() {}

    public static CGFcmHelper getInstance() {
        return instance;
    }

    public void initialize(JSONObject config) throws Exception {
        pushReportUrl = config.getString("push_report_url");
    }

    /**
     * Sends the push event with the game id and the current player's uid ("" before a login).
     */
    public void caffeinePushEventReport(final String event) {
        Map<String, String> params = new HashMap<>();
        UserInfo user = ContextUtils.getCurrentUser();
        params.put("event", event);
        params.put("game_id", ContextUtils.getGameId());
        params.put("user_id", user == null || user.getUid() == null ? "" : user.getUid());

        NetworkUtils.add(new CGJsonRequest(pushReportUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("push report " + event + ": " + response).build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                        .logs("push report " + event + " failed: " + error).build());
            }
        }));
    }
}
