/*
 * Renders the checkout list of ordered items. Each row shows the quantity, the name and an
 * optional total price, and under it a stack of sub-rows inflated at bind time for priced options,
 * free options and the item's comment. The constructor reads the hide-prices flag and the currency
 * formatter from the menu once. Both binding and the sub-row helper use that flag. A tapped row
 * passes its FNBItem to the listener.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBItemModifier;
import com.tordeno.android.golfer.fnb.models.FNBItemModifierOption;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.widget.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class FNBCheckoutItemAdapter extends RecyclerView.Adapter<FNBCheckoutItemAdapter.ViewHolder> {

    private ArrayList<FNBItem> mItems;
    private LayoutInflater mLayoutInflater;
    private NumberFormat mNumberFormatter;
    private boolean mHidePrices;
    private FNBCheckoutItemAdapterListener mListener;
    private Context mContext;

    public FNBCheckoutItemAdapter(Context context, ArrayList<FNBItem> items, FNBMenu menu, FNBCheckoutItemAdapterListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mItems = items;
        // Read once here, so a menu whose flag or formatter changes later is not reflected until a
        // new adapter is built.
        mHidePrices = menu.isHidePrices();
        mNumberFormatter = menu.getCurrencyNumberFormatter();
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.fnb_checkout_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FNBItem item = mItems.get(position);
        // Each row shows the quantity, the name and, unless prices are hidden, the total from
        // getPriceWithQuantityAdjustment.
        holder.itemQuantity.setText(String.valueOf(item.quantity));
        holder.itemName.setText(item.itemName);
        holder.itemName.setTypeface(Typeface.create("san-serif-medium", Typeface.BOLD));
        if(!mHidePrices) {
            holder.itemPrice.setText(mNumberFormatter.format(item.getPriceWithQuantityAdjustment()));
            holder.itemPrice.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            holder.itemPrice.setVisibility(View.VISIBLE);
        } else {
            holder.itemPrice.setVisibility(View.GONE);
        }
        // Holders are recycled, so sub-rows from the previous item must be cleared first;
        // otherwise they would pile up under this one.
        holder.itemModifierContainer.removeAllViews();

        // Collects the names of options with no positive price into one comma-separated line,
        // while each priced option gets its own row.
        StringBuilder builder = new StringBuilder();
        if(item.modifiers != null && item.modifiers.size() > 0) {
            for(FNBItemModifier modifier : item.modifiers) {
                for(FNBItemModifierOption option : modifier.getSelectedModifierOptions()) {
                    // A positive adjustment is multiplied by the quantity, so an adjustment of 1.5
                    // with quantity 2 shows the formatted value of 3.0. Zero or negative
                    // adjustments are listed by name only.
                    if(option.priceAdjustment > 0) {
                        addPriceAdjustmentModifier(option.optionName,
                                mNumberFormatter.format(option.priceAdjustment * item.quantity),
                                holder.itemModifierContainer);
                    } else {
                        // A separator is added only between names, so "No ice" then "Lemon" gives
                        // "No ice, Lemon".
                        if(builder.toString().length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(option.optionName);
                    }
                }
            }
        }
        // The free-options line goes after all priced rows and passes an empty price, so no price
        // is filled in for it.
        if(builder.length() > 0) {
            addPriceAdjustmentModifier(builder.toString(),
                    "",
                    holder.itemModifierContainer);
        }
        // The comment comes last, wrapped by a string resource. A null or empty comment adds no
        // row.
        if(item.comments != null && item.comments.length() > 0) {
            addPriceAdjustmentModifier(mContext.getString(R.string.fnb_checkout_comment, item.comments),
                    "",
                    holder.itemModifierContainer);
        }
        holder.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Inflates one modifier sub-row into the container in grey 13-size text. The price field is
     * filled, with a "+ " prefix, only for a non-empty price while prices are shown; otherwise it
     * keeps what the layout gives it.
     */
    private void addPriceAdjustmentModifier(String name, String price, LinearLayout container) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fnb_checkout_modifer_item, container, false);
        CustomTextView nameField = view.findViewById(R.id.fnb_checkout_modifier_item_name);
        nameField.setTextSizeMultiplier(13f);
        nameField.setTextColor(Color.GRAY);
        nameField.setText(name);
        if(price != null && price.length() > 0 && !mHidePrices) {
            CustomTextView priceField = view.findViewById(R.id.fnb_checkout_modifier_item_price);
            priceField.setTextSizeMultiplier(13f);
            priceField.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            priceField.setText('+' + " " + price);
        }
        container.addView(view);
    }

    /**
     * Looks up the row views and sets their text sizes once at creation, so binding only sets
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView itemQuantity;
        CustomTextView itemName;
        CustomTextView itemPrice;
        LinearLayout itemModifierContainer;
        View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener((view) -> {
                if(mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The item is looked up at click time by the holder's current position, not
                    // captured at bind. A row that has no position then, being removed or the
                    // list being updated, reports nothing.
                    mListener.onItemClicked(mItems.get(getAdapterPosition()));
                }
            });
            itemQuantity = itemView.findViewById(R.id.fnb_checkout_item_quantity);
            itemName = itemView.findViewById(R.id.fnb_checkout_item_name);
            itemName.setTextSizeMultiplier(16f);
            itemPrice = itemView.findViewById(R.id.fnb_checkout_item_price);
            itemPrice.setTextSizeMultiplier(16f);
            itemModifierContainer = itemView.findViewById(R.id.fnb_checkout_item_modifier_container);
            divider = itemView.findViewById(R.id.fnb_checkout_item_divider);
        }
    }

    /**
     * Receives the item behind a tapped checkout row.
     */
    public interface FNBCheckoutItemAdapterListener {
        void onItemClicked(FNBItem item);
    }
}
