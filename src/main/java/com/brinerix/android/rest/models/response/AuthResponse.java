/*
 * Holds the access token and its expiry as plain strings, plus a client-side flag for
 * authentication failures.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("expires_at")
    @Expose
    private String expiresAt;

    /**
     * No JSON annotations; it starts false and is set through setAuthException.
     */
    private boolean isAuthException;

    public void setAuthException(boolean authException) {
        isAuthException = authException;
    }

    public boolean isAuthException() {
        return isAuthException;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresAt() {
        return expiresAt;
    }
}
