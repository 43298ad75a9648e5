/*
 * Bottom dialog for sharing a room the user set up: it shows the signed-in user's avatar and name,
 * a formatted time, the room's size label and player count, and the share link handed to
 * newInstance. Tapping the link or the copy icon copies the link to the clipboard and opens the
 * system share sheet; close plays a sound, sends an analytics event and goes back. Its dialog
 * button model is an invite button with a share icon, and startRoom passes a null result to the
 * listener given at creation.
 */
package com.brinerix.android.v2.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.fragments.BaseFragmentV2;
import com.brinerix.android.v2.utils.views.ButtonCQ;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelfRoomShareDialogV2 extends BaseFragmentV2 implements BaseBottomDialogFragmentV2,
        View.OnClickListener {

    private TextView link;
    private ImageView copy;
    private Room room;
    private TextView userName;
    private TextView gameName;
    private TextView capacity;
    private BaseFragmentDialog.ResultListener listener;
    private TextView timeTextView;
    /**
     * Formatted with Utils.getTime and shown even when room is null.
     */
    private Float time;
    private ImageView avatar;
    private TextView ruleText;
    /**
     * Set only through newInstance; when null, tapping the link or copy icon does nothing.
     */
    private String deepLink;

    public static SelfRoomShareDialogV2 newInstance(Room room, BaseFragmentDialog.ResultListener resultListener, Float time,
                                                    String shareLink) {
        SelfRoomShareDialogV2 dialog = new SelfRoomShareDialogV2();
        dialog.setRoom(room);
        dialog.setListener(resultListener);
        dialog.setTime(time);
        dialog.deepLink = shareLink;
        return dialog;
    }

    @Override
    protected boolean isUseTitle() {
        return false;
    }


    public void setTime(Float time) {
        this.time = time;
    }

    public void setListener(BaseFragmentDialog.ResultListener listener) {
        this.listener = listener;
    }

    private void setRoom(Room room) {
        this.room = room;
    }

    @Override
    protected int getLayoutRes() {

        return R.layout.dialog_self_share_room_v2;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.close).setOnClickListener(this);
        gameName = (TextView) view.findViewById(R.id.gameName);
        userName = (TextView) view.findViewById(R.id.userName);
        timeTextView = (TextView) view.findViewById(R.id.time);
        capacity = (TextView) view.findViewById(R.id.capacity);
        link = (TextView) view.findViewById(R.id.link);
        ruleText = (TextView) view.findViewById(R.id.ruleText);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        copy = (ImageView) view.findViewById(R.id.copy_btn);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.ROOM_DETAILS);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
        // Must follow the lookups above, since applyData fills those views.
        applyData();
    }

    private void applyData() {
        // Assumes UserStorage holds user data; its avatar and name are shown whatever the room is.
        UserData userData = UserStorage.getInstance().getUserData();
        ImageLoader.getInstance().displayImage(userData.getAvatar(), avatar);
        timeTextView.setText(Utils.getTime(time));

        // With a null room the time frame and the room texts keep their layout defaults.
        if (room != null)
            timeTextView.setBackgroundResource(room.getFrameTimeIcon());
        userName.setText(userData.getName());
        if (room != null) {
            link.setText(deepLink);
            gameName.setText(getRoomName(room));
            // For example 3 players in a 6-seat room shows "3/6".
            capacity.setText(room.getCurrentCapacity() + "/" + room.getCapacity());
        }
        // Click listeners are attached only after applyData has run, so taps before that do
        // nothing.
        copy.setOnClickListener(this);
        link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                SoundManager.negativeClick(v.getContext());
                HitBuilders.EventBuilder builderClose = new HitBuilders.EventBuilder()
                        .setCategory(AnalyticsConstants.CLOSE_ROOM_DETAILS);
                ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builderClose.build());
                getActivity().onBackPressed();
            }
            break;
            case R.id.link:
            // The link text and the copy icon share one handler.
            case R.id.copy_btn: {
                SoundManager.positiveClick(getContext());
                copyDeepLink();
            }
            break;
        }

    }


    @Override
    public ButtonCQ.ModelCQ getDialogButtonModel(Context context) {
        return new ButtonCQ.ModelCQ(context.getString(R.string.invite),
                null, R.drawable.icon_share_v2, true);
    }

    @Override
    public void startRoom() {
        // Without a listener nothing happens, not even a sound.
        if (listener != null) {
            SoundManager.positiveClick(getContext());
            listener.onResult(null);
        }
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * Same size labels as the results dialog, but any unlisted capacity gets the "na" label
     * instead of null.
     */
    private String getRoomName(Room room) {
        String mName = null;
        switch (room.getCapacity()) {
            case 2: {
                mName = getString(R.string.duel);
            }
            break;
            case 6: {
                mName = getString(R.string.small);
            }
            break;
            case 12: {
                mName = getString(R.string.normal);
            }
            break;
            case 24: {
                mName = getString(R.string.big);
            }
            break;
            default: {
                mName = getString(R.string.na);
            }
            break;

        }
        return mName;
    }

    private void copyDeepLink() {
        if (deepLink != null) {
            // Copies the link and also opens ACTION_SEND with the share text, a space and the
            // link.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getText(R.string.promo), deepLink);
            clipboard.setPrimaryClip(clip);
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_text) + " " + deepLink);
            startActivity(sharingIntent);
        }


    }
}
