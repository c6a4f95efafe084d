// Stand-in for Helpshift's internal context (not served here): its analytics writes the events it is pushed to the log, and with no desk configuration every setting reads as empty.
package com.helpshift.util;

import android.util.Log;

import com.helpshift.analytics.AnalyticsEventType;

import java.util.Map;

public class HelpshiftContext {

    private static final CoreApi coreApi = new CoreApi();

    public static CoreApi getCoreApi() {
        return coreApi;
    }

    public static class CoreApi {

        private final AnalyticsEventDM analyticsEventDM = new AnalyticsEventDM();
        private final SDKConfigurationDM sdkConfigurationDM = new SDKConfigurationDM();

        public AnalyticsEventDM getAnalyticsEventDM() {
            return analyticsEventDM;
        }

        public SDKConfigurationDM getSDKConfigurationDM() {
            return sdkConfigurationDM;
        }
    }

    public static class AnalyticsEventDM {

        public void pushEvent(AnalyticsEventType type, Map<String, Object> data) {
            Log.i("Helpshift", "analytics " + type + " " + data);
        }
    }

    public static class SDKConfigurationDM {

        public String getString(String key) {
            return "";
        }
    }
}
