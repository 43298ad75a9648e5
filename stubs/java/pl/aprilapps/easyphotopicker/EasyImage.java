// Stand-in for the EasyImage picker library (pl.aprilapps.easyphotopicker): opens the camera
// (MediaStore.ACTION_IMAGE_CAPTURE into a file in the cache dir, shared through the support
// FileProvider at "<package>.easyimage.fileprovider") or the gallery (ACTION_GET_CONTENT image/*)
// from a fragment, and hands the picked file back from handleActivityResult (a gallery pick is
// copied into a cache file first).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class EasyImage {
    private static final String TAG = "EasyImage";

    private static final int REQ_TAKE_PICTURE = 7901;
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 7902;

    /**
     * Files live in this folder of the cache dir; the FileProvider paths resource shares it.
     */
    private static final String FOLDER = "EasyImage";
    private static final String AUTHORITY_SUFFIX = ".easyimage.fileprovider";

    private static final String PREFS = "easyimage";
    private static final String KEY_PHOTO = "photo_path";
    private static final String KEY_TYPE = "type";

    public enum ImageSource {
        GALLERY, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(@NonNull List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /**
     * type comes back unchanged in the callbacks. The photo's path is kept in preferences, so it
     * survives the activity being recreated while the camera is open.
     */
    public static void openCamera(Fragment fragment, int type) {
        Context context = fragment.getContext();
        File photo;
        try {
            photo = File.createTempFile("photo_", ".jpg", folder(context));
        } catch (IOException e) {
            Log.e(TAG, "openCamera: no file for the photo", e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, photo);
        prefs(context).edit().putString(KEY_PHOTO, photo.getAbsolutePath()).putInt(KEY_TYPE, type).apply();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    public static void openGallery(Fragment fragment, int type) {
        prefs(fragment.getContext()).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /**
     * Acts only on the request codes of openCamera/openGallery. A result other than RESULT_OK is
     * a cancel; a camera file that stays empty or a gallery Uri that cannot be read is an error.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_TAKE_PICTURE && requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        ImageSource source = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA : ImageSource.GALLERY;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = new File(prefs.getString(KEY_PHOTO, ""));
                prefs.edit().remove(KEY_PHOTO).apply();
                if (file.length() == 0) {
                    throw new IOException("The camera wrote no photo to " + file);
                }
            } else {
                if (data == null || data.getData() == null) {
                    throw new IOException("The gallery returned no image");
                }
                file = copyToCache(activity, data.getData());
            }
        } catch (IOException e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagesPicked(Collections.singletonList(file), source, type);
    }

    /**
     * The file of the last camera capture that was cancelled, or null; asking forgets it.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        SharedPreferences prefs = prefs(context);
        String path = prefs.getString(KEY_PHOTO, null);
        prefs.edit().remove(KEY_PHOTO).apply();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File file = File.createTempFile("picked_", ".jpg", folder(context));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    private static File folder(Context context) throws IOException {
        File folder = new File(context.getCacheDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return folder;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
