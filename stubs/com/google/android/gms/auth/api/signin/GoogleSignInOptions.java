// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true);

    private final boolean games;
    private String serverClientId;
    private boolean email;

    private GoogleSignInOptions(boolean games) {
        this.games = games;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{games " + games + ", server client " + serverClientId + ", email " + email + "}";
    }

    public static final class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions base) {
            options = new GoogleSignInOptions(base.games);
        }

        /**
         * This and requestIdToken keep only the client id, not whether an auth code or an ID token
         * was asked for, as Play services does.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
