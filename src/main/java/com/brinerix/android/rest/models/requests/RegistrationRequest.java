/*
 * Registration payload in two forms: a full one with name and email, and a short one with only
 * phone, password and promo code. The phone always has "+" removed, and the getters return the
 * stored, stripped values.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest extends BaseRequest {
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("password")
    private String password;
    @SerializedName("email")
    private String email;
    /**
     * Final, so both constructors must assign it; null is accepted.
     */
    @SerializedName("promo_code")
    private final String promoCode;

    public RegistrationRequest(String phone, String name, String password, String email, String promoCode) {
        this.phone = phone.replace("+", "");
        this.name = name;
        this.password = password;
        this.email = email;
        this.promoCode = promoCode;
    }

    /**
     * name and email stay null with this constructor.
     */
    public RegistrationRequest(String phone, String password, String promoCode) {
        this.phone = phone.replace("+", "");
        this.password = password;
        this.promoCode = promoCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getPromoCode() {
        return promoCode;
    }
}
