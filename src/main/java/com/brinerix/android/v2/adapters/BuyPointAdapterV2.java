/*
 * Binds InAppProduct items into RecyclerView rows for earning or buying points. Each row takes one
 * of three looks: an advertising offer (green, watch-video label), an invite offer (green, invite
 * label), or a store product whose rewards and price come from the BillingProcessor listing. Each
 * row's button passes its product to the RVClickListener. The constructor's list is stored as
 * given, so getItemCount follows that list's contents.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.brinerix.android.R;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.rest.models.InAppProduct;

import java.util.ArrayList;
import java.util.List;

public class BuyPointAdapterV2 extends RecyclerView.Adapter<BuyPointAdapterV2.ViewHolder> {

    private RVClickListener<InAppProduct> clickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This empty list is always replaced by the constructor argument.
     */
    private List<InAppProduct> list = new ArrayList<>();
    private BillingProcessor billingProcessor;

    public BuyPointAdapterV2(Context context, List<InAppProduct> list, RVClickListener<InAppProduct> listener, BillingProcessor billingProcessor) {
        this.context = context;
        this.list = list;
        this.clickListener = listener;
        this.billingProcessor = billingProcessor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once, from the first parent; context is switched to that
        // parent's context, which the string lookups in onBindViewHolder then use.
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_buy_points_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InAppProduct inApp = list.get(position);
        // Both reward layouts are hidden first because holders are recycled; each branch below
        // reveals only what applies, so a row never keeps amounts from a product it showed
        // earlier.
        holder.coinLayout.setVisibility(View.GONE);
        holder.realLayout.setVisibility(View.GONE);
        if (inApp.isAdvertising()) {
            holder.buy.setBackgroundResource(R.drawable.btn_small_green_v2);
            holder.buttonIcon.setImageResource(R.drawable.icon_movie_v2);
            holder.buttonIcon.setVisibility(View.VISIBLE);
            holder.price.setText(context.getResources().getString(R.string.watch_video));
            holder.coinLayout.setVisibility(View.VISIBLE);
            // The advertising reward is shown as a coin amount with a "+" prefix, for example
            // "+50" for a value of 50.
            holder.countCoins.setText("+" + inApp.getAdvertising());
            holder.buttonTitle.setTextColor(Color.WHITE);
        } else if (inApp.isInvite()) {
            holder.buy.setBackgroundResource(R.drawable.btn_small_green_v2);
            holder.buttonIcon.setVisibility(View.GONE);
            holder.price.setText(context.getResources().getString(R.string.invite_a_friend));
            holder.coinLayout.setVisibility(View.VISIBLE);
            holder.countCoins.setText("+" + inApp.getInvite());
            holder.buttonTitle.setTextColor(Color.WHITE);
        } else {
            holder.buy.setBackgroundResource(R.drawable.btn_small_orange_v2);
            holder.buttonIcon.setImageResource(R.drawable.icon_shape_v2);
            holder.buttonIcon.setVisibility(View.VISIBLE);
            holder.buttonTitle.setTextColor(Color.BLACK);
            // Each coin-currency or real-currency reward reveals its layout with a "+" amount; for
            // example, rewards of 100 coins and 5 real give "+100" and "+5". If two rewards share
            // a currency, the later one's amount is the one shown.
            for (InAppProduct.Reward reward : inApp.getRewards()) {
                if (reward.isCoinCurrency()) {
                    holder.coinLayout.setVisibility(View.VISIBLE);
                    holder.countCoins.setText("+" + reward.getAmount());
                }
                if (reward.isRealCurrency()) {
                    holder.realLayout.setVisibility(View.VISIBLE);
                    holder.countReal.setText("+" + reward.getAmount());
                }
            }
            // The localized price text from the store listing is used only when listing details
            // exist for the store id; otherwise the price view is left unchanged.
            if (billingProcessor.getPurchaseListingDetails(inApp.getStoreId()) != null) {
                holder.price.setText(billingProcessor.getPurchaseListingDetails(inApp.getStoreId()).priceText);
            }
        }
        // A new listener is attached on every bind and captures that position's product. A null
        // clickListener makes taps do nothing.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onCellClick(inApp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views; price is read from R.id.type and buttonTitle from R.id.buttonText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View cell;
        private TextView countReal;
        private TextView countCoins;
        private TextView price;
        private TextView buttonTitle;
        private ImageView buttonIcon;
        private View buy;
        private ImageView coinsIcon;
        private ImageView realIcon;
        private View realLayout;
        private View coinLayout;

        public ViewHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.cell);
            countReal = (TextView) view.findViewById(R.id.countReal);
            countCoins = (TextView) view.findViewById(R.id.countCoins);
            price = (TextView) view.findViewById(R.id.type);
            buttonTitle = (TextView) view.findViewById(R.id.buttonText);
            buttonIcon = (ImageView) view.findViewById(R.id.buttonIcon);
            buy = view.findViewById(R.id.get_btn);
            coinsIcon = (ImageView) view.findViewById(R.id.iconCoins);
            realIcon = (ImageView) view.findViewById(R.id.iconReal);
            realLayout = view.findViewById(R.id.realLayout);
            coinLayout = view.findViewById(R.id.coinLayout);
        }
    }
}
