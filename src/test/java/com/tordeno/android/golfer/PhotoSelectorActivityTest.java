/*
 * Tests PhotoSelectorActivity's gallery path, with a 36×24 target size. A bare caller activity
 * opens the selector, the test picks the chooser's second item, checks that a GET_CONTENT intent
 * was started, and feeds a content URI back as the gallery's result. A 100×80 PNG served for that
 * URI must be saved to the file named by the "filePath" extra at exactly the target size. A result
 * without data must end with RESULT_ERROR.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {

    private PhotoSelectorActivity chooseFromGallery(Uri photo) {
        PhotoSelectorOptions options = new PhotoSelectorOptions();
        options.targetWidth = 36;
        options.targetHeight = 24;
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the selector through the caller, so the selector is built below from the
        // caller's next started intent.
        PhotoSelectorActivity.open(caller, options);
        PhotoSelectorActivity a = Robolectric.buildActivity(PhotoSelectorActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser is the gallery entry, which the GET_CONTENT check on the next
        // step confirms.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the photo URI as the gallery's OK result; a null URI gives an Intent with no
        // data.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        return a;
    }

    @Test
    public void aGalleryPhotoIsSavedAtTheRequestedSize() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 100×80 differs from 36×24 in both sides and in aspect ratio (1.25 against 1.5), so
        // matching both saved dimensions shows a resize to the exact target rather than a
        // proportional scale.
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/photo/1");
        // Makes the shadow content resolver return these PNG bytes when the selector opens the
        // URI.
        shadowOf(Robo.app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));

        PhotoSelectorActivity a = chooseFromGallery(photo);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("filePath"));
        assertEquals(36, saved.getWidth());
        assertEquals(24, saved.getHeight());
    }

    @Test
    public void anUnreadablePhotoGivesTheErrorResult() {
        PhotoSelectorActivity a = chooseFromGallery(null);
        assertEquals(PhotoSelectorActivity.RESULT_ERROR, shadowOf(a).getResultCode());
    }
}
