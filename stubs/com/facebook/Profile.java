// Stand-in for the Facebook SDK's Profile: the signed-in user's id and picture.
package com.facebook;

import android.net.Uri;

public class Profile {

    private static Profile current;

    private final String id;
    private final String pictureUrl;

    public Profile(String id, String pictureUrl) {
        this.id = id;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** The user's picture; the stand-in keeps one size, so the size asked for is not used. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUrl == null ? null : Uri.parse(pictureUrl);
    }
}
