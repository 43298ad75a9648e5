/*
 * Shows one rating board, either overall or the current month, loaded in one unpaged request.
 * After the data is shown it checks whether the user's place lies within the loaded rows. If it
 * does, the list scrolls there and asks the host to hide its panel; if not, the host is told to
 * show the panel with the place. The board's user total is also written into a text view that the
 * host owns.
 */
package com.brinerix.android.v2.fragments.rating;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.rest.models.response.PRChartData;
import com.brinerix.android.rest.models.response.Rating;
import com.brinerix.android.v2.adapters.UsersRatingAdapterV2;
import com.brinerix.android.v2.fragments.BasePagingFragment;

import java.util.Calendar;

import retrofit2.Call;

public class RatingListFragmentV2 extends BasePagingFragment<Rating> implements GetUserDataRatingListener {
  private TextView header;
  private TextView countOfUsers;
  /**
   * Board names sent to getRatingV2; isTotal picks which one is used.
   */
  private String TOTAL = "total";
  private String CURRENT = "current";
  private boolean isTotal = true;
  private UserRatingPanelListener userRatingListener;

  public static RatingListFragmentV2 newInstance(boolean isTotal, UserRatingPanelListener userRatingListener, TextView countOfUsers) {
    RatingListFragmentV2 fragment = new RatingListFragmentV2();
    fragment.setTotal(isTotal);
    fragment.countOfUsers = countOfUsers;
    fragment.userRatingListener = userRatingListener;
    // Registers the fragment with the host before it has any data, so the host may query it early.
    // Until a response arrives, getPosition and getTotalUsers return 0 and isUserInTopRatings
    // returns false.
    userRatingListener.shareDataRatingListener(fragment, isTotal);
    return fragment;
  }

  public void setTotal(boolean isTotal) {
    this.isTotal = isTotal;
  }

  @Override
  protected String getTitle() {
    return getString(R.string.rating);
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_rating_list_v2;
  }

  @Override
  protected Call<PRChartData<Rating>> getCall(int page) {
    return getClient().getRatingV2(isTotal ? TOTAL : CURRENT, page);
  }

  @Override
  protected RecyclerView.Adapter getAdapterInstance() {
    return new UsersRatingAdapterV2(list, this, isTotal);
  }

  @Override
  public void onCellClick(Rating item) {
  }

  @Override
  protected void initViews(View view) {
    super.initViews(view);
    header = (TextView)view.findViewById(R.id.headerText);
    applyData();
  }

  public void applyData() {
    if (!isTotal) {
      header.setVisibility(View.VISIBLE);
      Calendar cal = Calendar.getInstance();
      // Days left counts today as used up: on day 12 of a 30-day month it gives 18, and on the
      // last day it gives 0.
      int leftDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
      header.setText(getResources().getQuantityString(R.plurals.N_days_left_2,
          leftDays, leftDays));
    }
  }

  @Override
  protected boolean isPaginationEnabled() {
    return false;
  }

  @Override
  protected void onPostNotifyData() {
    super.onPostNotifyData();
    // The place is 1-based and list positions are 0-based. Example: place 5 in a 20-row list
    // scrolls to row 4 and hides the panel. Place 50 shows the panel with 50.
    // Without place data the panel shows with place 0.
    if (isUserInTopRatings()) {
      recyclerView.smoothScrollToPosition(getUserPlace().getCurrentPlace() - 1);
      userRatingListener.onChangeVisibleRatingPanel(isTotal, false);
    } else {
      userRatingListener.onChangeVisibleRatingPanel(isTotal, true);
      userRatingListener.onUpdateUserRating(isTotal, getPosition());
    }

    if (response != null) {
      countOfUsers.setText("..." + response.getTotal());
    }
  }

  private PRChartData.UserPlace getUserPlace() {
    return getResponse() != null ? ((PRChartData<Rating>)getResponse()).getUserPlace() : null;
  }

  @Override
  public int getPosition() {
    // Returns 0 when there is no response or no user place.
    return getUserPlace() != null ? getUserPlace().getCurrentPlace() : 0;
  }

  @Override
  public boolean isUserInTopRatings() {
    boolean inTop = false;
    try {
      // True when the place is at most the row count, for example place 20 with 20 rows. Missing
      // place data throws inside the try, and the result stays false.
      inTop = list.size() > getUserPlace().getCurrentPlace() - 1;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return inTop;
  }

  @Override
  public int getTotalUsers() {
    return response != null ? response.getTotal() : 0;
  }
}
