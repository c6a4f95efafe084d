// Stand-in for the Facebook SDK's GameRequestDialog: a dialog started for a result, which sends the request when the result is RESULT_OK.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * show starts the dialog activity with the message and recipients in its extras; its result
 * RESULT_OK sends the request to the content's recipients or, when it names none, to all friends
 * of the device user. Any other result is a cancel.
 */
public class GameRequestDialog {

    public static final int REQUEST_CODE = 7103;
    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";

    private static int requests = 0;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private GameRequestContent content;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || content == null) {
                    callback.onCancel();
                    return;
                }
                List<String> recipients = content.getRecipients();
                if (recipients == null) {
                    recipients = new ArrayList<>();
                    JSONArray friends = LoginManager.getDeviceUser() == null ? null : LoginManager.getDeviceUser().optJSONArray("friends");
                    for (int i = 0; friends != null && i < friends.length(); i++) {
                        recipients.add(friends.optJSONObject(i).optString("id"));
                    }
                }
                callback.onSuccess(new Result("request-" + (++requests), recipients));
            }
        });
    }

    public void show(GameRequestContent content) {
        this.content = content;
        ArrayList<String> recipients = content.getRecipients() == null ? null : new ArrayList<>(content.getRecipients());
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage())
                .putStringArrayListExtra("recipients", recipients), REQUEST_CODE);
    }
}
