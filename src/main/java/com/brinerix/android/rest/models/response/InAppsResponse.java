/*
 * Lists purchasable products in two groups, coins and real, plus two integers, invite and
 * advertising.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.InAppProduct;

import java.util.List;

public class InAppsResponse {
    /**
     * Boxed, so null when absent.
     */
    @SerializedName("invite")
    @Expose
    private Integer invite;
    @SerializedName("advertising")
    @Expose
    private Integer advertising;
    /**
     * Explicitly null, so a missing key leaves the getter returning null rather than an empty
     * list.
     */
    @SerializedName("coins")
    @Expose
    private List<InAppProduct> coinsList = null;
    @SerializedName("real")
    @Expose
    private List<InAppProduct> realList = null;

    public Integer getInvite() {
        return invite;
    }

    public Integer getAdvertising() {
        return advertising;
    }

    public List<InAppProduct> getCoinsList() {
        return coinsList;
    }

    public List<InAppProduct> getRealList() {
        return realList;
    }
}
