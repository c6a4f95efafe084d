/*
 * POST request whose body is a plain UTF-8 string and whose response is decoded to a String and
 * handed to the listener. Failures go to the error listener passed to the base Request.
 */
package com.caltanix.sdk.internal;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Posts a text body, such as newline-separated events, and hands the answer on as text.
 */
public class CGStringRequest extends Request<String> implements Proguard {

    private final Response.Listener<String> listener;
    private final String body;

    public CGStringRequest(String url, String body, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body sends no payload instead of throwing.
        return body == null ? null : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response's Content-Type header, falling back
            // to UTF-8 when none is given; an unknown charset name becomes a ParseError for the
            // error listener.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
