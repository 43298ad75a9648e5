/*
 * Lists per-place prizes for a room in a dialog, using a map keyed by the place number written as
 * a decimal string ("1", "2", ...). The row at position p looks up key p+1. When that key is
 * absent, the row is made invisible but still takes up its space. Places 1 to 3 get icons and
 * named labels, and later places get a numbered label. applyPrize then fills in the rating and the
 * money prize, with the currency icon chosen by the room's real-currency flag. The item count is
 * the map size plus three, so positions past the highest key render as invisible rows.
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
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.TheoryScore;

import java.util.HashMap;

public class RoomDetailsDialogAdapterV2 extends RecyclerView.Adapter<RoomDetailsDialogAdapterV2.ViewHolder> {

    /**
     * Keys are 1-based place numbers as strings.
     */
    private HashMap<String, TheoryScore> data;
    private LayoutInflater inflater;
    private Room room;
    private Context context;

    public RoomDetailsDialogAdapterV2(HashMap<String, TheoryScore> data, Room room){
        this.data=data;
        this.room=room;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
            context = parent.getContext();
        }

        return new ViewHolder(inflater.inflate(R.layout.item_room_details_dialog_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 maps to key "1", position 4 to key "5".
        TheoryScore placeData=data.get(String.valueOf(position+1));

        // INVISIBLE keeps the row's height in the list; the early return leaves child views
        // untouched, and the else branch restores visibility for recycled holders.
        if(placeData==null){
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }else{
            holder.itemView.setVisibility(View.VISIBLE);
        }

        switch (position+1){
            case 1://first place
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
                holder.place.setText(context.getString(R.string.grand_prize));
                break;
            case 2:
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.place.setText(context.getString(R.string.place_2));
                holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
                break;
            case 3:
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.place.setText(context.getString(R.string.place_3));
                holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
                break;
            // For example, position 4 shows the N_place string formatted with 5 and hides the
            // icon.
            default:
                holder.placeIcon.setVisibility(View.GONE);
                holder.place.setText(context.getString(R.string.N_place,position+1));
                break;
        }

        applyPrize(holder,placeData);
    }

    private void applyPrize(ViewHolder holder, TheoryScore placeData){
        holder.rating.setText(placeData.getRating());
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the prize while
        // keeping its space; getMoney() itself must be non-null.
        if(TextUtils.isEmpty(placeData.getMoney().getAmount())){
            holder.prizeLayout.setVisibility(View.INVISIBLE);
        }else{
            holder.prizeLayout.setVisibility(View.VISIBLE);
            // The Money object picks its icon from the room's real-currency flag, so every place
            // in one dialog shares the same currency icon.
            holder.prizeIcon.setImageResource(placeData.getMoney().getCurrencyIcon(room.isRealCurrency()));
            holder.prize.setText(placeData.getMoney().getAmount());
        }
    }

    @Override
    public int getItemCount() {
        // Three rows are added beyond the number of map keys; rows without a matching key bind as
        // invisible.
        return  data.keySet().size()+3;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View prizeLayout;
        private View ratingLayout;

        private ImageView placeIcon;
        private TextView place;

        private TextView prize;
        private ImageView prizeIcon;

        private TextView rating;

        public ViewHolder(View itemView) {
            super(itemView);

            prizeLayout=itemView.findViewById(R.id.prizeLayout);
            ratingLayout=itemView.findViewById(R.id.ratingLayout);

            placeIcon= (ImageView) itemView.findViewById(R.id.placeIcon);
            place= (TextView) itemView.findViewById(R.id.place);

            prizeIcon= (ImageView) itemView.findViewById(R.id.prizeIcon);
            prize= (TextView) itemView.findViewById(R.id.prize);

            rating= (TextView) itemView.findViewById(R.id.rating);
        }
    }
}
