/*
 * Connects Naver OAuth login and the Naver cafe forum SDK (Glink) to the shared social-helper
 * interface. initialize captures the current activity as the context and runs initOAuth, which
 * reads credentials and initializes the OAuthLogin singleton once. If the config has a forum
 * object, initialize then runs initForum, which starts Glink and registers listeners that pass
 * forum events to an optional Delegate. login opens the OAuth activity with loginHandler. On
 * success, loginHandler runs RequestApiTask, which loads the profile with the stored access token
 * and reports a SocialUser JSON to the callback; userUpdate runs the same task directly. Forum
 * entry points check forumInitialized and only log when the forum is not ready.
 */
package com.caltanix.sdk.social.naver;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CGNaverHelper extends BaseSocialHelper {

    /**
     * Receives forum events from the Glink listeners registered in initForum. Each method is
     * called only if a delegate has been set with setForumDelegate.
     */
    public interface Delegate {
        void onForumSDKShow();

        void onForumSDKDismiss();

        void onForumClickAppSchemeBanner(String url);

        void onForumJoined();

        void onForumPostedArticle(int menuId, int articleId, int mediaType);

        void onForumPostedComment(int menuId);

        void onForumVoted(int count);

        void onForumScreenShot();

        void onForumVideo(String url);
    }

    private static final String TAG = "CGNaverHelper";
    private static final String VERSION = String.format("%s.%s", "4.0.2.0", 0);
    private String clientId;
    /**
     * The activity that was current at the last initialize. login casts it to Activity, and all
     * Glink and OAuth calls use it.
     */
    private Context context;
    /**
     * Set by login and userUpdate, and read by loginHandler and RequestApiTask without a null
     * check. A second request started before the first finishes replaces it, so both results go to
     * the newer callback.
     */
    private CGCallback callback;
    private SocialUser user;
    /**
     * Static and assigned in initOAuth. isUserLoggedIn, login and both tasks dereference it, so
     * initialize must run first.
     */
    private static OAuthLogin oauthLogin;

    private String clientSecret;
    private String clientName;

    //forum 用，标识forun是否初始化成功
    private boolean forumInitialized = false;

    /**
     * The game user id from onUserLogin, passed to the forum when it is ready.
     */
    private String userId = null;

    private Delegate delegate;

    /**
     * 静态实例
     */
    private final static CGNaverHelper INSTANCE = new CGNaverHelper();

    /**
     * 日志工具
     */
    private static CGLogUtil logger = new CGLogUtil("social", TAG);

    /**
     * 获取单例
     */
    public static CGNaverHelper getInstance() {
        return INSTANCE;
    }

    /**
     * There is no early return here: each call replaces the context, and each call with a forum
     * object sets up the forum again.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        context = ContextUtils.getCurrentActivity();

        // 输出SDK版本号
        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", TAG, VERSION))
                .build());
        // Must run before initForum, because initForum passes clientId and clientSecret to
        // Glink.init.
        initOAuth(config);
        if (config.has("forum")) {
            initForum(config.getJSONObject("forum"));
        }
    }

    @Override
    public boolean isUserLoggedIn() {
        String token = oauthLogin.getAccessToken(context);
        // Both a null token and an empty token count as logged out. Token expiry is not checked.
        return !TextUtils.isEmpty(token);
    }

    @Override
    public void login(CGCallback callback) {
        // The null check is done up front because loginHandler and RequestApiTask call the
        // callback without checking it.
        if (callback == null) {
            throw new IllegalArgumentException("[ddsdk] login callback is null error");
        }
        this.callback = callback;
        oauthLogin.startOauthLoginActivity((Activity) context, loginHandler);

    }

    @Override
    public void logout() {
        // Runs on a background thread and returns at once. Nothing is reported to the caller when
        // it finishes.
        new DeleteTokenTask().execute();

    }

    @Override
    public void onUserLogin(String userId) {
        // The id is stored even when the forum is not ready, but nothing syncs it later, so a user
        // who logs in before the forum is set up is not synced.
        this.userId = userId;
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "facebook onUserLogin: " + userId);
        if (this.forumInitialized) {
            Glink.syncGameUserId(this.context, this.userId);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum sdk uninit or init fail,check config");
        }
    }

    public void publishForum() {
        if (!this.forumInitialized) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum sdk uninit or init fail,check config");
        } else {
            Glink.startWrite(this.context);
        }
    }

    /**
     * With an empty or null path, this falls back to a plain text post.
     */
    public void publishForumWithImage(String picPath) {
        if (!this.forumInitialized) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum sdk uninit or init fail,check config");
        } else if (TextUtils.isEmpty(picPath)) {
            Glink.startWrite(this.context);
        } else {
            Glink.startImageWrite(this.context, picPath);
        }
    }

    /**
     * With an empty or null path, this falls back to a plain text post, as the image variant does.
     */
    public void publishForumWithVideo(String videoPath) {
        if (!this.forumInitialized) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum sdk uninit or init fail,check config");
        } else if (TextUtils.isEmpty(videoPath)) {
            Glink.startWrite(this.context);
        } else {
            Glink.startVideoWrite(this.context, videoPath);
        }
    }

    public void setForumDelegate( Delegate delegate) {
        this.delegate = delegate;
    }

    public void startNaverForum() {
        if (!this.forumInitialized) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum sdk inite fail");
        } else {
            Glink.startHome(this.context);
        }
    }

    @Override
    public void userUpdate(CGCallback callback) {
        // There is no login check here. The result depends only on what the profile request
        // returns for the stored token.
        this.callback = callback;
        new RequestApiTask().execute();

    }

    /**
     * cafeid is read as a string and parsed with Integer.valueOf. A missing key or a non-numeric
     * value is caught after the log, leaving forumInitialized false and the later settings
     * unapplied.
     */
    private void initForum(JSONObject forumConfig) {
        try {
            String cafeId = forumConfig.getString("cafeid");

            Glink.init(this.context, this.clientId, this.clientSecret, Integer.valueOf(cafeId));
            //是否启动录屏
            boolean enbleVideoRecord = true;
            // Screen recording stays on unless the config sets it to false.
            if (forumConfig.has("enbleVideoRecord")) {
                enbleVideoRecord = forumConfig.getBoolean("enbleVideoRecord");
            }
            Glink.setUseVideoRecord(this.context, enbleVideoRecord);
            //是否截图
            boolean enbleUseScreenshot = true;
            // Screenshots stay on unless the config sets it to false.
            if (forumConfig.has("enbleUseScreenshot")) {
                enbleUseScreenshot = forumConfig.getBoolean("enbleUseScreenshot");
            }
            Glink.setUseScreenshot(this.context, enbleUseScreenshot);
            //以下都为naver forum的回调
            Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
                @Override
                public void onSdkStarted() {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum home show");
                    if (null != delegate) {
                        delegate.onForumSDKShow();
                    }
                }
            });
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum home hide");
                    if (null != delegate) {
                        delegate.onForumSDKDismiss();
                    }
                }
            });
            Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
                @Override
                public void onClickAppSchemeBanner(String url) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onClickAppSchemeBanner");
                    if (null != delegate) {
                        delegate.onForumClickAppSchemeBanner(url);
                    }
                }
            });
            Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
                @Override
                public void onJoined() {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumJoined");
                    if (null != delegate) {
                        delegate.onForumJoined();
                    }
                }
            });
            Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
                @Override
                public void onPostedArticle(int menuId, int articleId, int mediaType) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumJoined");
                    if (null != delegate) {
                        delegate.onForumPostedArticle(menuId, articleId, mediaType);
                    }
                }
            });
            Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
                @Override
                public void onPostedComment(int menuId) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumJoined");
                    if (null != delegate) {
                        delegate.onForumPostedComment(menuId);
                    }
                }
            });
            Glink.setOnVotedListener(new Glink.OnVotedListener() {
                @Override
                public void onVoted(int count) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumJoined");
                    if (null != delegate) {
                        delegate.onForumVoted(count);
                    }
                }
            });
            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumScreenShot");
                    if (null != delegate) {
                        delegate.onForumScreenShot();
                    }
                }
            });
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String url) {
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "[caltanix]:naver forum onForumvideo");
                    if (null != delegate) {
                        delegate.onForumVideo(url);
                    }
                }
            });
            // Set only after Glink.init and every listener succeed, so any earlier exception
            // leaves the forum marked as not ready.
            forumInitialized = true;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every OAuth failure, including a cancel, is reported as NaverLoginCannel. On success, the
     * profile request decides the final result.
     */
    private OAuthLoginHandler loginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                new RequestApiTask().execute();
            } else {
                callback.onError(CGError.NaverLoginCannel);
            }

        }
    };

    private void initOAuth(JSONObject config) throws JSONException {
        // All three keys are required; a missing one throws JSONException out of initialize before
        // the forum is set up.
        clientId = config.getString("client_id");
        clientSecret = config.getString("client_secret");
        clientName = config.getString("client_name");

        oauthLogin = OAuthLogin.getInstance();
        helperConfig = config;

        // The fields and config above are overwritten on every call, but OAuthLogin.init runs only
        // the first time. Changed credentials therefore reach Glink but not the OAuth SDK.
        if (isHelperInitialized()) return;

        oauthLogin.init(ContextUtils.getCurrentActivity(), this.clientId, this.clientSecret, this.clientName);
        helperInitialized = true;

    }

    /**
     * doInBackground makes the profile request off the main thread, and onPostExecute reports the
     * result on the main thread.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = oauthLogin.getAccessToken(context);
            String url = "https://openapi.naver.com/v1/nid/me";
            // The response body is returned as a string and parsed in onPostExecute.
            return oauthLogin.requestApi(context, accessToken, url);
        }

        @Override
        protected void onPostExecute(String content) {
            LogUtil.terminal(LogUtil.LogType.d, null, "suiyi", "naver content:" + content);
            String userId = null, userName = null, userIcon = null;
            try {
                // Content that is not valid JSON, or that lacks resultcode, ends in the catch
                // block and NaverLoginFail.
                JSONObject jsonObject = new JSONObject(content);
                String code = jsonObject.getString("resultcode");
                // Only the code "00" counts as success; any other code reports NaverLoginFail.
                if (code.equals("00")) {
                    JSONObject messageJson = jsonObject.getJSONObject("response");
                    // The id is required. nickname and profile_image are optional, and a missing
                    // one becomes an empty string in the SocialUser.
                    userId = messageJson.getString("id");
                    if (messageJson.has("nickname")) {
                        userName = messageJson.getString("nickname");

                    }
                    if (messageJson.has("profile_image")) {
                        userIcon = messageJson.getString("profile_image");
                    }

                    // The fourth and fifth fields are always empty strings here. The access token
                    // is read again from OAuthLogin for the last field.
                    user = new SocialUser(
                            userId,
                            TextUtils.isEmpty(userIcon) ? "" : userIcon,
                            TextUtils.isEmpty(userName) ? "" : userName,
                            "",
                            "",
                            oauthLogin.getAccessToken(context)
                    );

                    callback.onSuccess(user.toJson());
                } else {
                    callback.onError(CGError.NaverLoginFail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(CGError.NaverLoginFail);
            }
        }
    }

    /**
     * logoutAndDeleteToken runs off the main thread. onPostExecute is empty, so no caller learns
     * when the token is gone.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            oauthLogin.logoutAndDeleteToken(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void voidParam) {

        }
    }

    /**
     * helper标识符
     */
    @Override
    public String getPlatformName() {
        return "naver";
    }
}
