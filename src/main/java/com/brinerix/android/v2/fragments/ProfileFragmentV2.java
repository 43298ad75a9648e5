/*
 * Shows and edits the signed-in user's profile (name, email, phone and avatar) and opens the
 * password change and email feedback flows. initViews loads the stored UserData through applyData.
 * The save menu item validates the form with checkData before it sends an update, which becomes a
 * multipart request when a new image exists. A new avatar comes from the camera or gallery through
 * EasyImage, is compressed into imageFile and then sent to cropping, and the crop result replaces
 * imageFile in onActivityResult. userData and imageFile are shared state: save, delete and the
 * close-button check all read them, and server responses overwrite them.
 */
package com.brinerix.android.v2.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.ParseDataUtil;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.CheckPhoneRequest;
import com.brinerix.android.rest.models.requests.UserUpdateRequest;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.dialogs.ChangePasswordDialogV2;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.fragments.auth.ConfirmCodeFragmentV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;

public class ProfileFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private ImageView close;
    private ImageView camera;
    private ImageView avatar;
    private TextView phoneNumber;
    private TextView nameError;
    private TextView emailError;
    private TextInputEditText usernameEdit;
    private TextInputEditText emailEdit;
    /**
     * Snapshot of the stored user. The save compares the edited name against it, and the save and
     * delete callbacks update it.
     */
    private UserData userData;
    /**
     * Avatar image that has been picked or cropped but not yet saved. A null value means there is
     * no new image, and a non-null value makes the save a multipart request and enables the delete
     * dialog.
     */
    private File imageFile;

    private Button changePass;
    private Button feedback;

    public static ProfileFragmentV2 newInstance() {
        return new ProfileFragmentV2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, since that is where the save action comes
        // from.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_profile_v2;
    }

    @Override
    protected void initViews(View view) {
        // Sends a show-profile analytics event each time the views are built.
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.SHOW_PROFILE);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(event.build());
        close = (ImageView) view.findViewById(R.id.close_btn);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        camera = (ImageView) view.findViewById(R.id.camera_btn);

        phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);

        nameError = (TextView) view.findViewById(R.id.nameError);
        emailError = (TextView) view.findViewById(R.id.emailError);

        usernameEdit = (TextInputEditText) view.findViewById(R.id.name);
        emailEdit = (TextInputEditText) view.findViewById(R.id.email);

        usernameEdit.setOnFocusChangeListener(this);
        emailEdit.setOnFocusChangeListener(this);

        changePass = (Button) view.findViewById(R.id.changePWD_btn);
        feedback = (Button) view.findViewById(R.id.feedback_btn);

        close.setOnClickListener(this);
        avatar.setOnClickListener(this);
        camera.setOnClickListener(this);
        changePass.setOnClickListener(this);
        feedback.setOnClickListener(this);
        phoneNumber.setOnClickListener(this);
        // Called last, because applyData writes into the views bound above.
        applyData();
    }

    protected void applyData() {
        // Read from UserStorage each time, so the form shows the most recently saved user.
        userData = UserStorage.getInstance().getUserData();

        phoneNumber.setText(userData.getPhone());
        usernameEdit.setText(userData.getName());
        emailEdit.setText(userData.getEmail());

        applyUserPhoto();
    }

    private void applyUserPhoto() {
        // Falls back to the guest avatar both when loading fails and when the avatar URI is empty;
        // the image is cached in memory and on disk.
        ImageLoader.getInstance()
                .displayImage(userData.getAvatar(), avatar, new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.icon_guest_avatar_v2)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageForEmptyUri(R.drawable.icon_guest_avatar_v2)
                        .build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared before inflating, so that only the items from profile_menu remain.
        menu.clear();
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // When the check fails, its error text stays on screen and no request is sent.
                if (checkData()) {
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                            .setCategory(AnalyticsConstants.EDIT_PROFILE);
                    ClashIQAnalytics.getGoogleAnalytics(getContext()).send(event.build());

                    // The name is sent as null when it equals the stored name, so only a changed
                    // name is included, while the email is always sent. For example, with a stored
                    // name player01 and an untouched field, the name goes as null.
                    HashMap<String, RequestBody> data = ParseDataUtil.createMapOfObject(new UserUpdateRequest(usernameEdit
                                                                                                                      .getText()
                                                                                                                      .toString()
                                                                                                                      .equals(
                                                                                                                              userData
                                                                                                                                      .getName()) ?
                                                                                                                null :
                                                                                                                usernameEdit
                                                                                                                        .getText()
                                                                                                                        .toString(),
                                                                                                                emailEdit
                                                                                                                        .getText()
                                                                                                                        .toString()),
                                                                                        UserUpdateRequest.class);
                    Call<UserData> call;
                    // With a new image, the multipart overload carries the file as the image part;
                    // without one, only the field map is sent.
                    if (imageFile != null) {
                        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
                        call = getClient().updateUserData(image, data);
                    } else {
                        call = getClient().updateUserData(data);
                    }

                    // When the stored avatar is empty and no new image was picked, a delete
                    // request is also sent, alongside the update.
                    if (TextUtils.isEmpty(userData.getAvatar()) && imageFile == null) {
                        deleteAvatar();
                    }
                    SoundManager.positiveClick(getContext());
                    // On success, the user returned by the server replaces both the stored copy
                    // and userData, a toast confirms the save, and the progress dialog closes.
                    enqueue(call, new RestFactory.CallbackResponse<UserData>() {
                        @Override
                        public void result(UserData data) {
                            // The user returned by the server replaces the stored one, here too,
                            // so the next save compares with the saved name.
                            UserStorage.getInstance().saveUserData(data);
                            userData = data;
                            Toast.makeText(getContext(), getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                            cancelProgressDialog();
                        }
                    });
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.settings_profile);
    }

    /**
     * Returns false at the first rule that fails, checked in this order: empty name, name shorter
     * than 6 characters, empty email, then an email that Utils.isValidEmail rejects. A field that
     * passes has its error text cleared, and a field after the failing one is left unchanged.
     */
    private boolean checkData() {
        boolean validated = true;
        String userNameStr = Utils.getStringFromView(usernameEdit);
        String emailStr = Utils.getStringFromView(emailEdit);

        if (TextUtils.isEmpty(userNameStr)) {
            nameError.setText(getString(R.string.user_name_is_empty_validation));
            return false;
        } else if (userNameStr.length() < 6) {
            nameError.setText(getString(R.string.user_name_validation));
            return false;
        } else nameError.setText("");
        if (TextUtils.isEmpty(emailStr)) {
            emailError.setText(getString(R.string.email_is_empty_validation));
            return false;
        } else if (!Utils.isValidEmail(emailStr)) {
            emailError.setText(getString(R.string.invalid_email_format_validation));
            return false;
        } else emailError.setText("");
        return validated;
    }

    private void changePwdDialog() {
        // The dialog's confirm click starts the reset-by-phone flow in sendPhoneForChangePwd.
        ChangePasswordDialogV2 dialog = new ChangePasswordDialogV2();
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhoneForChangePwd();
            }
        });
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void onPhotosReturned(List<File> returnedPhotos) {
        // When several files are returned, only the first one is used; a null or empty list does
        // nothing.
        if (returnedPhotos != null && !returnedPhotos.isEmpty()) {
            onPhotoReturned(returnedPhotos.get(0));
        }
    }

    private void onPhotoReturned(File takeImage) {
        File file;
        try {
            // Scales the image to at most 1024 by 768 and writes it as a quality-100 JPEG into the
            // public Pictures directory.
            file = new Compressor.Builder(getContext()).setMaxWidth(1024)
                    .setMaxHeight(768)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                                         .getAbsolutePath())
                    .build()
                    .compressToFile(takeImage);
        } catch (Exception e) {
            e.printStackTrace();
            // If compression throws, the original picked file is used unchanged.
            file = takeImage;
        }
        imageFile = file;
        // Shows the uncompressed original at once, before cropping has run.
        ImageLoader.getInstance().displayImage(Uri.fromFile(takeImage).toString(), avatar);

        // Crops the original file rather than the compressed one. The result comes back to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(Uri.fromFile(takeImage)).start(getContext(), this);
    }

    private void showMenuSheet() {
        new BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).title(R.string.avatar)
                .grid()
                .sheet(R.menu.avatar_menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id of the chosen item from avatar_menu.
                        switch (which) {
                            case R.id.camera:
                                // The second argument, 0, is the type that EasyImage hands back to
                                // the callbacks in onActivityResult.
                                EasyImage.openCamera(ProfileFragmentV2.this, 0);
                                break;
                            case R.id.gallery:
                                EasyImage.openGallery(ProfileFragmentV2.this, 0);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Local avatar state is cleared only in the success callback, after the server answers the
     * delete.
     */
    private void deleteAvatar() {
        enqueue(getClient().deleteAvatar(), new RestFactory.CallbackResponse<ResponseBody>() {
            @Override
            public void result(ResponseBody data) {
                cancelProgressDialog();
                imageFile = null;
                avatar.setImageResource(R.drawable.icon_guest_avatar_v2);
                // Set to the empty string, so later checks treat the avatar as absent.
                userData.setAvatar("");
            }
        });
    }

    private void sendPhoneForChangePwd() {
        // The reset is requested for the stored phone number, and the same request object is
        // passed on to the confirm-code screen.
        final CheckPhoneRequest checkPhoneRequest = new CheckPhoneRequest(userData.getPhone(), null);
        Call<StatusResponse> call = getClient().forgotPwd(checkPhoneRequest);
        enqueue(call, new RestFactory.CallbackResponse<StatusResponse>() {
            @Override
            public void result(StatusResponse data) {
                cancelProgressDialog();
                if (data.isSuccess()) {
                    // Moves to the confirm-code screen only when the response reports success.
                    replaceFragment(ConfirmCodeFragmentV2.newInstance(checkPhoneRequest), true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_btn:
            // Tapping either the avatar or the camera icon opens the picker sheet.
            case R.id.avatar: {
                SoundManager.positiveClick(getContext());
                showMenuSheet();
                break;
            }
            case R.id.close_btn: {
                SoundManager.positiveClick(getContext());
                // Offer deletion only when a real avatar is set or a new one was picked
                if (userData.getAvatar() != null && !userData.getAvatar()
                        .isEmpty() && !userData.getAvatar()
                        .equals("http://old-server.example") && !userData.getAvatar()
                        .equals("https://api.quizapp.example") || imageFile != null) {
                    // Reached when the avatar is non-empty and equal to neither of the two fixed
                    // strings, or, because && binds before ||, whenever imageFile is set, whatever
                    // the avatar is.
                    InfoDialogV2 dialog = new InfoDialogV2();
                    dialog.setTitle(getString(R.string.delete_avatar));
                    dialog.setMessage(getString(R.string.are_you_sure_to_delete_your_avatar));
                    dialog.setButtonText(getString(R.string.yes));
                    dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
                    // The listener is attached after show, and confirming calls deleteAvatar.
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteAvatar();
                        }
                    });
                }
                break;
            }
            case R.id.feedback_btn: {
                SoundManager.positiveClick(getContext());
                openFeedback();
                break;
            }
            case R.id.changePWD_btn: {
                SoundManager.positiveClick(getContext());
                changePwdDialog();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to EasyImage first; picked images go on to onPhotosReturned, and
        // picker errors leave imageFile as it was.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                onPhotosReturned(imageFiles);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // For a cancelled camera capture, deletes the file that EasyImage reports, if
                // there is one.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                    if (photoFile != null) photoFile.delete();
                }
            }
        });

        // The crop result replaces the compressed file in imageFile, so the cropped image is what
        // the save uploads.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only on RESULT_OK; a cancelled crop keeps the compressed, uncropped file that
            // onPhotoReturned set.
            if (resultCode == Activity.RESULT_OK) {
                imageFile = new File(result.getUri().getPath());

                ImageLoader.getInstance()
                        .displayImage(Uri.fromFile(imageFile).toString(), avatar);
            }
        }
    }

    private void openFeedback() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is
        // prefilled.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:support@quizapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "QUIZAPP. Feedback.");
        startActivity(Intent.createChooser(emailIntent, "QUIZAPP. Feedback."));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.name:
            case R.id.email:

                // Plays the click sound only when a field gains focus, not when it loses it.
                if (hasFocus)
                    SoundManager.positiveClick(getContext());

        }
    }
}
