/*
 * Fills a RecyclerView with one row per UserResult, and each row holds two blocks: a highlighted
 * one for the current user, whose id is read from UserStorage when the adapter is built, and a
 * plain one for everyone else. onBindViewHolder picks the block and sets padding, the separator
 * line and the place icon. It then passes the block's text fields to applyOwnUserData or
 * applyOtherUserData. A result with a failed time shows na for place and time, zero for prize and
 * rating, and no place icon.
 */
package com.brinerix.android.v2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UsersResultsAdapterV2 extends RecyclerView.Adapter<UsersResultsAdapterV2.ViewHolder> {

    private ArrayList<UserResult> userResultArrayList;
    private RVClickListener<UserResult> listener;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor, so user data must already be stored, and a later change of the
     * stored user is not seen by this adapter.
     */
    private final Long ownUserId;
    /**
     * Pixel paddings: 10dp on every side, with 15dp replacing the top for the current user's row;
     * both are converted once, using the first parent's context.
     */
    private int padding, paddingTop;

    public UsersResultsAdapterV2(ArrayList<UserResult> userResultArrayList, RVClickListener<UserResult> listener) {
        this.userResultArrayList = userResultArrayList;
        this.listener = listener;
        this.ownUserId = UserStorage.getInstance().getUserData().getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
            padding = (int) Utils.convertDpToPixel(10, parent.getContext());
            paddingTop = (int) Utils.convertDpToPixel(15, parent.getContext());
        }
        return new ViewHolder(inflater.inflate(R.layout.item_users_result_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        UserResult userResult = userResultArrayList.get(position);
        // The divider under a row is hidden when the next row is the current user's, and the last
        // row always keeps it; for rows [A, me, B], row 0 hides its line while rows 1 and 2 show
        // it.
        if (position + 1 < userResultArrayList.size()) {
            if (userResultArrayList.get(position + 1).getId().equals(ownUserId)) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        boolean ownUser = userResult.getId().equals(ownUserId);

        // All four views are set on every bind because a recycled holder may last have shown the
        // other kind of row.
        holder.userView.setVisibility(ownUser ? View.VISIBLE : View.GONE);
        holder.otherUsersView.setVisibility(ownUser ? View.GONE : View.VISIBLE);
        holder.userBG.setVisibility(ownUser ? View.VISIBLE : View.GONE);
        holder.userShadow.setVisibility(ownUser ? View.VISIBLE : View.GONE);

        if (userResult.isFailTime())
            holder.position.setText(R.string.na);
        else
            holder.position.setText(userResult.getCurrentPlace());

        ImageLoader.getInstance().displayImage(userResult.getAvatar(), holder.avatar);

        if (ownUser) {
            holder.paddingView.setPadding(padding, paddingTop, padding, padding);
            applyOwnUserData(holder, userResult);
        } else {
            holder.paddingView.setPadding(padding, padding, padding, padding);
            applyOtherUserData(holder, userResult);
        }

        // A new listener is made per bind and reads getAdapterPosition only when tapped, so the
        // entry follows the row even if items moved after binding.
        holder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCellClick(userResultArrayList.get(holder.getAdapterPosition()));
            }
        });

        if (!userResult.isFailTime()) {
            // getCurrentPlace is a String, so ranks are matched as "1", "2" and "3"; any other
            // value, such as "4", hides the icon.
            switch (userResult.getCurrentPlace()) {
                case "1":
                    holder.placeIcon.setVisibility(View.VISIBLE);
                    holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
                    break;
                case "2":
                    holder.placeIcon.setVisibility(View.VISIBLE);
                    holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
                    break;
                case "3":
                    holder.placeIcon.setVisibility(View.VISIBLE);
                    holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
                    break;
                default:
                    holder.placeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.placeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the plain block for rows that are not the current user's; the prize icon comes from
     * the prize's currency even when the time failed.
     */
    private void applyOtherUserData(ViewHolder holder, UserResult userResult) {

        holder.prizeIcon.setImageResource(userResult.getPrize().getCurrencyIcon());
        holder.userName.setText(String.valueOf(userResult.getName()));

        if (userResult.isFailTime())
            holder.time.setText(R.string.na);
        else
            holder.time.setText(Utils.getTime(userResult.getTime()));

        // A failed time forces 0 in place of the real values, so a failed result with prize 50
        // shows 0.
        holder.prize.setText(String.valueOf(!userResult.isFailTime() ? userResult.getPrize().getAmount() : 0));
        holder.rating.setText(String.valueOf(!userResult.isFailTime() ? userResult.getRatingAmount() : 0));
    }

    /**
     * Fills the highlighted block; besides the text, the time label gets a background chosen by
     * getUserResultTimeIcon.
     */
    private void applyOwnUserData(ViewHolder holder, UserResult userResult) {

        if (userResult.isFailTime())
            holder.timeResultUser.setText(R.string.na);
        else
            holder.timeResultUser.setText(Utils.getTime(userResult.getTime()));

        holder.timeResultUser.setBackgroundResource(userResult.getUserResultTimeIcon());
        holder.prizeIconUser.setImageResource(userResult.getPrize().getCurrencyIcon());

        holder.prizeUser.setText(String.valueOf(!userResult.isFailTime() ? userResult.getPrize().getAmount() : 0));
        holder.ratingUser.setText(String.valueOf(!userResult.isFailTime() ? userResult.getRatingAmount() : 0));
    }

    @Override
    public int getItemCount() {
        return userResultArrayList.size();
    }


    /**
     * Holds the views of both blocks, so one holder type can show either the current user's row or
     * anyone else's.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View cell, line, userBG, paddingView, userShadow;
        private LinearLayout userView, otherUsersView;
        private CircleImageView avatar;
        private ImageView placeIcon, prizeIcon, ratingIcon;
        private ImageView prizeIconUser, ratingIconUser;
        private TextView userName, position, time, prize, rating;
        private TextView timeResultUser, prizeUser, ratingUser;

        public ViewHolder(View view) {
            super(view);

            cell = view.findViewById(R.id.cell);
            line = view.findViewById(R.id.line);
            userBG = view.findViewById(R.id.userBG);
            paddingView = view.findViewById(R.id.paddingView);
            userShadow = view.findViewById(R.id.userShadow);
            userView = (LinearLayout) view.findViewById(R.id.userView);
            otherUsersView = (LinearLayout) view.findViewById(R.id.otherUserView);
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            placeIcon = (ImageView) view.findViewById(R.id.placeIcon);
            prizeIcon = (ImageView) view.findViewById(R.id.prizeIcon);
            ratingIcon = (ImageView) view.findViewById(R.id.ratingIcon);
            prizeIconUser = (ImageView) view.findViewById(R.id.prizeIconUser);
            ratingIconUser = (ImageView) view.findViewById(R.id.ratingIconUser);
            userName = (TextView) view.findViewById(R.id.userName);
            position = (TextView) view.findViewById(R.id.position);
            time = (TextView) view.findViewById(R.id.time);
            prize = (TextView) view.findViewById(R.id.prize);
            rating = (TextView) view.findViewById(R.id.rating);
            timeResultUser = (TextView) view.findViewById(R.id.timeResultUser);
            prizeUser = (TextView) view.findViewById(R.id.prizeUser);
            ratingUser = (TextView) view.findViewById(R.id.ratingUser);
        }
    }
}
