/*
 * Holds the server's answer on whether the user may join a room: a flag, a cause string when
 * refused, a status and a join count, read by Gson from snake_case keys. Room's join checks read
 * the flag and the two cause tests.
 */
package com.brinerix.android.rest.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Participation implements Serializable{

    /**
     * Compared with equalsIgnoreCase, so a server value in any letter case counts as the balance
     * cause.
     */
    private static final String BALANCE_PROBLEM = "user.balance.insufficient_funds";

    @Expose
    @SerializedName("can_join")
    private Boolean canJoin = false;

    @Expose
    @SerializedName("cause")
    private String cause;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("joins_count")
    private Integer joinsCount;

    public Boolean canJoin() {
        return canJoin;
    }

    public String getCause() {
        return cause;
    }

    public boolean hasCauseBalance() {
        return !TextUtils.isEmpty(cause) && BALANCE_PROBLEM.equalsIgnoreCase(cause);
    }

    public boolean hasCause10Min() {
        // True for any non-empty cause other than the balance key; null or empty makes both cause
        // tests false.
        return !TextUtils.isEmpty(cause) && !BALANCE_PROBLEM.equalsIgnoreCase(cause);
    }

    public void setCanJoin(Boolean canJoin) { this.canJoin = canJoin; }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getJoinsCount() {
        return joinsCount;
    }

    public void setJoinsCount(Integer joinsCount) {
        this.joinsCount = joinsCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Participation that = (Participation) o;

        // cause is left out of equality and of hashCode, so two objects differing only in cause
        // are equal.
        if (canJoin != null ? !canJoin.equals(that.canJoin) : that.canJoin != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        return joinsCount != null ? joinsCount.equals(that.joinsCount) : that.joinsCount == null;

    }

    @Override
    public int hashCode() {
        int result = canJoin != null ? canJoin.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (joinsCount != null ? joinsCount.hashCode() : 0);
        return result;
    }
}
