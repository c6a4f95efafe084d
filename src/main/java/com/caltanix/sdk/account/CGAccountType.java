package com.caltanix.sdk.account;

import java.util.Locale;

/**
 * How an account signs in. Passport, the account config and the social module name a type by its
 * lowercase name, such as "facebook".
 */
public enum CGAccountType {
    Express, Platform, Email, Facebook, Google, Naver, Twitter;

    /**
     * The type of a name in any case, such as "facebook", or null for a name that is no type.
     */
    public static CGAccountType fromString(String name) {
        for (CGAccountType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The name passport and the bound account list give the type, such as "email"; empty for no
     * type.
     */
    public static String fromAccountType(CGAccountType type) {
        return type == null ? "" : type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The platform's name as the player reads it, such as "Facebook".
     */
    public String getSocialPlatform() {
        return name();
    }

    /**
     * The type that CGSdk.loginSocial takes for a social account, such as "facebook"; null for
     * Express, Platform and Email.
     */
    public String getSocialType() {
        return ordinal() > Email.ordinal() ? fromAccountType(this) : null;
    }
}
