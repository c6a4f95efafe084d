package com.caltanix.sdk.marketing.survey.loader;

import android.content.Context;

import com.surveymonkey.surveymonkeyandroidsdk.SMExceptionHandler;

/**
 * Loads the respondent token and API key from the survey's embed token URL, as
 * {"respondent_token": ..., "mashery_api_key": ...}.
 */
public class TokenLoader extends JsonLoader {

    public TokenLoader(Context context, String embedUrl, SMExceptionHandler handler) {
        super(context, embedUrl, handler);
    }
}
