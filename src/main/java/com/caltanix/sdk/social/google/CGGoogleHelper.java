/*
 * Signs a user in with Google, using either plain Google Sign-In or the Games sign-in scope, and
 * returns the profile to a callback as JSON. initialize reads the config, checks that Play
 * services are available, builds the sign-in client and caches the last signed-in account. login
 * either reuses that account or starts the sign-in activity with request code 9002, whose result
 * the host activity must pass to onActivityResult. Both paths end in fetchUserInfo, which asks
 * Games for the current player to get the display name and icon, then builds a SocialUser. The
 * single instance shares the account and callback fields across these calls, and logout clears the
 * account.
 */
package com.caltanix.sdk.social.google;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class CGGoogleHelper extends BaseSocialHelper {
    private static final String TAG = "CGGoogleHelper";
    private static final String VERSION = String.format("%s.%s", "4.0.2.0", 0);
    private String clientId;
    /**
     * Null means signed out. initialize, login, userUpdate and onActivityResult set it, logout
     * clears it, and isUserLoggedIn only tests it.
     */
    private GoogleSignInAccount account;
    private GoogleSignInClient client;
    /**
     * Kept by login so onActivityResult can report the sign-in activity's outcome later. A later
     * login call replaces it.
     */
    private CGCallback callback;
    /**
     * False selects the Games sign-in options. Set from the config key is_use_google_signin.
     */
    private boolean useGoogleSignIn = false;

    /**
     * 静态实例
     */
    private final static CGGoogleHelper INSTANCE = new CGGoogleHelper();

    /**
     * 日志工具
     */
    private static CGLogUtil logger = new CGLogUtil("social", TAG);

    /**
     * 获取单例
     */
    public static CGGoogleHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The version log comes before the guard, so it prints on every call, including repeat calls.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        // 输出SDK版本号
        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", TAG, VERSION))
                .build());

        // After a successful initialize, later calls do nothing, so a new config is ignored.
        if (isHelperInitialized()) return;
        helperConfig = config;

        // 判断是否支持Google Game
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ContextUtils.getCurrentActivity()) != ConnectionResult.SUCCESS){
            // Any result other than SUCCESS leaves the helper uninitialized, so a later login
            // reports GoogleSignInModeUnInit.
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("initialize")
                    .eTag("social-init")
                    .errorCode(CGError.DeviceUnSupportGoogleService.getErrCode())
                    .logs(CGError.DeviceUnSupportGoogleService.toJsonString())
                    .build());
            helperInitialized = false;
            return;
        }

        // 解析是否使用GoogleSignIn
        if(helperConfig.has("is_use_google_signin")){
            // If the key is absent, the default of false (Games sign-in) stays.
            useGoogleSignIn = helperConfig.getBoolean("is_use_google_signin");
        }

        // A missing client_id throws JSONException out of initialize before helperInitialized is
        // set.
        clientId = helperConfig.getString("client_id");
        // Validation only logs a message; a bad ID does not stop initialization.
        validateClientId(clientId);
        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Google login type:%s", useGoogleSignIn ? "google signin" : "google game sigin"))
                .build());
        // Both branches request the same server auth code, ID token and email. They differ only in
        // the base options, DEFAULT_SIGN_IN or DEFAULT_GAMES_SIGN_IN.
        GoogleSignInOptions signInOptions = useGoogleSignIn ?
                new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode(clientId)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build() :
                new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(clientId)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();

        client = GoogleSignIn.getClient(ContextUtils.getCurrentActivity(), signInOptions);
        // Caching the previous session's account lets isUserLoggedIn return true right away, with
        // no sign-in screen.
        account = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());

        helperInitialized = true;
    }

    @Override
    public boolean isUserLoggedIn() {
        // Only checks the cached field; it makes no SDK or network call.
        return account != null;
    }

    @Override
    public void login(CGCallback callback) {
        this.callback = callback;

        // Also covers a device without Play services, where initialize returned without building a
        // client.
        if(!isHelperInitialized()){
            this.callback.onError(CGError.GoogleSignInModeUnInit);
            return;
        }

        if (isUserLoggedIn()) {
            // Reads the account again from the SDK because the cached field may be stale. If it
            // comes back null, control falls through to the interactive sign-in.
            account = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());
            if (account != null) {
                fetchUserInfo(this.callback);
                return;
            }
        }
        final Intent signInIntent = client.getSignInIntent();
        // The request code 9002 must match the check in onActivityResult. If the host activity
        // does not forward its result, the callback never fires.
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, 9002);

    }

    @Override
    public void logout() {
        if (client != null) {
            // Clearing the account before sign-out finishes makes isUserLoggedIn false at once.
            // The sign-out outcome is only logged and no callback is told.
            account = null;
            client.signOut().addOnCompleteListener(ContextUtils.getCurrentActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    String info = task.isSuccessful() ? "success" : "failed";
                    logger.logToTerminal(logger.setTerminalBuilder()
                            .logLevel(CGLog.LogLevel.d)
                            .logs("signOut(): " + info)
                            .build());
                }
            });
        } else {
            // Reached when initialize never built a client, for example without Play services.
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("Google SignIn logout fail")
                    .build());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. Every such
                // failure is reported as GoogleSignInUserCancel; the status code is only logged.
                account = task.getResult(ApiException.class);
                fetchUserInfo(callback);
            } catch (ApiException e) {
                e.printStackTrace();
                if (callback != null) callback.onError(CGError.GoogleSignInUserCancel);
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("onActivityResult")
                        .eTag("social-login")
                        .eventParams("google")
                        .currentState("fail")
                        .errorCode(e.getStatusCode())
                        .logs(String.format("google signInResult:signInResult:failed msg=%s", e.getMessage()))
                        .build());
            }
        }
    }

    @Override
    public void userUpdate(CGCallback callback) {
        // Unlike login, this never opens the sign-in screen. It reports UserNotLoggedIn when there
        // is no cached account or the SDK no longer has one.
        if (isUserLoggedIn()) {
            account = GoogleSignIn.getLastSignedInAccount(ContextUtils.getCurrentActivity());
            if (account != null) {
                fetchUserInfo(callback);
                return;
            } else {
                callback.onError(CGError.UserNotLoggedIn);
            }
        } else {
            callback.onError(CGError.UserNotLoggedIn);
        }
    }

    private void fetchUserInfo(final CGCallback callback) {
        // Reached when onActivityResult got a null account without an exception.
        if (account == null) {
            callback.onError(CGError.LoginFailed);
            return;
        }

        // Id, email and ID token always come from the account. The player lookup can only replace
        // the display name and photo.
        Games.getPlayersClient(ContextUtils.getCurrentActivity(), account)
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        // A logout while the lookup ran has cleared the account.
                        if (account == null) {
                            callback.onError(CGError.LoginFailed);
                            return;
                        }
                        // Fields are read from the account at completion time, not from when the
                        // lookup started.
                        String userId = account.getId();
                        String userName = account.getDisplayName();
                        String userEmail = account.getEmail();
                        Uri photoUri = account.getPhotoUrl();
                        String idToken = account.getIdToken();
                        // A failed player lookup still ends in onSuccess, using the account's own
                        // name and photo.
                        if (task != null && task.isSuccessful()) {
                            Player player = task.getResult();
                            userName = player.getDisplayName();
                            // A player without an icon keeps the account's photo Uri.
                            if (player.hasIconImage()) {
                                photoUri = player.getIconImageUri();
                            }
                        }
                        logger.logToTerminal(logger.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs("suiyi, display name:" + userName)
                                .build()
                        );

                        // The fourth argument is always null here. The photo string is null when
                        // neither source gave a Uri.
                        SocialUser user = new SocialUser(
                                userId,
                                photoUri != null ? photoUri.toString() : null,
                                userName,
                                null,
                                userEmail,
                                idToken
                        );
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("handleSignInResult")
                                .eTag("social-login")
                                .eventParams("google")
                                .currentState("success")
                                .logs("Google Plus Login Success user.toJson = " + user.toJson())
                                .build());
                        callback.onSuccess(user.toJson());
                    }
                });

    }

    /**
     * helper标识符
     */
    @Override
    public String getPlatformName() {
        return "google";
    }

    /**
     * Validates the client ID ends with the correct suffix.
     */
    private void validateClientId(String clientId) {
        String logMessage = null;

        // The trim applies only to this check; the stored clientId keeps any surrounding spaces.
        if (!clientId.trim().endsWith(".apps.googleusercontent.com")) {
            logMessage = "Invalid server client ID in strings.xml, must end with "
                    + ".apps.googleusercontent.com";
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(logMessage)
                    .build());
        }
    }

}
