/*
 * Lists the user's paged history feed and opens a details sheet when a room entry is tapped. The
 * paging base class asks getCall for each page, passes the results through onPreAddedProcessAdded,
 * which uses HistoryItem.prepareData, and shows them with HistoryAdapterV2, which reports taps
 * back to onCellClick. The types and currency lists go with every page request, so
 * setHistoryFilters rewrites them and then reloads.
 */
package com.brinerix.android.v2.fragments;

import android.support.v7.widget.RecyclerView;

import com.brinerix.android.R;
import com.brinerix.android.rest.models.HistoryItem;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.PaginationResponse;
import com.brinerix.android.v2.adapters.HistoryAdapterV2;
import com.brinerix.android.v2.dialogs.RoomGDMDetailsDialogV2;
import com.brinerix.android.v2.dialogs.RoomResultsDetailsDialogV2;

import java.util.ArrayList;

import retrofit2.Call;

public class HistoryFragmentV2 extends BasePagingFragment<HistoryItem> {

    /**
     * Filter values sent as request parameters. Both lists are empty until setHistoryFilters is
     * called, and again after a call with every flag false.
     */
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> currency = new ArrayList<>();

    private static final String ROOM = "room";
    private static final String OTHER = "other";
    private static final String REAL = "real";
    private static final String COINS = "coins";
    private static final String RATING = "rating";

    public static HistoryFragmentV2 newInstance() {
        return new HistoryFragmentV2();
    }

    @Override
    public void onCellClick(HistoryItem item) {
        // Only room entries open a dialog; taps on entries with any other data type do nothing.
        if (item.getDataInstance() instanceof HistoryItem.FeedRoom) {
            Room room = ((HistoryItem.FeedRoom) item.getDataInstance()).getRoom();
            boolean roomIsUnsuccessfulClosed = false;
            // roomIsUnsuccessfulClosed is true only for the two room-closed event types when the room
            // did not close successfully.
            if (item.getType()
                    .equals("com.clashiq.roomclosed") || item.getType()
                    .equals("com.clashiq.game_of_day_roomclosed")) {
                if (!room.isRoomClosedSuccess()) {
                    roomIsUnsuccessfulClosed = true;
                } else {
                    roomIsUnsuccessfulClosed = false;
                }
            }

            // Game-of-day-or-month rooms get the GDM dialog, with null as its second argument;
            // every other room gets the results dialog.
            if (!room.isGameOfDayOrMonth()) {
                showBottomDialog(RoomResultsDetailsDialogV2.newInstance(room, roomIsUnsuccessfulClosed));
            } else {
                showBottomDialog(RoomGDMDetailsDialogV2.newInstance(room, null, roomIsUnsuccessfulClosed));
            }
        }
    }

    @Override
    protected ArrayList<HistoryItem> onPreAddedProcessAdded(ArrayList<HistoryItem> preProcessData) {
        return HistoryItem.prepareData(preProcessData, getContext());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_refresh_recycler_view_v2;
    }

    @Override
    protected Call<PaginationResponse<HistoryItem>> getCall(int page) {
        return getClient().getFeed(page, types, currency);
    }

    @Override
    protected RecyclerView.Adapter getAdapterInstance() {
        return new HistoryAdapterV2(list, this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.history);
    }

    public void setHistoryFilters(boolean results, boolean otherEvents, boolean points, boolean real, boolean rating) {
        // Cleared first, so that repeated calls replace the filters rather than add to them.
        types.clear();
        currency.clear();
        if (results) types.add(ROOM);
        if (otherEvents) types.add(OTHER);
        if (real) currency.add(REAL);
        // The points flag maps to the coins currency value.
        if (points) currency.add(COINS);
        if (rating) currency.add(RATING);

        // Reloads the list so that the new filters reach getCall.
        getData(false, true);
    }
}
