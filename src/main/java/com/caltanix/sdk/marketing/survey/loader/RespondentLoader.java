/*
 * Builds the respondent lookup URL from a fixed endpoint, appending the respondent token and API
 * key as query parameters, and leaves the loading to JsonLoader.
 */
package com.caltanix.sdk.marketing.survey.loader;

import android.content.Context;
import android.net.Uri;

import com.surveymonkey.surveymonkeyandroidsdk.SMExceptionHandler;

/**
 * Loads the submitted response of a respondent token, as {"data": {...}}.
 */
public class RespondentLoader extends JsonLoader {

    private static final String RESPONDENT_URL = "https://api.surveymonkey.com/v3/sdk/respondent";

    public RespondentLoader(Context context, String respondentToken, String apiKey, SMExceptionHandler handler) {
        // appendQueryParameter encodes each value, so a token containing '&' or '=' cannot split
        // the query.
        super(context, Uri.parse(RESPONDENT_URL).buildUpon()
                .appendQueryParameter("respondent_token", respondentToken)
                .appendQueryParameter("api_key", apiKey)
                .build().toString(), handler);
    }
}
