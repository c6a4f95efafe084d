// Stand-in for the Facebook SDK's ShareOpenGraphObject: the object of an Open Graph story, its properties by name.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {

    private final Bundle properties = new Bundle();

    public static class Builder {
        private final ShareOpenGraphObject object = new ShareOpenGraphObject();

        public Builder putString(String key, String value) {
            object.properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return object;
        }
    }
}
