/*
 * Binds a list of rating chart entries to RecyclerView rows, each showing a place label, an
 * optional reward and coloured connector lines above and below the place icon. The first call to
 * onCreateViewHolder stores the parent's context and an inflater. onBindViewHolder and
 * createGradient both read that stored context, so binding depends on a holder having been created
 * first. Places 1 to 3 get medal icons and gold, silver and bronze gradients, while later places
 * get a plain circle and white lines. The current user's entry is highlighted with a selector, the
 * stored user's avatar and larger bold text.
 */
package com.brinerix.android.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.rest.models.response.RatingDetailsResponse;
import com.brinerix.android.utils.UserStorage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RatingDetailsAdapterV2 extends RecyclerView.Adapter<RatingDetailsAdapterV2.ViewHolder> {

    /**
     * Entries in display order; the adapter keeps the caller's list reference, so it never copies
     * or changes the list itself.
     */
    private ArrayList<RatingDetailsResponse.ChartDatum> ratingArray;

    private LayoutInflater inflater;

    private Context context;

    /**
     * The list must be non-null, because getItemCount calls size() on it directly.
     */
    public RatingDetailsAdapterV2(ArrayList<RatingDetailsResponse.ChartDatum> ratingArray) {
        this.ratingArray = ratingArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs only for the first holder; every later row reuses this context and inflater.
        if (inflater == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        return new ViewHolder(inflater.inflate(R.layout.item_rating_details_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RatingDetailsResponse.ChartDatum ratingData = ratingArray.get(position);

        // The avatar comes from the stored user data, not from the entry, so only entries flagged
        // as the user's show it.
        holder.userSelector.setVisibility(ratingData.isUser() ? View.VISIBLE : View.GONE);
        if(ratingData.isUser()){
            ImageLoader.getInstance().displayImage(UserStorage.getInstance().getUserData().getAvatar(),holder.avatar);
        }

        // Size and weight are set on every bind so that a recycled holder never keeps a previous
        // row's highlighted style.
        boolean bold = ratingData.isUser();
        int textSize=context.getResources().getDimensionPixelSize(ratingData.isUser()?R.dimen.rating_text_selected:R.dimen.rating_text_unselected);
        holder.place.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        holder.rating.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        holder.prize.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        holder.place.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        holder.place.setTypeface(null,bold?Typeface.BOLD:Typeface.NORMAL);
        holder.rating.setTypeface(null,bold?Typeface.BOLD:Typeface.NORMAL);
        holder.prize.setTypeface(null,bold?Typeface.BOLD:Typeface.NORMAL);
        holder.place.setTypeface(null,bold?Typeface.BOLD:Typeface.NORMAL);

        // Reset before the switch because place 1 hides topLine and the default case may hide
        // placeIcon; a recycled row would otherwise keep them hidden.
        holder.placeIcon.setVisibility(View.VISIBLE);
        holder.topLine.setVisibility(View.VISIBLE);

        // For example, place 2 gets a top line fading gold-silver to silver and a bottom line
        // fading silver to silver-bronze, so the lines meet the colours of places 1 and 3.
        switch (ratingData.getPlaceStart()){
            case 1:
                holder.placeIcon.setImageResource(R.drawable.icon_place_first_big_v2);
                holder.place.setText(context.getResources().getString(R.string.N_place,1));
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setBackgroundDrawable(createGradient(R.color.rating_gold,R.color.rating_gold_silver));
                break;
            case 2:
                holder.placeIcon.setImageResource(R.drawable.icon_place_second_big_v2);
                holder.place.setText(context.getResources().getString(R.string.N_place,2));
                holder.topLine.setBackgroundDrawable(createGradient(R.color.rating_gold_silver,R.color.rating_silver));
                holder.bottomLine.setBackgroundDrawable(createGradient(R.color.rating_silver,R.color.rating_silver_bronze));
                break;
            case 3:
                holder.placeIcon.setImageResource(R.drawable.icon_place_third_big_v2);
                holder.place.setText(context.getResources().getString(R.string.N_place,3));
                holder.topLine.setBackgroundDrawable(createGradient(R.color.rating_silver_bronze,R.color.rating_bronze));
                holder.bottomLine.setBackgroundDrawable(createGradient(R.color.rating_bronze,R.color.rating_low_bronze));
                break;
            // For example, place 7 reads "7+" with a visible circle, but the user's own place 7
            // reads "7" with the icon gone; place 4's top line starts at low bronze to continue
            // place 3's bottom line.
            default:
                holder.placeIcon.setImageResource(R.drawable.shape_circle_white_v2);
                holder.placeIcon.setVisibility(ratingData.isUser()?View.GONE:View.VISIBLE);
                holder.place.setText(String.valueOf(ratingData.getPlaceStart())+(ratingData.isUser()?"":"+"));
                holder.topLine.setBackgroundDrawable(createGradient(ratingData.getPlaceStart()==4?R.color.rating_low_bronze:R.color.white,R.color.white));
                holder.bottomLine.setBackgroundDrawable(createGradient(R.color.white,R.color.white));
                break;
        }

        // Clearing the text and hiding both reward views first means a currency that matches no
        // case shows no reward, rather than one left over from a recycled row.
        holder.rating.setText("");
        holder.ratingView.setVisibility(View.GONE);
        holder.prizeView.setVisibility(View.GONE);

        // A switch on a String throws NullPointerException on null, so the currency must be set
        // for every entry.
        switch (ratingData.getPrizeCurrency()) {
            case "coin":
                holder.prizeView.setVisibility(View.VISIBLE);
                holder.prize.setText(ratingData.getPrizeAmount());
                holder.prizeIcon.setImageResource(R.drawable.icon_coins_v2);
                break;
            case "real":
                holder.prizeView.setVisibility(View.VISIBLE);
                holder.prize.setText(ratingData.getPrizeAmount());
                holder.prizeIcon.setImageResource(R.drawable.icon_real_v2);
                break;
            // Rating rewards use ratingView instead of prizeView, so only one of the two
            // containers is ever visible.
            case "rating":
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.rating.setText(String.valueOf(ratingData.getPrizeAmount()));
                holder.prizeIcon.setImageResource(R.drawable.icon_real_v2);
                break;
            case "ticket":
                holder.prizeView.setVisibility(View.VISIBLE);
                holder.prize.setText(ratingData.getPrizeAmount());
                holder.prizeIcon.setImageResource(R.drawable.icon_ticket_v2);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ratingArray.size();
    }

    /**
     * Looks up each child view once per inflated row so that binds avoid repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView place, prize, rating;

        private View userSelector;

        private ImageView avatar;
        private ImageView prizeIcon;

        private View prizeView;
        private View ratingView;

        private View topLine;

        private ImageView placeIcon;
        private View bottomLine;

        public ViewHolder(View view) {
            super(view);
            place = (TextView) view.findViewById(R.id.place);
            prize = (TextView) view.findViewById(R.id.prize);
            rating = (TextView) view.findViewById(R.id.rating);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            prizeIcon = (ImageView) view.findViewById(R.id.prizeIcon);
            placeIcon= (ImageView) view.findViewById(R.id.itemIcon);
            userSelector = view.findViewById(R.id.userSelector);
            prizeView = view.findViewById(R.id.prizeLayout);
            ratingView = view.findViewById(R.id.ratingLayout);
            topLine=view.findViewById(R.id.topLine);
            bottomLine=view.findViewById(R.id.bottomLine);
        }
    }

    /**
     * Resolves two colour resource ids through the stored context into a two-stop vertical
     * gradient running from startColor at the top to endColor at the bottom.
     */
    private GradientDrawable createGradient(int startColor,int endColor){
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{context.getResources().getColor(startColor),context.getResources().getColor(endColor)});
    }
}
