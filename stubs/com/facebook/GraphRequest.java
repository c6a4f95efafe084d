// Stand-in for the Facebook SDK's GraphRequest: "me" and "me/friends" answered from the signed-in device user's data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A graph request is answered from the user that LoginManager.setDeviceUser set up, with the
 * fields that the "fields" parameter names, when its token is the current one. executeAsync
 * answers on the main looper.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The HTTP method is ignored here, unlike in the SDK: every request is answered the same way.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is worked out at once on the calling thread, and only the callback is posted to
     * the main looper, unlike the SDK, which sends the request over the network.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        JSONObject user = LoginManager.getDeviceUser();
        // The token is checked against the current token and the device user, not by the Graph API
        // as in the SDK.
        if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())
                || user == null || !user.optString("id").equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError("Error validating access token"));
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        try {
            if ("me".equals(graphPath)) {
                return new GraphResponse(pick(user, fields), null);
            }
            if ("me/friends".equals(graphPath)) {
                JSONArray friends = user.optJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    data.put(pick(friends.getJSONObject(i), fields));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        // Only me and me/friends are answered; the SDK would send any other path to the Graph API.
        return new GraphResponse(null, new FacebookRequestError("Unknown path: " + graphPath));
    }

    /** The named fields that the object has; id and name when no fields are named. */
    private static JSONObject pick(JSONObject from, String fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            if (from.has(field)) {
                picked.put(field, from.get(field));
            }
        }
        return picked;
    }
}
