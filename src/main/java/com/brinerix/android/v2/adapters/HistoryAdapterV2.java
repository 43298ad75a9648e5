/*
 * Fills a RecyclerView timeline of history feed items, one row per HistoryItem. onBindViewHolder
 * first resets every slot of the recycled row with setAllViewVisible, then picks a branch by the
 * item's type string to fill the title, place, prize, rating and round icon. Last it colors the
 * connector lines above and below the row, the lower one blending toward the next row's color from
 * getColorHistoryItem. The bound position is stored as the cell's tag, so the single shared
 * onClick can look the item up again and hand it to the listener. context is only set in
 * onCreateViewHolder, so every bind helper that reads it depends on a holder having been created
 * first.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.HistoryItem;
import com.brinerix.android.rest.models.Prize;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so one listener object serves every row and the view tag
 * tells the rows apart.
 */
public class HistoryAdapterV2 extends RecyclerView.Adapter<HistoryAdapterV2.ViewHolder> implements View.OnClickListener {
    /**
     * Taken from the first parent seen in onCreateViewHolder; null before that, and the bind
     * helpers use it to resolve strings and colors.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored as passed in, without a copy, so getItemCount, onClick and the next-row lookup in
     * updateGradientLines all read the caller's list.
     */
    private List<HistoryItem> historyItemList;
    /**
     * May be null; onClick checks before calling it.
     */
    private RVClickListener<HistoryItem> listener;

    public HistoryAdapterV2(ArrayList<HistoryItem> historyItemList, RVClickListener<HistoryItem> listener) {
        this.historyItemList = historyItemList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater and context are created once, from the first parent, and reused for all later
        // rows.
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_history_v2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException on a
     * string it cannot parse.
     */
    private GradientDrawable createGradient(String colorStart, String colorEnd) {
        return createGradient(Color.parseColor(colorStart), Color.parseColor(colorEnd));
    }

    private GradientDrawable createGradient(int colorStart, int colorEnd) {
        // The first color is at the top and the second at the bottom, which matches the bottom
        // connector running from this row's color down to the next row's.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colorStart, colorEnd});
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem historyItem = historyItemList.get(position);

        holder.dateTime.setText(Utils.UIFormatStringDateHHMM(Utils.getTimeInCurrentTimeZone(historyItem.getCreatedAt())));
        // Holders are recycled, and several branches hide layouts or set texts. Without this reset
        // a row would keep slots hidden or texts left over from the item it showed before.
        setAllViewVisible(holder);
        holder.itemIcon.setVisibility(View.VISIBLE);
        // Only cancelled rooms swap the round icon for itemIcon2 (see matchPlace), so every bind
        // starts from the normal icon.
        holder.itemIcon2.setVisibility(View.GONE);
        // With 3 items, position 0 hides its top line and position 2 hides its bottom line. This
        // also guarantees updateGradientLines reads position + 1 only when that item exists.
        holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == historyItemList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // Each cast assumes getDataInstance returns the class that matches the type string; a
        // mismatch throws ClassCastException. Types not listed skip every branch and keep only the
        // reset values.
        switch (historyItem.getType()) {
            case "com.clashiq.roomclosed":
            case "com.clashiq.game_of_day_roomclosed": {
                HistoryItem.FeedRoom feedRoom = (HistoryItem.FeedRoom) historyItem.getDataInstance();
                applyDataForRoom(feedRoom, holder);
            }
            break;
            case "com.clashiq.registered":
            case "com.clashiq.own_promo_code_applyed": {
                HistoryItem.FeedPromoInvite feedPromoInvite = (HistoryItem.FeedPromoInvite) historyItem.getDataInstance();
                applyDataForInvite(feedPromoInvite, holder);
            }
            break;
            case "com.clashiq.income_transfer": {
                HistoryItem.FeedIncomeTransfer feedIncomeTransfer = (HistoryItem.FeedIncomeTransfer) historyItem.getDataInstance();
                applyDataForIncomeTransfer(holder, feedIncomeTransfer);
            }
            break;
            case "com.clashiq.monthly_revenue": {
                HistoryItem.FeedMonthData feedMonthData = (HistoryItem.FeedMonthData) historyItem.getDataInstance();
                applyMonthlyData(feedMonthData, holder);
            }
            break;
            case "com.clashiq.inapp_package": {
                HistoryItem.InApp inApp = (HistoryItem.InApp) historyItem.getDataInstance();
                applyInApp(inApp, holder);
            }
            break;
        }

        // The tag holds the position at bind time; onClick turns it back into an index into
        // historyItemList.
        holder.cell.setTag(position);
        holder.cell.setOnClickListener(this);

        // Runs after the line visibilities were set above, because it colors only lines that are
        // VISIBLE.
        updateGradientLines(historyItem, holder, position);
    }

    /**
     * Fills a purchase row from its reward list: a real-currency reward goes to the prize slot and
     * any other reward to the rating slot. Both slots start hidden and each shows only when a
     * matching reward exists.
     */
    private void applyInApp(HistoryItem.InApp inApp, ViewHolder holder) {
        holder.title.setText(context.getString(R.string.purchase));
        holder.prizeLayout.setVisibility(View.GONE);
        holder.ratingLayout.setVisibility(View.GONE);
        holder.placeLayout.setVisibility(View.GONE);
        boolean isMultiReward=false;

        // With more than one reward the row counts as a real-currency purchase. isMultiReward then
        // stops a coin reward from replacing that circle icon.
        if (inApp.getRewards() != null && inApp.getRewards().size()>1){
            holder.itemIcon.setImageResource(R.drawable.icon_circle_real_v2);
            isMultiReward=true;
        }


        // A purchase without rewards shows neither slot.
        if (inApp.getRewards() == null) return;
        // Each reward overwrites its slot, so with two rewards of the same kind the later one is
        // shown. For example [coins 100, real 5] shows 5 in the prize slot, 100 in the rating slot
        // with that reward's icon, and the real-currency circle.
        for (Prize prize:inApp.getRewards()) {
            if (prize.isRealCurrency()){
                holder.prizeLayout.setVisibility(View.VISIBLE);
                holder.prize.setText(String.valueOf(prize.getAmount()));
                holder.prizeIcon.setImageResource(prize.getCurrencyIcon());
                holder.itemIcon.setImageResource(R.drawable.icon_circle_real_v2);
            }else {
                holder.ratingLayout.setVisibility(View.VISIBLE);
                holder.ratingIcon.setImageResource(prize.getCurrencyIcon());
                holder.rating.setText(String.valueOf(prize.getAmount()));
                if (!isMultiReward) holder.itemIcon.setImageResource(R.drawable.icon_circle_coins_v2);
            }
        }
    }

    /**
     * Places 1 to 3 get medal icons and any other place gets the score icon; the number itself is
     * shown in every case.
     */
    private void applyMonthlyData(HistoryItem.FeedMonthData feedMonthData, ViewHolder holder) {
        holder.title.setText(context.getString(R.string.monthly_rating));
        switch (feedMonthData.getPlace()) {
            case 1: {
                holder.placeIcon.setImageResource(R.drawable.icon_place_first_v2);
            }
            break;
            case 2: {
                holder.placeIcon.setImageResource(R.drawable.icon_place_second_v2);
            }
            break;
            case 3: {
                holder.placeIcon.setImageResource(R.drawable.icon_place_third_v2);
            }
            break;
            default: {
                holder.placeIcon.setImageResource(R.drawable.icon_score_v2);
            }
        }

        holder.place.setText(String.valueOf(feedMonthData.getPlace()));

        // With no prize amount the prize slot is hidden and the round icon is left as it was
        // before this call.
        if (feedMonthData.getPrizeAmount() != null) {
            holder.prize.setText(String.valueOf(feedMonthData.getPrizeAmount()));
            holder.prizeIcon.setImageResource(feedMonthData.getCurrencyIcon());
            holder.itemIcon.setImageResource(feedMonthData.getCircleCurrencyIcon());
        } else {
            holder.prizeLayout.setVisibility(View.GONE);
        }
        // Monthly rows never show the rating slot.
        holder.ratingLayout.setVisibility(View.GONE);
    }

    /**
     * The round icon is set before matchRoomsName, which replaces it with the game-of-day/month
     * circle for capacities other than 2, 6, 12 and 24.
     */
    private void applyDataForRoom(HistoryItem.FeedRoom feedRoom, ViewHolder holder) {
        holder.itemIcon.setImageResource(feedRoom.getRoom().getCircleCurrencyIcon());
        matchRoomsName(feedRoom.getRoom(), holder);
        matchPlace(holder, feedRoom);
        matchPrize(holder, feedRoom);
        // Rooms with an empty user id are labelled with the system string; otherwise the subtitle
        // is the current user's name from UserStorage.
        holder.subTitle.setText(TextUtils.isEmpty(feedRoom.getRoom().getUserId())?context.getString(R.string.system):UserStorage.getInstance().getUserData().getName());
    }

    /**
     * Invite rows check the coin amount before the real amount, and treat an empty string or "0"
     * as no amount. For example coin "0" with real "50" shows 50 with the real icon and circle.
     */
    private void applyDataForInvite(HistoryItem.FeedPromoInvite feedPromoInvite, ViewHolder holder) {
        holder.title.setText(feedPromoInvite.getUser().getName());

        holder.subTitle.setText(R.string.invite_code);

        if (!TextUtils.isEmpty(feedPromoInvite.getPromoCode().getAmountCoin()) && !feedPromoInvite.getPromoCode().getAmountCoin().equalsIgnoreCase("0")) {
            holder.prizeIcon.setImageResource(R.drawable.icon_coins_v2);
            holder.prize.setText(String.valueOf(feedPromoInvite.getPromoCode().getAmountCoin()));
            holder.itemIcon.setImageResource(R.drawable.icon_circle_coins_v2);
        } else if (!TextUtils.isEmpty(feedPromoInvite.getPromoCode().getAmountReal()) && !feedPromoInvite.getPromoCode().getAmountReal().equalsIgnoreCase("0")) {
            holder.prizeIcon.setImageResource(R.drawable.icon_real_v2);
            holder.prize.setText(String.valueOf(feedPromoInvite.getPromoCode().getAmountReal()));
            holder.itemIcon.setImageResource(R.drawable.icon_circle_real_v2);
        } else {
            holder.prizeLayout.setVisibility(View.GONE);
        }

        // A null rating hides the rating slot, which keeps the icon set in setAllViewVisible.
        if (feedPromoInvite.getRating() == null) {
            holder.ratingLayout.setVisibility(View.GONE);
        } else {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.rating.setText(String.valueOf(feedPromoInvite.getRating()));
        }

        // Invite rows never show a place.
        holder.placeLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the default state for a recycled row: all slots visible and texts empty. The rating
     * icon is reset too, because applyInApp replaces it with a reward's currency icon.
     */
    private void setAllViewVisible(ViewHolder holder) {
        holder.placeLayout.setVisibility(View.VISIBLE);
        holder.ratingLayout.setVisibility(View.VISIBLE);
        holder.prizeLayout.setVisibility(View.VISIBLE);
        holder.place.setVisibility(View.VISIBLE);
        holder.rating.setVisibility(View.VISIBLE);
        holder.prize.setVisibility(View.VISIBLE);
        holder.topLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.prizeIcon.setVisibility(View.VISIBLE);
        holder.placeIcon.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.subTitle.setVisibility(View.VISIBLE);


        holder.title.setText("");
        holder.subTitle.setText("");
        holder.rating.setText("");
        holder.prize.setText("");
        holder.place.setText("");
        // Rows that fill the rating slot without setting an icon rely on this default.
        holder.ratingIcon.setImageResource(R.drawable.icon_rating_v2);
    }

    private void applyDataForIncomeTransfer(ViewHolder holder, HistoryItem.FeedIncomeTransfer feedIncomeTransfer) {

        // Only the exact description "Daily prize" selects the daily-prize title, with no place
        // text.
        if (feedIncomeTransfer.getDescription() != null && feedIncomeTransfer.getDescription().equals("Daily prize")) {
            holder.title.setText(context.getString(R.string.daily_prize));
            holder.place.setText("");
        } else {
            // Ad transfers show the bonus title. Any other transfer shows its reference code in
            // upper case, so getReferenceInTransfer must not be null in that case.
            holder.title.setText(feedIncomeTransfer.isAds() ? context.getResources().getString(R.string.bonus) : feedIncomeTransfer.getReferenceInTransfer().getCode().toUpperCase());
            holder.place.setText(feedIncomeTransfer.isAds() ? context.getResources().getString(R.string.ads_coins) : context.getString(R.string.applied_promocode));
        }
        holder.prizeIcon.setImageResource(feedIncomeTransfer.getCurrencyIcon());
        holder.itemIcon.setImageResource(feedIncomeTransfer.getCircleCurrencyIcon());
        holder.prize.setText(String.valueOf(feedIncomeTransfer.getAmount()));
        // Transfer rows hide the subtitle, the place icon and the rating slot; the place text
        // stays visible and is used as a caption.
        holder.subTitle.setVisibility(View.GONE);
        holder.placeIcon.setVisibility(View.GONE);
        holder.ratingLayout.setVisibility(View.GONE);
    }

    /**
     * A room that did not close successfully hides both prize and rating. Otherwise a ticket comes
     * first and is shown as "1", then a real amount, then coins. For example, no ticket, real 10
     * and coins 5 shows 10 with the room's currency icon.
     */
    private void matchPrize(ViewHolder holder, HistoryItem.FeedRoom feedRoom) {
        if(!feedRoom.getRoom().isRoomClosedSuccess()){
            holder.prizeLayout.setVisibility(View.GONE);
            holder.ratingLayout.setVisibility(View.GONE);
        }else{
            holder.prizeLayout.setVisibility(View.VISIBLE);
            holder.ratingLayout.setVisibility(View.VISIBLE);
            if (feedRoom.getTicket() != null) {
                holder.prizeLayout.setVisibility(View.VISIBLE);
                holder.prizeIcon.setImageResource(feedRoom.getTicket().getTicketIcon(feedRoom.getRoom().isRealCurrency()));
                holder.prize.setText("1");
            } else if (feedRoom.getCoins() == null && feedRoom.getReal() == null) {
                holder.prizeLayout.setVisibility(View.GONE);
            } else if (feedRoom.getReal() != null) {
                holder.prizeLayout.setVisibility(View.VISIBLE);
                holder.prizeIcon.setImageResource(feedRoom.getRoom().getCurrencyIcon());
                holder.prize.setText(String.valueOf(feedRoom.getReal()));
            } else if (feedRoom.getCoins() != null) {
                holder.prizeLayout.setVisibility(View.VISIBLE);
                holder.prizeIcon.setImageResource(feedRoom.getRoom().getCurrencyIcon());
                holder.prize.setText(String.valueOf(feedRoom.getCoins()));
            } else {
                holder.prizeLayout.setVisibility(View.GONE);
            }

            // The rating slot is shown only when the room has a rating.
            if (feedRoom.getRating() == null) {
                holder.ratingLayout.setVisibility(View.GONE);
            } else {
                holder.ratingLayout.setVisibility(View.VISIBLE);
                holder.rating.setText(String.valueOf(feedRoom.getRating()));

            }
        }
    }

    /**
     * For a successful room it builds "place of total", where a place of -1 shows the n/a string.
     * For example place 3 in a 6-seat room gives "3 <of> 6" with the third-place icon. Places
     * outside 1 to 3 hide the icon.
     */
    private void matchPlace(ViewHolder holder, HistoryItem.FeedRoom feedRoom) {
        if (feedRoom.getRoom().isRoomClosedSuccess()) {
            switch (feedRoom.getPlace()) {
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
            String messagePlace = (feedRoom.getPlace() == -1 ? context.getString(R.string.na) : String.valueOf(feedRoom.getPlace())) + " " + context.getString(R.string._of_) + " ";
            // Game-of-day/month rooms count current entrants, while the others use their fixed
            // capacity.
            messagePlace += feedRoom.getRoom().isGameOfDayOrMonth() ? feedRoom.getRoom().getCurrentCapacity() : feedRoom.getRoom().getCapacity();

            holder.place.setText(messagePlace);
        } else {
            holder.ratingLayout.setVisibility(View.GONE);
            holder.prizeLayout.setVisibility(View.GONE);
            holder.placeIcon.setVisibility(View.GONE);
            holder.place.setText(context.getString(R.string.cancelled));
            holder.itemIcon.setVisibility(View.GONE);
            holder.itemIcon2.setVisibility(View.VISIBLE);
            switch (feedRoom.getRoom().getCapacity()) {
                case 2:
                case 6:
                case 12:
                case 24:
                    holder.itemIcon2.setImageResource(feedRoom.getRoom().getCrossCurrencyIcon());
                    break;
                default:
                    holder.itemIcon2.setImageResource(R.drawable.icon_cross_yellow_v2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return historyItemList.size();
    }


    @Override
    public void onClick(View view) {
        // The sound plays on every click, even when no listener is set.
        SoundManager.positiveClick(view.getContext());
        if (listener != null) {
            // The tag is the position saved at the last bind, so it indexes the current list only
            // while that list has not shifted since.
            listener.onCellClick(historyItemList.get((int) view.getTag()));
        }
    }

    /**
     * Looks up every child view once, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View cell;
        private View topLine;
        private View bottomLine;
        private TextView dateTime;
        private TextView title;
        private TextView subTitle;
        private View placeLayout;
        private ImageView placeIcon;
        private TextView place;
        private View prizeLayout;
        private ImageView prizeIcon;
        private TextView prize;
        private View ratingLayout;
        private TextView rating;
        private ImageView ratingIcon;
        /**
         * itemIcon and itemIcon2 share one place in the row, and exactly one of them is visible at
         * a time (see onBindViewHolder and matchPlace).
         */
        private ImageView itemIcon;
        private ImageView itemIcon2;

        public ViewHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.cell);
            topLine = view.findViewById(R.id.topLine);
            bottomLine = view.findViewById(R.id.bottomLine);
            dateTime = (TextView) view.findViewById(R.id.dateTime);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subTitle);
            placeLayout = view.findViewById(R.id.placeLayout);
            placeIcon = (ImageView) view.findViewById(R.id.iconPlace);
            place = (TextView) view.findViewById(R.id.place);
            prizeLayout = view.findViewById(R.id.prizeLayout);
            prizeIcon = (ImageView) view.findViewById(R.id.prizeIcon);
            prize = (TextView) view.findViewById(R.id.prize);
            ratingLayout = view.findViewById(R.id.ratingLayout);
            rating = (TextView) view.findViewById(R.id.rating);
            ratingIcon = (ImageView) view.findViewById(R.id.ratingIcon);
            itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
            itemIcon2 = (ImageView) view.findViewById(R.id.itemIcon2);
        }
    }

    /**
     * Capacities 2, 6, 12 and 24 map to the duel, small, normal and big titles. Any other capacity
     * is treated as a game of the day or month, chosen by creation date, and also replaces the
     * round icon.
     */
    private void matchRoomsName(Room room, ViewHolder holder) {
        switch (room.getCapacity()) {
            case 2:
                holder.title.setText(context.getString(R.string.duel));
                break;
            case 6:
                holder.title.setText(context.getString(R.string.small));
                break;
            case 12:
                holder.title.setText(context.getString(R.string.normal));
                break;
            case 24:
                holder.title.setText(context.getString(R.string.big));
                break;
            default:
                holder.title.setText(room.isGameOfDMByCreatedAt() ? context.getString(R.string.game_of_month) : context.getString(R.string.game_of_day));
                holder.itemIcon.setImageResource(R.drawable.icon_circle_gdm_v2);
        }
    }

    private void updateGradientLines(HistoryItem item, ViewHolder holder, int position) {
        // getColorHistoryItem returns a color resource id, which is resolved here to an actual
        // color value.
        int currentColor = context.getResources().getColor(getColorHistoryItem(item));

        if (holder.topLine.getVisibility() == View.VISIBLE) {
            holder.topLine.setBackgroundColor(currentColor);
        }

        // bottom line blends into the next item's color
        if (holder.bottomLine.getVisibility() == View.VISIBLE) {
            // position + 1 is in range because the bottom line is visible only when this is not
            // the last row.
            int nextColor = context.getResources().getColor(getColorHistoryItem(historyItemList.get(position + 1)));
            // Matching colors get a solid fill. Different colors get a top-to-bottom gradient, so
            // the line runs from this row's color into the next row's.
            if (currentColor == nextColor) {
                holder.bottomLine.setBackgroundColor(currentColor);
            } else {
                holder.bottomLine.setBackgroundDrawable(createGradient(currentColor, nextColor));
            }
        }
    }

    /**
     * Returns a color resource id, not a color value, and its branches must mirror
     * onBindViewHolder's type switch. Standard room sizes use the room's currency color and other
     * rooms gold. Invites are blue when they have a non-zero real amount, otherwise crimson, and
     * unknown types are crimson.
     */
    private int getColorHistoryItem(HistoryItem item) {
        int color;

        switch (item.getType()) {
            case "com.clashiq.roomclosed":
            case "com.clashiq.game_of_day_roomclosed": {
                HistoryItem.FeedRoom feedRoom = (HistoryItem.FeedRoom) item.getDataInstance();

                switch (feedRoom.getRoom().getCapacity()) {
                    case 2:
                    case 6:
                    case 12:
                    case 24:
                        color = feedRoom.getRoom().getCurrencyColor();
                        break;
                    default:
                        color = R.color.list_gold;
                }
            }
            break;
            case "com.clashiq.registered":
            case "com.clashiq.own_promo_code_applyed": {
                HistoryItem.FeedPromoInvite feedPromoInvite = (HistoryItem.FeedPromoInvite) item.getDataInstance();
                // Unlike applyDataForInvite, this looks only at the real amount, so a coin invite
                // falls to crimson.
                if (!TextUtils.isEmpty(feedPromoInvite.getPromoCode().getAmountReal()) && !feedPromoInvite.getPromoCode().getAmountReal().equalsIgnoreCase("0")) {
                    color = R.color.list_blue;
                } else {
                    color = R.color.list_crimson;
                }
            }
            break;
            case "com.clashiq.income_transfer": {
                HistoryItem.FeedIncomeTransfer feedIncomeTransfer = (HistoryItem.FeedIncomeTransfer) item.getDataInstance();
                color = feedIncomeTransfer.getCurrencyColor();
            }
            break;
            case "com.clashiq.monthly_revenue": {
                HistoryItem.FeedMonthData feedMonthData = (HistoryItem.FeedMonthData) item.getDataInstance();
                color = feedMonthData.getCurrencyColor();
            }
                break;
            case "com.clashiq.inapp_package":{
                HistoryItem.InApp inApp = (HistoryItem.InApp) item.getDataInstance();
                color = inApp.getCurrencyColor();
            }
                break;
            default:
                color = R.color.list_crimson;
        }
        return color;
    }
}
