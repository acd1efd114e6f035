/*
 * Binds a list of VendorReview objects to RecyclerView rows, one row per review in list order.
 * onCreateViewHolder inflates the review row, and the ViewHolder finds its views and applies the
 * app's custom fonts once per holder. onBindViewHolder then fills the avatar, name, date, comment
 * and rating for a position, and hides any view whose data is absent. refreshList swaps the stored
 * list reference and redraws every row.
 */
package com.tordeno.android.golfer.vendorratings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.models.VendorReview;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VendorReviewsAdapter extends RecyclerView.Adapter<VendorReviewsAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<VendorReview> mReviews;
    private SimpleDateFormat mDateFormatter;

    public VendorReviewsAdapter(Context context, ArrayList<VendorReview> reviews) {
        this.mContext = context;
        this.mReviews = reviews;
        // Built once and reused for every bind; the default locale sets the language of the month
        // abbreviation in the "MMM dd, yyyy" pattern.
        this.mDateFormatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.vendor_rating_review_item, parent, false);

        return new VendorReviewsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes straight into mReviews, so the list must not change size unless
        // refreshList or another notify call follows.
        VendorReview review = mReviews.get(position);

        // img
        if (review.reviewerAvatarPath != null) {
            // Picasso loads asynchronously; calling into() on the same view replaces any earlier
            // request for it, so a recycled row does not end up with the previous reviewer's
            // image.
            Picasso.get()
                    .load(review.reviewerAvatarPath)
                    .placeholder(R.drawable.user_profile_icon) //this is optional the image to display while the url image is downloading
                    .error(R.drawable.user_profile_icon)         //this is also optional if some error has occurred in downloading the image this image would be displayed
                    .into(holder.avatar);
        } else {
            // A recycled row drops the previous reviewer's avatar and any load still on its way.
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.user_profile_icon);
        }

        // name
        if (review.getReviewerFullName().length() > 0) {
            holder.reviewerName.setText(review.getReviewerFullName());
            holder.reviewerName.setVisibility(View.VISIBLE);
        } else {
            holder.reviewerName.setVisibility(View.GONE);
        }

        // review date
        if (review.updatedDate != null) {
            // updatedDate holds seconds since the epoch as text, and Date wants milliseconds. The
            // L suffix makes the multiply use long arithmetic; in int, anything above 2,147,483
            // seconds would overflow. For example, "1000" becomes 1,000,000 ms. Text that is not a
            // whole number in int range makes Integer.valueOf throw NumberFormatException.
            Date date = new Date(Integer.valueOf(review.updatedDate)  * 1000L);
            holder.reviewDate.setText(mDateFormatter.format(date));
            holder.reviewDate.setVisibility(View.VISIBLE);
        } else {
            holder.reviewDate.setVisibility(View.GONE);
        }

        // Both null and empty comments hide the view, and every branch sets visibility explicitly
        // because holders are reused across reviews.
        if (review.comment != null && review.comment.length() > 0) {
            holder.comment.setText(review.comment);
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }

        // String.valueOf prints the rating in Java's default form for its type, with no extra
        // formatting.
        holder.rating.setText(String.valueOf(review.rating));

        // The last row hides its divider with INVISIBLE, so it keeps its space and row height
        // stays even. Every other row shows it again, because a recycled holder may come from the
        // last row.
        if (position + 1 == getItemCount()) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mReviews.size();
    }

    /**
     * Replaces the list reference rather than merging it; notifyDataSetChanged rebinds every
     * visible row without item animations.
     */
    public void refreshList(ArrayList<VendorReview> reviews) {
        this.mReviews = reviews;
        notifyDataSetChanged();
    }

    /**
     * Fonts come from the shared ApplicationPS instance at creation time, so binding never has to
     * look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView reviewerName;
        TextView reviewDate;
        TextView comment;
        TextView rating;
        View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.vr_reviewer_image);
            reviewerName = itemView.findViewById(R.id.vr_reviewer_name);
            reviewerName.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
            Typeface regularTypeface = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
            reviewDate = itemView.findViewById(R.id.vr_reviewer_date);
            reviewDate.setTypeface(regularTypeface);
            comment = itemView.findViewById(R.id.vr_reviewer_review);
            comment.setTypeface(regularTypeface);
            rating = itemView.findViewById(R.id.vr_reviewer_rating);
            divider = itemView.findViewById(R.id.vr_reviewer_divider);
        }
    }
}
