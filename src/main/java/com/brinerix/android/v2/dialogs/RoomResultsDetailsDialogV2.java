/*
 * Shows a room's result table in a bottom dialog: a header with the room's size label,
 * current/maximum players and the room user's avatar, and a sticky-header list of scores. The
 * paging base requests one page through getCall, then passes the rows to onPreAddedProcessAdded.
 * That method merges them with the signed-in user's neighbours and own row, then splits them
 * around that row into resultsLinkedHashMap. The adapter from getAdapterInstance holds that same
 * map, so the map is refilled in place rather than replaced, and onPostNotifyData tells the
 * adapter to redraw all sections.
 */
package com.brinerix.android.v2.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.rest.models.response.PRChartData;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.UsersResultsAdapterV3;
import com.brinerix.android.v2.fragments.BasePagingFragment;
import com.brinerix.android.v2.utils.views.ButtonCQ;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Call;

public class RoomResultsDetailsDialogV2 extends BasePagingFragment<UserResult> implements BaseBottomDialogFragmentV2, View.OnClickListener {

    /**
     * Set only through newInstance and must be non-null before initViews, since initViews,
     * applyData, onClick and getCall all dereference it.
     */
    private Room room;
    private UsersResultsAdapterV3 userAdapter;
    private boolean roomIsUnsuccessfulClosed = false;
    /**
     * Section data shared with the adapter: a key is the row heading a section (null for the
     * section above the user) and its value is the rows under it; insertion order gives section
     * order.
     */
    private LinkedHashMap<UserResult, ArrayList<UserResult>> resultsLinkedHashMap = new LinkedHashMap<>();
    private ImageView userImage;
    private TextView gameName;
    private TextView capacity;
    private ProgressBar progress;

    public static RoomResultsDetailsDialogV2 newInstance(Room room) {
        RoomResultsDetailsDialogV2 dialog = new RoomResultsDetailsDialogV2();
        dialog.setRoom(room);
        return dialog;
    }

    public static RoomResultsDetailsDialogV2 newInstance(Room room, boolean roomIsUnsuccessfulClosed) {
        RoomResultsDetailsDialogV2 dialog = new RoomResultsDetailsDialogV2();
        dialog.setRoom(room);
        dialog.roomIsUnsuccessfulClosed = roomIsUnsuccessfulClosed;
        return dialog;
    }

    private void setRoom(Room room) {
        this.room = room;
    }

    @Override
    protected boolean isPaginationEnabled() {
        // All results arrive in one request, so only one page is ever asked for.
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_room_results_details_v2;
    }

    @Override
    protected boolean isUseTitle() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        view.findViewById(R.id.close).setOnClickListener(this);
        View btnShare = view.findViewById(R.id.share);
        // Sharing is offered only for a private room that is still available; the click handler
        // also needs a non-empty short link.
        btnShare.setVisibility(room.isPrivateRoom() && room.getAvailable() ? View.VISIBLE : View.GONE);
        btnShare.setOnClickListener(this);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        gameName = (TextView) view.findViewById(R.id.gameName);
        capacity = (TextView) view.findViewById(R.id.capacity);
        // Assigning the base class field here is what makes getScrollableView return the list.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        userImage = (ImageView) view.findViewById(R.id.user_image);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.ROOM_DETAILS_GAME_OF_DAY);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
        // Runs last because applyData writes into the views looked up above.
        applyData();
    }

    @Override
    protected void showProgressDialog() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void cancelProgressDialog() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Capacities 2, 6, 12 and 24 map to the duel, small, normal and big labels; any other capacity
     * leaves roomName null, so the label gets no name.
     */
    private void matchRoomsName() {
        String roomName = null;
        switch (room.getCapacity()) {
            case 2:
                roomName = getString(R.string.duel);
                break;
            case 6:
                roomName = getString(R.string.small);
                break;
            case 12:
                roomName = getString(R.string.normal);
                break;
            case 24:
                roomName = getString(R.string.big);
                break;
        }
        gameName.setText(roomName);
    }

    private void applyData() {
        // For example 5 players in a 12-seat room shows "5/12".
        capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
        matchRoomsName();
        if (room.getUserData() != null) {
            userImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(room.getUserData().getAvatar(), userImage);
        } else {
            userImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                SoundManager.negativeClick(v.getContext());
                HitBuilders.EventBuilder builderClose = new HitBuilders.EventBuilder()
                        .setCategory(AnalyticsConstants.CLOSE_ROOM_DETAILS);
                ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builderClose.build());
                getActivity().onBackPressed();
            }
            break;
            case R.id.share: {
                // With a null or empty short link the button does nothing, not even a sound.
                if (!TextUtils.isEmpty(room.getShortLink())) {
                    SoundManager.positiveClick(getContext());
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getText(R.string.promo), room.getShortLink());
                    // The link is both copied to the clipboard and sent to the system share sheet,
                    // prefixed by the share text and a space.
                    clipboard.setPrimaryClip(clip);
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_link_text) + " " + room.getShortLink());

                    startActivity(sharingIntent);
                }
            }
            break;
        }
    }

    @Override
    public ButtonCQ.ModelCQ getDialogButtonModel(Context context) {
        return new ButtonCQ.ModelCQ(false);
    }

    @Override
    public void startRoom() {

    }

    @Override
    public void onCellClick(UserResult item) {

    }


    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    protected Call<PRChartData<UserResult>> getCall(int page) {
        // The page number is ignored; each request uses the room id and a fixed "24" argument.
        return getClient().getRoomScoreResult(room.getId(), "24");
    }

    private PRChartData.UserPlace getUserPlace() {
        // Casts the last raw response, so it assumes that response is a PRChartData with a
        // non-null user place.
        return ((PRChartData) getResponse()).getUserPlace();
    }

    @Override
    protected RecyclerView.Adapter getAdapterInstance() {
        // Kept in a field so onPostNotifyData can reach it; the adapter receives the same map
        // instance this class refills.
        return userAdapter = new UsersResultsAdapterV3(resultsLinkedHashMap, this, room, roomIsUnsuccessfulClosed);
    }

    @Override
    protected ArrayList<UserResult> onPreAddedProcessAdded(ArrayList<UserResult> preProcessData) {
        // LinkedHashSet keeps first-seen order and drops rows equal to an earlier one, so a
        // neighbour already in the fetched page appears once.
        LinkedHashSet<UserResult> linkedHashSet = new LinkedHashSet<>(preProcessData);
        if (getUserPlace().getBetter() != null)
            linkedHashSet.addAll(getUserPlace().getBetter());
        UserData selfUserData = UserStorage.getInstance().getUserData();
        // The user's own row is built from the stored profile plus the place data; the numeric
        // place is turned into a string.
        UserResult userResult = new UserResult(UserStorage.getInstance().getUserData().getId(),
                selfUserData.getName(), selfUserData.getAvatar(), getUserPlace().getTime(), getUserPlace().getPrize(),
                getUserPlace().getRating(), String.valueOf(getUserPlace().getCurrentPlace()));
        // If an equal row is already present, the set keeps the earlier one at its earlier
        // position.
        linkedHashSet.add(userResult);

        if (getUserPlace().getWorst() != null)
            linkedHashSet.addAll(getUserPlace().getWorst());
        // The list is refilled in place in merged order: fetched rows, better rows, own row, worse
        // rows.
        preProcessData.clear();
        preProcessData.addAll(linkedHashSet);
        // get(index) returns the stored instance, which can be the fetched row rather than
        // userResult; if nothing matches, the map stays empty.
        int index = preProcessData.indexOf(userResult);
        resultsLinkedHashMap.clear();
        if (index != -1) {
            UserResult user = preProcessData.get(index);
            if (index == 0) {
                // User first: the user's row is taken out and heads one section holding everyone
                // else, so the returned list omits it.
                preProcessData.remove(index);
                ArrayList<UserResult> userResults = new ArrayList<>(preProcessData);
                resultsLinkedHashMap.put(user, userResults);
            } else if (index == preProcessData.size() - 1) {
                // User last: everyone else goes under the null key, then the user heads an empty
                // section; the returned list omits the user.
                preProcessData.remove(user);
                resultsLinkedHashMap.put(null, new ArrayList<>(preProcessData));
                resultsLinkedHashMap.put(user, new ArrayList<UserResult>());
            } else {
                // Example: merged A, B, S, C gives index 2, so A and B go under the null key and C
                // under S; here the returned list still contains S.
                ArrayList<UserResult> userUp = new ArrayList<>(preProcessData.subList(0, index));
                ArrayList<UserResult> userDown = new ArrayList<>(preProcessData.subList(index + 1, preProcessData.size()));
                resultsLinkedHashMap.put(null, userUp);
                resultsLinkedHashMap.put(user, userDown);
            }
        }

        return preProcessData;
    }

    @Override
    public void cleanData() {
        super.cleanData();
        // Also empties the sections so the shared map keeps no stale rows after a reset.
        resultsLinkedHashMap.clear();
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Sticky headers fit the sectioned adapter built from resultsLinkedHashMap.
        return new StickyHeaderLayoutManager();
    }

    @Override
    protected void onPostNotifyData() {
        super.onPostNotifyData();
        // Redraws every section because onPreAddedProcessAdded rebuilt the map behind the adapter.
        userAdapter.notifyAllSectionsDataSetChanged();
    }

}
