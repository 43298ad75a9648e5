/*
 * Wraps a single language string as a JSON body under the key "language".
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("language")
    private String language;

    public Language(String language) {
        this.language = language;
    }

}
