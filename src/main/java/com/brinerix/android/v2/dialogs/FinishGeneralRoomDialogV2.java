/*
 * Shows the end-of-game summary for a room: the player's time, the room's fill level and best
 * score, a title chosen from the room size, and the finishing place. newInstance stores the room,
 * time and place in plain fields. initViews then looks up the views and calls applyData, which
 * needs those fields to be set already. Both the info and close controls play a sound and then
 * dismiss the dialog.
 */
package com.brinerix.android.v2.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.utils.Utils;

public class FinishGeneralRoomDialogV2 extends BaseFinishRoomDialogV2 implements View.OnClickListener
{
    private Float time;
    private Room room;
    private TextView gameName;
    private TextView place;
    private TextView timeTextView;
    private TextView capacity;
    private TextView bestResult;
    private ImageView bobImage;
    /**
     * Finishing place handed to applyPlace; it stays 0 when newInstance receives a null place.
     */
    private int currentPlace = 0;
    private ImageView placeIcon;
    private View placeLayout;

    public static FinishGeneralRoomDialogV2 newInstance(Room room, Float time, Integer currentPlace)
    {
        FinishGeneralRoomDialogV2 fragment = new FinishGeneralRoomDialogV2();
        fragment.setRoom(room);
        fragment.setTime(time);
        if(currentPlace != null)
            fragment.currentPlace = currentPlace;
        return fragment;
    }

    public void setTime(Float time)
    {
        this.time = time;
    }

    private void setRoom(Room room){this.room = room;}

    @Override
    protected void initViews(View view)
    {
        view.findViewById(R.id.info).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        gameName = (TextView) view.findViewById(R.id.gameName);
        place = (TextView) view.findViewById(R.id.place);
        timeTextView = (TextView) view.findViewById(R.id.time);
        capacity = (TextView) view.findViewById(R.id.capacity);
        bestResult = (TextView) view.findViewById(R.id.bestResult);
        bobImage = (ImageView) view.findViewById(R.id.bobImage);
        placeIcon = (ImageView) view.findViewById(R.id.icon_place);
        placeLayout = view.findViewById(R.id.placeLayout);
        // Runs last because applyData writes into every view looked up above.
        applyData();
    }

    private void applyData()
    {
        timeTextView.setText(Utils.getTime(time));
        timeTextView.setBackgroundResource(room.getFrameTimeIcon());

        // Shows occupancy as current over total, e.g. 5 players in a 12-seat room gives "5/12".
        capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
        bestResult.setText(Utils.getTime(room.getBestScore()));
        matchRoomsName();
        setPlace();
        // When time is null the figure shows the zombie icon. This runs after setPlace, so it wins
        // over any image applyPlace puts on bobImage.
        if(time == null)
            bobImage.setImageResource(R.drawable.icon_zombie_v2);
    }

    private void matchRoomsName()
    {
        String title = null;
        // Only capacities 2, 6, 12 and 24 have a title. Any other capacity leaves title null, and
        // the TextView then shows empty text.
        switch (room.getCapacity())
        {
            case 2:
                title = getString(R.string.duel);
                break;
            case 6:
                title = getString(R.string.small);
                break;
            case 12:
                title = getString(R.string.normal);
                break;
            case 24:
                title = getString(R.string.big);
                break;
        }

        gameName.setText(title);
    }

    private void setPlace()
    {
        // Hands the place and its four views to the inherited applyPlace, which decides how they
        // are shown.
        applyPlace(currentPlace, bobImage, placeIcon, place, placeLayout);
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_finish_general_room_v2;
    }

    @Override
    public void onClick(View v)
    {
        // The close control plays the negative click. The info control, the only other view
        // registered here, plays the positive one. Either way the dialog closes.
        if(v.getId() == R.id.close)
            SoundManager.negativeClick(v);
        else
            SoundManager.positiveClick(getContext());
        dismiss();
    }
}
