package com.brinerix.android.v2.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.utils.Utils;

/**
 * Base for the dialogs shown when a room finishes. It holds what they show alike: the player's
 * time on the room's frame and the player's place with its medal.
 */
public abstract class BaseFinishRoomDialogV2 extends BaseFragmentDialog
{
    /**
     * A null time reads "N/A" and shows the zombie image instead of the place image, so call it
     * after applyPlace.
     */
    protected void applyTime(TextView timeTextView, ImageView bobImage, Room room, Float time)
    {
        timeTextView.setText(Utils.getTime(time));
        timeTextView.setBackgroundResource(room.getFrameTimeIcon());
        if (time == null)
            bobImage.setImageResource(R.drawable.icon_zombie_v2);
    }

    /**
     * Places 1 to 3 get a medal image and place icon, any other the success image. Place 0 means
     * no place: the place layout is hidden but keeps its space.
     */
    protected void applyPlace(int currentPlace, ImageView bobImage, ImageView placeIcon, TextView place, View placeLayout)
    {
        switch (currentPlace)
        {
            case 1:
                bobImage.setImageResource(R.drawable.icon_bob_gold_place_v2);
                placeIcon.setImageResource(R.drawable.icon_place_first_v2);
                break;
            case 2:
                bobImage.setImageResource(R.drawable.icon_bob_silver_place_v2);
                placeIcon.setImageResource(R.drawable.icon_place_second_v2);
                break;
            case 3:
                bobImage.setImageResource(R.drawable.icon_bob_cooper_place_v2);
                placeIcon.setImageResource(R.drawable.icon_place_third_v2);
                break;
            default:
                bobImage.setImageResource(R.drawable.icon_bob_success_v2);
                placeIcon.setVisibility(View.GONE);
                break;
        }
        if (currentPlace != 0)
            place.setText(currentPlace + getString(R.string.th));
        else
            placeLayout.setVisibility(View.INVISIBLE);
    }
}
