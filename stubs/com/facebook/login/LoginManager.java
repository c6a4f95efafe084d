// Stand-in for the Facebook SDK's LoginManager: the login dialog, answered from the device user that a test or the example sets up.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A login starts the login dialog, an activity for a result with REQUEST_CODE. When the dialog
 * returns RESULT_OK and a device user is set up, that user is signed in with the permissions asked
 * for; any other result is a cancel.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 7101;
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";

    private static final LoginManager instance = new LoginManager();
    private static JSONObject deviceUser;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Collection<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The user signed in to Facebook on the device, whom a login signs in, or null for none. It is
     * the user as the Graph API gives it ("id", "name", "email", "gender", "link", "picture"), with
     * "friends" the array of the user's friends.
     */
    public static void setDeviceUser(JSONObject user) {
        deviceUser = user;
    }

    public static JSONObject getDeviceUser() {
        return deviceUser;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || deviceUser == null) {
                    callback.onCancel();
                    return;
                }
                String id = deviceUser.optString("id");
                Set<String> granted = new HashSet<>(requested);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && id.equals(current.getUserId())) {
                    granted.addAll(current.getPermissions());
                }
                AccessToken token = new AccessToken("token-" + id, id, granted);
                AccessToken.setCurrentAccessToken(token);
                JSONObject picture = deviceUser.optJSONObject("picture");
                JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
                Profile.setCurrentProfile(new Profile(id, pictureData == null ? null : pictureData.optString("url", null)));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** As the SDK does, refuses a read permission: only publish_ and manage_ ones are asked here. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (!permission.startsWith("publish") && !permission.startsWith("manage")) {
                throw new FacebookException("Cannot pass a read permission (" + permission + ") to a request for publish authorization");
            }
        }
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        requested = permissions == null ? new ArrayList<String>() : permissions;
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(requested))
                .putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
