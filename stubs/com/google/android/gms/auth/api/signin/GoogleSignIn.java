// Stand-in for Google Play services' GoogleSignIn: signs in the device's account that a test or the example sets up.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The sign-in screen is the activity that GoogleSignInClient.getSignInIntent starts; the result
 * data it returns signs in the device account. No data (the screen was cancelled) or no device
 * account fails with status 12501, a cancelled sign-in.
 */
public final class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount deviceAccount;
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** The Google account on the device, which the sign-in screen signs in, or null for none. */
    public static void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || deviceAccount == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        signedIn = deviceAccount;
        return new Task<>(signedIn, null);
    }

    static void signOut() {
        signedIn = null;
    }
}
