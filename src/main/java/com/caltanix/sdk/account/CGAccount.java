package com.caltanix.sdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.internal.JobQueue;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module "account": the player's passport account. It signs the player in (express, email or
 * social), registers, binds and changes or resets passwords through PassportRequest, keeps the
 * account windows in step through WindowManager, and starts the SDK session of the signed-in
 * player. The game opens the windows with showLogin and showUserCenter and hears of the account
 * through its OnAccountListener.
 *
 * The module config: "social_types" (the social types offered, such as ["facebook"]), the flags
 * "enable_bind_account_in_user_center", "enable_switch_account_in_user_center",
 * "enable_logout_in_user_center", "enable_change_password" and "show_email", and "fanpage_url".
 */
public class CGAccount extends BaseModule {

    /**
     * What the game is told of the account.
     */
    public interface OnAccountListener extends Proguard {
        void onLoginSuccess(CGSession session);

        void onLoginError(CGError error);

        void onLogout();

        /**
         * A bind made in the user center is told when the user center is closed.
         */
        void onBindAccountSuccess(CGSession session);

        void onCloseUserCenter();
    }

    private static final String LOG_TAG = CGAccount.class.getSimpleName();

    private static final CGAccount instance = new CGAccount();

    private static CGLogUtil mLogUtil = new CGLogUtil("account", LOG_TAG);

    /**
     * Whether the windows offer email: the email bind link and change password.
     */
    public boolean showEmail = true;

    private JSONObject config = new JSONObject();
    private CGSession session;
    private OnAccountListener listener;
    /**
     * What the game is told while the user center is open, run when the player closes it.
     */
    private final JobQueue jobQueue = new JobQueue();

    private CGAccount() {}

    public static CGAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        this.config = config;
        showEmail = config.optBoolean("show_email", true);
        List<String> socialTypes = new ArrayList<>();
        JSONArray types = config.optJSONArray("social_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            socialTypes.add(types.getString(i));
        }
        CGSdk.setTypeList(socialTypes);
        moduleInitialized = true;
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    public void setAccountListener(OnAccountListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the login window.
     */
    public void showLogin() {
        WindowManager.getInstance().showLogin();
    }

    /**
     * Opens the user center of the signed-in account; does nothing while nobody is signed in.
     */
    public void showUserCenter() {
        if (session == null) {
            log("showUserCenter: nobody is signed in");
            return;
        }
        WindowManager.getInstance().showUserCenter();
    }

    /**
     * The signed-in account's session, null while nobody is signed in.
     */
    public CGSession getSession() {
        return session;
    }

    /**
     * Signs in: Express with this device, Email with the args "email" and "password", a social type
     * through the social module's sign-in of that platform.
     */
    public void login(CGAccountType type, Map<String, String> args) {
        Map<String, String> params = new HashMap<>(args);
        if (type == CGAccountType.Express) {
            params.put("method", "express_signin");
            PassportRequest.sendRequest(params, loginCallback);
        } else if (type == CGAccountType.Email) {
            params.put("method", "signin");
            PassportRequest.sendRequest(params, loginCallback);
        } else {
            params.put("method", "social_signin");
            sendWithSocialUser(type, params, loginCallback);
        }
    }

    /**
     * Registers a new email account and signs it in.
     */
    public void register(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "signup");
        params.put("email", email);
        params.put("password", password);
        PassportRequest.sendRequest(params, loginCallback);
    }

    /**
     * Opens the bind window.
     */
    public void bind() {
        WindowManager.getInstance().showBind();
    }

    /**
     * Binds the social account that the player signs in to on its platform to the signed-in
     * account.
     */
    public void bind(CGAccountType type) {
        Map<String, String> params = sessionParams("bind", bindCallback);
        if (params != null) {
            params.put("type", CGAccountType.fromAccountType(type));
            sendWithSocialUser(type, params, bindCallback);
        }
    }

    /**
     * Binds an email and password to the signed-in account.
     */
    public void bindWithEmail(String email, String password) {
        Map<String, String> params = sessionParams("bind", bindCallback);
        if (params != null) {
            params.put("type", CGAccountType.fromAccountType(CGAccountType.Email));
            params.put("email", email);
            params.put("password", password);
            PassportRequest.sendRequest(params, bindCallback);
        }
    }

    /**
     * Changes the password of the signed-in email account.
     */
    public void changePassword(String oldPassword, String newPassword) {
        PassportRequest.ResultCallback callback = new PassportRequest.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                WindowManager.getInstance().onChangePasswordPending(data.optString("email"));
            }

            @Override
            public void onError(CGError error) {
                WindowManager.getInstance().onChangePasswordError(error);
            }
        };
        Map<String, String> params = sessionParams("change_password", callback);
        if (params != null) {
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            PassportRequest.sendRequest(params, callback);
        }
    }

    /**
     * Asks passport to send the email account a link that resets its password.
     */
    public void resetPassword(final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "reset_password");
        params.put("email", email);
        PassportRequest.sendRequest(params, new PassportRequest.ResultCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                WindowManager.getInstance().onResetPasswordPending(email);
            }

            @Override
            public void onError(CGError error) {
                WindowManager.getInstance().onResetPasswordError(error);
            }
        });
    }

    /**
     * Signs the player out and ends the SDK session.
     */
    public void logout() {
        if (session == null) {
            return;
        }
        session = null;
        Activity activity = ContextUtils.getCurrentActivity();
        LocalStorageUtils.wipe(activity, "session");
        LocalStorageUtils.wipe(activity, LocalStorageUtils.KEY_ACCOUNT_EMAIL);
        jobQueue.clear();
        CGSdk.logUserLogout();
        WindowManager.getInstance().onLogout();
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onCloseUserCenter() {
        if (listener != null) {
            listener.onCloseUserCenter();
        }
    }

    /**
     * Tells the game what was held while the user center was open.
     */
    public void runJobsInQueue() {
        JobQueue.Job job;
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    public boolean isEnableBindAccountInUserCenter() {
        return config.optBoolean("enable_bind_account_in_user_center");
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return config.optBoolean("enable_switch_account_in_user_center");
    }

    public boolean isEnableLogoutInUserCenter() {
        return config.optBoolean("enable_logout_in_user_center");
    }

    public boolean isEnableChangePassword() {
        return config.optBoolean("enable_change_password");
    }

    public boolean isEnableFanpage() {
        return !TextUtils.isEmpty(getFanpageUrl());
    }

    public String getFanpageUrl() {
        return config.optString("fanpage_url");
    }

    /**
     * A request of the signed-in account (its fpid and session key), or null after telling the
     * callback that nobody is signed in.
     */
    private Map<String, String> sessionParams(String method, PassportRequest.ResultCallback callback) {
        if (session == null) {
            callback.onError(CGError.UserNotLoggedIn);
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("fpid", session.getFpid());
        params.put("session_key", session.getSessionKey());
        return params;
    }

    /**
     * Signs in on the type's social platform, then sends the request with the social user added.
     */
    private void sendWithSocialUser(CGAccountType type, final Map<String, String> params,
                                    final PassportRequest.ResultCallback callback) {
        final String socialType = type.getSocialType();
        CGSdk.loginSocial(socialType, new CGCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject user = new JSONObject(result);
                    params.put("social_type", socialType);
                    params.put("social_id", user.getString("id"));
                    params.put("social_token", user.optString("token"));
                    params.put("social_name", user.optString("name"));
                } catch (JSONException e) {
                    callback.onError(CGError.LoginFailed);
                    return;
                }
                PassportRequest.sendRequest(params, callback);
            }

            @Override
            public void onError(CGError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Keeps the account that passport answered: the session, what LocalStorageUtils reads back
     * (the session, the account's email and its creation time) and the bound account types.
     */
    private void keepSession(JSONObject data) throws JSONException {
        session = new CGSession(data);
        Activity activity = ContextUtils.getCurrentActivity();
        LocalStorageUtils.save(activity, "session", data.toString());
        if (session.getEmail() != null) {
            LocalStorageUtils.save(activity, LocalStorageUtils.KEY_ACCOUNT_EMAIL, session.getEmail());
        } else {
            LocalStorageUtils.wipe(activity, LocalStorageUtils.KEY_ACCOUNT_EMAIL);
        }
        LocalStorageUtils.save(activity, LocalStorageUtils.KEY_UID_CREATE_TS, new JSONObject()
                .put("fpid", session.getFpid()).put("created_ts", data.getString("created_ts")).toString());
        List<String> bound = new ArrayList<>();
        JSONArray boundTypes = data.getJSONArray("bound");
        for (int i = 0; i < boundTypes.length(); i++) {
            bound.add(boundTypes.getString(i));
        }
        CGSdk.setSocialBindList(bound);
    }

    private final PassportRequest.ResultCallback loginCallback = new PassportRequest.ResultCallback() {
        @Override
        public void onSuccess(JSONObject data) {
            // a switch of account ends the SDK session of the account before
            if (session != null) {
                CGSdk.logUserLogout();
            }
            try {
                keepSession(data);
            } catch (JSONException e) {
                onError(CGError.FailedToParseAccountResponse);
                return;
            }
            if (data.optBoolean("is_new")) {
                CGSdk.logNewUser(session.getFpid());
            } else {
                CGSdk.logUserLogin(session.getFpid());
            }
            WindowManager.getInstance().onLoginSuccess();
            if (listener != null) {
                listener.onLoginSuccess(session);
            }
        }

        @Override
        public void onError(CGError error) {
            if (WindowManager.getInstance().getStackSize() > 0) {
                WindowManager.getInstance().onLoginError(error);
            }
            if (listener != null) {
                listener.onLoginError(error);
            }
        }
    };

    private final PassportRequest.ResultCallback bindCallback = new PassportRequest.ResultCallback() {
        @Override
        public void onSuccess(JSONObject data) {
            try {
                keepSession(data);
            } catch (JSONException e) {
                onError(CGError.FailedToParseAccountResponse);
                return;
            }
            final CGSession bound = session;
            JobQueue.Job job = new JobQueue.Job() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBindAccountSuccess(bound);
                    }
                }
            };
            if (WindowManager.getInstance().isUserCenterInStack()) {
                jobQueue.add(job);
            } else {
                job.run();
            }
            WindowManager.getInstance().onBindAccountSuccess();
        }

        @Override
        public void onError(CGError error) {
            WindowManager.getInstance().onBindAccountError(error);
        }
    };

    private void log(String message) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(message).build());
    }
}
