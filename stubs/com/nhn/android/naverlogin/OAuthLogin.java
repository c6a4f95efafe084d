// Stand-in for Naver login's OAuthLogin: signs in the device's Naver user that a test or the example sets up, and answers the profile API.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login succeeds after init when a device user is set up, storing the user's access token, and
 * fails (a cancel) otherwise. requestApi answers the profile URL for the stored token.
 */
public class OAuthLogin {

    private static final String PROFILE_URL = "https://openapi.naver.com/v1/nid/me";
    private static final OAuthLogin instance = new OAuthLogin();
    private static JSONObject deviceUser;

    private String clientId;
    private String accessToken;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** The user signed in to Naver on the device ("id", "nickname", "profile_image"), or null. */
    public static void setDeviceUser(JSONObject user) {
        deviceUser = user;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success = clientId != null && deviceUser != null;
        if (success) {
            accessToken = "naver-" + clientId + "-" + deviceUser.optString("id");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /** The API's JSON answer: the profile of the token's user, or an authentication failure. */
    public String requestApi(Context context, String token, String url) {
        try {
            if (token == null || !token.equals(accessToken) || deviceUser == null) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            if (!PROFILE_URL.equals(url)) {
                return new JSONObject().put("resultcode", "404").put("message", "Not found").toString();
            }
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", deviceUser).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        return true;
    }
}
