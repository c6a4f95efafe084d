/*
 * Sends the parameter map as one JSON object in a POST body and hands the parsed JSON reply to the
 * listener. The base Request drives the calls: getBody supplies the payload and
 * parseNetworkResponse decodes the reply and stores the network time. deliverResponse then
 * attaches that time before invoking the listener, so the timing field links those two steps on
 * the same instance. Server errors are decoded and logged but still reported through the base
 * error path.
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
import com.diandian.sdk.ddvolley.ServerError;
import com.diandian.sdk.ddvolley.VolleyError;
import com.diandian.sdk.ddvolley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-body POST request, like the first CGJsonRequest constructor, that adds
 * network_time_ms to successful responses.
 */
public class CGJsonCommonRequest extends Request<JSONObject> implements Proguard {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> parameters;
    /**
     * Stays 0 until a response is parsed; deliverResponse adds network_time_ms only when it is
     * above 0.
     */
    private long netWorkTimeMs = 0L;

    public CGJsonCommonRequest(String url, Map<String, String> params,
                               Response.Listener<JSONObject>  listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.parameters = params;
        setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                1.0F));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        JSONObject requestObject = new JSONObject(parameters);
        // getBytes() uses the platform default charset, which on Android is UTF-8, matching the
        // charset declared in getBodyContentType.
        return requestObject.toString().getBytes();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }

    @Override
    public String getBodyContentType() {
        return String.format("application/json; charset=%s","utf-8");
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // Only server errors that carry a response are decoded, using the charset from the headers
        // or utf-8 when none is given, then logged raw and again as JSON indented by 4 spaces.
        if (volleyError instanceof ServerError && response != null){
            try {
                String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"utf-8"));
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, "CGJsonCommonRequest",
                        String.format("response.data:%s,response.headers:%s,response.code:%d",response.data,response.headers,response.statusCode));
                // A body that is not JSON throws here; the exception is only printed, so the
                // logging never changes the error.
                JSONObject jsonObject = new JSONObject(res);
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, "CGJsonCommonRequest",
                        "parseNetworkError jsonObject:"+ jsonObject.toString(4));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The base result is returned whatever the decoding did, so error listeners see the same
        // VolleyError.
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            netWorkTimeMs = response.networkTimeMs;
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

           LogUtil.terminal(LogUtil.LogType.m,LogUtil.NetLogType.rum, CGJsonCommonRequest.class.getSimpleName(),
                    String.format("report original data:%s",(TextUtils.isEmpty(jsonString) ? "null" : jsonString)));
            // An empty or non-JSON body makes the JSONObject constructor throw, and the request
            // then returns a ParseError that goes to the error listener instead of a success.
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
            // The listener is called in both branches, so a failed put still delivers the
            // response, just without the timing field.
            listener.onResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onResponse(response);
        }
    }


}
