// Stand-in for the Facebook SDK's FacebookSdk: the SDK version only.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "standin";
    }
}
