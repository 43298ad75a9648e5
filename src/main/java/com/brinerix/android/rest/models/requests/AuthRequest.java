/*
 * Builds the login payload for authentication calls; the three constructors fill progressively
 * more of uuid, language, phone and password, leaving the rest null.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthRequest extends BaseRequest {

    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("language")
    @Expose
    private String language;

    public AuthRequest(String uuid) {
        this.uuid = uuid;
    }

    public AuthRequest(String uuid, String language) {
        this.uuid = uuid;
        this.language = language;
    }

    public AuthRequest(String uuid, String phone, String password, String language) {
        this.uuid = uuid;
        // Every "+" is stripped, so "+123456" is sent as "123456"; a null phone throws
        // NullPointerException here.
        this.phone = phone.replace("+", "");
        this.password = password;
        this.language = language;
    }
}
