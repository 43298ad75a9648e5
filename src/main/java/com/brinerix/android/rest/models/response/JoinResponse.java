/*
 * Extends StatusResponse with an attach id string returned by a join call.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.SerializedName;

public class JoinResponse extends StatusResponse {
    @SerializedName("attach_id")
    private String attachId;

    public String getAttachId() {
        return attachId;
    }
}
