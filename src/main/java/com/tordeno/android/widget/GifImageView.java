package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.AppCompatImageView;

/** Shows an animated GIF drawable and plays it (a still image before Android 9). */
public class GifImageView extends AppCompatImageView {

    public GifImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setGifImageResource(int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), drawableId));
                setImageDrawable(drawable);
                if (drawable instanceof Animatable)
                    ((Animatable) drawable).start();
                return;
            } catch (Exception e) {
                // not decodable as an image file (an XML drawable): shown as it is
            }
        }
        setImageResource(drawableId);
    }
}
