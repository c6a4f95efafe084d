// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph story to share.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {

    private String previewPropertyName;
    private ShareOpenGraphAction action;

    @Override
    public String toString() {
        return "story " + (action == null ? null : action.getActionType()) + " " + previewPropertyName;
    }

    public static class Builder {
        private final ShareOpenGraphContent content = new ShareOpenGraphContent();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            content.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            content.action = action;
            return this;
        }

        /**
         * Every build returns this one object; the SDK builds a new one each time.
         */
        public ShareOpenGraphContent build() {
            return content;
        }
    }
}
