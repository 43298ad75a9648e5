/*
 * Dialog shown when a room finishes, showing the time frame, player count, best score formatted by
 * Utils.getTime and, for day or month games, the tries left. initViews picks the main button's
 * label from the room's state, and onClick checks the same state to decide whether the listener
 * gets a null result. Every click then dismisses the dialog.
 */
package com.brinerix.android.v2.dialogs;

import android.view.View;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.utils.views.ButtonCQ;

public class ZombieFinishDialogV2 extends BaseFragmentDialog implements View.OnClickListener {

    private TextView timeTextView;
    private Room room;
    private TextView capacity;
    private TextView place;
    private TextView bestResult;
    private ButtonCQ buttonCQ;
    private TextView tryCount;
    private View placeLayout;

    public static ZombieFinishDialogV2 newInstance(Room room) {
        ZombieFinishDialogV2 dialog = new ZombieFinishDialogV2();
        dialog.setRoom(room);
        return dialog;
    }

    private void setRoom(Room room) {
        this.room = room;
    }


    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        buttonCQ = (ButtonCQ) view.findViewById(R.id.button);
        // Day or month games with joins left offer a replay: top up when needMoreMoney is true,
        // otherwise try again with the cost; all other rooms get a plain OK button.
        if (room.isGameOfDayOrMonth() && room.getParticipation().getJoinsCount() > 0) {
            if (room.needMoreMoney()) {
                buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.top_up),
                        null, room.getCurrencyIcon(), R.drawable.btn_yellow_clickable_v2,
                        true));
            } else {
                buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.try_again),
                        String.valueOf(room.getCost()), room.getCurrencyIconWithBorder(), R.drawable.btn_yellow_clickable_v2,
                        room.getParticipation().getJoinsCount() != 0 ? true : false));
            }

        } else {
            buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.ok),
                    true));
        }

        buttonCQ.setOnClickListener(this);
        timeTextView = (TextView) view.findViewById(R.id.time);
        tryCount = (TextView) view.findViewById(R.id.tryCount);
        place = (TextView) view.findViewById(R.id.place);
        capacity = (TextView) view.findViewById(R.id.capacity);
        bestResult = (TextView) view.findViewById(R.id.bestResult);
        placeLayout = view.findViewById(R.id.placeLayout);

        applyData();
    }

    private void applyData() {
        timeTextView.setBackgroundResource(room.getFrameTimeIcon());
        // Day or month games show only the current count, such as "7"; other rooms show "7/12".
        capacity.setText(room.isGameOfDayOrMonth() ? room.getCurrentCapacity() + "" : room.getCurrentCapacity() + "/" + room.getCapacity());
        bestResult.setText(Utils.getTime(room.getBestScore()));
        // The joins count is both the plural quantity and the format argument; other rooms show an
        // empty string.
        tryCount.setText(room.isGameOfDayOrMonth() ? getContext().getResources().getQuantityString(R.plurals.gamesLast, room.getParticipation().getJoinsCount(), room.getParticipation().getJoinsCount()) : "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_zombie_finish_room_v2;
    }

    @Override
    public void onClick(View v) {
        // Close only plays a sound; the main button reaches the listener only in the case that
        // offered top up or try again, so OK just closes.
        if (v.getId() == R.id.close) {
            SoundManager.negativeClick(v);
        } else if (room.isGameOfDayOrMonth() && room.getParticipation().getJoinsCount() > 0) {
            if (listener != null && room.getParticipation().getJoinsCount() > 0) {
                SoundManager.playButtonSound(getContext());
                listener.onResult(null);
            }
        }
        // Runs for every click, after any listener call.
        dismiss();
    }
}
