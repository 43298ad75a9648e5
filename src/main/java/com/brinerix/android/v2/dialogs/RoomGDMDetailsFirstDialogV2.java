/*
 * Shows the pre-play details for a game-of-the-day or game-of-the-month room. Texts come from the
 * Room and its maximum prize, and a list of theoretical scores is loaded by room id into a map
 * shared with the adapter. initViews wires the list and starts the request. The response callback
 * replaces the map's contents, notifies the adapter and hides the progress bar. The bottom button
 * prefers a ticket matching the room's currency type before falling back to top-up or paying the
 * cost; startRoom plays a sound and reports to the listener.
 */
package com.brinerix.android.v2.dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.TheoryScore;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.RoomDetailsDialogAdapterV2;
import com.brinerix.android.v2.fragments.BaseFragmentV2;
import com.brinerix.android.v2.utils.views.ButtonCQ;

import java.util.HashMap;

public class RoomGDMDetailsFirstDialogV2 extends BaseFragmentV2 implements BaseBottomDialogFragmentV2, View.OnClickListener  {
    private ProgressBar progress;
    private TextView gameName, ruleText, usersCount, tryCount, prize;
    private Room room;
    private BaseFragmentDialog.ResultListener listener;
    private ImageView iconCurrency, bobImage;
    /**
     * Filled only by the score request and shared by reference with the adapter, so it is changed
     * in place rather than reassigned.
     */
    private HashMap<String, TheoryScore> data = new HashMap<>();

    private RecyclerView recyclerView;
    private RoomDetailsDialogAdapterV2 adapter;
    private LinearLayoutManager layoutManager;

    public static RoomGDMDetailsFirstDialogV2 newInstance(Room room, BaseFragmentDialog.ResultListener listener) {
        RoomGDMDetailsFirstDialogV2 f = new RoomGDMDetailsFirstDialogV2();
        f.setRoom(room);
        f.setListener(listener);
        return f;
    }

    public void setListener(BaseFragmentDialog.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isUseTitle() {
        return false;
    }

    private void setRoom(Room room) {
        this.room = room;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_room_gdm_first_details_v2;
    }

    @Override
    protected void initViews(View v) {

        v.findViewById(R.id.close).setOnClickListener(this);
        progress = v.findViewById(R.id.progress);
        recyclerView = v.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter exists before the request starts, so the callback always has an adapter to
        // notify.
        recyclerView.setAdapter(adapter = new RoomDetailsDialogAdapterV2(data, room));
        // Started before the text views are found; its callbacks only touch progress, data and
        // adapter, which are all already set by this point.
        getPriceData();
        gameName = v.findViewById(R.id.gameName);
        usersCount = v.findViewById(R.id.usersCount);
        ruleText = v.findViewById(R.id.ruleText);
        tryCount = v.findViewById(R.id.tryCount);
        prize = v.findViewById(R.id.prize);
        iconCurrency = v.findViewById(R.id.iconCurrency);
        bobImage = v.findViewById(R.id.bobImage);

        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.ROOM_DETAILS_GAME_OF_DAY);
        ClashIQAnalytics.getGoogleAnalytics(getContext())
                .send(event.build());
        applyData();
    }

    private void getPriceData() {
        enqueue(getClient().getTheoreticalScore(room.getId()), new RestFactory.CallbackResponse<HashMap<String, TheoryScore>>(false) {
            @Override
            public void result(HashMap<String, TheoryScore> data) {
                cancelDialog();
                // Clearing first makes a reload replace the earlier scores instead of merging into
                // them.
                RoomGDMDetailsFirstDialogV2.this.data.clear();
                RoomGDMDetailsFirstDialogV2.this.data.putAll(data);
                RoomGDMDetailsFirstDialogV2.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void showProgressDialogCallback() {
                RoomGDMDetailsFirstDialogV2.this.progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void cancelDialog() {
                RoomGDMDetailsFirstDialogV2.this.progress.setVisibility(View.GONE);
            }
        });
    }

    private void applyData() {
        // An empty participation status selects the first-try rule text; any status selects the
        // next-try text. The month variant again needs both game-of-month and the "coin" currency.
        if (TextUtils.isEmpty(room.getParticipation().getStatus())) {
            ruleText.setText((room.isGameOfMonth() && room.getCurrency().equals("coin")) ? R.string.first_try_room_of_month : R.string.first_try_room_of_day);
        } else {
            ruleText.setText((room.isGameOfMonth() && room.getCurrency().equals("coin")) ? R.string.next_try_room_of_month : R.string.next_try_room_of_day);
        }
        usersCount.setText(String.valueOf(room.getCurrentCapacity()));
        gameName.setText(getString((room.isGameOfMonth() && room.getCurrency().equals("coin")) ? R.string.game_of_month : R.string.game_of_day));
        // Unlike the results screen, the remaining-tries count is always shown here.
        tryCount.setText(getContext().getResources().getQuantityString(R.plurals.gamesLast, room.getParticipation().getJoinsCount(),
                room.getParticipation().getJoinsCount()));
        // The prize and its icon come from the room's maximum prize.
        prize.setText(String.valueOf(room.getMaxPrize().getAmount()));
        iconCurrency.setImageResource(room.getMaxPrize().getCurrencyIcon());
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
        UserData user = UserStorage.getInstance().getUserData();
        // Tickets are checked in a fixed order: real tickets, then immortal real tickets for
        // real-currency rooms, then coin tickets for other rooms. Example: a real-currency room
        // with an empty real list but one immortal ticket takes the second branch. Each ticket
        // button shows "1" and is enabled.
        if (room.isRealCurrency() && user.getListRealTickets() != null && !user.getListRealTickets().isEmpty()) {
            return new ButtonCQ.ModelCQ(context.getString(R.string.play), "1",
                    R.drawable.icon_ticket_blue_v2, R.drawable.btn_yellow_clickable_v2, true);
        } else if (room.isRealCurrency() && user.getListImmortalRealTickets() != null && !user.getListImmortalRealTickets().isEmpty()) {
            return new ButtonCQ.ModelCQ(context.getString(R.string.play), "1",
                    R.drawable.icon_ticket_v2, R.drawable.btn_yellow_clickable_v2, true);
        } else if (!room.isRealCurrency() && user.getListCoinTickets() != null && !user.getListCoinTickets().isEmpty()) {
            return new ButtonCQ.ModelCQ(context.getString(R.string.play), "1",
                    R.drawable.icon_ticket_red_v2, R.drawable.btn_yellow_clickable_v2, true);
        } else {
            // Without a usable ticket, a top-up button is shown if money is short. Otherwise a
            // play button shows the cost and is enabled unless the participation has a balance
            // cause.
            return room.needMoreMoney() ? new ButtonCQ.ModelCQ(context.getString(R.string.top_up), null, room.getCurrencyIcon(), R.drawable.btn_yellow_clickable_v2, true) : new ButtonCQ.ModelCQ(context.getString(R.string.play),
                    String.valueOf(room.getCost()), room.getCurrencyIconWithBorder(), R.drawable.btn_yellow_clickable_v2, !room.getParticipation().hasCauseBalance());
        }
    }

    @Override
    public void startRoom() {
        // Without a listener the press is ignored. Otherwise a top-up plays the positive click, a
        // play plays the button sound, and both report a null result.
        if (listener != null) {
            if (room.needMoreMoney()) {
                SoundManager.positiveClick(getContext());
            } else {
                SoundManager.playButtonSound(getContext());
            }
            listener.onResult(null);
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
