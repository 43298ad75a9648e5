/*
 * Read-only Gson model of a game record with id, name and created/updated timestamps; it has no
 * setters, so values come only from deserialization, and how the dates parse depends on the Gson
 * instance used, such as the "yyyy-MM-dd HH:mm:ss" one in RestFactory.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Game implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The createdAt
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * @return The updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Game game = (Game) o;

        // All four fields are compared with the same null-safe rule, and Date equality is exact to
        // the millisecond.
        if (id != null ? !id.equals(game.id) : game.id != null) return false;
        if (name != null ? !name.equals(game.name) : game.name != null) return false;
        if (createdAt != null ? !createdAt.equals(game.createdAt) : game.createdAt != null)
            return false;
        return updatedAt != null ? updatedAt.equals(game.updatedAt) : game.updatedAt == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the 31 multiplier, with null counting as 0,
        // so equal games always hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }
}
