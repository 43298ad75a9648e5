// Stand-in for the Appodeal ads SDK: the user settings object Appodeal.getUserSettings returns.
package com.appodeal.ads;

public class UserSettings {
    private String userId;

    UserSettings() {
    }

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
