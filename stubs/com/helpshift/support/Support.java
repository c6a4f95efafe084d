// Stand-in for Helpshift's Support API (not served here): opens the stand-in's support screen for FAQs or a conversation with the options it is given, and answers the unread count from Core's state.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.helpshift.Core;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.flows.Flow;

import org.json.JSONArray;
import org.json.JSONObject;

public class Support {

    private static final Support instance = new Support();
    private static String language;

    public static Support getInstance() {
        return instance;
    }

    public static void setSDKLanguage(String languageCode) {
        language = languageCode;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        show(activity, ParentActivity.MODE_FAQS, config);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        show(activity, ParentActivity.MODE_CONVERSATION, config);
    }

    public static int getNotificationCount() {
        return Core.getUnreadCount();
    }

    /**
     * The count goes to success as a Bundle ("value", and "cache" false: there is no desk to ask,
     * so the kept count is the answer); before install, failure gets an empty message.
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        if (!Core.isInstalled()) {
            failure.sendMessage(failure.obtainMessage());
            return;
        }
        Bundle data = new Bundle();
        data.putInt("value", Core.getUnreadCount());
        data.putBoolean("cache", false);
        success.sendMessage(success.obtainMessage(0, data));
    }

    private static void show(Activity activity, int mode, ApiConfig config) {
        JSONArray flows = new JSONArray();
        for (Flow flow : config.getCustomContactUsFlows()) {
            flows.put(flow.toJson());
        }
        Intent intent = new Intent(activity, ParentActivity.class);
        intent.putExtra(ParentActivity.EXTRA_MODE, mode);
        intent.putExtra(ParentActivity.EXTRA_LANGUAGE, language);
        intent.putExtra(ParentActivity.EXTRA_CONFIG, new JSONObject(config.toMap()).toString());
        intent.putExtra(ParentActivity.EXTRA_FLOWS, flows.toString());
        activity.startActivity(intent);
    }

    public static class EnableContactUs {
        public static final int ALWAYS = 0;
        public static final int NEVER = 1;
        public static final int AFTER_VIEWING_FAQS = 2;
        public static final int AFTER_MARKING_ANSWER_UNHELPFUL = 3;
    }
}
