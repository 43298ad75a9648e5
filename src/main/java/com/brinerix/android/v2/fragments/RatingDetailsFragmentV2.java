/*
 * Shows the user's place in the monthly rating among the chart's prize ranges. getData fetches the
 * chart and the user's place, merges the user into the shared ratingArray and refreshes the
 * adapter that applyAdapter built over that same list. Pull-to-refresh runs the same fetch again.
 * applyData fills the header with the current month name and the days left in it.
 */
package com.brinerix.android.v2.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.response.RatingDetailsResponse;
import com.brinerix.android.v2.adapters.RatingDetailsAdapterV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RatingDetailsFragmentV2
        extends BasePullToRefreshFragment {
    private TextView header;
    private TextView finishDay;
    private RatingDetailsAdapterV2 adapter;
    /**
     * The adapter keeps this list object, so updates clear and refill it instead of assigning a
     * new list.
     */
    private ArrayList<RatingDetailsResponse.ChartDatum> ratingArray = new ArrayList<>();

    public static RatingDetailsFragmentV2 newInstance() {
        return new RatingDetailsFragmentV2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_rating_details_v2;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the rating menu's items show.
        menu.clear();
        inflater.inflate(R.menu.rating_menu_on_v2, menu);
    }

    @Override
    protected void onViewCreate() {
        super.onViewCreate();
        getData();
    }

    private void getData() {
        enqueue(getClient().getTheoreticalRating(), new RestFactory.CallbackResponse<RatingDetailsResponse>() {
            @Override
            public void result(final RatingDetailsResponse data) {
                cancelProgressDialog();
                cancelSwipeRefreshing();
                // When a chart entry starts exactly at the user's place, that entry is marked as
                // the user's and the chart is shown as it is. The mark is set on the response's
                // own object, so it carries into ratingArray.
                for (RatingDetailsResponse.ChartDatum dataChartDatum : data.getChartData()) {
                    if (!dataChartDatum.getPlaceStart().equals(data.getUserPlace().getCurrentPlace())){ continue;}
                    dataChartDatum.setIsUser(true);
                    ratingArray.clear();
                    ratingArray.addAll(data.getChartData());
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Clearing before adding keeps a refresh from doubling the entries.
                ratingArray.clear();
                ratingArray.addAll(data.getChartData());
                final RatingDetailsResponse.UserRatingDetails userRatingDetails=data.getUserPlace();

                // The user's place is not a chart entry: add it with the prize of the range it falls into
                if (!ratingArray.isEmpty() && ratingArray.get(ratingArray.size()-1).getPlaceStart().intValue() < userRatingDetails.getCurrentPlace().intValue()) {
                    ratingArray.add(new RatingDetailsResponse.ChartDatum(userRatingDetails.getCurrentPlace(), ratingArray.get(ratingArray.size()-1).getPrizeCurrency(),ratingArray.get(ratingArray.size()-1).getPrizeAmount() ,true));
                } else {
                    // If no entry starts at or below the user's place, the inserted entry gets
                    // these default prize values.
                    String prizeCurrency = "real";
                    String prizeAmount = "1";
                    // Walks the ranges in order, keeping the prize of the last range that starts
                    // at or below the place, and inserts the user before the first range that
                    // starts above it. With starts 1, 10 and 50 and place 25, the prize of 10 is
                    // kept and the user lands at index 2. The break stops the loop once the list
                    // has grown. With an empty chart nothing is added.
                    for (int i=0;i<ratingArray.size();i++) {
                        if (ratingArray.get(i).getPlaceStart().intValue() <= userRatingDetails.getCurrentPlace().intValue()) {
                            prizeCurrency = ratingArray.get(i).getPrizeCurrency();
                            prizeAmount = ratingArray.get(i).getPrizeAmount();
                        } else {
                            ratingArray.add(i,new RatingDetailsResponse.ChartDatum(userRatingDetails.getCurrentPlace(),prizeCurrency,prizeAmount, true));
                            break;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initViews(final View view) {
        super.initViews(view);
        header = (TextView) view.findViewById(R.id.headerText);
        finishDay = (TextView) view.findViewById(R.id.finishDate);
        applyData();
    }

    protected void applyData() {
        Calendar cal = Calendar.getInstance();

        // "LLLL" gives the stand-alone full month name in the default locale.
        header.setText(getString(R.string.rating_for_month, new SimpleDateFormat("LLLL").format(cal.getTime())));

        // Days left after today: on the 28th of a 30-day month this is 2, and on the last day it
        // is 0, which still picks a plural form.
        int leftDays= cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
        finishDay.setText(getResources().getQuantityString(R.plurals.N_days_left, leftDays,leftDays));
    }

    @Override
    protected void applyAdapter() {
        recyclerView.setAdapter(adapter = new RatingDetailsAdapterV2(ratingArray));
    }

    @Override
    protected void onRefreshStarted() {
        getData();
    }

    @Override
    public String getTitle() {
        return getString(R.string.rating);
    }
}
