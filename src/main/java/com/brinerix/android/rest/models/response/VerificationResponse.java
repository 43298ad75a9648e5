package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a confirmed code (registration or password reset): the status, the new access token
 * and the signed-in user.
 */
public class VerificationResponse extends StatusResponse {
    @SerializedName("access_token")
    @Expose
    private AccessToken accessToken;

    @SerializedName("user")
    @Expose
    private UserData user;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public UserData getUser() {
        return user;
    }
}
