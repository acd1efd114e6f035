/*
 * Shows a menu list that mixes section headers, menu items and items from past orders in one list
 * of plain objects. getItemViewType picks a view type from each entry's runtime class.
 * onCreateViewHolder gives both item kinds the same layout and holder setup, and onBindViewHolder
 * casts the entry according to the holder's view type. Prices follow the menu's hide flag, checked
 * on every bind, and use a currency formatter taken once at construction. A tap on an item row
 * reports only the view and adapter position, so the listener must look up the entry itself.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBCategory;
import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;

public class FNBItemAdapter extends RecyclerView.Adapter<FNBItemAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Object> mItems;
    private Context mContext;
    private FNBMenu mMenu;
    private MenuItemClickListener mItemClickListener;

    /**
     * The view-type codes returned by getItemViewType and matched in the create, bind and holder
     * switches.
     */
    private final int SECTION = 0;
    private final int ITEM = 1;
    private final int HISTORICAL_ITEM = 2;

    private NumberFormat mNumberFormatter;

    public FNBItemAdapter(@NonNull Context context, ArrayList<Object> items, FNBMenu menu, MenuItemClickListener itemClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mItems = items;
        mMenu = menu;
        mItemClickListener = itemClickListener;
        mNumberFormatter = mMenu.getCurrencyNumberFormatter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch(viewType) {
            case SECTION:
                // Header rows use their own layout. Both item kinds share one layout, and the
                // holder gets ITEM because its setup handles both kinds the same way.
                return new ViewHolder(mLayoutInflater.inflate(R.layout.header_item,
                        parent, false), SECTION);
            case ITEM:
            case HISTORICAL_ITEM:
                return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_main_menu_item,
                        parent, false), ITEM);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder's type is the one getItemViewType returned for its creation, so a historical
        // row still binds through HISTORICAL_ITEM even though its holder was set up with ITEM.
        switch(holder.getItemViewType()) {
            case SECTION: {
                // A header entry may be a plain String title or an FNBCategory, whose categoryName
                // is shown.
                if (mItems.get(position) instanceof String) {
                    String categoryString = (String) mItems.get(position);
                    holder.categoryName.setText(categoryString);
                } else if(mItems.get(position) instanceof FNBCategory) {
                    FNBCategory category = (FNBCategory) mItems.get(position);
                    holder.categoryName.setText(category.categoryName);
                }
                break;
            }
            case ITEM: {
                // ITEM is the fallback type, so the list may hold only String, FNBCategory,
                // FNBHistoricalOrderItem or FNBItem entries; any other class reaches this cast.
                FNBItem item = (FNBItem) mItems.get(position);
                holder.name.setText(item.itemName);
                if(!mMenu.isHidePrices()) {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(mNumberFormatter.format(item.price));
                } else {
                    holder.price.setVisibility(View.GONE);
                }
                if(item.itemDescription != null && item.itemDescription.length() > 0) {
                    holder.description.setText(item.itemDescription);
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }

                // The picture is hidden first and shown only for a valid URL, so a recycled holder
                // does not keep the previous item's picture visible.
                holder.itemPicture.setVisibility(View.GONE);
                if(Common.isStringValid(item.itemImageUrl)) {
                    Picasso.get().load(item.itemImageUrl).into(holder.itemPicture);
                    holder.itemPicture.setVisibility(View.VISIBLE);
                }

                // Any non-null comment, even an empty one, shows the extra-info text and its icon.
                if (item.comments != null) {
                    holder.extraInfo.setVisibility(View.VISIBLE);
                    holder.extraInfoIcon.setVisibility(View.VISIBLE);
                    holder.extraInfo.setText(item.comments);
                } else {
                    holder.extraInfo.setVisibility(View.GONE);
                    holder.extraInfoIcon.setVisibility(View.GONE);
                }
                break;
            }
            case HISTORICAL_ITEM: {
                FNBHistoricalOrder.FNBHistoricalOrderItem item = (FNBHistoricalOrder.FNBHistoricalOrderItem) mItems.get(position);
                if(item.name != null) {
                    holder.name.setText(item.name);
                }
                // The historical price is a string parsed with Double.parseDouble, so "12.50"
                // becomes 12.5 before formatting. A non-numeric value throws
                // NumberFormatException.
                if(!mMenu.isHidePrices() && item.price != null) {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText(mNumberFormatter.format(Double.parseDouble(item.price)));
                } else {
                    holder.price.setVisibility(View.GONE);
                }
                // Joins every selection across all modifiers into one line. For modifiers [Rare],
                // [] and [Fries, Salad], the empty one adds neither text nor separator, giving
                // "Rare, Fries, Salad". If every modifier is empty, the description is shown
                // blank.
                if(item.options != null && item.options.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for(FNBHistoricalOrder.FNBHistoricalOrderItemModifier modifier : item.options) {
                        if(builder.length() > 0 && modifier.selections.size() > 0) {
                            builder.append(", ");
                        }
                        for(int i = 0; i < modifier.selections.size(); i++) {
                            builder.append(modifier.selections.get(i));
                            if(i + 1 != modifier.selections.size()) {
                                builder.append(", ");
                            }
                        }
                    }
                    holder.description.setText(builder.toString());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
                if(Common.isStringValid(item.itemImageUrl)) {
                    Picasso.get().load(item.itemImageUrl).into(holder.itemPicture);
                    holder.itemPicture.setVisibility(View.VISIBLE);
                } else {
                    holder.itemPicture.setVisibility(View.GONE);
                }
                // Unlike menu items, special instructions must also be non-empty to show the
                // extra-info line.
                if (item.specialInstructions != null && item.specialInstructions.length() > 0) {
                    holder.extraInfo.setVisibility(View.VISIBLE);
                    holder.extraInfoIcon.setVisibility(View.VISIBLE);
                    holder.extraInfo.setText(item.specialInstructions);
                } else {
                    holder.extraInfo.setVisibility(View.GONE);
                    holder.extraInfoIcon.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Headers are checked first, then historical items. Everything else is treated as a menu item.
     */
    @Override
    public int getItemViewType(int position) {
        if((mItems.get(position) instanceof String) || (mItems.get(position) instanceof FNBCategory)) {
            return SECTION;
        } else if(mItems.get(position) instanceof FNBHistoricalOrder.FNBHistoricalOrderItem) {
            return HISTORICAL_ITEM;
        } else {
            return ITEM;
        }
    }

    /**
     * Replaces the listener given to the constructor. Holders read the field at tap time, so
     * existing rows use the new one.
     */
    public void setOnItemClickListener(MenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView name;
        CustomTextView description;
        ImageView itemPicture;
        ImageView extraInfoIcon;
        CustomTextView extraInfo;
        CustomTextView price;

        CustomTextView categoryName;

        /**
         * The viewType chosen here decides which views are looked up. Header holders set only
         * categoryName and item holders leave it null, so a holder must only be bound as its own
         * kind. Only item rows get the click listener, so header taps are not reported.
         */
        public ViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            switch(viewType) {
                case SECTION: {
                    categoryName = itemView.findViewById(R.id.header_textview);
                    // Header text uses the medium font at a size read from a dimension resource.
                    categoryName.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, ResourcesCompat.getFloat(mContext.getResources(),
                            R.dimen.fnb_section_header_text_size));
                    break;
                }
                case ITEM:
                case HISTORICAL_ITEM: {
                    name = itemView.findViewById(R.id.fnb_menu_item_name);
                    name.setTextSizeMultiplier(16f);
                    description = itemView.findViewById(R.id.fnb_menu_item_description);
                    description.setTextSizeMultiplier(14f);
                    itemPicture = itemView.findViewById(R.id.fnb_menu_item_picture);
                    // Clips the picture to the view's outline so the image takes the shape of its
                    // background.
                    itemPicture.setClipToOutline(true);
                    extraInfoIcon = itemView.findViewById(R.id.fnb_menu_item_extra_info_image);
                    extraInfo = itemView.findViewById(R.id.fnb_menu_item_extra_info);
                    extraInfo.setTextSizeMultiplier(12f);
                    price = itemView.findViewById(R.id.fnb_menu_item_price);
                    price.setTextSizeMultiplier(14f);
                    price.enableAutoSize();
                    // The price colour comes from the app-wide menu section colour and is set once
                    // per holder, not on each bind.
                    price.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
                    itemView.setOnClickListener(this);
                    break;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The listener must be set before any item row is tapped, because it is called without
            // a null check. A row with no position, being removed or the list being updated,
            // reports nothing.
            if(getAdapterPosition() != RecyclerView.NO_POSITION) mItemClickListener.onMenuItemClicked(view, getAdapterPosition());
        }
    }

    /**
     * Gets the tapped row's view and adapter position, which also counts header rows.
     */
    public interface MenuItemClickListener {
        void onMenuItemClicked(View view, int position);
    }
}
