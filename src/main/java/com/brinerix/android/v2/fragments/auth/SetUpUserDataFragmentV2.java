/*
 * Runs the profile setup screen, where the user enters a user name and an email and may add an
 * avatar from the camera or the gallery. A picked photo is compressed, shown as a preview and sent
 * to a crop screen; a successful crop replaces the stored file. The `imageFile` field carries the
 * chosen picture from that flow to the Next button. On Next the fields are validated, an
 * edit-profile analytics event is sent and the update request is queued. The request is multipart
 * when an image is present. On success the returned user data is stored, a registration event is
 * sent and the main activity is started.
 */
package com.brinerix.android.v2.fragments.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.ParseDataUtil;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.UserUpdateRequest;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;

public class SetUpUserDataFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private ImageView avatar;
    private TextInputEditText userEmail;
    private TextInputEditText userName;
    private TextView errorUserEmail;
    private TextView errorUserName;
    /**
     * Null until a photo is picked. It is first set to the compressed copy and later replaced by
     * the cropped file. A non-null value switches the upload to the overload that carries an image
     * part.
     */
    private File imageFile;
    private TextInputLayout emailLayout;
    private TextInputLayout userNameLayout;
    /**
     * Camera icon over the avatar. It also opens the picker sheet, and it is hidden once an avatar
     * preview is shown.
     */
    private View camera;

    public static SetUpUserDataFragmentV2 newInstance() {
        return new SetUpUserDataFragmentV2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_set_up_profile_v2;
    }

    /**
     * The fragment itself is the click listener for the camera icon and the Next button, and the
     * focus listener for both fields, so `onClick` and `onFocusChange` tell the callers apart by
     * view id.
     */
    @Override
    protected void initViews(View view) {
        hideBackButton();
        hideToolbar();
        avatar = view.findViewById(R.id.avatar);
        userEmail = view.findViewById(R.id.email);
        userName = view.findViewById(R.id.userName);
        emailLayout = view.findViewById(R.id.emailLayout);
        userNameLayout = view.findViewById(R.id.userNameLayout);
        emailLayout.setHintTextAppearance(R.style.hint_appearance);
        userNameLayout.setHintTextAppearance(R.style.hint_appearance);
        errorUserEmail = view.findViewById(R.id.errorEmail);
        errorUserName = view.findViewById(R.id.errorName);
        camera = view.findViewById(R.id.camera);
        camera.setOnClickListener(this);
        userName.setOnFocusChangeListener(this);
        userEmail.setOnFocusChangeListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.introduce_yourself);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                SoundManager.positiveClick(getContext());
                // Nothing is sent while validation fails; `checkData` has already written the
                // matching error text by then.
                if (checkData()) {


            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(AnalyticsConstants.EDIT_PROFILE)
                   ;

           ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                    // The name and email are wrapped in a `UserUpdateRequest` and converted into a
                    // map of named request bodies, which is sent in both branches below.
                    HashMap<String, RequestBody> data = ParseDataUtil.createMapOfObject(
                            new UserUpdateRequest(Utils.getStringFromView(userName),
                                    Utils.getStringFromView(userEmail)),
                            UserUpdateRequest.class);
                    Call<UserData> call;
                    // With a picked avatar, the file becomes an extra body typed
                    // `multipart/form-data`; without one, only the field map goes through the
                    // other `updateUserData` overload.
                    if (imageFile != null) {
                        RequestBody avatar = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
                        call = getClient().updateUserData(avatar, data);
                    } else {
                        call = getClient().updateUserData(data);
                    }
                    // On success the steps run in this order: store the returned user, close the
                    // progress dialog, send the registration event, then start the main activity.
                    enqueue(call, new RestFactory.CallbackResponse<UserData>() {
                        @Override
                        public void result(UserData data) {
                            UserStorage.getInstance().saveUserData(data);
                            cancelProgressDialog();

       HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                     .setCategory(AnalyticsConstants.REGISTRATION)
                     ;
                              ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                            Utils.startMainActivity(getActivity());

                        }
                    });
                }
                break;
            case R.id.camera:
                SoundManager.positiveClick(getContext());

                showMenuSheet();
                break;
        }
    }

    /**
     * The bottom sheet lists the items of `avatar_menu`, and `which` is matched against their ids.
     * Both picker calls pass type 0, and their results come back through `onActivityResult`.
     */
    private void showMenuSheet() {
        new BottomSheet.Builder(getContext(), R.style.BottomSheet_Dialog).title(R.string.avatar).grid().sheet(R.menu.avatar_menu).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.camera:
                        EasyImage.openCamera(SetUpUserDataFragmentV2.this, 0);
                        break;
                    case R.id.gallery:
                        EasyImage.openGallery(SetUpUserDataFragmentV2.this, 0);
                        break;
                }
            }
        }).show();
    }

    @Override
    public boolean isBackCanBePressed() {
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty name, name shorter than 6
     * characters, empty email, bad email format. The email is only checked after the name passes.
     * For example, the name "anna" (4 characters) sets the name error and leaves the email label
     * as it was. "player1" (7 characters) clears the name error and moves on to the email. True is
     * returned only when every check passes.
     */
    private boolean checkData() {
        boolean valid = false;
        String userNameStr = Utils.getStringFromView(userName);
        String emailStr = Utils.getStringFromView(userEmail);

        if (TextUtils.isEmpty(userNameStr)) {
            errorUserName.setText(getString(R.string.user_name_is_empty_validation));
        } else if (userNameStr.length() < 6) {
            errorUserName.setText(getString(R.string.user_name_validation));
        } else {
            errorUserName.setText("");
            if (TextUtils.isEmpty(emailStr)) {
                errorUserEmail.setText(getString(R.string.email_is_empty_validation));
            } else {
                if (!Utils.isValidEmail(emailStr)) {
                    errorUserEmail.setText(getString(R.string.invalid_email_format_validation));
                } else {
                    valid = true;
                    errorUserEmail.setText("");
                }
            }
        }
        return valid;
    }

    /**
     * Runs on every start, so the name field takes focus and the keyboard opens each time the
     * screen comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        userName.requestFocus();
        Utils.showKeyboardForView(getContext(), userName);
    }

    /**
     * Every result goes through two handlers. EasyImage handles the camera and gallery results,
     * and the crop result is matched separately by its own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
                // A cancelled camera capture can still leave a photo file behind, so that file is
                // deleted here.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getContext());
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // Only `RESULT_OK` replaces the image. After a cancelled crop, `imageFile` keeps the
            // compressed copy set in `onPhotoReturned`.
            if (resultCode == Activity.RESULT_OK) {
                camera.setVisibility(View.GONE);
                imageFile = new File(result.getUri().getPath());
                ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), avatar);
            }
        }
    }

    /**
     * A null or empty list is ignored; otherwise only the first file is used.
     */
    private void onPhotosReturned(List<File> imageFiles) {
        if (imageFiles != null && !imageFiles.isEmpty()) {
            onPhotoReturned(imageFiles.get(0));
        }
    }

    /**
     * Scales the picture into a JPEG of at most 1024x768 at quality 100, written to the public
     * Pictures directory. If compression throws for any reason, the original file is used instead.
     * The result is stored in the field, the preview is shown and cropping starts.
     */
    private void onPhotoReturned(File imageFile) {
        File compressedImage;

        try {
            compressedImage = new Compressor.Builder(getContext())
                    .setMaxWidth(1024)
                    .setMaxHeight(768)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .build()
                    .compressToFile(imageFile);
        } catch (Exception exception) {
            exception.printStackTrace();
            compressedImage = imageFile;
        }

        this.imageFile = compressedImage;
        camera.setVisibility(View.GONE);
        // The parameter shadows the field here. The preview and the crop source are therefore the
        // file as picked, while the field holds the compressed copy until a crop succeeds.
        ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), avatar);
        CropImage.activity(Uri.fromFile(imageFile)).start(getContext(), this);
    }

    /**
     * Plays the click sound when either text field gains focus; losing focus is silent.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.userName:
            case R.id.email:
                if (hasFocus)

                    SoundManager.positiveClick(getContext());
                break;
        }
    }
}
