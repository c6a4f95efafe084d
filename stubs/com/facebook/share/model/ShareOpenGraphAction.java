// Stand-in for the Facebook SDK's ShareOpenGraphAction: the action of an Open Graph story and its objects.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private String actionType;
    private final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

    public String getActionType() {
        return actionType;
    }

    public static class Builder {
        private final ShareOpenGraphAction action = new ShareOpenGraphAction();

        public Builder setActionType(String actionType) {
            action.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            action.objects.put(key, object);
            return this;
        }

        /**
         * Every build returns this one object; the SDK builds a new one each time.
         */
        public ShareOpenGraphAction build() {
            return action;
        }
    }
}
