/*
 * Purchase payload with a token and a package id; it has no BaseRequest fields.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
    @SerializedName("token")
    private String token;
    @SerializedName("in_app_package_id")
    private Integer packageId;
    @SerializedName("service")
    private String service;

    public PurchaseRequest(String token, Integer inAppId) {
        this.token = token;
        this.packageId = inAppId;
        // Fixed for every instance; callers cannot choose the service.
        this.service = "android";
    }

}
