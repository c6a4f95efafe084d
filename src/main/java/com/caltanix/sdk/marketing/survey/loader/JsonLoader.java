/*
 * Fetches one JSON object over HTTP for Android's Loader framework. Starting the loader forces a
 * load, and the load queues a GET on the shared network queue. A successful answer goes to
 * deliverResult. A failed request is mapped to an SMError type by errorType and passed to the
 * handler given at construction. Subclasses supply only the URL.
 */
package com.caltanix.sdk.marketing.survey.loader;

import android.content.Context;
import android.content.Loader;

import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.NetworkUtils;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.surveymonkey.surveymonkeyandroidsdk.SMExceptionHandler;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

/**
 * Loads one JSON answer with a GET each time it starts. A failure goes to the handler as an
 * SMError and the loader delivers nothing.
 */
abstract class JsonLoader extends Loader<JSONObject> {

    /**
     * The full request URL, fixed at construction; every load sends the same one.
     */
    private final String url;
    private final SMExceptionHandler handler;

    JsonLoader(Context context, String url, SMExceptionHandler handler) {
        super(context);
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected void onStartLoading() {
        // Every start, including a restart, sends a fresh request; no earlier result is kept for
        // redelivery.
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        // A null body makes this a plain GET with no payload.
        NetworkUtils.add(new CGJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deliverResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.handleError(SMError.sdkServerErrorFromCode(errorType(error), error));
            }
        }));
    }

    /**
     * No answer is a bad connection, 404 a link that does not exist, 410 a closed collector.
     */
    private static SMError.ErrorType errorType(VolleyError error) {
        // Checked before the status switch, so a body that could not be parsed is reported as a
        // parse failure whatever status came with it.
        if (error instanceof ParseError) {
            return SMError.ErrorType.ERROR_CODE_RESPONSE_PARSE_FAILED;
        }
        if (error.networkResponse == null) {
            return SMError.ErrorType.ERROR_CODE_BAD_CONNECTION;
        }
        switch (error.networkResponse.statusCode) {
            case 404:
                return SMError.ErrorType.ERROR_CODE_NONEXISTENT_LINK;
            case 410:
                return SMError.ErrorType.ERROR_CODE_COLLECTOR_CLOSED;
            // Any other status, for example 500 or 403, is reported as an internal server error.
            default:
                return SMError.ErrorType.ERROR_CODE_INTERNAL_SERVER_ERROR;
        }
    }
}
