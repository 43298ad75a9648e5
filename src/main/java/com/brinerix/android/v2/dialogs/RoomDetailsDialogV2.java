/*
 * Bottom-sheet content describing a room: its name or owner, its occupancy, its rules and a list
 * of theoretical scores fetched from the server. initViews wires the list to a shared map, starts
 * the fetch, logs an analytics event and then fills the header from the room. As a
 * BaseBottomDialogFragmentV2 it supplies a scrollable view and a model for a bottom button.
 * startRoom reports to the listener given to newInstance.
 */
package com.brinerix.android.v2.dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.TheoryScore;
import com.brinerix.android.v2.adapters.RoomDetailsDialogAdapterV2;
import com.brinerix.android.v2.fragments.BaseFragmentV2;
import com.brinerix.android.v2.utils.DynamicLinkStorage;
import com.brinerix.android.v2.utils.views.ButtonCQ;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class RoomDetailsDialogV2 extends BaseFragmentV2 implements View.OnClickListener, BaseBottomDialogFragmentV2
{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RoomDetailsDialogAdapterV2 adapter;
    /**
     * One map instance is shared with the adapter. It is refilled in place and never replaced, so
     * the adapter keeps seeing the current scores.
     */
    private HashMap<String, TheoryScore> data = new HashMap<>();
    private Room room;
    private TextView gameName;
    private TextView capacity;
    private TextView ruleText;
    private ImageView bobImage;
    private ImageView avatar;
    private ProgressBar progress;
    /**
     * Without a listener, startRoom does nothing.
     */
    private BaseFragmentDialog.ResultListener listener;

    public static RoomDetailsDialogV2 newInstance(Room room, BaseFragmentDialog.ResultListener listener)
    {
        RoomDetailsDialogV2 fragment = new RoomDetailsDialogV2();
        fragment.setRoom(room);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(BaseFragmentDialog.ResultListener listener)
    {
        this.listener = listener;
    }

    private void setRoom(Room room)
    {
        this.room = room;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.dialog_room_details_v3;
    }

    @Override
    protected boolean isUseTitle()
    {
        return false;
    }

    @Override
    protected void initViews(View view)
    {
        // The progress bar is looked up before the request is enqueued because the request
        // callbacks show and hide it.
        progress = (ProgressBar) view.findViewById(R.id.progress);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the map while it is still empty; rows appear once getPriceData fills
        // it.
        recyclerView.setAdapter(adapter = new RoomDetailsDialogAdapterV2(data, room));
        getPriceData();

        view.findViewById(R.id.close).setOnClickListener(this);
        gameName = (TextView) view.findViewById(R.id.gameName);
        capacity = (TextView) view.findViewById(R.id.capacity);
        ruleText = (TextView) view.findViewById(R.id.ruleText);
        bobImage = (ImageView) view.findViewById(R.id.bobImage);
        avatar = (ImageView) view.findViewById(R.id.avatar);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.ROOM_DETAILS);
        // Sends one event with the room-details category each time the views are built.
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
        applyData();
    }

    private void getPriceData()
    {
        // Loads string-keyed scores for this room's id. showProgressDialogCallback shows the bar
        // while loading, and cancelDialog hides it.
        enqueue(getClient().getTheoreticalScore(room.getId()), new RestFactory.CallbackResponse<HashMap<String, TheoryScore>>(false)
        {
            @Override
            public void result(HashMap<String, TheoryScore> data)
            {
                // Hides the bar first, then replaces the map's contents and tells the adapter that
                // everything changed.
                cancelDialog();
                RoomDetailsDialogV2.this.data.clear();
                RoomDetailsDialogV2.this.data.putAll(data);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void showProgressDialogCallback()
            {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void cancelDialog()
            {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void applyData()
    {
        ruleText.setText(R.string.room_description);
        capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
        // Rooms with user data show that user's name and avatar, loaded through Universal Image
        // Loader. Other rooms show the size-based figure and title instead.
        if (room.getUserData() != null)
        {
            gameName.setText(room.getUserData().getName());
            bobImage.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(room.getUserData().getAvatar(), avatar);
        }
        else
        {
            bobImage.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            matchRoomsName();
        }

    }

    private void matchRoomsName()
    {
        String title = null;

        int bobResId;
        // Each known capacity picks a title and a figure; for example, 12 gives the normal title
        // and the mid-size figure. Any other capacity leaves the title empty and falls back to the
        // small-room figure.
        switch (room.getCapacity())
        {
            case 2:
                title = getString(R.string.duel);
                bobResId = R.drawable.icon_bob_duel_room_v2;
                break;
            case 6:
                title = getString(R.string.small);
                bobResId = R.drawable.icon_bob_small_room_v2;
                break;
            case 12:
                title = getString(R.string.normal);
                bobResId = R.drawable.icon_bob_mid_room_v2;
                break;
            case 24:
                title = getString(R.string.big);
                bobResId = R.drawable.icon_bob_big_room_v2;
                break;
            default:
                bobResId = R.drawable.icon_bob_small_room_v2;
                break;
        }

        gameName.setText(title);
        bobImage.setImageResource(bobResId);
    }

    @Override
    public void onClick(View v)
    {
        // Only the close view is registered, so every click plays the negative sound and goes back
        // through the host activity.
        SoundManager.negativeClick(getContext());
        getBaseBottomDialogActivity().onBackPressed();
    }

    @Override
    public View getScrollableView()
    {
        return recyclerView;
    }

    @Override
    public ButtonCQ.ModelCQ getDialogButtonModel(Context context)
    {
        // When needMoreMoney is true, the button offers top-up with the plain currency icon and no
        // price. Otherwise it offers play with the cost as text and the bordered currency icon; a
        // cost of 50, for example, gives "50".
        return room.needMoreMoney() ? new ButtonCQ.ModelCQ(context.getString(R.string
                .top_up), null, room.getCurrencyIcon(), true) : new ButtonCQ.ModelCQ(context
                .getString(R.string.play), String.valueOf(room.getCost()), room.getCurrencyIconWithBorder(), true);
    }

    @Override
    public void startRoom()
    {
        if (listener != null)
        {
            // A private room's id is removed from DynamicLinkStorage before the result is
            // reported.
            if (room.isPrivateRoom())
                DynamicLinkStorage.getInstance(getContext()).removeId(room);
            // The top-up and play cases differ only in their sound; both then report
            // onResult(null).
            if (room.needMoreMoney())
                SoundManager.positiveClick(getContext());
            else
                SoundManager.playButtonSound(getContext());
            listener.onResult(null);
        }
    }



}
