/*
 * Payload pairing a phone and code with a new password, the phone stripped of "+"; unlike
 * BaseRequest subclasses it has no timestamp or sign.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class NewPwdRequest {
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;
    @SerializedName("password")
    private String password;

    public NewPwdRequest(String phone, String code, String password) {
        this.phone = phone.replace("+", "");
        this.code = code;
        this.password = password;
    }
}
