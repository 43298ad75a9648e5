/*
 * Carries a phone number and a code, optionally with a promo code, and inherits timestamp and sign
 * from BaseRequest.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class CheckPhoneRequest extends BaseRequest {
    @SerializedName("phone")
    private String phone;
    @SerializedName("code")
    private String code;
    @SerializedName("promo_code")
    private String promo;

    public CheckPhoneRequest(String phone, String code) {
        // "+" is removed from the phone, and a null phone throws NullPointerException.
        this.phone = phone.replace("+", "");
        this.code = code;
    }

    public CheckPhoneRequest(String phone, String code, String promo) {
        this.phone = phone.replace("+", "");
        this.code = code;
        this.promo = promo;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
