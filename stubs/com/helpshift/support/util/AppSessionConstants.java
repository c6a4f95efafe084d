// Stand-in for Helpshift's session constants (not served here): the support screens that can be open.
package com.helpshift.support.util;

public class AppSessionConstants {

    public enum Screen {
        NEW_CONVERSATION, CONVERSATION, CONVERSATION_INFO, SCREENSHOT_PREVIEW
    }
}
