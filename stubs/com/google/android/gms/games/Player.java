// Stand-in for Google Play Games' Player: the player's name and icon.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String displayName;
    private final String iconImageUrl;

    /**
     * A public constructor; in Play Games, Player is an interface.
     */
    public Player(String displayName, String iconImageUrl) {
        this.displayName = displayName;
        this.iconImageUrl = iconImageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasIconImage() {
        return iconImageUrl != null;
    }

    public Uri getIconImageUri() {
        return iconImageUrl == null ? null : Uri.parse(iconImageUrl);
    }
}
