package com.brinerix.android.v2.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.utils.views.ButtonCQ;

/**
 * Result dialog of a game of the day or month. It shows the player's time and place, the number
 * of players, the best score and the tries left, and offers another try or a top-up while tries
 * are left.
 */
public class FinishGDMRoomDialogV2 extends BaseFinishRoomDialogV2 implements View.OnClickListener
{
    private Room room;
    private Float time;
    private int currentPlace = 0;
    private TextView gameName;
    private TextView timeTextView;
    private TextView place;
    private TextView capacity;
    private TextView bestResult;
    private TextView tryCount;
    private ImageView bobImage;
    private ImageView placeIcon;
    private View placeLayout;
    private ButtonCQ buttonCQ;

    /**
     * A null time shows "N/A" and the zombie image; a null currentPlace hides the place row.
     */
    public static FinishGDMRoomDialogV2 newInstance(Room room, Float time, Integer currentPlace)
    {
        FinishGDMRoomDialogV2 dialog = new FinishGDMRoomDialogV2();
        dialog.room = room;
        dialog.time = time;
        if (currentPlace != null)
            dialog.currentPlace = currentPlace;
        return dialog;
    }

    @Override
    protected void initViews(View view)
    {
        view.findViewById(R.id.close).setOnClickListener(this);
        gameName = (TextView) view.findViewById(R.id.gameName);
        timeTextView = (TextView) view.findViewById(R.id.time);
        place = (TextView) view.findViewById(R.id.place);
        capacity = (TextView) view.findViewById(R.id.capacity);
        bestResult = (TextView) view.findViewById(R.id.bestResult);
        tryCount = (TextView) view.findViewById(R.id.tryCount);
        bobImage = (ImageView) view.findViewById(R.id.bobImage);
        placeIcon = (ImageView) view.findViewById(R.id.icon_place);
        placeLayout = view.findViewById(R.id.placeLayout);
        buttonCQ = (ButtonCQ) view.findViewById(R.id.button);
        buttonCQ.setOnClickListener(this);
        applyData();
    }

    private void applyData()
    {
        // The month title needs a game-of-month room in coins, as in the details dialog.
        gameName.setText(getString((room.isGameOfMonth() && "coin".equals(room.getCurrency()))
                ? R.string.game_of_month : R.string.game_of_day));
        capacity.setText(String.valueOf(room.getCurrentCapacity()));
        bestResult.setText(Utils.getTime(room.getBestScore()));
        applyPlace(currentPlace, bobImage, placeIcon, place, placeLayout);
        applyTime(timeTextView, bobImage, room, time);

        int joinsCount = room.getParticipation().getJoinsCount();
        tryCount.setText(getResources().getQuantityString(R.plurals.gamesLast, joinsCount, joinsCount));
        if (hasTriesLeft())
        {
            if (room.needMoreMoney())
                buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.top_up),
                        null, room.getCurrencyIcon(), R.drawable.btn_yellow_clickable_v2, true));
            else
                buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.try_again),
                        String.valueOf(room.getCost()), room.getCurrencyIconWithBorder(), R.drawable.btn_yellow_clickable_v2, true));
        }
        else
        {
            buttonCQ.setModel(new ButtonCQ.ModelCQ(getString(R.string.ok), true));
        }
    }

    private boolean hasTriesLeft()
    {
        return room.getParticipation().getJoinsCount() > 0;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_finish_gdm_room_v2;
    }

    @Override
    public void onClick(View v)
    {
        // The cross only closes. The button tells the listener while tries are left; the caller
        // then opens the top-up or starts another try.
        if (v.getId() == R.id.close)
        {
            SoundManager.negativeClick(v);
        }
        else if (hasTriesLeft() && listener != null)
        {
            if (room.needMoreMoney())
                SoundManager.positiveClick(getContext());
            else
                SoundManager.playButtonSound(getContext());
            listener.onResult(null);
        }
        else
        {
            SoundManager.positiveClick(getContext());
        }
        dismiss();
    }
}
