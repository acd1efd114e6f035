package com.tordeno.android.golfer;

/**
 * What PhotoSelectorActivity makes of the chosen photo: a JPEG cropped and scaled to this size.
 */
public class PhotoSelectorOptions {
    public int targetWidth = 640;
    public int targetHeight = 640;

    public PhotoSelectorOptions() {
    }
}
