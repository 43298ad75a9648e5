/*
 * Sends one code under the key "code", plus the inherited timestamp and sign.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class PromoCodeRequest extends BaseRequest {
    @SerializedName("code")
    private String code;

    public PromoCodeRequest(String code) {
        this.code = code;
    }

}
