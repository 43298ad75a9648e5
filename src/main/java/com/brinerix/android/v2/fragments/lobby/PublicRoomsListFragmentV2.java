/*
 * Shows the public rooms for one currency as a refreshable list, with no paging. Each load takes
 * the bot rooms and the player rooms' data and sorts joinable rooms ahead of the rest. It then
 * puts rooms without capacity at the very top and refills the list the adapter was built on.
 * Reloads come from onStart and from a broadcast carrying the room index update action. The
 * receiver and the topic subscription are set up in onViewCreate and removed in onDestroyView, so
 * the two calls must stay paired.
 */
package com.brinerix.android.v2.fragments.lobby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brinerix.android.R;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.RoomsResponse;
import com.brinerix.android.v2.adapters.RoomsAdapterV2;
import com.brinerix.android.v2.fragments.BaseFragmentV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

public class PublicRoomsListFragmentV2 extends BaseRoomManagerFragmentV2 {
  private String currency;
  /**
   * Only the room index update action triggers a reload; user data update broadcasts also match
   * the filter but do nothing here.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("update.room_index".equalsIgnoreCase(action)) {
        getData(false, true);
      }
    }
  };

  /**
   * setCurrency returns the fragment, so creating and configuring it fits in one expression.
   */
  public static PublicRoomsListFragmentV2 newInstance(String currency) {
    return new PublicRoomsListFragmentV2().setCurrency(currency);
  }



  public PublicRoomsListFragmentV2 setCurrency(String currency) {
    this.currency = currency;
    return this;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(false);
  }

  @Override protected int getLayoutRes() {
    return R.layout.fragment_refresh_recycler_view_v2;
  }

  /**
   * The page argument is not used: the whole list comes back in one call, which matches the
   * disabled pagination.
   */
  @Override protected Call<RoomsResponse> getCall(int page) {
    return getClient().getPublicRooms(currency);
  }

  /**
   * Reads the stored response rather than the passed list and returns null; the displayed list is
   * filled later, in the done callback inside processDataToArray.
   */
  @Override protected ArrayList<Room> onPreAddedProcessAdded(ArrayList<Room> preProcessData) {
    processDataToArray((RoomsResponse)response);

    return null;
  }

  @Override public void onStart() {
    super.onStart();
    // Reloads each time the fragment starts, so coming back to it shows current rooms.
    getData(false, true);
  }

  @Override protected void onPostNotifyData() {
    super.onPostNotifyData();
  }

  private void processDataToArray(final RoomsResponse data) {
    final ArrayList<Room> dataArray = new ArrayList<>();
    dataArray.addAll(data.getBotRooms());
    dataArray.addAll(data.getPlayerRooms().getData());


    runWithCallback(new BaseFragmentV2.Run<List<Room>, List<Room>>(dataArray, true) {
      @Override public void done(List<Room> result) {
        // Rooms without capacity are inserted after the sort, so they stay at the top whatever
        // their join state. The list is cleared and refilled in place because the adapter holds
        // this same list object. The progress dialog and the swipe spinner are closed only after
        // the data is shown.
        result.addAll(0, data.getRoomsWithoutCapacity());
        list.clear();
        list.addAll(result);
        adapter.notifyDataSetChanged();
        onPostNotifyData();
        cancelProgressDialog();
        cancelSwipeRefreshing();
      }

      @Override public List<Room> runFuture(List<Room> inputData) {
        // Joinable rooms first
        Comparator<Room> comparator = new Comparator<Room>() {
          // Compares on join state alone and returns 0 otherwise, so the stable Collections.sort
          // keeps each group's order. Example: A (closed), B (open), C (closed), D (open) sorts to
          // B, D, A, C.
          @Override public int compare(Room o1, Room o2) {

            if (o1.getParticipation().canJoin() && !o2.getParticipation().canJoin()) {
              return -1;
            }

            if (!o1.getParticipation().canJoin() && o2.getParticipation().canJoin()) {
              return 1;
            }

            return 0;
          }
        };
        Collections.sort(inputData, comparator);
        return inputData;
      }
    });
  }

  @Override protected boolean isPaginationEnabled() {
    return false;
  }


  @Override
  protected void onViewCreate() {
    super.onViewCreate();
    registerUpdateReceiver();
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState){
          case RecyclerView.SCROLL_STATE_DRAGGING:
            // Sends one event each time the user starts dragging the list, not one for every
            // scrolled frame.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.SCROLL_PUBLIC_ROOMS_LIST);
            ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
            break;
        }
      }
    });
  }

  private void registerUpdateReceiver() {
    FirebaseMessaging.getInstance().subscribeToTopic("rooms-index");
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("user_data_update");
    intentFilter.addAction("update.room_index");
    getBaseBottomDialogActivity().registerReceiver(receiver, intentFilter);
  }

  @Override public void onDestroyView() {
    unregisterUpdateReceiver();
    super.onDestroyView();
  }

  private void unregisterUpdateReceiver() {
    FirebaseMessaging.getInstance().unsubscribeFromTopic("rooms-index");
    getBaseBottomDialogActivity().unregisterReceiver(receiver);
  }

  @Override protected RecyclerView.Adapter getAdapterInstance() {
    this.recyclerView.setHasFixedSize(true);
    return new RoomsAdapterV2(list, this);
  }

  @Override public void onCellClick(Room item) {
    processRoom(item);
  }
}
