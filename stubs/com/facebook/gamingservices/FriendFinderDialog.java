// Stand-in for the Facebook SDK's FriendFinderDialog: a dialog started for a result, completed or cancelled by its activity result.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class FriendFinderDialog {

    public static final int REQUEST_CODE = 7104;
    public static final String ACTION_FRIEND_FINDER = "com.facebook.standin.FRIEND_FINDER";

    /** A friend finder that was closed normally. */
    public static class Result {
        @Override
        public String toString() {
            return "FriendFinderDialog.Result";
        }
    }

    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Starts an activity for the action above instead of opening the Facebook friend finder as the
     * SDK does.
     */
    public void show() {
        activity.startActivityForResult(new Intent(ACTION_FRIEND_FINDER), REQUEST_CODE);
    }
}
