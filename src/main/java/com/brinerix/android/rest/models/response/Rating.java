/*
 * One rating entry with an id, a name, two rating strings and an avatar, with value equality over
 * all five fields.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rating {
    /**
     * Fields are public and mutable as well as exposed by getters; changing one while the object
     * is in a HashSet or is a HashMap key breaks lookup, since hashCode depends on them.
     */
    @SerializedName("id")
    @Expose
    public Long id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("current_rating")
    @Expose
    public String currentRating;
    @SerializedName("total_rating")
    @Expose
    public String totalRating;
    @SerializedName("avatar")
    @Expose
    public String avatar;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCurrentRating() {
        return currentRating;
    }

    public String getTotalRating() {
        return totalRating;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // Rating.
        if (o == null || getClass() != o.getClass()) return false;

        Rating rating = (Rating) o;

        if (id != null ? !id.equals(rating.id) : rating.id != null) return false;
        if (name != null ? !name.equals(rating.name) : rating.name != null) return false;
        if (currentRating != null ? !currentRating.equals(rating.currentRating) : rating.currentRating != null)
            return false;
        if (totalRating != null ? !totalRating.equals(rating.totalRating) : rating.totalRating != null)
            return false;
        return avatar != null ? avatar.equals(rating.avatar) : rating.avatar == null;

    }

    @Override
    public int hashCode() {
        // Folds each field in with the usual 31 multiplier, counting null as 0; with id 1 and all
        // else null the steps give 1, 31, 961, 29791 and 923521.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (currentRating != null ? currentRating.hashCode() : 0);
        result = 31 * result + (totalRating != null ? totalRating.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        return result;
    }
}
