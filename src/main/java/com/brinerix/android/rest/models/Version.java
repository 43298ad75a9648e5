package com.brinerix.android.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Data model for synchronization version of the application with server side
 */
public class Version {

    /**
     * Version of application and it is equals — server side supports this version
     */
    public static final String APP_VERSION = "v.2.0.0-alpha";

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }

    /**
     * Requires version to be non-null. The match against APP_VERSION ignores case.
     */
    public boolean isSameVersion() {
        return version.equalsIgnoreCase(APP_VERSION);
    }
}
