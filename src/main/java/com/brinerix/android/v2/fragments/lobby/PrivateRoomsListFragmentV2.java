/*
 * Lists private rooms for one currency, using the room ids stored for that currency to page
 * through the server's private room results. Tapping a room uses the shared room handling of the
 * base class. Visited rooms from a response become the adapter's header when present. A scroll
 * analytics event is sent each time the user starts dragging the list.
 */
package com.brinerix.android.v2.fragments.lobby;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.PrivateRoomResponse;
import com.brinerix.android.v2.adapters.PrivateRoomsAdapterV2;
import com.brinerix.android.v2.utils.DynamicLinkStorage;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import retrofit2.Call;

public class PrivateRoomsListFragmentV2 extends BaseRoomManagerFragmentV2 {

    /**
     * Set only through `setCurrency`. It is the key for the stored room ids and is also sent as a
     * request parameter.
     */
    private String currency;

    public static PrivateRoomsListFragmentV2 newInstance(String currency) {
        return new PrivateRoomsListFragmentV2().setCurrency(currency);
    }

    public PrivateRoomsListFragmentV2 setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected void onViewCreate() {
        super.onViewCreate();
        // One analytics event per drag start; settling and idle states send nothing.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                 super.onScrollStateChanged(recyclerView, newState);
                                                 if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                                     HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.SCROLL_PRIVATE_ROOMS_LIST);

                                                     ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                                                 }
                                             }
                                         }
        );

    }

    /**
     * If the paging call has already run, the spinner is shown and a refresh starts, so the list
     * reloads when the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (call.isExecuted()) {
            swipeRefreshLayout.setRefreshing(true);
            onRefreshStarted();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_refresh_recycler_view_v3;
    }

    @Override
    protected Call<PrivateRoomResponse> getCall(int page) {
        // The ids come from the dynamic link storage for this currency. When that queue is empty,
        // the single id 1 is added before the request is built.
        LinkedBlockingQueue<Long> ids = DynamicLinkStorage.getInstance(getContext()).getArrayIds(currency);
        if (ids.isEmpty())
            ids.add(1l);
        return getClient().getPrivateRooms(ids, currency, page);
    }

    @Override
    protected ArrayList<Room> onPreAddedProcessAdded(ArrayList<Room> preProcessData) {
        // The header is only set when the response has visited rooms; otherwise the adapter's
        // header is left as it was.
        if (((PrivateRoomResponse) getResponse()).getVisited() != null && !((PrivateRoomResponse) getResponse()).getVisited().isEmpty()) {
            getAdapter().setHeaderListData(((PrivateRoomResponse) getResponse()).getVisited());
            getAdapter().setHeader(true);
        }
        return super.onPreAddedProcessAdded(preProcessData);
    }

    @Override
    protected RecyclerView.Adapter getAdapterInstance() {
        return new PrivateRoomsAdapterV2(list, this, false);
    }

    @Override
    public PrivateRoomsAdapterV2 getAdapter() {
        return (PrivateRoomsAdapterV2) super.getAdapter();
    }

    @Override
    public void onCellClick(Room item) {
        processRoom(item);
    }

}
