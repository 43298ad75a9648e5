/*
 * Common base giving subclass payloads a creation timestamp and an optional signature.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.ParseDataUtilSign;

import java.util.Date;

public abstract class BaseRequest {
    @SerializedName("timestamp")
    @Expose
    private Date timestamp = new Date();

    @SerializedName("sign")
    @Expose
    private String sign;

    @SuppressWarnings("unchecked")
    public void sign() {
        // Until this is called, sign stays null.
        sign = ParseDataUtilSign.createSignData(this, this.getClass());
    }
}
