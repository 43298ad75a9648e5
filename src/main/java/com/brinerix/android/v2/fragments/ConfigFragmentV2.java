/*
 * Builds the account screen from the user record in UserStorage and routes its buttons to other
 * fragments, a browser tab, the login activity or the system share sheet. initViews binds the
 * views, wires each clickable one to onClick and then calls applyData. applyData fills the labels
 * from the stored record and sets what is shown by registration state; a background getUserData
 * call saves the fresh record and rewrites the two balance labels. The options menu adds a logout
 * action, which calls the server and then clears storage and restarts the app.
 */
package com.brinerix.android.v2.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.AuthRequest;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.activities.SplashActivityV2;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.dialogs.MenuGiftDialogV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.ResponseBody;

public class ConfigFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener {

    private View settings, promocodes, about, share, pointsView, inviteView;
    private ImageView edit, copy, avatar;
    private TextView signInOrUp;
    private TextView userName, phone, promoCode, points, coins;
    /**
     * Snapshot of the stored user, read in onCreate and again in initViews; the network refresh in
     * applyData saves to storage but does not replace this field.
     */
    private UserData userData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read here so onCreateOptionsMenu can use it even if it runs before initViews.
        userData = UserStorage.getInstance().getUserData();
    }

    public static ConfigFragmentV2 newInstance() {
        return new ConfigFragmentV2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_config_v2;
    }

    @Override
    protected void initViews(View view) {
        // Re-read so a view rebuilt after a profile change shows the current record; storage must
        // already hold user data, since isRegister is called on it below without a null check.
        userData = UserStorage.getInstance().getUserData();
        settings = view.findViewById(R.id.settings_btn);
        promocodes = view.findViewById(R.id.promoCodes_btn);
        about = view.findViewById(R.id.about_app_btn);
        share = view.findViewById(R.id.invite_btn);
        pointsView = view.findViewById(R.id.points_container);

        edit = (ImageView) view.findViewById(R.id.edit_btn);
        copy = (ImageView) view.findViewById(R.id.copy_btn);
        signInOrUp = (TextView) view.findViewById(R.id.signin_or_signup);

        avatar = (ImageView) view.findViewById(R.id.avatar);
        userName = (TextView) view.findViewById(R.id.userName);
        phone = (TextView) view.findViewById(R.id.phoneNumber);
        promoCode = (TextView) view.findViewById(R.id.inviteCode);
        points = (TextView) view.findViewById(R.id.points);
        coins = (TextView) view.findViewById(R.id.iqcoins);
        inviteView = view.findViewById(R.id.invite_container);
        // The bottom profile block is shown only for registered users.
        view.findViewById(R.id.bottom_profile_view).setVisibility(userData.isRegister() ? View.VISIBLE : View.GONE);

        settings.setOnClickListener(this);
        promocodes.setOnClickListener(this);
        about.setOnClickListener(this);
        share.setOnClickListener(this);
        avatar.setOnClickListener(this);
        userName.setOnClickListener(this);

        signInOrUp.setOnClickListener(this);
        view.findViewById(R.id.terms).setOnClickListener(this);
        edit.setOnClickListener(this);
        copy.setOnClickListener(this);
        applyData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Every branch plays the click sound before acting, so a new button needs its own case
        // here and a listener in initViews.
        switch (v.getId()) {
            case R.id.userName:
            case R.id.avatar:
            case R.id.edit_btn:
                SoundManager.positiveClick(getContext());
                // Unregistered users who tap the name, avatar or edit icon are sent to login
                // instead of the profile.
                if (userData.isRegister())
                    openProfile();
                else openLoginActivity();
                break;

            case R.id.copy_btn:
                SoundManager.positiveClick(getContext());
                copyPromoCode();
                break;

            case R.id.signin_or_signup:
                SoundManager.positiveClick(getContext());
                openLoginActivity();
                break;

            case R.id.settings_btn:
                SoundManager.positiveClick(getContext());
                openSettings();
                break;

            case R.id.promoCodes_btn:
                SoundManager.positiveClick(getContext());
                if (userData.isRegister())
                    openPromo();
                else {
                    InfoDialogV2 dialog = new InfoDialogV2();
                    dialog.setTitle(getString(R.string.registration));
                    dialog.setButtonText(getString(R.string.registration));
                    dialog.setMessage(getString(R.string.register_for_use_promocode));
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLoginActivity();
                        }
                    });
                    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
                }
                break;

            case R.id.about_app_btn:
                SoundManager.positiveClick(getContext());
                openAbout();
                break;

            case R.id.invite_btn:
                SoundManager.positiveClick(getContext());
                openShare();
                break;

            case R.id.terms:
                SoundManager.positiveClick(getContext());
                openTerms();
                break;
        }
    }

    private void openTerms() {
        // The page path is chosen by the current language code from Utils.getLanguage.
        Utils.openUrlInCustomTab(getContext(), "https://api.trivia-app.example/pages/" + Utils.getLanguage() + "/terms.html");
    }

    private void openLoginActivity() {
        Intent intent = new Intent(getContext(), SplashActivityV2.class);
        // With CLEAR_TOP, if SplashActivityV2 is already in the task, the activities above it are
        // finished instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("first_launch", true);
        startActivity(intent);
    }

    public void openSettings() {
        replaceFragment(SettingsFragmentV2.newInstance(), true);
    }

    public void openProfile() {
        replaceFragment(ProfileFragmentV2.newInstance(), true);
    }

    public void openAbout() {
        Utils.openUrlInCustomTab(getContext(), "https://api.trivia-app.example/pages/" + Utils.getLanguage() + "/about.html");
    }

    public void openPromo() {
        replaceFragment(PromoFragmentV2.newInstance(), true);
    }

    public void openGiftPopup() {
        new MenuGiftDialogV2().show(getFragmentManager(), MenuGiftDialogV2.class.getSimpleName());
    }

    public void openShare() {
        // As with copying, there is nothing to share without a promo code.
        if (UserStorage.getInstance().getUserData().getPromoCode() == null) return;
        // Unlike copyPromoCode, the code is read from UserStorage at call time, not from the
        // cached field.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String url = Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()).toString();
        // The share_promo string takes two format arguments: the promo code first, then the store
        // link built from this app's package name.
        String share = String.format(getString(R.string.share_promo), UserStorage.getInstance().getUserData().getPromoCode().getCode(), url);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
        startActivity(sharingIntent);
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isAnimatedForFirstInsert() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only settings_menu is shown.
        menu.clear();
        inflater.inflate(R.menu.settings_menu, menu);
        // Logout is offered only to registered users, judged by the record read in onCreate.
        menu.findItem(R.id.logout).setVisible(userData.isRegister());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The server is told which device is logging out through the stored UUID; local logout
            // and restart happen only in the success callback.
            case R.id.logout:
                enqueue(getClient()
                        .logout(new AuthRequest(UserStorage.getUUID(getContext())))
                , new RestFactory.CallbackResponse<ResponseBody>() {
                    @Override
                    public void result(ResponseBody data) {
                        // Order matters: the sound and dialog cleanup use this fragment's context
                        // before storage is cleared and the app restarts.
                        SoundManager.logout(getContext());
                        cancelProgressDialog();
                        UserStorage.getInstance().logout();
                        getBaseActivity().restartApplication();
                    }
                });
                break;
        }
        // The super result is returned even for logout.
        return super.onOptionsItemSelected(item);
    }

    private void applyData() {
        // When the request succeeds, the fresh record is saved to storage and replaces the two
        // balance labels; the other labels keep the cached values.
        enqueue(getClient().getUserData(), new RestFactory.CallbackResponse<UserData>(false) {
            @Override
            public void result(UserData data) {
                UserStorage.getInstance().saveUserData(data);
                // The points label shows the balance's coins and the coins label shows its real
                // value, as in the cached fill below.
                points.setText(String.valueOf(data.getBalance().getCoins()));
                coins.setText(String.valueOf(data.getBalance().getReal()));
            }
        });

        userName.setText(userData.getName());
        // The invite code label is left unchanged when the user has no promo code.
        if (userData.getPromoCode() != null)
            promoCode.setText(userData.getPromoCode().getCode());

        // One flag drives five views: registered users see phone, edit, invite and points;
        // unregistered users see only the sign-in prompt.
        boolean isReg = userData.isRegister();

        phone.setVisibility(isReg ? View.VISIBLE : View.GONE);
        edit.setVisibility(isReg ? View.VISIBLE : View.GONE);
        inviteView.setVisibility(isReg ? View.VISIBLE : View.GONE);
        pointsView.setVisibility(isReg ? View.VISIBLE : View.GONE);
        signInOrUp.setVisibility(isReg ? View.GONE : View.VISIBLE);

        phone.setText(userData.getPhone());
        // These cached values appear at once and are rewritten when the getUserData callback above
        // runs.
        points.setText(String.valueOf(userData.getBalance().getCoins()));
        coins.setText(String.valueOf(userData.getBalance().getReal()));

        applyUserPhoto();
    }

    private void applyUserPhoto() {
        // A null or empty avatar URI, or a failed load, shows the guest avatar; loaded images are
        // cached in memory and on disk.
        ImageLoader.getInstance().displayImage(userData.getAvatar(), avatar,
                new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.icon_guest_avatar_v2)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageForEmptyUri(R.drawable.icon_guest_avatar_v2)
                        .build());
    }

    // Copies the promo code to the clipboard and then opens the share sheet with it
    private void copyPromoCode() {
        // Nothing happens without a promo code: no clipboard write and no share sheet.
        if (userData.getPromoCode() != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getText(R.string.promo), userData.getPromoCode().getCode());
            clipboard.setPrimaryClip(clip);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String url = Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()).toString();
            String share = String.format(getString(R.string.share_promo), userData.getPromoCode().getCode(), url);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(sharingIntent);
        }
    }
}
