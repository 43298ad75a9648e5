/*
 * Registers a push token for a device uuid; the constructor's regId becomes the "fcm_token" value.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class PushNotificationTokenRequest extends BaseRequest {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("fcm_token")
    private String fcmToken;

    public PushNotificationTokenRequest(String uuid, String regId) {
        this.uuid = uuid;
        this.fcmToken = regId;
    }
}
