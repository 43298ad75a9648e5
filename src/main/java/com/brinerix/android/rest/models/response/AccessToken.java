/*
 * Maps a token object: its "value" string and a nested "expires_at" object parsed into ExpiresAt.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("value")
    @Expose
    private String token;
    @SerializedName("expires_at")
    @Expose
    private ExpiresAt expiresAt;

    public ExpiresAt getExpiresAt() {
        return expiresAt;
    }

    public String getToken() {
        return token;
    }
}
