// Stand-in for Amazon in-app purchasing's UserData (not served here): the store's user.
package com.amazon.device.iap.model;

public class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
