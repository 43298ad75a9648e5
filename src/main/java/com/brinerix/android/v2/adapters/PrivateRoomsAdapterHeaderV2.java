/*
 * Shows a list of rooms below one fixed header row: position 0 is the header, and each later
 * position p reads roomList index p-1. The header row holds a nested vertical RecyclerView. That
 * list is filled by a PrivateRoomsAdapterV2 built over headerRoomList, whose contents
 * setHeaderListData replaces. Each room row shows prize, rating, owner avatar and name, a size
 * label, capacity and cost, plus either a play icon or a disabled overlay with the best time. Taps
 * on a row's cell or its overlay reach onClick, which turns the stored position tag back into a
 * Room for the listener.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrivateRoomsAdapterHeaderV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private List<Room> roomList;
    /**
     * Owned by this adapter and refilled in place by setHeaderListData; each nested adapter
     * created on bind is handed this same list object.
     */
    private List<Room> headerRoomList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position 0 gets this type, so onCreateViewHolder inflates the header layout with the nested
     * RecyclerView; every other position gets TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private RVClickListener<Room> listener;


    public PrivateRoomsAdapterHeaderV2(List<Room> room, RVClickListener<Room> listener) {
        this.roomList = room;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and inflater are taken from the first parent seen and reused for all later
        // holders; matchRoomsSize and the "na" text read this context, which is set because
        // creation always precedes binding.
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
            // getItem shifts by one for the header, so position 3 reads roomList index 2.
            Room room = getItem(position);

            // The prize currency icon is drawn both beside the prize and beside the count.
            int currIcon = room.getMaxPrize().getCurrencyIcon();
            viewHolder.iconPrize.setImageResource(currIcon);
            viewHolder.iconCount.setImageResource(currIcon);
            viewHolder.countRating.setText(String.valueOf(room.getMaxRating()));

            UserData userData = room.getUserData();

            // Universal Image Loader loads the owner's avatar URL into the ImageView.
            ImageLoader.getInstance().displayImage(userData.getAvatar(), viewHolder.avatar);
            viewHolder.userName.setText(userData.getName());

            matchRoomsSize(room, viewHolder);

            // Both branches set the visibility of playView, disabled and timeResult, so a recycled
            // holder does not keep the state of the room it showed before.
            if (room.canJoin()) {
                viewHolder.playView.setImageResource(room.getPlayIcon());
                viewHolder.playView.setVisibility(View.VISIBLE);
                viewHolder.disabled.setVisibility(View.GONE);
                viewHolder.timeResult.setVisibility(View.GONE);

            } else {
                viewHolder.disabled.setVisibility(View.VISIBLE);
                viewHolder.timeResult.setVisibility(View.VISIBLE);
                // With no best score the "na" string is shown; otherwise Utils.getTime formats the
                // score.
                viewHolder.timeResult.setText(room.getYourBestScore() == null ? context.getString(R.string.na) :
                        Utils.getTime(room.getYourBestScore()));
                viewHolder.timeResult.setBackgroundResource(room.getFrameListTimeIcon());
                viewHolder.playView.setVisibility(View.GONE);
            }

            viewHolder.cost.setText(String.valueOf(room.getCost()));
            // Shows occupancy against size, e.g. 3 current of 12 gives "3/12".
            viewHolder.capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
            viewHolder.count.setText(String.valueOf(room.getMaxPrize().getAmount()));

            // The cell and the disabled overlay share this adapter as listener and carry the
            // adapter position as their tag, which onClick reads back.
            viewHolder.cell.setOnClickListener(this);
            viewHolder.cell.setTag(position);

            viewHolder.disabled.setOnClickListener(this);
            viewHolder.disabled.setTag(position);


        } else {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            // A new adapter is built from the current headerRoomList on every bind. Data passed to
            // setHeaderListData shows only once this row is bound again. The nested adapter has no
            // header, so nesting stops at one level.
            viewHolderHeader.recyclerView.setAdapter(new PrivateRoomsAdapterV2(headerRoomList, listener, false));
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the header, so an empty roomList still yields 1, the header
        // alone.
        return (roomList.size() + 1);
    }

    @Override
    public void onClick(View view) {
        // The click sound plays even when no listener is set.
        SoundManager.positiveClick(view.getContext());
        if (listener != null) {
            // The tag is the position from the last bind; getItem subtracts one to skip the
            // header.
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
            // userName is bound to the view with id timeForGameOfDay.
            userName = itemView.findViewById(R.id.timeForGameOfDay);

        }
    }

    /**
     * Maps capacity to a size label: 2 gives duel, 6 small, 12 normal, 24 big; any other capacity
     * leaves gameName as it was.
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
     * Clears, then copies the given rooms into the owned list, and returns this adapter so the
     * call can be chained.
     */
    public RecyclerView.Adapter setHeaderListData(ArrayList<Room> dataArrayList) {
        this.headerRoomList.clear();
        headerRoomList.addAll(dataArrayList);
        return this;
    }


    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Only position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private Room getItem(int position) {
        return roomList.get(position - 1);
    }
}
