package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An entry ticket of the user. It can be spent while available, until availableTo.
 */
public class Ticket implements Serializable {

    @Expose
    @SerializedName("is_available")
    private Boolean isAvailable;

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @Expose
    @SerializedName("available_to")
    private String availableTo;

    /**
     * A missing is_available counts as not available.
     */
    public boolean isAvailable() {
        return isAvailable != null && isAvailable;
    }

    public String getAvailableTo() {
        return availableTo;
    }
}
