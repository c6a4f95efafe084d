/*
 * Wraps the Facebook Android SDK for the game SDK as one shared helper covering login and
 * permission requests, profile and friend lookups, share and game-request dialogs, gaming media
 * uploads and app-event logging. Every login, permission and dialog flow registers its result
 * callback on one CallbackManager created in initialize, so the host activity must forward results
 * through onActivityResult for those callbacks to fire. Graph requests run asynchronously and
 * report through the caller's listener. Friend lists are turned into game accounts in three steps:
 * cached mappings are read from the local database, requestFpids asks the passport server for the
 * rest, and the database rows owned by the fpid recorded in onUserLogin are then rewritten.
 */
package com.caltanix.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.SocialUserBean;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGamingImageShareListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGamingVideoShareListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.caltanix.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseSocialHelper, whose helperConfig and helperInitialized fields are set by initialize;
 * getPlatformName reports this helper as "fb".
 */
public class CGFacebookHelper extends BaseSocialHelper {

    /**
     * Simple class name, used as the log tag and as the module name in the startup log line.
     */
    private static final String tag = CGFacebookHelper.class.getSimpleName();
    /**
     * Formats to "4.0.2.0.0", because the %s.%s pattern joins the string with the integer 0. It is
     * only logged in initialize; the Facebook SDK's own version is logged separately.
     */
    private static final String sdkVersion = String.format("%s.%s", "4.0.2.0", 0);

    /**
     * Holds the public profile permission; askPublishPermission requests it and
     * hasPublishPermission checks it.
     */
    public static final String PUBLISH_PERMISSION = "public_profile";//公开信息授权
    /**
     * When a set containing this permission is granted through askPermission, the profile link is
     * fetched and pushed to the marketing helper.
     */
    public static final String USERLINK_PERMISSION = "user_link";
    /**
     * Checked by hasFriendsPermission, which getFpUsersFromFbFriends requires before it reads the
     * friend list.
     */
    public static final String FRIENDS_PERMISSION = "user_friends";
    /**
     * Has two uses: it is the whitelist that filters the default_permissions config in initialize,
     * and it is the login permission set when the config supplied none. Arrays.asList gives a
     * fixed-size list.
     */
    private static final List<String> defaultPermissionList = Arrays.asList("public_profile", "user_friends", "email", "user_link", "gaming_profile", "gaming_user_picture");

    /**
     * Eagerly created singleton; all the state below is shared by every caller of getInstance.
     */
    private static final CGFacebookHelper instance = new CGFacebookHelper();

    /**
     * Created in initialize. Login, permission, dialog and friend-finder callbacks are all
     * registered on it, and onActivityResult dispatches to it, so initialize must run before any
     * of them.
     */
    private CallbackManager callbackManager;
    /**
     * Listener for the pending URL image share; set by shareImage(String, ...) before the download
     * task starts and read by ImageDownloadTask when the download finishes.
     */
    private OnFacebookShareListener shareListener;
    /**
     * Last profile built by getUserData; replaced on each successful fetch.
     */
    private SocialUser currentUser;
    /**
     * Whitelisted permissions from config; stays null when the config has no default_permissions
     * key, and login then falls back to defaultPermissionList.
     */
    private List<String> permissions;
    /**
     * JSON view of every friend read in the latest getFpUsersFromFbFriends call, resolved or not.
     */
    private JSONArray fpUsersJson;
    /**
     * Friends whose fpid is known, either from the database or from the server; these are the
     * entries written back to the database and returned.
     */
    private List<SocialUserBean> fpUsers;
    /**
     * Friends still lacking an fpid, keyed by Facebook id so requestFpids can match the server's
     * answer back to them.
     */
    private HashMap<String, SocialUserBean> friendsBySid;
    /**
     * Game account id set by onUserLogin; it owns the cached social-user rows that are read and
     * replaced in the database.
     */
    private String currentFpid = null;
    /**
     * Comes from the is_use_web_only_login config flag; when true, login forces the web-only login
     * behavior.
     */
    private boolean webOnlyLogin;

    private static CGLogUtil logger = new CGLogUtil("social", tag);


    /**
     * Returns the shared instance, so every caller uses the same callback manager and friend
     * state.
     */
    public static CGFacebookHelper getInstance() {
        return instance;
    }

    /**
     * Starts a read-permission login for user_friends only when the current token is missing or
     * lacks it. The result reaches the listener through callbackManager, so onActivityResult must
     * be forwarded.
     */
    @Deprecated
    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken token = currentAccessToken();
        if (token == null || !token.getPermissions().contains(FRIENDS_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(CGError.FacebookException);
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(FRIENDS_PERMISSION));
        }
    }

    /**
     * Requires a live login and a non-empty set. If the token already holds every requested
     * permission, the listener succeeds at once; otherwise a read-permission login is launched for
     * the set, and its result arrives through the callback manager.
     */
    public void askPermission(final Collection<String> requested, final OnFacebookAskPermissionListener listener) {

        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }
        if (requested == null || requested.isEmpty()) {
            listener.onError(CGError.FacebookAskNullPermissionNullError);
            return;
        }

        AccessToken token = currentAccessToken();
        // containsAll is true only when each requested name is already granted. For a request of
        // {user_friends, user_link} with {public_profile, user_friends} granted it is false, so a
        // login follows.
        boolean grantedAll = token.getPermissions().containsAll(requested);
        if (token != null && grantedAll) {
            listener.onSuccess();
        } else {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A follow-up Graph me request is made only when user_link was asked for,
                    // because the link field needs that grant; any other set succeeds right after
                    // login.
                    if (requested.contains(USERLINK_PERMISSION)) {
                        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() != null) {
                                    CGError error = CGError.FacebookException;
                                    error.setExtra(String.format("ask userlink fail,return error:%s", response.getError().getErrorMessage()));
                                    listener.onError(error);
                                } else {
                                    try {
                                        String link = null;
                                        if (object.has("link")) {
                                            link = object.getString("link");
                                        }
                                        // An absent or empty link still counts as success; only a
                                        // present link is sent on.
                                        if (!TextUtils.isEmpty(link)) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("user_facebook_link_url", link);
                                            // Calls TGUserSet by reflection with the link wrapped
                                            // as JSON and an int argument of 0, so this class has
                                            // no compile-time dependency on that helper.
                                            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper", "TGUserSet",
                                                    new Class[]{String.class, int.class}, new Object[]{jsonObject.toString(), 0});

                                            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                                    .methodName("askPermission")
                                                    .eTag("facebook-request-friends")
                                                    .eventParams("facebook")
                                                    .currentState("success")
                                                    .logs("link: " + link)
                                                    .build());
                                        }
                                        listener.onSuccess();

                                    } catch (Exception e) {
                                        CGError error = CGError.FacebookException;
                                        error.setExtra(String.format("ask userlink parse json fail,return error:%s", e.getMessage()));
                                        listener.onError(error);
                                    }
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Limits the response to the link field.
                        parameters.putString("fields", "link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    CGError facebookError = CGError.FacebookException;
                    facebookError.setExtra(error.toString());
                    listener.onError(CGError.FacebookException);
                }
            });
            // Asks for exactly the requested set, not the defaults; the callback registered above
            // handles the outcome.
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), requested);
        }
    }

    /**
     * Follows the same pattern as askFriendsPermission, but for the public profile permission.
     */
    @Deprecated
    public void askPublishPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken token = currentAccessToken();
        if (token == null || !token.getPermissions().contains(PUBLISH_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    listener.onError(CGError.FacebookUserCanceledAction);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(CGError.FacebookException);
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(PUBLISH_PERMISSION));
        }
    }

    /**
     * Uploads an image to the player's gaming media library, then builds a media-asset link from
     * the returned id and opens it with an ACTION_VIEW intent. The activity is captured before the
     * upload, so the callback starts the intent from that same activity.
     */
    public void gamingShareUploadPhoto(String facebookpage, Uri imageUri, final OnFacebookGamingImageShareListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        GamingImageUploader imageUploader = new GamingImageUploader(activity);
        try {
            imageUploader.uploadToMediaLibrary(facebookpage, imageUri, true, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook gamingShareUploadPhoto = " + response.toString()).build());
                    // A failure reading the id or starting the activity is only printed; the
                    // listener is still told the upload completed.
                    try {

                        // Facebook image link format.
                        String link = String.format("https://fb.gg/me/media_asset/%s", response.getJSONObject().getString("id"));

                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook gamingShareUploadPhoto url= " + link).build());
                        activity.startActivity(newFacebookIntent(activity.getPackageManager(), link));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onImageUpLoadCompleted();
                    }
                }
            });
        } catch (FileNotFoundException e) {

        }
    }

    /**
     * Follows the same flow as the photo upload but for video, adding progress reports. The link
     * is opened only when the response's success flag is true, and it is built from the video_id
     * field.
     */
    public void gamingShareUploadVideo(String title, Uri videoUri, final OnFacebookGamingVideoShareListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        GamingVideoUploader videoUploader = new GamingVideoUploader(activity);
        try {
            videoUploader.uploadToMediaLibrary(title, videoUri, new GraphRequest.OnProgressCallback() {
                @Override
                public void onProgress(long current, long max) {
                    // The cast to double comes first so integer division does not truncate:
                    // current 512 of max 2048 gives 0.25, then 25.0, reported as 25.
                    double progress = (double) current / max;
                    progress *= 100;
                    // Math.round returns a long, which is narrowed to int; a percentage fits
                    // easily.
                    final int p = (int) Math.round(progress);

                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook uploadVideo = " + p).build());

                    if (listener != null) {
                        listener.onProgress(p);
                    }

                }

                @Override
                public void onCompleted(GraphResponse response) {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook uploadVideo onCompleted= " + response.toString()).build());
                    try {
                        JSONObject jsonObject = response.getJSONObject();
                        // getBoolean throws if success is absent; that lands in the catch below
                        // and skips opening the link.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // Facebook video link format.
                            String link = String.format("https://fb.gg/me/media_asset/%s", jsonObject.getString("video_id"));

                            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook uploadVideo url= " + link).build());
                            activity.startActivity(newFacebookIntent(activity.getPackageManager(), link));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onVideoUpLoadCompleted();
                    }
                }
            });
        } catch (FileNotFoundException e) {

        }
    }

    /**
     * Result of getFpUsersFromFbFriends: either an array of friend JSON objects on success, which
     * is null when the friend list is empty, or an error.
     */
    public interface onFbFriendsGetFpids {

        void onSuccess(JSONArray array);

        void onFail(CGError fail);
    }

    /**
     * Resolves the player's Facebook friends to game accounts. Friends with an fpid cached in the
     * database for currentFpid are taken as they are, and the rest are batched into one server
     * request. Whichever path ends the flow replaces the database rows for currentFpid under type
     * fp_business before reporting.
     */
    public void getFpUsersFromFbFriends(final onFbFriendsGetFpids fpListener) {
        // Fails early only when Facebook is logged out and an fpid is recorded. With no fpid
        // recorded, it goes on to the permission check, which fails with a null token and reports
        // FacebookNeedUserFriendsPermission.
        if (!isUserLoggedIn() && !TextUtils.isEmpty(currentFpid)) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("facebook not login in: ").build());
            fpListener.onFail(CGError.FacebookNotLoggedIn);
            return;
        }

        if (hasFriendsPermission()) {
            // Fresh containers for this call; the async callbacks below and requestFpids read
            // them.
            fpUsersJson = new JSONArray();
            friendsBySid = new HashMap<>();
            fpUsers = new ArrayList<>();
            final StringBuilder sids = new StringBuilder();
            getGameFriends(new OnFacebookGetGameFriendsListener() {
                @Override
                public void onError(CGError error) {
                    fpListener.onFail(error);
                }

                @Override
                public void onSuccess(JSONArray friends) {
                    int size = friends.length();
                    // An empty friend list reports success with a null array rather than an empty
                    // one.
                    if (size == 0) {
                        fpListener.onSuccess(null);
                    } else {
                        try {
                            for (int i = 0; i < size; i++) {
                                final JSONObject friend = friends.optJSONObject(i);
                                // The picture field is read as a string and parsed again, so
                                // picture.data.url must exist; a friend without it throws
                                // JSONException and stops the loop.
                                final String pic = friend.getString("picture");
                                final JSONObject pictureObject = new JSONObject(pic);
                                final String data = pictureObject.getString("data");
                                final JSONObject dataObject = new JSONObject(data);
                                final String url = dataObject.getString("url");
                                final String sid = friend.getString("id");
                                final SocialUserBean socialUser = new SocialUserBean();
                                socialUser.setCurrentFpid(currentFpid);
                                socialUser.setSid(sid);
                                socialUser.setPicUrl(url);
                                socialUser.setSocialType("fp_business");
                                final String name = friend.getString("name");

                                socialUser.setUserName(name);

                                // Looks up a cached row for this friend under the current fpid; a
                                // row with a non-empty fpid lets the friend skip the server
                                // request.
                                final SocialUserBean socialUserBean = CGDBInstance.getInstance().getSocialUserBySid(currentFpid, sid, "fp_business");
                                if (socialUserBean != null && !TextUtils.isEmpty(socialUserBean.getFpid())) {
                                    socialUser.setFpid(socialUserBean.getFpid());
                                    fpUsersJson.put(socialUser.toJsonObject());
                                    fpUsers.add(socialUser);
                                } else {
                                    friendsBySid.put(sid, socialUser);
                                    fpUsersJson.put(socialUser.toJsonObject());
                                    // Ids are joined with trailing commas, for example "11,22,"
                                    // for two unresolved friends.
                                    sids.append(sid+",");
                                }
                            }
                            if (!TextUtils.isEmpty(sids)) {
                                // Drops the final comma, turning "11,22," into "11,22" for the
                                // social_ids parameter.
                                final String socialIds = sids.substring(0, sids.length() - 1);
                                requestFpids(fpListener, socialIds);
                            } else {
                                // Every friend was already cached, so the stored rows are replaced
                                // with the fresh names and picture URLs and the full JSON list is
                                // returned.
                                CGDBInstance.getInstance().deleteSocialUser(currentFpid , "fp_business");
                                if (fpUsers.size() > 0) {
                                    CGDBInstance.getInstance().addSocialUsers(fpUsers);
                                }
                                fpListener.onSuccess(fpUsersJson);
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });

        } else {
            if (fpListener != null) {
                fpListener.onFail(CGError.FacebookNeedUserFriendsPermission);
            }
        }
    }

    /**
     * Posts the comma-joined Facebook ids to the passport endpoint with method social_to_fpid and
     * a V3 signature, then merges the returned fpids into fpUsers. Both outcomes are traced to
     * CGRum with the elapsed milliseconds and a fresh request id.
     */
    private void requestFpids(final onFbFriendsGetFpids fpListener, final String socialIds) {

        String endpoint = RuntimeConstantsUtils.getPassportClientEndpoint();

        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("method", "social_to_fpid");
        params.put("social_type", "fb-business");
        params.put("social_ids", socialIds);

        // Captured before sending so the trace records the request parameters; HashMap.toString
        // gives key=value pairs in no fixed order.
        String requestParams = params.toString();
        String requestId = DeviceUtils.createUuid();
        long start = System.currentTimeMillis();
        CGJsonRequest request = new CGJsonRequest(endpoint, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            CGError error = CGError.FacebookGetFriendsDataFailed;
                            // A status of 1 means data.social_ids maps each Facebook id to an
                            // fpid. For {"22":"f2"}, the friend stored under 22 gets fpid f2 and
                            // joins fpUsers; ids not found in friendsBySid are ignored.
                            if (response.getInt("status") == 1) {
                                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("json request callback response = " + response.toString()).build());
                                final JSONObject fpidsBySid = response.getJSONObject("data").getJSONObject("social_ids");
                                final Iterator<String> keyIterator = fpidsBySid.keys();
                                while (keyIterator.hasNext()) {
                                    final String id = keyIterator.next();
                                    final String fpid = fpidsBySid.getString(id);

                                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook socialid key= " + id + ":" + fpid).build());

                                    final SocialUserBean friend = friendsBySid.get(id);
                                    if (friend != null) {
                                        friend.setFpid(fpid);
                                        fpUsers.add(friend);
                                    }
                                }
                            }else{
                                // Any other status turns the server's error code into the error
                                // that is reported if no friend ends up resolved.
                                error = CGError.fromCode(response.getInt("error"));
                            }

                            // Succeeds whenever at least one friend has an fpid, counting cached
                            // ones, even when the status was not 1. The returned array lists only
                            // those friends, not the unresolved ones.
                            if (fpUsers != null && fpUsers.size() > 0) {
                                CGDBInstance.getInstance().deleteSocialUser(currentFpid , "fp_business");
                                if (fpUsers.size() > 0) {
                                    CGDBInstance.getInstance().addSocialUsers(fpUsers);
                                }
                                final JSONArray array = new JSONArray();
                                for (SocialUserBean u : fpUsers) {
                                    array.put(u.toJsonObject());
                                }
                                fpListener.onSuccess(array);
                            } else {
                                fpListener.onFail(error);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            fpListener.onFail(CGError.FailedToParseAccountResponse);
                        } finally {
                            long end = System.currentTimeMillis();
                            // Wall-clock milliseconds, narrowed to int for the trace.
                            int time = (int) (end - start);
                            int size = response.length();
                            CGRum.getInstance().traceServiceMonitoring("social_to_fpid", endpoint, "success", time, 0, size, requestParams, requestId, "sdk", start, end, response != null ? response.toString() : "null");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                fpListener.onFail(CGError.FailedToConnectToAccountServer);

                long finish = System.currentTimeMillis();
                int latency = (int) (finish - start);

                CGRum.getInstance().traceServiceMonitoring("social_to_fpid", endpoint, "failure", latency, 0, 0, requestParams, requestId, "sdk", start, finish, String.format("failure:%s", error.getMessage()));
            }
        });
        // The signature is computed over params, so it is set after every field has been put.
        request.setAuth(ContextUtils.makeSignatureV3(params));
        // Queues the request; the listeners above run when it completes.
        NetworkUtils.add(request);
    }

    /**
     * Fetches the player's friends through the Graph my-friends request with the id, name, email,
     * gender, picture and link fields, up to 1000 in one page; no further pages are requested. Any
     * Graph error maps to FacebookGetFriendsDataFailed.
     */
    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);

            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(currentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                        if (response.getError() != null) {
                            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("facebook getGameFriends: " + response.getError().toString()).build());
                            listener.onError(CGError.FacebookGetFriendsDataFailed);
                        } else {
                            listener.onSuccess(jsonArray);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,picture,link");
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads the data array of the invitable-friends edge. A null response or any parse failure
     * reports FacebookGetFriendsDataFailed.
     */
    @Deprecated
    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("limit", "1000");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            try {
                                final JSONArray friends = response.getJSONObject().getJSONArray("data");
                                listener.onSuccess(friends);
                            } catch (Exception e) {
                                listener.onError(CGError.FacebookGetFriendsDataFailed);
                            }

                        } else {
                            listener.onError(CGError.FacebookGetFriendsDataFailed);
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Fetches the profile with a Graph me request and builds the SocialUser that login and
     * userUpdate return. Fields absent from the response stay null, and a present link is also
     * pushed to the marketing helper, as in askPermission.
     */
    public void getUserData(final OnFacebookGetUserDataListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The FacebookException error carries the Graph error message as its
                        // extra.
                        if (response.getError() != null) {
                            CGError error = CGError.FacebookException;
                            error.setExtra(response.getError().getErrorMessage());
                            listener.onError(error);
                        } else {
                            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                    .methodName("getUserData")
                                    .eTag("social-login")
                                    .eventParams("facebook")
                                    .currentState("success")
                                    .logs("getUserData: " + object)
                                    .build());

                            try {
                                String id = null;
                                String name = null;
                                String email = null;
                                String gender = null;
                                String link = null;

                                if (object.has("id")) {
                                    id = object.getString("id");
                                }

                                if (object.has("name")) {
                                    name = object.getString("name");
                                }
                                if (object.has("email")) {
                                    email = object.getString("email");
                                }
                                if (object.has("gender")) {
                                    gender = object.getString("gender");
                                }

                                if (object.has("link")) {
                                    link = object.getString("link");

                                    if (!TextUtils.isEmpty(link)) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("user_facebook_link_url", link);
                                        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper", "TGUserSet",
                                                new Class[]{String.class, int.class}, new Object[]{jsonObject.toString(), 0});

                                        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d)
                                                .methodName("getUserData")
                                                .eTag("social-login")
                                                .eventParams("facebook")
                                                .currentState("success")
                                                .logs("link: " + link)
                                                .build());
                                    }
                                }

                                // A 256 by 256 Profile picture URI, when present, takes precedence
                                // over the Graph picture URL, which stays without a current
                                // Profile. A failure in this block never fails the whole call.
                                String profilePictureURL = null;
                                try {
                                    Profile profile = Profile.getCurrentProfile();
                                    // When the response has no readable picture.data.url, the
                                    // lines after this throw before the Profile URI is applied, so
                                    // the URL stays null even if a Profile exists.
                                    Uri profilePictureURI = profile != null ? profile.getProfilePictureUri(256, 256) : null;
                                    JSONObject pictureObject = object.getJSONObject("picture");
                                    JSONObject dataObject = pictureObject.getJSONObject("data");
                                    profilePictureURL = dataObject.getString("url");
                                    if (profilePictureURI != null) {
                                        profilePictureURL = profilePictureURI.toString();
                                    }
                                } catch (Exception e) {
                                }

                                // currentAccessToken is read again here, after the request has
                                // finished, to get the token string stored on the user.
                                currentUser = new SocialUser(id, profilePictureURL, name, gender, email, currentAccessToken().getToken());
                                listener.onSuccess(currentUser);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError(CGError.FacebookGetUserDataFailed);
                            }

                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,picture,link");
        parameters.putString("type", "large");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns false when there is no token; otherwise reports whether user_friends is granted.
     */
    @Deprecated
    public boolean hasFriendsPermission() {
        AccessToken token = currentAccessToken();
        return token != null && token.getPermissions().contains(FRIENDS_PERMISSION);
    }

    /**
     * General form of the neighbouring checks. A null token yields false, so it can be called
     * before any login.
     */
    public boolean hasPermission(String permission) {
        AccessToken token = currentAccessToken();
        return token != null && token.getPermissions().contains(permission);
    }

    @Deprecated
    public boolean hasPublishPermission() {
        AccessToken token = currentAccessToken();
        return token != null && token.getPermissions().contains(PUBLISH_PERMISSION);
    }

    /**
     * Runs once: after the first success, helperInitialized short-circuits later calls, though the
     * module line is logged every time. It reads the web-only flag and filters default_permissions
     * against defaultPermissionList, dropping unknown names with a warning; config must be
     * non-null. The callback manager is created last, before the helper is marked ready.
     */
    @Override
    public void initialize(JSONObject config) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s", tag, sdkVersion)).build());
        if (isHelperInitialized()) {
            return;
        }

        if (config.has("is_use_web_only_login")) {
            webOnlyLogin = config.getBoolean("is_use_web_only_login");
        }

        if (config.has("default_permissions")) {
            final JSONArray jsonArray = config.getJSONArray("default_permissions");
            // A list that is present but holds only invalid names leaves permissions empty, and
            // login then uses defaultPermissionList.
            permissions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final String permission = jsonArray.getString(i);
                if (defaultPermissionList.contains(permission)) {
                    permissions.add(jsonArray.getString(i));
                } else {
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("FacebookConfig Warning： Facebook default permission config error, please check!!!").build());
                }
            }
        }
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("Facebook sdk version:"+FacebookSdk.getSdkVersion()).build());

        callbackManager = CallbackManager.Factory.create();

        helperConfig = config;
        helperInitialized = true;
    }

    /**
     * A token must exist and not be expired. currentAccessToken catches SDK exceptions, so this
     * returns false rather than throwing when the SDK is not ready.
     */
    @Override
    public boolean isUserLoggedIn() {
        return (currentAccessToken() != null && !currentAccessToken().isExpired());
    }

    /**
     * Logs a parameterless app event through the application context of the current activity.
     */
    public void logEvent(String eventName) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook Helper Log Event = " + eventName).build());
        AppEventsLogger.newLogger(ContextUtils.getCurrentActivity().getApplicationContext()).logEvent(eventName);
    }

    /**
     * The amount is parsed with new BigDecimal, so "4.99" works but "4,99" throws
     * NumberFormatException. The currency must be an ISO 4217 code such as USD, or
     * Currency.getInstance throws. Null or empty params use the overload without a bundle;
     * otherwise each entry becomes a string extra.
     */
    public void logPurchase(String amount, String currency, HashMap<String, String> params) {
        Bundle dataBundle = new Bundle();
        if (params == null || params.size() <= 0) {
            AppEventsLogger.newLogger(ContextUtils.getCurrentActivity()).logPurchase(new BigDecimal(amount), Currency.getInstance(currency));
        } else {
            for (String key : params.keySet()) {
                dataBundle.putString(key, params.get(key));
            }
            AppEventsLogger.newLogger(ContextUtils.getCurrentActivity()).logPurchase(new BigDecimal(amount), Currency.getInstance(currency), dataBundle);
        }
    }

    /**
     * When already logged in, the profile is fetched directly; otherwise a read-permission login
     * runs and the profile is fetched from its success callback. Either way the caller gets the
     * SocialUser JSON or a CGError.
     */
    @Override
    public void login(final CGCallback callback) {
        if (isUserLoggedIn()) {
            getUserData(new OnFacebookGetUserDataListener() {
                @Override
                public void onSuccess(SocialUser user) {
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(CGError error) {
                    callback.onError(error);
                }
            });
        } else {
            // WEB_ONLY is set on the shared LoginManager, and nothing in this helper sets the
            // behavior back, so it also applies to later logins started from askPermission and the
            // share flow.
            if (webOnlyLogin) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            }

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    getUserData(new OnFacebookGetUserDataListener() {
                        @Override
                        public void onSuccess(SocialUser user) {
                            callback.onSuccess(user.toJson());
                        }

                        @Override
                        public void onError(CGError error) {
                            callback.onError(error);

                            logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("login")
                                    .eTag("social-login")
                                    .eventParams("facebook")
                                    .currentState("fail")
                                    .logs(String.format("facebook get userdata error :%s", error.toJsonString()))
                                    .build());
                        }
                    });
                }

                @Override
                public void onCancel() {
                    callback.onError(CGError.FacebookUserCanceledAction);
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("facebook login cancel").build());
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(CGError.FacebookException);

                    logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("login")
                            .eTag("social-login")
                            .eventParams("facebook")
                            .currentState("fail")
                            .logs(String.format("facebook login error:%s", error.toString()))
                            .build());
                }
            });
            // Configured permissions take priority; a null or empty list falls back to the full
            // default set.
            if (permissions != null && !permissions.isEmpty()) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs("facebook permission:" + new JSONArray(permissions)).build());
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), permissions);
            } else {
                LoginManager.getInstance().logInWithReadPermissions(ContextUtils.getCurrentActivity(), defaultPermissionList);
            }
        }
    }

    /**
     * Clears the SDK login; currentUser and the friend state held here are left unchanged.
     */
    @Override
    public void logout() {
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; it is the only place this helper
     * dispatches to callbackManager, so login, permission, share and game-request results reach
     * their callbacks only through it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a tracked event to app events when the channel mask includes the Facebook bit.
     * Every JSON value is read with getString, so numbers and booleans arrive in their string
     * form, and a key that fails to read is skipped.
     */
    @Override
    public void onTraceData(String event, JSONObject params, int whichDataChannel) {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("[century game] Facebook onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.FACEBOOK:%d", whichDataChannel, whichDataChannel & 1)).build());
        // -1 means all channels, bit 1 is the Facebook channel
        if (whichDataChannel != -1 && (whichDataChannel & 1) == 0) {
            // For example, a mask of 6 gives 6 & 1 = 0 and returns here, while 5 gives 1 and
            // continues, as does -1.
            return;
        }
        if (params != null) {
            Iterator<String> keys = params.keys();
            HashMap<String, String> valueMap = new HashMap<>();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    valueMap.put(key, params.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When params is non-null, the bundle overload is used even if the map ends up empty.
            logEvent(event, valueMap);
        } else {
            logEvent(event);
        }
    }

    /**
     * Records the game account id used as the owner key for cached friend rows; it should be
     * called before getFpUsersFromFbFriends.
     */
    @Override
    public void onUserLogin(final String fpid) {
        currentFpid = fpid;
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("facebook onUserLogin: " + fpid).build());
    }

    /**
     * Shows the SDK friend finder dialog; outcomes are only logged, and nothing is returned to the
     * caller.
     */
    public void openFriendFinderDeepLink() {
        FriendFinderDialog dialog = new FriendFinderDialog(ContextUtils.getCurrentActivity());
        dialog.registerCallback(
                callbackManager,
                new FacebookCallback<FriendFinderDialog.Result>() {
                    @Override
                    public void onSuccess(FriendFinderDialog.Result result) {
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Player Finder Dialog :" + result).build());

                    }

                    @Override
                    public void onCancel() {
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Player Finder Dialog cannel").build());
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Player Finder Dialog exception:" + exception.getMessage()).build());

                    }
                });

        dialog.show();
    }

    /**
     * With no recipients set, the SDK dialog lets the player choose whom to invite.
     */
    public void sendGameRequest(String message, final OnFacebookSendGameRequestListener listener) {
        GameRequestContent content = new GameRequestContent.Builder().setMessage(message).build();
        showGameRequestDialog(content, listener);
    }

    /**
     * Targets a single Facebook id as the only recipient.
     */
    public void sendGameRequest(String receiverSid, String message, final OnFacebookSendGameRequestListener listener) {
        GameRequestContent content = new GameRequestContent.Builder().setRecipients(Arrays.asList(receiverSid)).setMessage(message).build();

        showGameRequestDialog(content, listener);
    }

    /**
     * Paths starting with http or https are downloaded on an AsyncTask and shared when the
     * download finishes; any other path is decoded as a local file on the calling thread. An
     * exception thrown while starting either path reports FacebookException with the message as
     * its extra.
     */
    public void shareImage(String filePath, OnFacebookShareListener listener) {
        try {
            if (filePath.startsWith("https://") || filePath.startsWith("http://")) {
                shareListener = listener;
                new ImageDownloadTask().execute(filePath);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                shareImage(bitmap, listener);
            }
        } catch (Exception e) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook error333 = " + e.getLocalizedMessage()).build());
            CGError error = CGError.FacebookException;
            error.setExtra(e.getLocalizedMessage());
            listener.onError(error);
        }
    }

    /**
     * Wraps the URL in link content; all share outcomes come from showShareDialog.
     */
    public void shareLink(String linkUrl, OnFacebookShareListener listener) {
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(linkUrl)).build();
        showShareDialog(content, listener);
    }

    /**
     * Builds an Open Graph object and action from the namespace. With namespace mygame, noun level
     * and storyType complete, og:type is mygame:level and the action type is mygame:complete; the
     * object is attached under level, which is also the preview property.
     */
    @Deprecated
    public void shareOpenGraphStory(final String namespace, final String storyType, final String noun, final String title, final String description, final String url, final String imageUrl, final OnFacebookShareListener listener) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", namespace + ":" + noun)
                .putString("og:title", title)
                .putString("og:url", url)
                .putString("og:image", imageUrl)
                .putString("og:description", description)
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(namespace + ":" + storyType)
                .putObject(noun, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(noun)
                .setAction(action)
                .build();
        showShareDialog(content, listener);
    }

    /**
     * Video sharing is refused up front unless the Facebook app package is installed. The path is
     * parsed as a URI and used as the video's local URL.
     */
    public void shareVideo(String videoFilePath, OnFacebookShareListener listener) {
        if (!(isFacebookAppInstalled())) {
            listener.onError(CGError.FacebookAppUnInstallError);
            return;
        }
        Uri videoFileUri = Uri.parse(videoFilePath);
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();

        ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
        showShareDialog(content, listener);
    }

    /**
     * Refreshes the profile; any failure, whatever its cause, is reported as
     * FacebookGetUserDataFailed.
     */
    @Override
    public void userUpdate(final CGCallback callback) {
        getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                callback.onSuccess(user.toJson());
            }

            @Override
            public void onError(CGError error) {
                callback.onError(CGError.FacebookGetUserDataFailed);
            }
        });
    }

    /**
     * Returns null instead of propagating any exception from the SDK, so every caller here treats
     * an SDK failure the same as being logged out.
     */
    private AccessToken currentAccessToken() {
        AccessToken token = null;
        try {
            token = AccessToken.getCurrentAccessToken();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        return token;
    }

    /**
     * Counts as installed when the package manager knows the Facebook app package; a
     * NameNotFoundException leaves the result false. Whether the app is enabled is not checked
     * here.
     */
    private boolean isFacebookAppInstalled() {
        boolean installed = false;
        try {
            ContextUtils.getCurrentActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * A null or empty map still logs the event, with an empty bundle; map values become string
     * extras.
     */
    public void logEvent(String event, HashMap<String, String> paramsMap) {
        Bundle dataBundle = new Bundle();
        if (paramsMap != null && paramsMap.size() > 0) {
            for (String key : paramsMap.keySet()) {
                dataBundle.putString(key, paramsMap.get(key));
            }
        }
        AppEventsLogger.newLogger(ContextUtils.getCurrentActivity()).logEvent(event, dataBundle);
    }

    /**
     * Requires a live login. A success result without a request id is reported as
     * FacebookException; otherwise the listener receives the request id and the recipients.
     */
    private void showGameRequestDialog(GameRequestContent content, final OnFacebookSendGameRequestListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(CGError.FacebookNotLoggedIn);
            return;
        }
        GameRequestDialog gameRequestDialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (result.getRequestId() != null) {
                    listener.onSuccess(result.getRequestId(), result.getRequestRecipients());
                } else {
                    listener.onError(CGError.FacebookException);
                }
            }

            @Override
            public void onCancel() {
                listener.onError(CGError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                CGError e = CGError.FacebookException;
                e.setExtra(error.getLocalizedMessage());
                listener.onError(e);
            }
        });

        gameRequestDialog.show(content);
    }


    /**
     * Downloads and decodes the bitmap off the main thread, then hands it to shareBitmapPhoto on
     * the main thread together with the listener stored in shareListener.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // try-with-resources closes the stream even when decoding fails; decodeStream
                // returns null for data it cannot decode.
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook error333 = " + e.getLocalizedMessage()).build());

                e.printStackTrace();
            }

            // Returns null on any failure, which onPostExecute reports as FacebookException.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                shareListener.onError(CGError.FacebookException);
                return;
            }
            shareBitmapPhoto(result, shareListener);
        }
    }


    /**
     * Shows the SDK share dialog when it can handle this content type. Otherwise a read-permission
     * login starts, and when there is no token a login callback is registered first that tries the
     * dialog again once the login succeeds.
     */
    private void showShareDialog(ShareContent content, final OnFacebookShareListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final ShareDialog dialog = new ShareDialog(activity);
        FacebookCallback facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onError(CGError.FacebookUserCanceledAction);
            }

            @Override
            public void onError(FacebookException error) {
                CGError e = CGError.FacebookException;
                e.setExtra(error.getLocalizedMessage());
                listener.onError(e);
            }
        };

        dialog.registerCallback(callbackManager, facebookCallback);
        // canShow is checked against the content's class, for example SharePhotoContent or
        // ShareVideoContent.
        if (ShareDialog.canShow(content.getClass())) {
            dialog.show(content);
        } else {
            if (currentAccessToken() == null) {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After login the same check decides again; if the dialog still cannot
                        // show, the login result text is sent back as the error extra.
                        if (ShareDialog.canShow(content.getClass())) {
                            dialog.show(content);
                        } else {
                            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook loginResult = " + loginResult.toString()).build());
                            CGError error = CGError.FacebookException;
                            error.setExtra(loginResult.toString());
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onError(CGError.FacebookUserCanceledAction);
                        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                                .methodName("share")
                                .eTag("social-share")
                                .eventParams("facebook")
                                .currentState("fail")
                                .errorCode(CGError.FacebookUserCanceledAction.getErrCode())
                                .logs("facebook login cancel")
                                .build());
                    }

                    @Override
                    public void onError(FacebookException error) {
                        CGError e = CGError.FacebookException;
                        e.setExtra(error.getLocalizedMessage());
                        listener.onError(e);
                        logger.logToTerminal(logger.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("share")
                                .eTag("social-share")
                                .eventParams("facebook")
                                .currentState("fail")
                                .errorCode(CGError.FacebookException.getErrCode())
                                .logs(String.format("facebook login error:%s", e.toString()))
                                .build());
                    }
                });
            }
            // Uses the configured permissions list, not defaultPermissionList.
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    /**
     * Public entry point for an in-memory bitmap; it builds the same single-photo content as
     * shareBitmapPhoto.
     */
    public void shareImage(Bitmap image, final OnFacebookShareListener listener) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        showShareDialog(content, listener);
    }

    /**
     * Called by ImageDownloadTask once a download has decoded successfully.
     */
    private void shareBitmapPhoto(Bitmap photoBitmap, final OnFacebookShareListener listener) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(photoBitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        showShareDialog(content, listener);
    }


    /**
     * Returns an ACTION_VIEW intent for the URL. The package lookup only logs the URI when the
     * Facebook app is enabled; the intent is the same either way, and the system picks the
     * handler.
     */
    private Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse(url);

                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Facebook newFacebookIntent uri= " + uri.toString()).build());
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Short platform key for this helper.
     */
    @Override
    public String getPlatformName() {
        return "fb";
    }
}
