/*
 * A screen for creating a game room. It shows the stored user's name and avatar, loads
 * CreateRoomFragmentV2 with an ads flag taken from the intent, and uses the bottom-panel base to
 * present dialogs. The fragment reports the room's deep link through onGetDeepLink. Once a bottom
 * dialog has been shown, the invite button copies that link to the clipboard and opens a share
 * chooser, and the dialog fragment supplies the button's model when the panel anchors.
 */
package com.brinerix.android.v2.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.dialogs.BaseBottomDialogFragmentV2;
import com.brinerix.android.v2.fragments.CreateRoomFragmentV2;
import com.brinerix.android.v2.utils.views.ButtonCQ;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CreateRoomActivityV2 extends BaseBottomDialogActivityV2 implements CreateRoomFragmentV2.DeepLinkListener, View.OnClickListener {

    private TextView username;
    private ImageView avatar;
    private UserData userData;
    private ButtonCQ buttonInvite;
    /**
     * Null until the fragment reports a link; the invite handler returns early while it is null.
     */
    private String deepLinkCurrentRoom;

    public static final String ADS_ENABLED = "ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game_v2);
        initViews();
    }

    @Override
    protected float getAnchorPoint() {
        return 0.9f;
    }

    @Override
    protected void initViews() {
        // Base setup runs first, so the sliding panel and its listener exist before the fragment
        // is added and can request a bottom dialog.
        super.initViews();
        initToolbar();
        avatar = (ImageView) findViewById(R.id.avatar);
        username = (TextView) findViewById(R.id.userName);
        buttonInvite = (ButtonCQ) findViewById(R.id.button);
        buttonInvite.setOnClickListener(this);
        // ads becomes true only when an intent exists and carries ADS_ENABLED set to true; a
        // missing extra counts as false.
        boolean ads = false;
        if(getIntent() != null && getIntent().getBooleanExtra(ADS_ENABLED, false)){
            ads = true;
        }
        applyData();
        replaceFragment(CreateRoomFragmentV2.newInstance(this, ads), true);
    }

    protected void applyData() {
        userData = UserStorage.getInstance().getUserData();
        username.setText(userData.getName());
        applyUserPhoto();
    }

    private void applyUserPhoto() {
        // The guest avatar is shown both when the avatar URI is null or empty and when loading
        // fails. Loaded images are cached in memory and on disk.
        ImageLoader.getInstance().displayImage(userData.getAvatar(), avatar, new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_guest_avatar_v2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_guest_avatar_v2)
                .build());
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry or none, back closes the activity with a negative click sound
        // instead of popping the stack.
        if(getSupportFragmentManager().getBackStackEntryCount() <= 1){
            SoundManager.negativeClick(getContext());
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void showBottomDialogFragment(BaseBottomDialogFragmentV2 fragment) {
        super.showBottomDialogFragment(fragment);
        // This replaces the listener set in initViews, so after a bottom dialog is shown, button
        // taps share the room link. The replacement is repeated on every showBottomDialogFragment
        // call.
        buttonInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepLinkCurrentRoom == null) {
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is copied to the clipboard first, then also appended after the share
                // text in a plain-text ACTION_SEND intent.
                ClipData clip = ClipData.newPlainText(getText(R.string.promo), deepLinkCurrentRoom);
                clipboard.setPrimaryClip(clip);
                SoundManager.positiveClick(CreateRoomActivityV2.this);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_text) + " " + deepLinkCurrentRoom);
                startActivity(sharingIntent);
            }
        });
    }

    @Override
    public void openBottomDialog(BaseBottomDialogFragmentV2 fragment) {
        super.openBottomDialog(fragment);
        // The button's appearance comes from the dialog fragment being shown and is applied right
        // after the panel is asked to anchor.
        buttonInvite.setModel(fragment.getDialogButtonModel(getContext()));
    }

    @Override
    public void onGetDeepLink(String deepLink) {
        deepLinkCurrentRoom = deepLink;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a view with the id buttonViewCQ plays a click sound here; other ids are
            // ignored.
            case R.id.buttonViewCQ:
                SoundManager.positiveClick(getContext());
                break;
        }
    }

}
