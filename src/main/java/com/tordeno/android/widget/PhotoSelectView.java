package com.tordeno.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;

/**
 * Shows "Take Photo" and "Choose Photo" until an image is set, then the image and "Change". It does
 * not take or pick photos itself: the caller reacts to the listener and then calls setImage.
 */
public class PhotoSelectView extends ConstraintLayout {

    public interface PhotoSelectViewListener {
        void viewRequestedTakePhoto();
        void viewRequestedSelectPhoto();
        void viewRequestedChange();
    }
    private PhotoSelectViewListener mListener;

    private ImageView imageView;
    private Button takeButton;
    private Button chooseButton;
    private Button changeButton;

    public PhotoSelectView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photo_select, this);

        imageView = findViewById(R.id.photo_select_image_view);
        takeButton = findViewById(R.id.photo_select_take_button);
        chooseButton = findViewById(R.id.photo_select_choose_button);
        changeButton = findViewById(R.id.photo_select_change_button);

        takeButton.setOnClickListener(view -> {
            if (mListener != null) mListener.viewRequestedTakePhoto();
        });
        chooseButton.setOnClickListener(view -> {
            if (mListener != null) mListener.viewRequestedSelectPhoto();
        });
        changeButton.setOnClickListener(view -> {
            setImage(null);
            if (mListener != null) mListener.viewRequestedChange();
        });
        setImage(null);
    }

    public void setListener(PhotoSelectViewListener listener) {
        mListener = listener;
    }

    /** A null bitmap clears the image and offers the two choices again. */
    public void setImage(Bitmap bitmap) {
        boolean hasImage = bitmap != null;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(hasImage ? VISIBLE : GONE);
        changeButton.setVisibility(hasImage ? VISIBLE : GONE);
        takeButton.setVisibility(hasImage ? GONE : VISIBLE);
        chooseButton.setVisibility(hasImage ? GONE : VISIBLE);
    }
}
