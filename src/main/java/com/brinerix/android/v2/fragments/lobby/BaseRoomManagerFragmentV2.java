/*
 * Serves as the base for room list fragments: it decides what happens when a room is opened from
 * the list or from an event bus link. A joinable room gets a details dialog whose confirm path
 * either joins through a new `GameManager` or opens the buy-points dialog. A room that cannot be
 * joined gets its results view instead. As the manager's `GameProcessListener`, the fragment
 * receives finish and close callbacks. It then refetches the room and shows a finish dialog.
 * `gameManager` is set only by `getGameInRoomDetails`, and the finish and close callbacks read it,
 * so they depend on a join having started first.
 */
package com.brinerix.android.v2.fragments.lobby;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.GameManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.FinishResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;
import com.brinerix.android.v2.dialogs.FinishGDMRoomDialogV2;
import com.brinerix.android.v2.dialogs.FinishGeneralRoomDialogV2;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.dialogs.RoomDetailsDialogV2;
import com.brinerix.android.v2.dialogs.RoomGDMDetailsDialogV2;
import com.brinerix.android.v2.dialogs.RoomGDMDetailsFirstDialogV2;
import com.brinerix.android.v2.dialogs.RoomResultsDetailsDialogV2;
import com.brinerix.android.v2.dialogs.ZombieFinishDialogV2;
import com.brinerix.android.v2.fragments.BasePagingFragment;
import com.brinerix.android.v2.utils.bus.EventShowRoom;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public abstract class BaseRoomManagerFragmentV2 extends BasePagingFragment<Room> implements GameManager.GameProcessListener {
    /**
     * Replaced on every `getGameInRoomDetails` call; null before the first one.
     */
    private GameManager gameManager;

    /**
     * Registration lasts from view creation to `onDestroyView`, so bus events are only delivered
     * while the view exists.
     */
    @Override
    protected void onViewCreate() {
        super.onViewCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * A linked room takes the same route as a tapped cell; the private rooms list additionally
     * reloads its data.
     */
    @Subscribe
    public void linkEvent(EventShowRoom eventShowRoom) {
        processRoom(eventShowRoom.getRoom());
        if (this instanceof PrivateRoomsListFragmentV2) {
            getData(false, true);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * The room comes from the GameManager created in getGameInRoomDetails. Null data takes the
     * zombie path, which refetches the room details.
     */
    @Override
    public void onRoomFinished(FinishResponse data) {
        final Room room = gameManager.getRoom();
        if (data != null)
            showFinishResultInfoDialog(room, data.getTime(), data.getCurrentPlace());
        else
            openZombieDialog(room);
    }

    /**
     * Fetches fresh room details by id before showing the dialog. The dialog's result then uses
     * that fresh data to choose between buying points and joining again.
     */
    private void openZombieDialog(final Room room) {
        final Call<Room> call = RestFactory
                .getInstance()
                .getClient()
                .getRoomDetails(room.getId());
        RestFactory.enqueue(call, new RestFactory.CallbackResponse<Room>() {
            @Override
            public void result(final Room data) {
                cancelProgressDialog();
                ZombieFinishDialogV2
                        .newInstance(data)
                        .setOnResultListener(new BaseFragmentDialog.ResultListener() {
                            @Override
                            public void onResult(Object object) {
                                if (data.needMoreMoney())
                                    openMoneyDialog();
                                else
                                    getGameInRoomDetails(data);
                            }
                        })
                        .show(getFragmentManager());
            }
        }, getActivity());
    }

    @Override
    public void onRoomJoined(Room room) {

    }

    /**
     * Uses the same refetch-and-show route as a finished game, but with no time or place.
     */
    @Override
    public void onRoomClosed() {
        showFinishResultInfoDialog(gameManager.getRoom(), null, null);
    }

    /**
     * Each join builds a new manager for the room, with this fragment passed in as the listener
     * for its callbacks, and then requests the game details.
     */
    protected void getGameInRoomDetails(Room room) {
        gameManager = new GameManager(getBaseActivity(), room, this, this);
        gameManager.getGameDetails();
    }

    /**
     * Results are forwarded to the current manager if there is one. The list is then reloaded
     * whatever the request code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gameManager != null) {
            gameManager.onActivityResult(requestCode, resultCode, data);
        }
        getData(false, true);
    }

    /**
     * Joinable rooms go to the details dialog; any other room goes to its results with no time.
     */
    protected void processRoom(Room room) {
        if (room.canJoin()) {
            showRoomDetailDialog(room);
        } else {
            showResultInfoDialog(room, null);
        }
    }

    /**
     * A game-of-day-or-month room gets its result dialog, any other room the results list.
     */
    protected void showResultInfoDialog(final Room room, @Nullable Float time) {
        if (room.isGameOfDayOrMonth()) {
            FinishGDMRoomDialogV2.newInstance(room, time, null).setOnResultListener(new BaseFragmentDialog.ResultListener<Object>() {
                @Override
                public void onResult(Object object) {
                    // This decision uses the room object passed in, not a refetched copy.
                    if (room.needMoreMoney())
                        openMoneyDialog();
                    else
                        getGameInRoomDetails(room);
                }
            }).show(getFragmentManager());
        } else {
            showBottomDialog(RoomResultsDetailsDialogV2.newInstance(room));

        }

    }

    /**
     * Requests the in-app product list; the callback closes the loading dialog and shows a new
     * buy-points dialog.
     */
    private void openMoneyDialog() {
        enqueue(getClient().getInApps(), new BuyPointsResultCallback(this, new BuyPointsDialogV2()));
    }

    /**
     * An unavailable room only gets an info dialog, and no details dialog is shown.
     */
    protected void showRoomDetailDialog(final Room room) {
        if (!room.getAvailable()) {
            open10MinDialog();
            return;
        }
        BaseFragmentDialog.ResultListener listener = new BaseFragmentDialog.ResultListener() {
            @Override
            public void onResult(Object object) {

                // A room that needs more money normally leads to the buy-points dialog. The one
                // exception is a game-of-day-or-month room whose joins count is exactly 10 while
                // the user holds a matching ticket. For a real-currency room either real or
                // immortal real tickets count; otherwise coin tickets count. For example, a coin
                // room with 10 joins and one coin ticket goes on to join, while the same room with
                // 9 joins opens the buy-points dialog.
                if (room.needMoreMoney()) {
                    UserData userData = UserStorage.getInstance().getUserData();
                    if (room.isGameOfDayOrMonth() && room.getParticipation().getJoinsCount() == 10) {
                        if (room.isRealCurrency()) {
                            if ((userData.getListRealTickets() == null || userData.getListRealTickets().isEmpty())
                                    &&
                                    (userData.getListImmortalRealTickets() == null || userData.getListImmortalRealTickets().isEmpty())) {
                                openMoneyDialog();
                                return;
                            }
                        } else {
                            if (userData.getListCoinTickets() == null || userData.getListCoinTickets().isEmpty()) {
                                openMoneyDialog();
                                return;
                            }
                        }
                    } else {
                        openMoneyDialog();
                        return;
                    }
                }
                getGameInRoomDetails(room);
            }
        };

        // A game-of-day-or-month room with an empty participation status gets the first-time
        // details dialog.
        if (room.isGameOfDayOrMonth()) {
            if (TextUtils.isEmpty(room.getParticipation().getStatus()))
                showBottomDialog(RoomGDMDetailsFirstDialogV2.newInstance(room, listener));
            else
                showBottomDialog(RoomGDMDetailsDialogV2.newInstance(room, listener));
        } else {
            showBottomDialog(RoomDetailsDialogV2.newInstance(room, listener));
        }
    }

    private void open10MinDialog() {
        InfoDialogV2 infoDialog = new InfoDialogV2();
        infoDialog.setOnResultListener(new BaseFragmentDialog.ResultListener() {
            @Override
            public void onResult(Object object) {

            }
        });
        infoDialog.setTitle("");
        infoDialog.setButtonText(getString(R.string.close));
        infoDialog.setMessage(getString(R.string.ten_min_dialog));
        infoDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        infoDialog.show(getFragmentManager(), infoDialog.getClass().getSimpleName());
    }

    /**
     * The game-of-day-or-month flag and the participation check read the original room, while the
     * dialogs are built from the refetched data. When that participation cannot join, nothing is
     * shown. Only the game-of-day-or-month dialog acts on its result.
     */
    private void showFinishResultInfoDialog(final Room room, @Nullable final Float time, final Integer currentPlace) {
        Call<Room> call = RestFactory
                .getInstance()
                .getClient()
                .getRoomDetails(room.getId());
        RestFactory.enqueue(call, new RestFactory.CallbackResponse<Room>() {
            @Override
            public void result(final Room data) {
                cancelProgressDialog();
                if (room.isGameOfDayOrMonth()) {
                    if (!room.getParticipation().canJoin())
                        return;
                    FinishGDMRoomDialogV2.newInstance(data, time, currentPlace).setOnResultListener(new BaseFragmentDialog.ResultListener<Object>() {
                        @Override
                        public void onResult(Object object) {
                            if (data.needMoreMoney())
                                openMoneyDialog();
                            else
                                getGameInRoomDetails(data);
                        }
                    }).show(getFragmentManager());
                } else {
                    FinishGeneralRoomDialogV2.newInstance(data, time, currentPlace).show(getFragmentManager());
                }
            }
        }, getActivity());
    }
}
