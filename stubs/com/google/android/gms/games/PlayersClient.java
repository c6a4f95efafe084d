// Stand-in for Google Play Games' PlayersClient: the player of the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The account's player, named as the account, without an icon; fails unless it is signed in. */
    public Task<Player> getCurrentPlayer() {
        if (account == null || account != GoogleSignIn.getLastSignedInAccount(null)) {
            return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "sign-in required"));
        }
        return new Task<>(new Player(account.getDisplayName(), null), null);
    }
}
