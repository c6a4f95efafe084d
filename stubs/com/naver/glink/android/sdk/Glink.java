// Stand-in for Naver cafe's Glink: writes the cafe calls it is given to the log; opening the cafe tells the started listener.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * The cafe's screens are not rebuilt: a start call opens the cafe, which tells the started
 * listener. The other listeners are told of what a user does inside the cafe, which never happens
 * here, so they are only taken.
 */
public final class Glink {

    private static final String TAG = "Glink";
    private static OnSdkStartedListener sdkStartedListener;

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String url);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int menuId, int articleId, int mediaType);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int menuId);
    }

    public interface OnVotedListener {
        void onVoted(int count);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String url);
    }

    private Glink() {
    }

    /**
     * Unlike Naver's Glink, which uses these credentials to connect the app to the cafe, this only
     * logs the cafe and client IDs and ignores the context and client secret.
     */
    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        Log.i(TAG, "init cafe " + cafeId + " for client " + clientId);
    }

    public static void setUseVideoRecord(Context context, boolean useVideoRecord) {
        Log.i(TAG, "video record " + useVideoRecord);
    }

    public static void setUseScreenshot(Context context, boolean useScreenshot) {
        Log.i(TAG, "screenshot " + useScreenshot);
    }

    public static void syncGameUserId(Context context, String gameUserId) {
        Log.i(TAG, "game user " + gameUserId);
    }

    public static void startHome(Context context) {
        open("home");
    }

    public static void startWrite(Context context) {
        open("write");
    }

    public static void startImageWrite(Context context, String imageUri) {
        open("write with image " + imageUri);
    }

    public static void startVideoWrite(Context context, String videoUri) {
        open("write with video " + videoUri);
    }

    private static void open(String screen) {
        Log.i(TAG, "open " + screen);
        if (sdkStartedListener != null) {
            sdkStartedListener.onSdkStarted();
        }
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        sdkStartedListener = listener;
    }

    /**
     * The listener is dropped, so nothing here ever reports the cafe stopping, unlike Glink, which
     * tells this listener when the cafe closes.
     */
    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) {
    }

    public static void setOnJoinedListener(OnJoinedListener listener) {
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
    }

    public static void setOnVotedListener(OnVotedListener listener) {
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
    }
}
