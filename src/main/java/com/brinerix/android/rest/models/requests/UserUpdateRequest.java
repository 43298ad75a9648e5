/*
 * Profile update payload whose constructors set name and email, the push flag, or all three.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class UserUpdateRequest extends BaseRequest {
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    /**
     * Boxed, so constructors without push leave it null, which Gson omits by default.
     */
    @SerializedName("is_push_enabled")
    private Integer push;

    public UserUpdateRequest(String name, String email, int push) {
        this.name = name;
        this.email = email;
        this.push = push;
    }

    public UserUpdateRequest(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public UserUpdateRequest(int push) {
        this.push = push;
    }
}
