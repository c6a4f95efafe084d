// Stand-in for the Facebook SDK's ShareDialog: a dialog started for a result, which posts what it shows when the result is RESULT_OK.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * show starts the dialog activity with the content described in the extra "content"; its result
 * RESULT_OK posts it (a post id of the signed-in user, or of "0" without one), any other a cancel.
 */
public class ShareDialog {

    public static final int REQUEST_CODE = 7102;
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";

    private static int posts = 0;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of content can be shown: the stand-in has no app to be missing. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    callback.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + (++posts)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("content", content.toString()), REQUEST_CODE);
    }
}
