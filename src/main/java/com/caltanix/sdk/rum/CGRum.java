package com.caltanix.sdk.rum;

import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.rum.events.RumBaseEvent;
import com.caltanix.sdk.rum.events.RumTraceNormalEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The {@link CGRum} is the class for the Rum SDK. It can help developers to do real user monitoring.
 */
public class CGRum extends BaseModule implements Proguard{
    private static final String LOG_TAG = CGRum.class.getSimpleName();
    private static CGLogUtil mLogUtil = new CGLogUtil("rum", LOG_TAG);
    private static final CGRum instance = new CGRum();
    private String endPointBackUp = null;

    private String appId;
    private String appKey;
    private String appVersion;
    private String appTag;

    private String paymentAppKey;
    private String paymentAppTag;

    private String endpoint;
    private List<String> log_levels;
    private RumEventUploader uploader;

    private String oldNetWorkState = null;

    /**
     * Get the instance of {@link CGRum}.
     * @return the singleton instance of {@link CGRum}.
     */
    public static CGRum getInstance() {
        return instance;
    }

    /**
     * Get the List<String> object from the JSONArray object.
     * @param jsonArray the JSONArray object
     * @return the List<String> object
     */
    private List<String> getJsonList(JSONArray jsonArray) {
        // A null array gives null and an empty array gives an empty list. traceEvent treats a null
        // log_levels as "no extra levels allowed".
        if (null != jsonArray) {
            List<String> list = new ArrayList<>();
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
     * Creates an app foreground event.
     */
    public void appForeGround() {
        new RumTraceNormalEvent("app_foreground").trace();
    }

    /**
     * Creates an app background event.
     */
    public void appBackGround() {
        new RumTraceNormalEvent("app_background").trace();
    }

    /**
     * Creates an app crash event with the given attributes.
     * @param attributes the attributes that passes to the {@link com.caltanix.sdk.rum.events.RumBaseEvent}
     */
    public void appCrashEvent(JsonObject attributes) {
        new RumTraceNormalEvent("app_crash_event", attributes).trace();
    }

    /**
     * Get the app id of the Rum event.
     */
    public String getAppId(){return appId;}
    /**
     * Get the app key of the Rum event.
     */
    public String getAppKey(){return appKey;}

    /**
     * Get the payment app key of the Rum event.
     */
    public String getPaymentAppKey(){return paymentAppKey;}

    /**
     * Get the app version of the Rum event.
     */
    public String getAppVersion(){return appVersion;}

    /**
     * Get the app tag of the Rum event.
     */
    public String getAppTag(){return appTag;}

    /**
     * Get the payment app tag of the Rum event.
     */
    public String getPaymentAppTag(){return paymentAppTag;}

    /**
     * Get the endpoint of the Rum event.
     */
    public String getEndpoint(){return endpoint;}

    @Override
    public synchronized void initialize(JSONObject config) throws Exception {
        try{
            String app_id = config.getString("rum_app_id");
            String app_version = config.getString("rum_version");
            String app_tag = config.getString("rum_app_tag");
            String app_key = config.getString("rum_app_key");
            String endpoint = config.getString("log_server_url");
            this.appId = app_id;
            this.appVersion = app_version;
            this.appTag = app_tag;
            this.appKey = app_key;
            this.endpoint = endpoint;

            if(config.has("log_server_url_backup")){
                endPointBackUp = config.getString("log_server_url_backup");
            }

            if (config.has("cache_threshold")) {
                // read but not used
                config.getInt("cache_threshold");
            }

            if(config.has("rum_payment_app_tag")){
                this.paymentAppTag = config.getString("rum_payment_app_tag");
            }
            if(config.has("rum_payment_app_key")){
                this.paymentAppKey = config.getString("rum_payment_app_key");
            }

            JSONObject samplingConfig = config.optJSONObject("sampling");
            RumSampler.getInstance().configure(samplingConfig);
            // With a config backup endpoint set, the primary host is pinged first. The uploader is
            // created only in the ping callback, and the module counts as initialized only then.
            // Until the callback runs, uploader is null and traced events are dropped.
            if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup())) {
                String[] resultString = endpoint.split("/");
                if(resultString.length > 0){
                    SystemUtil.ping(new SystemUtil.pingCallBack() {
                        @Override
                        public void connect(boolean isConnect) {
                            if(!isConnect){
                                CGRum.this.endpoint =endPointBackUp;
                            }
                            CGRum.this.uploader = new RumEventUploader(ContextUtils.getCurrentActivity(), app_tag, app_key, CGRum.this.endpoint);
                            CGRum.this.moduleInitialized = true;
                        }
                    },resultString[2]);
                }
            }else{
                CGRum.this.uploader = new RumEventUploader(ContextUtils.getCurrentActivity(), app_tag, app_key, endpoint);
                CGRum.this.moduleInitialized = true;
            }
            // These lines run without waiting for the ping callback, so they may complete before
            // the uploader exists.
            this.log_levels = getJsonList(config.optJSONArray("log_levels"));
            oldNetWorkState = SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
        }catch(Exception e){
            e.printStackTrace();
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d).logs("RUM module initialize failed")
                    .build());
        }
    }

    @Override
    public void netWorkConnection(boolean isConnect) {
        if(!isConnect){
            return;
        }
        if(CGSdk.isSdkInstalled()){
            String currentNetworkState = SystemUtil.getNetworkType(ContextUtils.getCurrentActivity());
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Network changed: " + oldNetWorkState + "-->" + currentNetworkState).build());
            JsonObject attr = new JsonObject();
            attr.addProperty("source_state", oldNetWorkState);
            attr.addProperty("current_state", currentNetworkState);
            new RumTraceNormalEvent("network_switch", attr).trace();
            oldNetWorkState = currentNetworkState;
        }
    }

    @Override
    public void onPause() {
        new RumTraceNormalEvent("app_background").trace();
    }

    @Override
    public void onResume() {
        new RumTraceNormalEvent("app_foreground").trace();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // uploader is null if initialize failed or the ping callback has not run yet.
        if(this.uploader!=null)this.uploader.shutdown();
    }

    public void flush(){}

    @Override
    public void onTraceData(final String event, JSONObject attributes, int whichDataChannel) {

        // -1: all channels, 8: thinking game channel bit
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[example studio] thinking game onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.THINKINGGAME:%d", whichDataChannel, whichDataChannel & 8)).build());
        // -1 accepts every channel. Otherwise bit 8 must be set: 9 (1|8) passes, 1 does not.
        if(whichDataChannel == -1 || (whichDataChannel & 8) != 0) {
            if (attributes == null) {
                traceEvent(new RumTraceNormalEvent(event));
            } else {
                // The org.json attributes are converted to a Gson object by serializing them to a
                // string and parsing that string.
                JsonObject properties = new JsonParser().parse(attributes.toString()).getAsJsonObject();
                traceEvent(new RumTraceNormalEvent(event, properties));
            }
        }
    }

    /**
     * Sends the events of the payment channel to the server.
     * @param eventList provide the event flush to server
     * @param rumChannel the type of RumChannel
     */
    public void sendEventAction(final String eventList, RumChannel rumChannel){
        // Credentials exist only for the Payment channel. Any other channel, or a Payment channel
        // without tag and key configured, returns without sending.
        String tmpAppTag = null;
        String tmpAppKey = null;

        if(RumChannel.Payment.equals(rumChannel)){
            tmpAppTag = paymentAppTag;
            tmpAppKey = paymentAppKey;
        }

        if(TextUtils.isEmpty(tmpAppTag) || TextUtils.isEmpty(tmpAppKey)){
            return;
        }

        long timestamp = System.currentTimeMillis();
        String strTimestamp = String.valueOf(timestamp);
        // The signature covers tag, timestamp and key. The same strTimestamp is sent in the URL's
        // timestamp parameter.
        final String signature = ContextUtils.makeSignature(tmpAppTag, strTimestamp, tmpAppKey);
        String endpoint = CGRum.getInstance().getEndpoint();
        if(null == endpoint){
            CGRum.mLogUtil.logToTerminal(CGRum.mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM events flushed, endpoint==null").build());
            return;
        }
        // Blank lines are collapsed before counting. For example "a\n\nb" becomes "a\nb" and gives
        // num=2.
        String cleanedContent = eventList.replaceAll("\n\n", "\n");
        String[] events = TextUtils.split(cleanedContent, "\n");
        int numOfEvents = events.length;
        StringBuilder urlBuilder = new StringBuilder(endpoint)
                .append("?tag=")
                .append(tmpAppTag)
                .append("&timestamp=")
                .append(strTimestamp)
                .append("&num=")
                .append(numOfEvents)
                .append("&signature=")
                .append(signature);
        // The body is the same collapsed text that was counted for num.
        CGStringRequest strRequest = new CGStringRequest(
                urlBuilder.toString(),
                eventList.replaceAll("\n\n", "\n"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CGRum.mLogUtil.logToTerminal(CGRum.mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM element flushed success: ".concat(eventList)).build());
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.fillInStackTrace();
                        CGRum.mLogUtil.logToTerminal(CGRum.mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("PAYMENT RUM element flushed, request error: " + error.toString()).build());
                    }
                }

        );
        // When offline the request is neither queued nor kept, and this method does not retry it.
        if(SystemUtil.isNetworkConnected()){
            DateReqestNetworkUtils.add(strRequest);
        }
    }

    /**
     * Records the <b>event</b> in the cache and flushes it when the network is connected.
     * @param event track the event which has been customer defined
     */
    public void traceEvent(RumBaseEvent event) {
        // server_log events skip sampling; all others must pass RumSampler. In production, an
        // event that carries a log_level is kept only if that level is "m" or listed in
        // log_levels. Events without a log_level, and all events outside production, pass this
        // check. Kept events are flushed at once when online; otherwise they stay with the
        // uploader.
        boolean doTheLog = true;
        if (! event.eventName.equals("server_log")) {
            doTheLog = doTheLog && RumSampler.getInstance().isEventAllowed(event);
        }
        if(null != uploader && doTheLog){
            if ("production".equals(RuntimeConstantsUtils.getEnvironment())) {
                if (null != event.getProperties() && null != event.getProperties().get("log_level")) {
                    String logLevel = event.getProperties().get("log_level").getAsString();
                    boolean isLevelListed = log_levels!=null && log_levels.contains(logLevel);
                    if (! ("m".equals(logLevel) || isLevelListed)) {
                        return;
                    }
                }
            }
            uploader.addEvent(event.toString());
            if(SystemUtil.isNetworkConnected()){
                uploader.flush();
            }
        }
    }

    /**
     * Send the event via the specified parameters.
     * @param serviceName the name of the service
     * @param http_url the url of the request
     * @param http_status the status of the request
     * @param http_latency the latency of the request
     * @param request_size the size of the request package
     * @param response_size the size of the response package
     */
    public void traceServiceMonitoring(String serviceName, String http_url, String http_status, int http_latency,
                                       int request_size, int response_size) {
        // Unlike the longer overload below, this one does not call VerificationUtils.
        JsonObject attr = new JsonObject();
        attr.addProperty("service_name", serviceName);
        attr.addProperty("http_url", http_url);
        attr.addProperty("http_status", http_status);
        attr.addProperty("http_latency", http_latency);
        attr.addProperty("request_size", request_size);
        attr.addProperty("response_size", response_size);
        attr.addProperty("current_state", SystemUtil.getNetworkType(ContextUtils.getCurrentActivity()));
        new RumTraceNormalEvent("service_monitoring", attr).trace();
    }

    /**
     * Send the event via the specified parameters.
     * @param serviceName the name of the service
     * @param http_url the url of the request
     * @param http_status the status of the request
     * @param http_latency the latency of the request
     * @param request_size the size of the request package
     * @param response_size the size of the response package
     * @param targetUserId the user id the gets the service
     * @param reqId the request id to call a certain service
     * @param gameserverId the id of the gameserver
     * @param requestTs the time stamp of this request
     * @param receivedTs the time stamp of this response
     * @param log the detailed log up to the network request
     *
     */
    public void traceServiceMonitoring(String serviceName, String http_url, String http_status, int http_latency,
                                       int request_size, int response_size, String targetUserId, String reqId,
                                       String gameserverId, long requestTs, long receivedTs, String log) {
        JsonObject attr = new JsonObject();
        attr.addProperty("service_name", serviceName);
        attr.addProperty("http_url", http_url);
        attr.addProperty("http_status", http_status);
        attr.addProperty("http_latency", http_latency);
        attr.addProperty("request_size", request_size);
        attr.addProperty("response_size", response_size);
        attr.addProperty("current_state", SystemUtil.getNetworkType(ContextUtils.getCurrentActivity()));
        attr.addProperty("target_user_id", targetUserId);
        attr.addProperty("req_id", reqId);
        attr.addProperty("gameserver_id", gameserverId);
        attr.addProperty("request_ts", requestTs);
        attr.addProperty("received_ts", receivedTs);
        // A null or empty log is left out of the attributes.
        if(!TextUtils.isEmpty(log)){
            attr.addProperty("log", log);
        }
        VerificationUtils.RequestUrlSendToPc(attr.toString(), http_url, 1);
        new RumTraceNormalEvent("service_monitoring", attr).trace();
    }
}
