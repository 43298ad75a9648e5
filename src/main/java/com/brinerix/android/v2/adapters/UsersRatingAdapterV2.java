/*
 * Binds a list of Rating entries into RecyclerView rows, one row per list index, each showing
 * avatar, name, score and rank number. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder. Clicks come back through onClick, which finds the entry from the row index
 * stored in the cell's tag. The row whose id matches the user in UserStorage is highlighted, and
 * the first three ranks get a place icon.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import com.brinerix.android.rest.models.response.Rating;
import com.brinerix.android.utils.UserStorage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UsersRatingAdapterV2 extends RecyclerView.Adapter<UsersRatingAdapterV2.ViewHolder> implements View.OnClickListener {

    private List<Rating> ratingList;
    private RVClickListener<Rating> listener;
    /**
     * Taken from the first parent in onCreateViewHolder; onBindViewHolder reads strings through
     * it, which works because every bound holder was created there first.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction: true shows getTotalRating and false shows getCurrentRating, for every
     * row alike.
     */
    private final boolean isTotal;

    public UsersRatingAdapterV2(List<Rating> ratingList, RVClickListener<Rating> listener, boolean isTotal) {
        this.ratingList = ratingList;
        this.listener = listener;
        this.isTotal = isTotal;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater and context are captured once, from the first parent, and reused for all
        // later rows.
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_users_rating_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Rating rating = ratingList.get(position);
        ImageLoader.getInstance().displayImage(rating.getAvatar(), holder.avatar);

        // Compares the stored user's id with the entry's id, so this needs user data with a
        // non-null id in UserStorage or the call throws.
        if (UserStorage.getInstance().getUserData().getId().equals(rating.getId())) {
            holder.userName.setText(context.getString(R.string.your_rate));
        } else {
            // An entry with an empty or null name falls back to its id, so id 42 shows as "ID :
            // 42".
            holder.userName.setText(TextUtils.isEmpty(rating.getName()) ? "ID : " + rating.getId() : rating.getName());
        }

        holder.rating.setText(String.valueOf(isTotal ? rating.getTotalRating() : rating.getCurrentRating()));

        // The tag holds the row index as it was at bind time; onClick casts it back to Integer to
        // look up the entry.
        holder.cell.setOnClickListener(this);
        holder.cell.setTag(position);

        // This runs after the id check and replaces the current user's label set above with
        // my_result. Both branches set visibility and typeface so a recycled holder never keeps
        // the bold style.
        if (UserStorage.getInstance().getUserData().getId().equals(rating.getId())) {
            holder.userSelector.setVisibility(View.VISIBLE);
            holder.userName.setText(context.getResources().getString(R.string.my_result));
            holder.userName.setTypeface(null, Typeface.BOLD);
            holder.rating.setTypeface(null, Typeface.BOLD);
        } else {
            holder.userSelector.setVisibility(View.GONE);
            holder.userName.setTypeface(null, Typeface.NORMAL);
            holder.rating.setTypeface(null, Typeface.NORMAL);
        }

        // Rank is index plus one: position 0 shows 1 with the first-place icon, position 2 shows 3
        // with the third, and position 5 shows 6 with the icon hidden.
        holder.position.setText(String.valueOf(position + 1));
        switch (position + 1) {
            case 1:
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
                break;
            case 2:
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
                break;
            case 3:
                holder.placeIcon.setVisibility(View.VISIBLE);
                holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
                break;
            default:
                holder.placeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ratingList.size();
    }

    @Override
    public void onClick(View view) {
        // The sound plays before the listener check, so it sounds even when no listener was given.
        SoundManager.positiveClick(view.getContext());
        if (listener != null)
            listener.onCellClick(ratingList.get((Integer) view.getTag()));
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View cell;
        TextView position, userName, rating;
        ImageView avatar, placeIcon;
        View userSelector;

        public ViewHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.cell);
            position = (TextView) view.findViewById(R.id.position);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            placeIcon = (ImageView) view.findViewById(R.id.placeIcon);
            userName = (TextView) view.findViewById(R.id.userName);
            rating = (TextView) view.findViewById(R.id.rating);
            userSelector = view.findViewById(R.id.userSelector);
        }
    }
}
