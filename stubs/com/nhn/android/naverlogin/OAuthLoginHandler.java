// Stand-in for Naver login's OAuthLoginHandler: told on the main looper whether a login succeeded.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
