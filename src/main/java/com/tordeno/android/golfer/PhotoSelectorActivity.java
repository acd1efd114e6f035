/*
 * Lets the member take a photo or pick one from the gallery, and returns it as a cropped and
 * scaled JPEG. open() sends the PhotoSelectorOptions to the activity as JSON, and onCreate reads
 * them back. A dialog then starts either the camera, which may first need the camera permission,
 * or a gallery pick. onActivityResult turns the returned image into a file in the cache directory
 * and ends the activity with the result.
 */
package com.tordeno.android.golfer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the member take a photo or pick one from the gallery, then saves it as a JPEG of the
 * requested size. The caller gets RESULT_OK with the file's path in extra "filePath", or
 * RESULT_ERROR (-2) when the photo could not be read or saved.
 */
public class PhotoSelectorActivity extends AppCompatActivity {
    private static final String TAG = PhotoSelectorActivity.class.getName();
    public static final int REQUEST_CODE = 19;
    public static final int RESULT_ERROR = -2;
    public static final String FILE_PATH = "filePath";
    private static final String OPTIONS = "options";
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    private static final int CAMERA_PERMISSION_REQUEST = 3;

    /**
     * Read once in onCreate and used by onActivityResult for the target size; it is never null
     * after onCreate.
     */
    private PhotoSelectorOptions mOptions;

    public static void open(Activity activity, PhotoSelectorOptions options) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra(OPTIONS, new Gson().toJson(options));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing extra, so a start without open() gets the 640 by 640
        // defaults.
        mOptions = new Gson().fromJson(getIntent().getStringExtra(OPTIONS), PhotoSelectorOptions.class);
        if (mOptions == null) {
            mOptions = new PhotoSelectorOptions();
        }
        // The chooser is shown only on a fresh start, not when the activity is re-created from
        // saved state.
        if (savedInstanceState == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.photo_selector_title)
                    .setItems(new String[]{getString(R.string.photo_selector_camera), getString(R.string.photo_selector_gallery)},
                            (dialog, which) -> {
                                // Index 0 is the camera item and index 1 is the gallery item, in
                                // the order of the array above.
                                if (which == 0) {
                                    takePhoto();
                                } else {
                                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
                                }
                            })
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }

    private void takePhoto() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which starts the camera itself.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is the only permission request the activity makes, so the request code is not
        // checked. A denial or an empty result finishes without a result, so the caller sees
        // RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick also finishes without setting a result, which is
        // RESULT_CANCELED for the caller.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        try {
            Bitmap photo;
            if (requestCode == CAMERA_REQUEST) {
                // An ACTION_IMAGE_CAPTURE intent without an output URI returns only a small bitmap
                // in the "data" extra.
                photo = (Bitmap) data.getExtras().get("data");
            } else {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    photo = BitmapFactory.decodeStream(in);
                }
            }
            // extractThumbnail center-crops to the target aspect ratio and then scales. For
            // example, a 1200x800 photo with the 640x640 defaults keeps its middle 800x800 square,
            // which is scaled to 640x640.
            Bitmap scaled = ThumbnailUtils.extractThumbnail(photo, mOptions.targetWidth, mOptions.targetHeight);
            // The millisecond timestamp keeps files from separate picks apart.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(FILE_PATH, file.getAbsolutePath()));
        } catch (Exception e) {
            Log.e(TAG, "failure reading the photo", e);
            setResult(RESULT_ERROR);
        }
        finish();
    }
}
