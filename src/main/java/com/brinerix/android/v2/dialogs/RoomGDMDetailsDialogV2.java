/*
 * Shows the results screen for a game-of-the-day or game-of-the-month room. Header fields come
 * straight from the Room, and the ranking comes from one non-paginated score request.
 * onPreAddedProcessAdded merges the fetched rows, the neighbours above and below the user, and the
 * user's own row into an ordered, duplicate-free list, then splits it into sections in
 * resultsLinkedHashMap. The sticky-header adapter reads sections from that same map, and
 * onPostNotifyData refreshes them. The bottom button model and startRoom decide between topping up
 * and trying again, and hand the click to the listener.
 */
package com.brinerix.android.v2.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.rest.models.response.PRChartData;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.UsersResultsAdapterV3;
import com.brinerix.android.v2.fragments.BasePagingFragment;
import com.brinerix.android.v2.utils.views.ButtonCQ;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Call;

public class RoomGDMDetailsDialogV2 extends BasePagingFragment<UserResult> implements BaseBottomDialogFragmentV2, View.OnClickListener {

    private ProgressBar progress;
    private TextView gameName, usersCount, tryCount, prize;
    private View bottomCountUsers;
    private Room room;
    private BaseFragmentDialog.ResultListener listener;
    private ImageView iconCurrency;
    private UsersResultsAdapterV3 userAdapter;
    /**
     * Set only through the three-argument factory; otherwise false. It is handed to the adapter
     * when the adapter is created.
     */
    private boolean roomIsUnsuccessfulClosed = false;
    /**
     * Section map shared by reference with the adapter, so it is cleared and refilled, never
     * replaced. A null key is a section without a header, the user's own row as key is the sticky
     * header, and insertion order is display order.
     */
    private LinkedHashMap<UserResult, ArrayList<UserResult>> resultsLinkedHashMap = new LinkedHashMap<>();

    public static RoomGDMDetailsDialogV2 newInstance(Room room, BaseFragmentDialog.ResultListener listener) {
        RoomGDMDetailsDialogV2 f = new RoomGDMDetailsDialogV2();
        f.setRoom(room);
        f.setListener(listener);
        return f;

    }

    /**
     * Same as the two-argument factory, but also records whether the room closed unsuccessfully so
     * the adapter can show that state.
     */
    public static RoomGDMDetailsDialogV2 newInstance(Room room, BaseFragmentDialog.ResultListener listener, boolean roomIsUnsuccessfulClosed) {
        RoomGDMDetailsDialogV2 f = new RoomGDMDetailsDialogV2();
        f.setRoom(room);
        f.setListener(listener);
        f.roomIsUnsuccessfulClosed = roomIsUnsuccessfulClosed;
        return f;
    }

    @Override
    protected boolean isPaginationEnabled() {
        return false;
    }

    public void setListener(BaseFragmentDialog.ResultListener listener) {
        this.listener = listener;
    }

    private void setRoom(Room room) {
        this.room = room;
    }

    @Override
    protected boolean isUseTitle() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_room_gdm_details_v3;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        v.findViewById(R.id.close).setOnClickListener(this);
        progress = v.findViewById(R.id.progress);
        gameName = v.findViewById(R.id.gameName);
        usersCount = v.findViewById(R.id.usersCount);
        tryCount = v.findViewById(R.id.tryCount);
        prize = v.findViewById(R.id.prize);
        bottomCountUsers = v.findViewById(R.id.bottom_view);

        // Assigns the base class's recyclerView field, which getScrollableView returns.
        recyclerView = v.findViewById(R.id.recyclerView);
        iconCurrency = v.findViewById(R.id.iconCurrency);
        recyclerView.setNestedScrollingEnabled(true);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.ROOM_DETAILS_GAME_OF_DAY);
        ClashIQAnalytics.getGoogleAnalytics(getContext())
                .send(event.build());
        // Runs last because it writes into the views looked up above.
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

    private void applyData() {
        usersCount.setText(String.valueOf(room.getCurrentCapacity()));
        // The month label needs both a game-of-month room and the "coin" currency; any other
        // combination shows the day label.
        gameName.setText(getString((room.isGameOfMonth() && room.getCurrency().equals("coin")) ? R.string.game_of_month : R.string.game_of_day));
        // The remaining-tries count uses the same condition that enables the try-again button.
        // INVISIBLE hides it but keeps its space in the layout.
        if (checkPlayButtonVisible()) {
            tryCount.setText(getContext().getResources().getQuantityString(R.plurals.gamesLast, room.getParticipation().getJoinsCount(), room.getParticipation().getJoinsCount()));
        } else {
            tryCount.setVisibility(View.INVISIBLE);
        }
        prize.setText(String.valueOf(room.getTotalPrize()));
        iconCurrency.setImageResource(room.getCurrencyIcon());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                SoundManager.negativeClick(v.getContext());
                HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                        .setCategory(AnalyticsConstants.CLOSE_ROOM_DETAILS_GAME_OF_DAY);
                ClashIQAnalytics.getGoogleAnalytics(getContext())
                        .send(event.build());
                getActivity().onBackPressed();
                break;
        }
    }


    @Override
    public ButtonCQ.ModelCQ getDialogButtonModel(Context context) {
        // When more money is needed, a top-up button with no price is always enabled. Otherwise a
        // try-again button shows the room cost and is enabled only when checkPlayButtonVisible
        // holds.
        return room.needMoreMoney() ? new ButtonCQ.ModelCQ(context.getString(R.string.top_up), null, room.getCurrencyIcon(), R.drawable.btn_yellow_clickable_v2, true) : new ButtonCQ.ModelCQ(context.getString(R.string.try_again),
                String.valueOf(room.getCost()), room.getCurrencyIconWithBorder(), R.drawable.btn_yellow_clickable_v2, checkPlayButtonVisible());
    }

    private boolean checkPlayButtonVisible() {
        // True only when the participation has no balance cause and at least one join is left;
        // with zero joins both the tries text and try-again stay off.
        return !room.getParticipation().hasCauseBalance() && room.getParticipation().getJoinsCount() > 0;
    }

    @Override
    public void startRoom() {
        // Without a listener the press does nothing, not even a sound.
        if (listener != null) {
            if (room.needMoreMoney()) {
                SoundManager.positiveClick(getContext());
            } else {
                SoundManager.playButtonSound(getContext());
            }
            // Both the top-up and the try-again path report the same null result.
            listener.onResult(null);
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onCellClick(UserResult item) {

    }

    @Override
    protected Call<PRChartData<UserResult>> getCall(int page) {
        // The page argument is ignored because isPaginationEnabled returns false; the room id and
        // the string "20" are sent on every call.
        return getClient().getRoomScoreResult(room.getId(), "20");
    }

    /**
     * Example: fetched [A, B], better [B], user U, worse [C]. The set becomes A, B, U, C and U
     * sits at position 2, which is neither first nor last. So [A, B] goes under the null key, and
     * U becomes the header over [C, count row].
     */
    @Override
    protected ArrayList<UserResult> onPreAddedProcessAdded(ArrayList<UserResult> preProcessData) {

        //LinkedHashSet is used to remove duplicates, but preserve order
        LinkedHashSet<UserResult> linkedHashSet = new LinkedHashSet<>(preProcessData);

        // The better and worse neighbour lists may be null, so each is checked before adding.
        if(getUserPlace().getBetter() != null) {
            linkedHashSet.addAll(getUserPlace().getBetter());
        }

        UserData userData = UserStorage.getInstance().getUserData();

        // The user's row is built from locally stored profile data plus the place, time, prize and
        // rating in the response. It only merges with a fetched row if UserResult equality treats
        // them as equal.
        UserResult userResult = new UserResult(UserStorage.getInstance().getUserData().getId(),
                userData.getName(),
                userData.getAvatar(),
                getUserPlace().getTime(),
                getUserPlace().getPrize(),
                getUserPlace().getRating(),
                String.valueOf(getUserPlace().getCurrentPlace()));
        linkedHashSet.add(userResult);

        if(getUserPlace().getWorst() != null) {
            linkedHashSet.addAll(getUserPlace().getWorst());
        }

        // The caller's list is rewritten in place and returned, so the flat list matches the
        // section map.
        preProcessData.clear();
        preProcessData.addAll(linkedHashSet);
        // If a fetched row equals the user's row, the set keeps the earlier one, so pos and
        // mUserResult refer to that fetched row.
        int pos = preProcessData.indexOf(userResult);

        resultsLinkedHashMap.clear();

        if(pos != -1) {
            UserResult mUserResult = preProcessData.get(pos);

            //if least 1 ranking, so place header to the top
            if(pos == 0) {
                preProcessData.remove(pos);
                ArrayList<UserResult> finalList = new ArrayList<>(preProcessData);

                UserResult resultCount = new UserResult();
                resultCount.setCountOfUsers(response.getTotal());
                finalList.add(resultCount);

                resultsLinkedHashMap.put(mUserResult, finalList);

            //if last 1 ranking, so place header to the bottom
            } else if(pos == preProcessData.size() - 1) {
                // User ranked last: all other rows form a headerless section, and the user's
                // header holds only the total-count row.
                preProcessData.remove(mUserResult);

                ArrayList<UserResult> finalList = new ArrayList<>();

                UserResult resultCount = new UserResult();
                resultCount.setCountOfUsers(response.getTotal());
                finalList.add(resultCount);

                resultsLinkedHashMap.put(null, new ArrayList<>(preProcessData));
                resultsLinkedHashMap.put(mUserResult, finalList);

            //with header in the middle
            } else {
                // The subLists are copied so that later list changes don't alter the sections.
                ArrayList<UserResult> topList = new ArrayList<>(preProcessData.subList(0, pos));
                ArrayList<UserResult> bottomList = new ArrayList<>(preProcessData.subList(pos + 1, preProcessData.size()));

                UserResult resultCount = new UserResult();
                resultCount.setCountOfUsers(response.getTotal());
                bottomList.add(resultCount);

                resultsLinkedHashMap.put(null, topList);
                resultsLinkedHashMap.put(mUserResult, bottomList);

            }

        }

        return preProcessData;
    }

    @Override
    public void cleanData() {
        super.cleanData();
        // The map is cleared together with the base data so that the adapter shows no stale
        // sections.
        resultsLinkedHashMap.clear();
    }

    private PRChartData.UserPlace getUserPlace() {
        // getResponse is cast to the raw PRChartData type to read the user's place.
        return (((PRChartData) getResponse()).getUserPlace());
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new StickyHeaderLayoutManager();
    }

    @Override
    protected RecyclerView.Adapter getAdapterInstance() {
        // The adapter is kept in userAdapter so that onPostNotifyData can refresh its sections.
        return userAdapter = new UsersResultsAdapterV3(resultsLinkedHashMap, this, room, roomIsUnsuccessfulClosed);
    }

    @Override
    protected void onPostNotifyData() {
        super.onPostNotifyData();
        // Sections are built from the map, so the adapter also needs a section-level change
        // notification after the base refresh.
        userAdapter.notifyAllSectionsDataSetChanged();
        if(getUserPlace().getCurrentPlace() != null && list.size() > getUserPlace().getCurrentPlace() - 1) {

        }
    }
}
