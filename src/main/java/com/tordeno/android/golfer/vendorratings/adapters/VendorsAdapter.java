/*
 * Shows a flat mixed list in which String entries are section headers and every other entry is
 * treated as a vendor row, and feeds StickyHeaderItemDecoration through its listener hooks.
 * getItemViewType maps each entry to HEADER or VENDOR by its runtime class. onCreateViewHolder
 * inflates the matching layout, and the ViewHolder looks up only that layout's views, so a
 * holder's fields for the other type stay null. onBindViewHolder fills header text or a vendor's
 * name, rating summary and divider, and sends row taps to VendorClickListener.
 * getHeaderPositionForItem walks backward from any position to the nearest header so the
 * decoration can pin it.
 */
package com.tordeno.android.golfer.vendorratings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.vendorratings.models.Vendor;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;
import com.tordeno.android.widget.StickyHeaderItemDecoration;

import java.util.ArrayList;

public class VendorsAdapter extends RecyclerView.Adapter<VendorsAdapter.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderListener {
    /**
     * View-type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int HEADER = 1;
    private static final int VENDOR = 2;

    private Context mContext;
    /**
     * Headers and vendors are interleaved, and each header must come before its vendors for the
     * sticky-header lookup to find it.
     */
    private ArrayList<Object> mItems;
    /**
     * Receives the Vendor bound to a row when that row is tapped.
     */
    public VendorClickListener mListener;
    private LayoutInflater mLayoutInflater;

    public VendorsAdapter(Context context, ArrayList<Object> list, VendorClickListener listener) {
        this.mContext = context;
        this.mItems = list;
        this.mListener = listener;

        // Created once from the constructor's context and reused for every row inflation.
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type other than HEADER or VENDOR, which getItemViewType never
        // returns.
        View view = null;
        switch (viewType) {
            case HEADER:
                view = mLayoutInflater.inflate(R.layout.header_item, parent, false);
                break;
            case VENDOR:
                view = mLayoutInflater.inflate(R.layout.vendor_rating_item, parent, false);
                break;
        }

        return new VendorsAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        switch (viewHolder.getItemViewType()) {
            case HEADER:
                // The cast holds because HEADER is returned only when the entry is a String.
                String currentHeader = (String) mItems.get(position);
                viewHolder.header.setText(currentHeader);

                break;

            case VENDOR:
                // Any non-String entry gets VENDOR, including null, since null instanceof String
                // is false; the null check below covers that case.
                Vendor vendor = (Vendor) mItems.get(position);
                if (vendor != null) {
                    if(vendor.vendorName != null) {
                        viewHolder.vendorName.setText(vendor.vendorName);
                    } else {
                        // A missing name clears the text, so a recycled row does not keep the
                        // previous vendor's name.
                        viewHolder.vendorName.setText("");
                    }

                    // Each branch sets the visibility of all four views, because the holder may
                    // have last shown a vendor in the other state.
                    if (vendor.totalRatings > 0) {
                        viewHolder.ratingBar.setVisibility(View.VISIBLE);
                        viewHolder.ratingText.setVisibility(View.VISIBLE);
                        viewHolder.vendorInfo.setVisibility(View.VISIBLE);
                        viewHolder.noRatingText.setVisibility(View.GONE);

                        viewHolder.ratingBar.setRating(vendor.rating);

                        // The value from Util.round(vendor.rating, 1), as text via toString, fills
                        // the placeholder in the average-rating string.
                        viewHolder.ratingText.setText(mContext.getString(R.string.vendor_rating_average_count, Util.round(vendor.rating, 1).toString()));

                        if (vendor.lastReviewerName != null) {
                            if (vendor.totalRatings > 1) {
                                // The last reviewer is one of the total, so the rest are
                                // totalRatings - 1. For example, 3 ratings give 2 and "others",
                                // and 2 ratings give 1 and "other". A single rating takes the else
                                // branch with just the name.
                                int otherReviewers = vendor.totalRatings - 1;
                                viewHolder.vendorInfo.setText(mContext.getString(R.string.vendor_rating_reviewed_by_multiple, vendor.lastReviewerName, otherReviewers, (otherReviewers > 1) ? "others" : "other"));
                            }  else {
                                viewHolder.vendorInfo.setText(mContext.getString(R.string.vendor_rating_reviewed_by, vendor.lastReviewerName));
                            }
                        } else {
                            // With ratings but no last reviewer name, only the info line hides;
                            // the bar and average stay visible.
                            viewHolder.vendorInfo.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.ratingBar.setVisibility(View.GONE);
                        viewHolder.ratingText.setVisibility(View.GONE);
                        viewHolder.vendorInfo.setVisibility(View.GONE);
                        viewHolder.noRatingText.setVisibility(View.VISIBLE);
                    }

                    // Hides the divider under the last vendor of a section with INVISIBLE, so the
                    // row keeps its height before the next header.
                    if (vendor.lastVendorInCategory) {
                        viewHolder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.divider.setVisibility(View.VISIBLE);
                    }
                }

                // Set on every bind, replacing the listener from the row's previous item. The
                // captured vendor is passed as is, so a null entry reaches onVendorClicked as
                // null.
                viewHolder.itemView.setOnClickListener((View view) -> {
                    this.mListener.onVendorClicked(vendor);
                });

                break;
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the entry's runtime class, with no separate flag.
        if (mItems.get(position) instanceof String) {
            return HEADER;
        }
        return VENDOR;
    }

    /**
     * Swaps the list reference and redraws all rows; the new list must follow the same
     * header-before-vendors order.
     */
    public void refreshList(ArrayList<Object> list) {
        this.mItems = list;
        notifyDataSetChanged();
    }


    /**
     * Static, so it holds no adapter reference; the type passed in decides which fields are
     * filled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        TextView vendorName;
        RatingBar ratingBar;
        TextView ratingText;
        TextView vendorInfo;
        TextView noRatingText;
        View divider;

        public ViewHolder(@NonNull View view, int type) {
            super(view);

            Typeface mediumTypeFace = ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM);
            switch (type) {
                case HEADER:
                    this.header = view.findViewById(R.id.header_textview);
                    this.header.setTypeface(mediumTypeFace);

                    // setTextSize with a float uses scaled pixels, and bindHeaderData applies the
                    // same 15 and the same font, so the pinned copy matches the header in the
                    // list.
                    this.header.setTextSize(15f);
                    break;

                case VENDOR:
                    this.vendorName = view.findViewById(R.id.vendor_item_name);
                    this.vendorName.setTypeface(mediumTypeFace);
                    this.ratingBar = view.findViewById(R.id.vendor_item_rating_bar);
                    this.noRatingText = view.findViewById(R.id.vendor_item_no_rating_text_view);
                    this.ratingText = view.findViewById(R.id.vendor_item_rating_text_view);
                    this.ratingText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
                    this.vendorInfo = view.findViewById(R.id.vendor_item_info);
                    this.vendorInfo.setTypeface(mediumTypeFace);
                    this.divider = view.findViewById(R.id.vendor_item_divider);

                    break;
                // Any other type leaves every field null.
                default:

                    break;

            }
        }
    }


    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Starts at the given position and steps back until an entry is a String. With items [H,
        // V, V, H, V], position 4 checks 4 and then 3 and returns 3; position 2 checks 2, 1 and 0
        // and returns 0. A position that is itself a header returns itself. If no header is found
        // down to 0, the result stays 0.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Every section uses the same header layout, whatever the position.
        return R.layout.header_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Only a String entry is drawn; for anything else, the header view keeps whatever it
        // showed before.
        if (mItems.get(headerPosition) instanceof String) {
            String currentHeader = (String) mItems.get(headerPosition);
            TextView headerTitle = header.findViewById(R.id.header_textview);
            headerTitle.setText(currentHeader);
            headerTitle.setTextSize(15f);
            headerTitle.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Used by both the decoration and getHeaderPositionForItem, so header detection shares the
        // same String test as getItemViewType.
        return mItems.get(itemPosition) instanceof String;
    }


    /**
     * Implemented by the screen that owns the list to react to a vendor tap.
     */
    public interface VendorClickListener {
        void onVendorClicked(Vendor vendor);
    }
}
