package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the answers that carry a "status"; "ok" (any case) means success.
 */
public class StatusResponse {
    private static final String OK = "ok";

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * A null status never counts as success.
     */
    public boolean isSuccess() {
        return OK.equalsIgnoreCase(status);
    }
}
