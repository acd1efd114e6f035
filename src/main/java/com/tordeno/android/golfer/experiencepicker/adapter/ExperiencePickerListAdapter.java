/*
 * Shows a list of Experience records as fixed-height RecyclerView rows, each with a background
 * image, a name, an optional description, a divider and call, directions and launch buttons. Each
 * button click passes the row's adapter position to the listener given to the constructor, which
 * decides what the action does. ViewHolder is an inner class, so each holder reads the adapter's
 * context, item height and listener when it is built.
 */
package com.tordeno.android.golfer.experiencepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExperiencePickerListAdapter extends RecyclerView.Adapter<ExperiencePickerListAdapter.ViewHolder> {

    // Activity interface
    private ExperiencePickerListener mListener;

    // Adapter variables
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Experience> mExperiences;
    /**
     * Pixel height given to every row's container layout, set once per holder in the ViewHolder
     * constructor.
     */
    private int mItemHeight;

    /**
     * Each callback receives the position from getAdapterPosition, which indexes the same list
     * held by the adapter.
     */
    public interface ExperiencePickerListener {

        void onPhoneClicked(int position);
        void onDirectionsClicked(int position);
        void onLaunchClicked(int position);
    }

    public ExperiencePickerListAdapter(@NonNull Context context, ArrayList<Experience> experiences,
                                       int itemHeight, ExperiencePickerListener listener) {

        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // The list is kept as given, not copied, so getItemCount and onBindViewHolder always read
        // the caller's current contents.
        this.mExperiences = experiences;
        this.mItemHeight = itemHeight;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ExperiencePickerListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.experience_picker_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExperiencePickerListAdapter.ViewHolder holder, int position) {

        Experience experience = mExperiences.get(position);

        // Picasso is only called when there is an image URL to load.
        if(experience.experienceImage != null) {

            Picasso.get()
                    .load(experience.experienceImage)
                    .into(holder.backgroundImageView);
        }

        holder.nameTextView.setText(experience.experienceName);
        // Both branches set the visibility because a reused holder may still hold the state from
        // an earlier row; GONE also removes the description's space from the layout.
        if (Common.isStringValid(experience.experienceDescription)) {
            holder.descriptionTextView.setVisibility(View.VISIBLE);

            holder.descriptionTextView.setText(experience.experienceDescription);
        }
        else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        // Set the divider
        if(position == mExperiences.size() - 1) {

            // Only the last row hides its divider; with 4 experiences, position 3 gets GONE and
            // positions 0 to 2 get VISIBLE.
            holder.dividerView.setVisibility(View.GONE);
        }
        else {

            holder.dividerView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {

        return mExperiences.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position makes every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // Views
        ConstraintLayout containerLayout;
        ImageView backgroundImageView;
        CustomTextView nameTextView;
        CustomTextView descriptionTextView;
        ImageButton callButton;
        ImageButton directionsButton;
        Button launchButton;

        View dividerView;

        ViewHolder(@NonNull View itemView) {

            super(itemView);

            containerLayout = itemView.findViewById(R.id.experience_picker_item_layout);
            backgroundImageView = itemView.findViewById(R.id.experience_picker_background_image);

            nameTextView = itemView.findViewById(R.id.experience_picker_name);
            // Sets a medium-weight custom font with 22 as the size multiplier, then lets the text
            // shrink to fit the row.
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 22);
            nameTextView.enableAutoSize();
            descriptionTextView = itemView.findViewById(R.id.experience_picker_description);
            descriptionTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 14);
            descriptionTextView.enableAutoSize();

            callButton = itemView.findViewById(R.id.experience_picker_call_button);
            callButton.setColorFilter(Color.WHITE);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks do nothing when no listener was supplied.
                    if (mListener != null) {

                        mListener.onPhoneClicked(getAdapterPosition());
                    }
                }
            });

            directionsButton = itemView.findViewById(R.id.experience_picker_directions_button);
            directionsButton.setColorFilter(Color.WHITE);
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null) {

                        mListener.onDirectionsClicked(getAdapterPosition());
                    }
                }
            });

            launchButton = itemView.findViewById(R.id.experience_picker_launch_button);
            GradientDrawable gradientDrawable = (GradientDrawable) launchButton.getBackground();
            // mutate stops the colour and stroke changes below from altering the drawable state
            // shared with other buttons built from the same background resource.
            gradientDrawable.mutate();
            gradientDrawable.setColor(
                    mContext.getColor(R.color.transparent_medium)
            );
            // Draws a 5-pixel white border around the semi-transparent fill.
            gradientDrawable.setStroke(5, mContext.getColor(R.color.white));
            // The text colour and typeface come from the app-wide ApplicationPS instance, so the
            // button follows the current experience's styling.
            launchButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            launchButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null) {

                        mListener.onLaunchClicked(getAdapterPosition());
                    }
                }
            });

            dividerView = itemView.findViewById(R.id.experience_picker_divider_view);
            // Sets the container to the height passed in, so each row has the same height
            // regardless of its content.
            containerLayout.getLayoutParams().height = mItemHeight;
        }
    }
}
