/*
 * Carries the user-to-room link record that Room exposes through getPivot: the two ids, creation,
 * update and solve timestamps and an optional promo code id, all filled by Gson and read-only from
 * code.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Pivot implements Serializable {

    @Expose
    @SerializedName("user_id")
    private Long userId;

    @Expose
    @SerializedName("room_id")
    private Long roomId;

    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;

    @Expose
    @SerializedName("solved_at")
    private Date solvedAt;

    /**
     * Not part of equals or hashCode, so pivots that differ only in promo code compare equal.
     */
    @Expose
    @SerializedName("promo_code_id")
    private String promoCodeId;

    public String getPromoCodeId(){
        return promoCodeId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getSolvedAt() {
        return solvedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pivot pivot = (Pivot) o;

        // Compares the five remaining fields null-safely in turn; two nulls count as equal, a null
        // against a value does not.
        if (userId != null ? !userId.equals(pivot.userId) : pivot.userId != null) return false;
        if (roomId != null ? !roomId.equals(pivot.roomId) : pivot.roomId != null) return false;
        if (createdAt != null ? !createdAt.equals(pivot.createdAt) : pivot.createdAt != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(pivot.updatedAt) : pivot.updatedAt != null)
            return false;
        return solvedAt != null ? solvedAt.equals(pivot.solvedAt) : pivot.solvedAt == null;

    }

    @Override
    public int hashCode() {
        // Folds the same five fields as equals with the usual 31 multiplier, nulls contributing 0,
        // so equal pivots always hash alike.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (roomId != null ? roomId.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (solvedAt != null ? solvedAt.hashCode() : 0);
        return result;
    }
}
