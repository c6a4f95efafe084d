// Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

    private ShareVideo video;

    @Override
    public String toString() {
        return "video " + (video == null ? null : video.getLocalUrl());
    }

    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        /**
         * Every build returns this one object; the SDK builds a new one.
         */
        public ShareVideoContent build() {
            return content;
        }
    }
}
