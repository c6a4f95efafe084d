// Stand-in for SurveyMonkey's URL helper (not served here): the survey page of a collector.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

public class SMNetworkUtils {

    /** The collector's survey page, with each custom variable as a query parameter. */
    public static String buildURL(String collectorHash, JSONObject customVariables) {
        Uri.Builder builder = Uri.parse("https://www.surveymonkey.com/r/").buildUpon().appendPath(collectorHash);
        if (customVariables != null) {
            Iterator<String> keys = customVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.appendQueryParameter(key, customVariables.optString(key));
            }
        }
        return builder.build().toString();
    }
}
