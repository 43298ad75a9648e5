/*
 * Lists applied promo codes and invite codes as a vertical timeline of rows. Each row shows a
 * date, a title, a type label, and a coin and/or real-currency reward section. Connector lines
 * above and below each row are coloured by reward kind. Where the next row's kind differs, the
 * bottom line becomes a gradient into the other colour. onBindViewHolder first makes every section
 * visible, then hides or recolours parts from the row's data and its neighbour.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.rest.models.PromoCode;
import com.brinerix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromocodeAdapterV2 extends RecyclerView.Adapter<PromocodeAdapterV2.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<PromoCode> promoItemList;
    private RVClickListener listener;

    public PromocodeAdapterV2(ArrayList<PromoCode> itemList, RVClickListener<PromoCode> listener) {
        this.promoItemList = itemList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        return new ViewHolder(inflater.inflate(R.layout.item_promocode_v2, parent, false));
    }

    /**
     * Builds a top-to-bottom two-colour gradient, used so a bottom line fades into the colour of
     * the next row's reward kind.
     */
    private GradientDrawable createGradient (int start_clr, int end_clr) {
        return new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{start_clr, end_clr});
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        PromoCode promoItem = promoItemList.get(position);

        // createdAt is converted to the current time zone before formatting as a date with hours
        // and minutes.
        holder.dateTime.setText(Utils.UIFormatStringDateHHMM(Utils.getTimeInCurrentTimeZone(promoItem.getCreatedAt())));

        // Resets visibility first, because a recycled holder may carry sections hidden by an
        // earlier bind.
        setAllViewVisible(holder);

        // The first row hides its top line and the last hides its bottom line; a single-row list
        // hides both.
        holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == (promoItemList.size()-1) ? View.INVISIBLE : View.VISIBLE);
        // A non-null owner id marks an invite code: the row shows its name and the invite label.
        // Otherwise it shows the code upper-cased with the applied-promocode label.
        boolean isInvite = promoItem.getOwnerId() != null;
        holder.title.setText(isInvite ? promoItem.getName() : promoItem.getCode().toUpperCase());
        holder.type.setText(isInvite ? context.getString(R.string.invite_code) : context.getString(R.string.applied_promocode));

        // The coin section shows only for a non-empty amount other than "0"; an amount like "00"
        // still counts as present.
        if (!TextUtils.isEmpty(promoItem.getAmountCoin()) && !promoItem.getAmountCoin().equalsIgnoreCase("0")) {
            holder.prizeLayout.setVisibility(View.VISIBLE);
            holder.prizeIcon.setImageResource(R.drawable.icon_coins_v2);
            holder.prize.setText(String.valueOf(promoItem.getAmountCoin()));
            holder.itemIcon.setImageResource(R.drawable.icon_circle_coins_v2);
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.list_crimson));

            // The bottom line is visible only when a next row exists, so reading position+1 stays
            // in range.
            if ((holder.bottomLine.getVisibility() == View.VISIBLE)) {
                // If the next row has no coin reward, the line fades crimson to blue; otherwise it
                // stays solid crimson.
                if(TextUtils.isEmpty(promoItemList.get(position+1).getAmountCoin()) ||
                        promoItemList.get(position+1).getAmountCoin().equalsIgnoreCase("0")) {

                    holder.bottomLine.setBackgroundDrawable(createGradient(
                            context.getResources().getColor(R.color.list_crimson),
                            context.getResources().getColor(R.color.list_blue)));

                } else holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.list_crimson));
            }

        } else holder.prizeLayout.setVisibility(View.GONE);

        // Runs after the coin section, so a row with both rewards (e.g. coins "10" and real "5")
        // ends with the real-currency item icon, a blue top line and a real-based bottom line.
        if (!TextUtils.isEmpty(promoItem.getAmountReal()) && !promoItem.getAmountReal().equalsIgnoreCase("0")) {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.itemIcon.setImageResource(R.drawable.icon_circle_real_v2);
            holder.ratingIcon.setImageResource(R.drawable.icon_real_v2);
            holder.rating.setText(String.valueOf(promoItem.getAmountReal()));
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.list_blue));

            if (holder.bottomLine.getVisibility() == View.VISIBLE) {

                // If the next row has no real reward, the line fades blue to crimson; otherwise it
                // stays solid blue.
                if (TextUtils.isEmpty(promoItemList.get(position+1).getAmountReal()) ||
                        promoItemList.get(position+1).getAmountReal().equalsIgnoreCase("0")) {
                    holder.bottomLine.setBackgroundDrawable(createGradient(
                            context.getResources().getColor(R.color.list_blue),
                            context.getResources().getColor(R.color.list_crimson)));

                } else holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.list_blue));
            }
        } else holder.ratingLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return promoItemList.size();
    }

    /**
     * Restores the sections and lines that onBindViewHolder may hide; type, dateTime and itemIcon
     * are not touched here.
     */
    private void setAllViewVisible(ViewHolder holder) {
        holder.ratingLayout.setVisibility(View.VISIBLE);
        holder.prizeLayout.setVisibility(View.VISIBLE);
        holder.rating.setVisibility(View.VISIBLE);
        holder.prize.setVisibility(View.VISIBLE);
        holder.topLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.prizeIcon.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View prizeLayout;
        private View ratingLayout;
        private TextView title;
        private TextView type;
        private TextView dateTime;
        private TextView prize;
        private TextView rating;
        private ImageView prizeIcon;
        private ImageView itemIcon;
        private ImageView ratingIcon;
        private View topLine;
        private View bottomLine;
        private View cell;

        public ViewHolder(View itemView) {
            super(itemView);
            cell = itemView.findViewById(R.id.cell);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            dateTime = itemView.findViewById(R.id.dateTime);
            title = itemView.findViewById(R.id.title);
            type = itemView.findViewById(R.id.type);
            prizeLayout = itemView.findViewById(R.id.prizeLayout);
            prizeIcon = itemView.findViewById(R.id.prizeIcon);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            ratingIcon = itemView.findViewById(R.id.ratingIcon);
            prize = itemView.findViewById(R.id.prize);
            ratingLayout = itemView.findViewById(R.id.ratingLayout);
            rating = itemView.findViewById(R.id.rating);
        }
    }
}
