// Stand-in for Helpshift's support screen (not served here): a plain screen that shows what it was asked to show: FAQs or a conversation, the player, the options and the contact-us flows.
package com.helpshift.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.helpshift.Core;
import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.support.util.AppSessionConstants;

public class ParentActivity extends Activity {

    public static final String EXTRA_MODE = "support_mode";
    public static final String EXTRA_LANGUAGE = "language";
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_FLOWS = "flows";
    public static final int MODE_FAQS = 0;
    public static final int MODE_CONVERSATION = 1;

    private boolean conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Core.getTheme() != 0) {
            setTheme(Core.getTheme());
        }
        super.onCreate(savedInstanceState);
        if (Core.getInstallConfig() != null) {
            setRequestedOrientation(Core.getInstallConfig().getScreenOrientation());
        }
        conversation = getIntent().getIntExtra(EXTRA_MODE, MODE_FAQS) == MODE_CONVERSATION;
        if (conversation) {
            IMAppSessionStorage.getInstance().set("current_open_screen", AppSessionConstants.Screen.CONVERSATION);
            Core.markRead();
        }
        TextView text = new TextView(this);
        text.setText((conversation ? "Conversation" : "FAQs")
                + "\nuser: " + Core.getUser()
                + "\nlanguage: " + getIntent().getStringExtra(EXTRA_LANGUAGE)
                + "\nconfig: " + getIntent().getStringExtra(EXTRA_CONFIG)
                + "\nflows: " + getIntent().getStringExtra(EXTRA_FLOWS));
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conversation) {
            IMAppSessionStorage.getInstance().set("current_open_screen", null);
        }
    }
}
