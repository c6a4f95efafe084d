package com.caltanix.sdk.account;

/**
 * How an account signs in.
 */
public enum CGAccountType {
    Express, Platform, Email, Facebook, Google, Naver, Twitter
}
