// Stand-in: a small working replacement for the ddvolley HTTP layer that the SDK imports
// (not served by any registry).
package com.diandian.sdk.ddvolley.toolbox;

import com.diandian.sdk.ddvolley.AuthFailureError;
import com.diandian.sdk.ddvolley.NetworkResponse;
import com.diandian.sdk.ddvolley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one attempt of a request over HttpURLConnection.
 *
 * When the system property ddvolley.redirect is set (for example http://127.0.0.1:8123), a
 * request whose host is not 127.0.0.1 or localhost goes to that base instead, keeping its path
 * and query.
 */
public class HurlStack {

    /**
     * Unlike Volley's HurlStack, there is no constructor that takes a URL rewriter or an SSL
     * socket factory. The only rewrite is the ddvolley.redirect property, which Volley does not
     * have.
     */
    public HurlStack() {
    }

    /** Returns the answer for any HTTP status; throws IOException when no answer was read. */
    public NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        int method = request.getMethod();
        if (method != Request.Method.GET && method != Request.Method.POST) {
            // Only GET and POST are sent. Volley's HurlStack also handles PUT, DELETE, HEAD and
            // others, and throws IllegalStateException for an unknown method.
            throw new IllegalArgumentException("Unsupported method " + method);
        }
        byte[] body = method == Request.Method.POST ? request.getBody() : null;
        Map<String, String> headers = request.getHeaders();

        HttpURLConnection connection = (HttpURLConnection) targetUrl(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            if (body != null) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (method == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] bytes = body != null ? body : new byte[0];
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("No valid HTTP response from " + connection.getURL());
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readAll(in);

            Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    responseHeaders.put(header.getKey(), String.join(", ", header.getValue()));
                }
            }
            return new NetworkResponse(statusCode, data, responseHeaders, 0);
        } finally {
            connection.disconnect();
        }
    }

    private static URL targetUrl(String url) throws IOException {
        URL original = new URL(url);
        String base = System.getProperty("ddvolley.redirect");
        if (base == null || base.trim().isEmpty()) {
            return original;
        }
        String host = original.getHost();
        if ("127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host)) {
            return original;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String pathAndQuery = original.getFile();
        if (!pathAndQuery.startsWith("/")) {
            pathAndQuery = "/" + pathAndQuery;
        }
        return new URL(base + pathAndQuery);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
