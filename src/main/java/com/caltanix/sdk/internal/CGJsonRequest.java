/*
 * Sends parameters as a URL-encoded key=value body with an optional Authorization header, and
 * turns the JSON reply into a JSONObject for the listener. One constructor always posts the map as
 * given. The other accepts any HTTP method and adds a fixed domain entry to the caller's own map
 * before keeping it. As in CGJsonCommonRequest, the network time stored while parsing is attached
 * to the reply at delivery.
 */
package com.caltanix.sdk.internal;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;
import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.DefaultRetryPolicy;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.ParseError;
import com.diandian.sdk.ddvolley.Request;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGJsonRequest extends Request<JSONObject> implements Proguard {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;
    /**
     * Starts empty in both constructors and getHeaders returns it as is, so setAuth must be called
     * before the request is performed for the header to be sent.
     */
    private Map<String, String> headers;
    private long netWorkTimeMs = 0L;

    public CGJsonRequest(String url, Map<String, String> params,
                         Response.Listener<JSONObject>  listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.parameters = params;
        this.headers = new HashMap<String, String>();
        // Uses 10000 here, against 20000 in the method-taking constructor; the other two arguments
        // are the same in both.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
    }


    public CGJsonRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject>  listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // The domain entry is written into the caller's map, not a copy, so the caller sees it
        // too; a null map leaves parameters null and the body empty.
        if (params != null) {
            params.put("domain","funsdk");
            this.parameters = params;
        }
        this.headers = new HashMap<String, String>();
        setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                1.0F));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null parameters, possible from either constructor, give an empty body instead of an
        // error.
        if (parameters == null) {
            return new byte[0];
        }
        StringBuilder encodedParams = new StringBuilder();
        String paramsEncoding = "UTF-8";
        try {
            // Each key and value is URL-encoded as UTF-8, and pairs are joined by & in the map's
            // iteration order; for example a=x y and b=1 give a=x+y&b=1 when a comes first. A null
            // key or value throws out of this method, since only UnsupportedEncodingException is
            // caught.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return  encodedParams.toString().getBytes();

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // Reached only when UnsupportedEncodingException is thrown above; the body is then null.
        return null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setAuth(String auth) {
        // Replaces any earlier Authorization value, since the header map keeps one value per name.
        headers.put("Authorization", auth);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            netWorkTimeMs = response.networkTimeMs;
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogUtil.terminal(LogUtil.LogType.m,LogUtil.NetLogType.rum, CGJsonRequest.class.getSimpleName(),
                    String.format("report original data:%s",(TextUtils.isEmpty(jsonString) ? "null" : jsonString)));
            // As in CGJsonCommonRequest, an empty or malformed body becomes a ParseError rather
            // than a success.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            if (netWorkTimeMs > 0){
                response.put("network_time_ms",netWorkTimeMs);
            }
            // The listener runs whether or not the timing field could be added.
            listener.onResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(response);
        }
    }
}
