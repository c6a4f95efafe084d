// Stand-in for Helpshift's install options (not served here): holds what the game sets; the support screen takes its orientation.
package com.helpshift;

public class InstallConfig {

    /**
     * Logging, in-app notification and the icon are kept but change nothing here, unlike in
     * Helpshift.
     */
    private boolean enableLogging;
    private int screenOrientation;
    private boolean enableInAppNotification;
    private int notificationIcon;

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public static class Builder {

        private final InstallConfig config = new InstallConfig();

        public Builder setEnableLogging(boolean enable) {
            config.enableLogging = enable;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            config.screenOrientation = orientation;
            return this;
        }

        public Builder setEnableInAppNotification(boolean enable) {
            config.enableInAppNotification = enable;
            return this;
        }

        public Builder setNotificationIcon(int iconId) {
            config.notificationIcon = iconId;
            return this;
        }

        public InstallConfig build() {
            return config;
        }
    }
}
