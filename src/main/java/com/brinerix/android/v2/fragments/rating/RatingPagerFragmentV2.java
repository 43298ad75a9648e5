/*
 * Hosts two rating lists in tabs, the month board at position 0 and the overall board at position
 * 1, above a panel with the user's avatar, rating and place. Each list registers itself through
 * shareDataRatingListener and later sends panel visibility and place through the other two
 * callbacks. Those callbacks act only when the sender's board matches the page on screen. When the
 * view is built or a tab is chosen, the panel is refreshed from the list registered for that tab.
 * The user-count text view is handed to the page adapter so the lists can write into it.
 */
package com.brinerix.android.v2.fragments.rating;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.pager.RatingPageAdapterV2;
import com.brinerix.android.v2.fragments.BaseFragmentV2;
import com.brinerix.android.v2.utils.TransitionListenerImp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.TransitionManager;

public class RatingPagerFragmentV2 extends BaseFragmentV2 implements UserRatingPanelListener {
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private View userView;
  private ImageView userAvatar;
  private TextView userPosition;
  private TextView countOfUsers;
  private TextView rating;
  /**
   * Set by the lists through shareDataRatingListener; null until the matching list has been
   * created.
   */
  private GetUserDataRatingListener ratingUserGeneral;
  private GetUserDataRatingListener ratingUserMonth;

  protected TransitionListenerImp transitionListenerImp = new TransitionListenerImp();
  public static RatingPagerFragmentV2 newInstance() {
    return new RatingPagerFragmentV2();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears items added by others before inflating, so only this menu shows.
    menu.clear();
    inflater.inflate(R.menu.rating_menu_off_v2, menu);
  }

  @Override
  protected void onViewCreate() {
    super.onViewCreate();
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_pager;
  }

  @Override
  protected void initViews(View view) {
    countOfUsers = (TextView) view.findViewById(R.id.count_of_users);
    RatingPageAdapterV2 adapter = new RatingPageAdapterV2(getChildFragmentManager(), this, countOfUsers);
    tabLayout = (TabLayout)view.findViewById(R.id.tabLayout);
    tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabIndicationColor));
    // The month tab is added as selected, so the panel setup below starts from position 0.
    tabLayout.addTab(tabLayout.newTab().setText(R.string.ratingPerMonth), 0, true);
    tabLayout.addTab(tabLayout.newTab().setText(R.string.ratingOverall), 1, false);
    tabLayout.setTabTextColors(getResources().getColor(R.color.defaultTextColor), getResources().getColor(R.color.white));
    viewPager = (ViewPager) view.findViewById(R.id.pager);
    viewPager.setAdapter(adapter);
    // Swipes select the matching tab, and that also runs the tab listener added below.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    userView = view.findViewById(R.id.currentUserView);
    userPosition = (TextView) view.findViewById(R.id.position);
    // Restores the panel if a list registered before this view was built. If none has, the panel
    // keeps its layout state until a list reports.
    if (ratingUserMonth != null && tabLayout.getSelectedTabPosition() == 0) {
      // Starting a delayed transition before the visibility change animates the change over 250
      // ms.
      TransitionManager.beginDelayedTransition((ViewGroup)userView, new AutoTransition().addListener(transitionListenerImp).setDuration(250));
      userView.setVisibility(ratingUserMonth.isUserInTopRatings() ? View.GONE : View.VISIBLE);
      userPosition.setText(String.valueOf(ratingUserMonth.getPosition()));
      countOfUsers.setText("..." + ratingUserMonth.getTotalUsers());
    } else if (ratingUserGeneral != null && tabLayout.getSelectedTabPosition() == 1) {
      TransitionManager.beginDelayedTransition((ViewGroup)userView, new AutoTransition().addListener(transitionListenerImp).setDuration(250));
      userView.setVisibility(ratingUserGeneral.isUserInTopRatings() ? View.GONE : View.VISIBLE);
      userPosition.setText(String.valueOf(ratingUserGeneral.getPosition()));
      countOfUsers.setText("..." + ratingUserGeneral.getTotalUsers());
    }
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        SoundManager.positiveClick(getContext());
        // Moves the pager to the chosen tab, then shows the panel state held by that tab's list.
        viewPager.setCurrentItem(tab.getPosition());
        if (ratingUserMonth != null && tab.getPosition() == 0) {
          TransitionManager.beginDelayedTransition((ViewGroup)userView, new AutoTransition().addListener(transitionListenerImp).setDuration(250));
          userView.setVisibility(ratingUserMonth.isUserInTopRatings() ? View.GONE : View.VISIBLE);
          userPosition.setText(String.valueOf(ratingUserMonth.getPosition()));
        } else if (ratingUserGeneral != null && tab.getPosition() == 1) {
          TransitionManager.beginDelayedTransition((ViewGroup)userView, new AutoTransition().addListener(transitionListenerImp).setDuration(250));
          userView.setVisibility(ratingUserGeneral.isUserInTopRatings() ? View.GONE : View.VISIBLE);
          userPosition.setText(String.valueOf(ratingUserGeneral.getPosition()));
        }
        // Sends one analytics event per tab selection, under the month or the overall category.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(tab.getPosition()==0 ? AnalyticsConstants.STATISTICS_PER_MONTH : AnalyticsConstants.STATISTICS_ALL);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    rating = (TextView)view.findViewById(R.id.rating);
    userAvatar = (ImageView)view.findViewById(R.id.avatar);
    UserData userData = UserStorage.getInstance(getContext()).getUserData();
    // Styles the panel cell with a translucent white background, a bold "my result" label and a
    // bold rating taken from stored user data.
    view.findViewById(R.id.cell).setBackgroundColor(getContext().getResources().getColor(R.color.white_80_opacity));
    ((TextView)view.findViewById(R.id.userName)).setText(getString(R.string.my_result));
    ((TextView)view.findViewById(R.id.userName)).setTypeface(null, Typeface.BOLD);
    rating.setText(String.valueOf(userData.getCurrentRating()));
    rating.setTypeface(null, Typeface.BOLD);
    ImageLoader.getInstance().displayImage(userData.getAvatar(), userAvatar);
  }

  @Override
  protected String getTitle() {
    return getString(R.string.rating);
  }

  @Override
  public void onUpdateUserRating(boolean isTotal, int position) {
    // An odd page means the overall board, so a report applies only if its isTotal flag matches.
    // Example: on page 0 a report from the month list (false) updates the place, while one from
    // the overall list (true) is ignored.
    if ((viewPager.getCurrentItem()%2 != 0) == isTotal) {
      userPosition.setText(String.valueOf(position));
    }
  }

  @Override
  public void onChangeVisibleRatingPanel(boolean isTotal, boolean isVisible) {
    // Uses the same page check as onUpdateUserRating, so the list of a tab not on screen cannot
    // toggle the panel.
    if ((viewPager.getCurrentItem()%2 != 0) == isTotal){
      TransitionManager.beginDelayedTransition((ViewGroup)userView, new AutoTransition().addListener(transitionListenerImp).setDuration(250));
      userView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void shareDataRatingListener(GetUserDataRatingListener listener, boolean isTotal) {
    // Each board keeps the most recent list that registered for it.
    if (isTotal) {
      ratingUserGeneral = listener;
    } else {
      ratingUserMonth = listener;
    }
  }
}
