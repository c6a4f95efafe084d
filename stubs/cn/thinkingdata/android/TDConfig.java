// Stand-in for ThinkingData's per-app settings (not served here): the time zone of event times.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {

    private static final Map<String, TDConfig> configs = new HashMap<>();

    private TimeZone defaultTimeZone = TimeZone.getDefault();

    /** One config per app id. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = configs.get(appId);
        if (config == null) {
            config = new TDConfig();
            configs.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        defaultTimeZone = timeZone;
    }
}
