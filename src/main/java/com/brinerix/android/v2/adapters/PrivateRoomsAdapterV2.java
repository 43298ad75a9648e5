/*
 * Shows rooms like PrivateRoomsAdapterHeaderV2, but the header row is optional. With isHeader
 * false, positions map straight onto roomList and no header exists; the header adapter nests this
 * class that way. With isHeader true, position 0 hosts a nested list of headerRoomList built from
 * another instance with isHeader false. On bind, a room lacking user data gets the current user's
 * data from UserStorage. checkExistingTicket runs last and may replace the count icon and cost
 * with a ticket. Taps go through onClick, which resolves the position tag to a Room for the
 * listener.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

public class PrivateRoomsAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private List<Room> roomList;
    private List<Room> headerRoomList = new ArrayList<>();
    /**
     * Drives getItemCount, isPositionHeader and getItem together, so the count and the index
     * offset always agree.
     */
    private boolean isHeader;
    private LayoutInflater inflater;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private RVClickListener<Room> listener;


    public PrivateRoomsAdapterV2(List<Room> room, RVClickListener<Room> listener, boolean isHeader) {
        this.roomList = room;
        this.listener = listener;
        this.isHeader = isHeader;
    }
    /**
     * Changes the count and the index offset at once; views bound earlier keep tags that were set
     * under the old mapping.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            this.context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }

        View view = inflater.inflate((viewType == TYPE_ITEM)? R.layout.item_private_room_v2: R.layout.item_header_rv_v2, parent, false);

        if (viewType == TYPE_ITEM) {
            return new ViewHolder(view);
        } else {
            return new ViewHolderHeader(view, context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Room room = getItem(position);

            // Rooms with no user data get the current user's data from UserStorage. The Room
            // object itself is changed, so later binds of the same room already carry it.
            if (room.getUserData() == null){
                room.setUserData(UserStorage.getInstance().getUserData());
            }

            // iconCount gets the prize currency icon here; checkExistingTicket below may replace
            // it with a ticket icon or the room's own currency icon.
            int currIcon = room.getMaxPrize().getCurrencyIcon();
            viewHolder.iconPrize.setImageResource(currIcon);
            viewHolder.iconCount.setImageResource(currIcon);
            viewHolder.countRating.setText(String.valueOf(room.getMaxRating()));

            UserData userData = room.getUserData();

            ImageLoader.getInstance().displayImage(userData.getAvatar(), viewHolder.avatar);
            viewHolder.userName.setText(userData.getName());

            matchRoomsSize(room, viewHolder);

            if (room.canJoin()) {
                viewHolder.playView.setImageResource(room.getPlayIcon());
                viewHolder.playView.setVisibility(View.VISIBLE);
                viewHolder.disabled.setVisibility(View.GONE);
                viewHolder.timeResult.setVisibility(View.GONE);

            } else {
                viewHolder.disabled.setVisibility(View.VISIBLE);
                viewHolder.timeResult.setBackgroundResource(room.getFrameListTimeIcon());
                viewHolder.timeResult.setVisibility(View.VISIBLE);
                // With no best score the "na" string is shown; otherwise Utils.getTime formats the
                // score.
                viewHolder.timeResult.setText(room.getYourBestScore() == null ? context.getString(R.string.na) :
                        Utils.getTime(room.getYourBestScore()));
                viewHolder.playView.setVisibility(View.GONE);
            }

            viewHolder.cost.setText(String.valueOf(room.getCost()));
            // Shows occupancy against size, e.g. 3 current of 12 gives "3/12".
            viewHolder.capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
            viewHolder.count.setText(String.valueOf(room.getMaxPrize().getAmount()));

            // The cell and the overlay carry the adapter position as their tag; onClick maps it
            // through getItem, which honours isHeader.
            viewHolder.cell.setOnClickListener(this);
            viewHolder.cell.setTag(position);

            viewHolder.disabled.setOnClickListener(this);
            viewHolder.disabled.setTag(position);


            // Runs after cost and iconCount are set, so a ticket's icon and the cost "1" override
            // those values.
            checkExistingTicket(room, viewHolder);

        } else {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            // Reached only when isHeader is true; the nested adapter is given false, so it has no
            // header of its own.
            viewHolderHeader.recyclerView.setAdapter(new PrivateRoomsAdapterV2(headerRoomList, listener, false));
        }
    }

    @Override
    public int getItemCount() {
        // With 5 rooms this gives 6 when a header is shown and 5 otherwise.
        return isHeader ? roomList.size() + 1 : roomList.size();
    }

    @Override
    public void onClick(View view) {
        // The click sound plays even when no listener is set.
        SoundManager.positiveClick(view.getContext());
        if (listener != null) {
            listener.onCellClick(getItem((int) view.getTag()));
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playView;
        ImageView iconPrize;
        ImageView iconCount;
        View disabled;
        View cell;
        TextView gameName;
        TextView prizeTitle;
        TextView count;
        TextView countRating;
        TextView cost;
        TextView capacity;
        TextView timeResult;
        ImageView avatar;
        TextView userName;


        public ViewHolder(View itemView) {
            super(itemView);

            playView = itemView.findViewById(R.id.playView);
            iconPrize = itemView.findViewById(R.id.iconPrize);
            iconCount = itemView.findViewById(R.id.iconCount);
            disabled = itemView.findViewById(R.id.disabled);
            cell = itemView.findViewById(R.id.cell);
            gameName = itemView.findViewById(R.id.gameName);
            prizeTitle = itemView.findViewById(R.id.prizeTitle);
            count = itemView.findViewById(R.id.count);
            countRating = itemView.findViewById(R.id.countRating);
            cost = itemView.findViewById(R.id.cost);
            capacity = itemView.findViewById(R.id.capacity);
            timeResult = itemView.findViewById(R.id.timeResult);
            avatar = itemView.findViewById(R.id.avatar);
            userName = itemView.findViewById(R.id.timeForGameOfDay);

        }
    }

    /**
     * Maps capacity to a size label: 2 gives duel, 6 small, 12 normal, 24 big; any other capacity
     * leaves gameName untouched.
     */
    private void matchRoomsSize(Room room, ViewHolder viewHolder) {
        switch (room.getCapacity()){
            case 2:
                viewHolder.gameName.setText(context.getString(R.string.duel));
                break;
            case 6:
                viewHolder.gameName.setText(context.getString(R.string.small));
                break;
            case 12:
                viewHolder.gameName.setText(context.getString(R.string.normal));
                break;
            case 24:
                viewHolder.gameName.setText(context.getString(R.string.big));
                break;
        }

    }

    class ViewHolderHeader extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public ViewHolderHeader(View itemView, final Context context) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // The nested list gets its vertical layout manager once, when the header holder is
            // created.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Clears, then copies the given rooms into the owned list, and returns this adapter for
     * chaining.
     */
    public RecyclerView.Adapter setHeaderListData(ArrayList<Room> dataArrayList) {
        this.headerRoomList.clear();
        headerRoomList.addAll(dataArrayList);
        return this;
    }

    /**
     * A ticket replaces the price only when the room is a game of the day or month, is paid in
     * real currency, and has an empty participation status. In that case the first regular real
     * ticket is checked, or, if that list is null or empty, the first immortal real ticket. If the
     * checked ticket is available, iconCount shows the ticket icon and cost shows "1". If the
     * checked ticket exists but is unavailable, nothing changes, so the prize icon and room cost
     * stay. Every other case sets iconCount to the room's currency icon.
     */
    private void checkExistingTicket(Room room, ViewHolder holder) {
        // Reads room.getCurrencyIcon(), which is separate from the max prize's currency icon set
        // earlier in onBindViewHolder.
        int currIcon = room.getCurrencyIcon();
        if (room.isGameOfDayOrMonth()) {
            UserData userData = UserStorage.getInstance().getUserData();
            if (room.isRealCurrency() && TextUtils.isEmpty(room.getParticipation().getStatus())) {
                if(userData.getListRealTickets() != null && !userData.getListRealTickets().isEmpty()){
                    // Only the first ticket in the list is checked.
                    Ticket ticket = userData.getListRealTickets().get(0);
                    if (ticket.isAvailable()) {
                        holder.iconCount.setImageResource(room.getTicketIcon());
                        holder.cost.setText("1");
                    }

                } else if(userData.getListImmortalRealTickets() != null && !userData.getListImmortalRealTickets().isEmpty()) {
                    Ticket ticket = userData.getListImmortalRealTickets().get(0);
                    if (ticket.isAvailable()) {
                        holder.iconCount.setImageResource(room.getTicketIcon());
                        holder.cost.setText("1");
                    }
                } else holder.iconCount.setImageResource(currIcon);
            } else holder.iconCount.setImageResource(currIcon);
        } else holder.iconCount.setImageResource(currIcon);
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        // Never true when isHeader is false, so then every position is a room row.
        return isHeader && position == 0;
    }

    private Room getItem(int position) {
        // With a header, position 1 reads index 0; without one, position 1 reads index 1.
        return roomList.get(isHeader ? position - 1 : position);
    }
}
