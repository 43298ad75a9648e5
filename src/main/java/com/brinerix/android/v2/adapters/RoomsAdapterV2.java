/*
 * Shows game rooms as clickable cards and reports the tapped Room to an RVClickListener. The first
 * onCreateViewHolder call caches the context, the inflater and two dp-based margins that every
 * later bind uses. Game-of-day or game-of-month rooms get a background, a countdown, a prize-fund
 * title and a participation state (either retry or finished). Other rooms show a play button or a
 * best-score frame depending on canJoin. A ticket pass then may show the cost as "1", and an owner
 * pass may replace the countdown with the owner's name. Each clickable view stores its position in
 * its tag, and onClick resolves that position against roomList when the tap happens.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.Ticket;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RoomsAdapterV2 extends RecyclerView.Adapter<RoomsAdapterV2.ViewHolder> implements View.OnClickListener {

    /**
     * Replaced by setRoomList and extended by addEventItems; positions stored in view tags index
     * into whichever list is current at click time.
     */
    private List<Room> roomList;
    private LayoutInflater inflater;
    private Context context;

    private RVClickListener<Room> listener;
    private UserData userData;

    /**
     * Pixel sizes of 13dp and 10dp; the 13dp value also serves as the bottom margin of the last
     * row.
     */
    private int marginTopGameOfDay;
    private int marginTopGeneral;

    public RoomsAdapterV2(List<Room> roomList, RVClickListener<Room> listener) {
        this.roomList = roomList;
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying, so the caller must trigger a refresh.
     */
    public void setRoomList(List<Room> items) {
        this.roomList = items;
    }

    /**
     * Appends to the current list in place, so that list must be mutable, and then redraws every
     * row.
     */
    public void addEventItems(List<Room> items) {
        roomList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            context = parent.getContext();

            marginTopGameOfDay = (int) Utils.convertDpToPixel(13F, context);
            marginTopGeneral = (int) Utils.convertDpToPixel(10F, context);

            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_room_v3, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Room room = roomList.get(position);

        boolean isGODOrGOM = room.isGameOfDayOrMonth();

        holder.bgItemRoom.setVisibility(isGODOrGOM ? View.VISIBLE : View.GONE);

        // Margins are recomputed and reapplied on every bind because recycled holders keep earlier
        // params. For example, in a 5-room list only position 4 gets the 13dp bottom margin.
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.topMargin = isGODOrGOM ? marginTopGameOfDay : marginTopGeneral;
        if (position == roomList.size() - 1) {
            params.bottomMargin = marginTopGameOfDay;
        } else {
            params.bottomMargin = 0;
        }
        holder.itemView.setLayoutParams(params);

        // The same currency icon is the fallback for iconCount in each ticket branch below.
        int currencyIcon = room.getCurrencyIcon();

        holder.iconPrize.setImageResource(currencyIcon);

        holder.timeForGameOfDay.setVisibility(isGODOrGOM ? View.VISIBLE : View.GONE);
        holder.prizeTitle.setText(isGODOrGOM ? context.getString(R.string.prize_fund_) : context.getString(R.string.grand_prize));
        holder.countRating.setText(String.valueOf(room.getMaxRating()));

        matchRoomsName(room, holder, isGODOrGOM);

        holder.playView.setImageResource(room.getPlayIcon());

        // The deadline is the creation time plus the default zone's raw offset plus the duration
        // in hours. For example, a duration of 24 adds 86,400,000 ms; the 1000L factor makes the
        // final product a long.
        if (isGODOrGOM) {
            Date displayTime = new Date(
                    room.getCreatedAt().getTime()
                            + TimeZone.getDefault().getRawOffset()
                            + room.getDuration() * 60 * 60 * 1000L);

            // Remaining milliseconds, which are negative once the deadline has passed; Utils
            // formats the value into the countdown text.
            long time = displayTime.getTime() - System.currentTimeMillis();

            holder.timeForGameOfDay.setText(Utils.getTimeHHMMRoomTime(context, time));

            // A non-empty participation status selects the joined layout; a joins count of zero
            // then selects the finished state with the best-score frame and the disabled overlay,
            // and otherwise selects the retry view.
            if (!TextUtils.isEmpty(room.getParticipation().getStatus())) {
                boolean finish = room.getParticipation().getJoinsCount() == 0;
                holder.playView.setVisibility(View.GONE);

                if (finish) {
                    holder.retry.setVisibility(View.GONE);
                    holder.timeResult.setVisibility(View.VISIBLE);
                    holder.timeResult.setText(room.getYourBestScore() == null ?
                            context.getString(R.string.na) : Utils.getTime(room.getYourBestScore()));
                    holder.timeResult.setBackgroundResource(room.getFrameListTimeIcon());
                    holder.disabled.setVisibility(View.VISIBLE);
                } else {
                    holder.retry.setVisibility(View.VISIBLE);
                    holder.timeResult.setVisibility(View.GONE);
                    holder.disabled.setVisibility(View.GONE);
                    holder.timeRetry.setText(room.getYourBestScore() == null ?
                            context.getString(R.string.na) : Utils.getTime(room.getYourBestScore()));
                }

                // A finished room shows a cost of "0" instead of the room's cost.
                holder.cost.setText(finish ? "0" : String.valueOf(room.getCost()));
            } else {
                holder.playView.setVisibility(View.VISIBLE);
                holder.timeResult.setVisibility(View.GONE);
                holder.retry.setVisibility(View.GONE);
                holder.disabled.setVisibility(View.GONE);
                // Replaces the play icon that was set from room.getPlayIcon() above, for rooms
                // with no participation status.
                holder.playView.setImageResource(R.drawable.icon_play_god_rate);
                holder.cost.setText(String.valueOf(room.getCost()));
            }
        } else {
            holder.retry.setVisibility(View.GONE);

            // Joinable regular rooms show the play button; others show the best score (or "n/a")
            // over the disabled overlay.
            if (room.canJoin()) {
                holder.playView.setImageResource(room.getPlayIcon());
                holder.playView.setVisibility(View.VISIBLE);
                holder.disabled.setVisibility(View.GONE);
                holder.timeResult.setVisibility(View.GONE);
            } else {
                holder.disabled.setVisibility(View.VISIBLE);
                holder.timeResult.setVisibility(View.VISIBLE);
                holder.timeResult.setText(room.getYourBestScore() == null ?
                        context.getString(R.string.na) : Utils.getTime(room.getYourBestScore()));
                holder.timeResult.setBackgroundResource(room.getFrameListTimeIcon());
                holder.playView.setVisibility(View.GONE);
            }

            holder.cost.setText(String.valueOf(room.getCost()));
        }

        // For game-of-day/month rooms not yet joined, a ticket changes the cost text to "1". The
        // branches are checked in order: real tickets, then immortal real tickets, then coin
        // tickets. Only the first ticket of a list is checked for availability; an unavailable one
        // leaves the normal cost and currency icon.
        if (room.isGameOfDayOrMonth()) {
            // User data is read from storage on every bind, so ticket lists reflect whatever
            // storage holds at that moment.
            UserData userData = UserStorage.getInstance().getUserData();
            if (room.isRealCurrency() && userData.getListRealTickets() != null
                    && !userData.getListRealTickets().isEmpty()
                    && TextUtils.isEmpty(room.getParticipation().getStatus())) {

                Ticket ticketData = userData.getListRealTickets().get(0);

                if (ticketData.isAvailable()) {
                    holder.iconCount.setImageResource(room.getTicketIcon());
                    holder.cost.setText("1");
                } else {
                    holder.iconCount.setImageResource(currencyIcon);
                }
            } else if (room.isRealCurrency() && userData.getListImmortalRealTickets() != null
                    && !userData.getListImmortalRealTickets().isEmpty()
                    && TextUtils.isEmpty(room.getParticipation().getStatus())) {
                // Immortal tickets are not checked for availability and always use the fixed
                // ticket drawable.
                holder.iconCount.setImageResource(R.drawable.icon_ticket_v2);
                holder.cost.setText("1");
            } else if (!room.isRealCurrency() && userData.getListCoinTickets() != null
                    && !userData.getListCoinTickets().isEmpty()
                    && TextUtils.isEmpty(room.getParticipation().getStatus())) {
                Ticket ticketData = userData.getListCoinTickets().get(0);
                if (ticketData.isAvailable()) {
                    holder.iconCount.setImageResource(room.getTicketIcon());
                    holder.cost.setText("1");
                } else {
                    holder.iconCount.setImageResource(currencyIcon);
                }
            } else {
                holder.iconCount.setImageResource(currencyIcon);
            }
        } else {
            holder.iconCount.setImageResource(currencyIcon);
        }

        // When the room carries owner data, the timeForGameOfDay text becomes either the my_game
        // string or the owner's name, replacing any countdown set earlier, and the view is shown
        // even for regular rooms.
        if (room.getUserData() == null) {
            holder.avatar.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.timeForGameOfDay.setVisibility(View.VISIBLE);
            holder.timeForGameOfDay.setText(
                    room.getUserData().getId().equals(UserStorage.getInstance().getUserData().getId()) ?
                            holder.itemView.getContext().getString(R.string.my_game) :
                            room.getUserData().getName());

            ImageLoader.getInstance()
                    .displayImage(room.getUserData().getAvatar(), holder.avatar);
        }

        // For example, a regular room shows "3/6", while a game-of-day room shows only "3".
        holder.capacity.setText(isGODOrGOM
                ? String.valueOf(room.getCurrentCapacity())
                : room.getCurrentCapacity() + "/" + room.getCapacity());
        holder.count.setText(String.valueOf(room.getTotalPrize()));

        // Tags hold the position at bind time; the disabled overlay forwards clicks too, so
        // finished rooms still reach the listener.
        holder.cell.setOnClickListener(this);
        holder.cell.setTag(position);
        holder.disabled.setOnClickListener(this);
        holder.disabled.setTag(position);
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    /**
     * The click sound plays even when there is no listener; the cast expects the Integer tag set
     * in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        SoundManager.positiveClick(v.getContext());
        if (listener != null && roomList != null && !roomList.isEmpty()) {
            listener.onCellClick(roomList.get((Integer) v.getTag()));
        }
    }

    /**
     * Names come from the capacity: 2, 6, 12 or 24 map to fixed names. Any other capacity is
     * labelled game of month only for a game-of-month room in "coin", and game of day otherwise.
     * getCurrency is called only when isGameOfMonth is true.
     */
    private void matchRoomsName(Room item, ViewHolder holder, boolean isGameOfDay) {

        switch (item.getCapacity()) {
            case 2:
                holder.gameName.setText(context.getString(R.string.duel));
                break;
            case 6:
                holder.gameName.setText(context.getString(R.string.small));
                break;
            case 12:
                holder.gameName.setText(context.getString(R.string.normal));
                break;
            case 24:
                holder.gameName.setText(context.getString(R.string.big));
                break;
            default:
                holder.gameName.setText(item.isGameOfMonth() && item.getCurrency().equals("coin")
                        ? context.getString(R.string.game_of_month)
                        : context.getString(R.string.game_of_day));
                break;
        }
    }

    /**
     * Caches every child view of item_room_v3 once so that binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView playView;
        ImageView iconPrize;
        ImageView iconCount;
        ImageView avatar;
        View userPlace, bgItemRoom;
        View disabled;
        View cell;
        View retry;
        TextView gameName;
        TextView timeForGameOfDay;
        TextView prizeTitle;
        TextView count;
        TextView countRating;
        TextView cost;
        TextView capacity;
        TextView timeResult;
        TextView timeRetry;

        public ViewHolder(View itemView) {
            super(itemView);

            playView = (ImageView) itemView.findViewById(R.id.playView);
            iconPrize = (ImageView) itemView.findViewById(R.id.iconPrize);
            iconCount = (ImageView) itemView.findViewById(R.id.iconCount);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);

            userPlace = itemView.findViewById(R.id.userPlace);
            bgItemRoom = itemView.findViewById(R.id.bgItemRoom);
            disabled = itemView.findViewById(R.id.disabled);
            cell = itemView.findViewById(R.id.cell);
            retry = itemView.findViewById(R.id.retry);

            gameName = (TextView) itemView.findViewById(R.id.gameName);
            timeForGameOfDay = (TextView) itemView.findViewById(R.id.timeForGameOfDay);
            prizeTitle = (TextView) itemView.findViewById(R.id.prizeTitle);
            count = (TextView) itemView.findViewById(R.id.count);
            countRating = (TextView) itemView.findViewById(R.id.countRating);
            cost = (TextView) itemView.findViewById(R.id.cost);
            capacity = (TextView) itemView.findViewById(R.id.capacity);
            timeResult = (TextView) itemView.findViewById(R.id.timeResult);
            timeRetry = (TextView) itemView.findViewById(R.id.timeRetry);
        }
    }
}
