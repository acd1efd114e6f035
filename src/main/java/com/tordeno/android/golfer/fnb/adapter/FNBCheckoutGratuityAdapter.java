/*
 * Shows the tip choices of the checkout as chips and keeps the selected index. Positions map
 * straight onto the gratuities array: 0 and 1 are the fixed no-tip and custom chips, whose array
 * entries are never read. Each later entry is a fraction of the subtotal, shown as a percent and
 * an amount. A tap selects the chip through updateSelectedIndex and then reports the index to the
 * listener.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * The tip chips of the checkout: index 0 "No Tip", 1 "Custom", then one per preset (a fraction of
 * the subtotal) with its percent and amount.
 */
public class FNBCheckoutGratuityAdapter extends RecyclerView.Adapter<FNBCheckoutGratuityAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private BigDecimal mSubtotal;
    private BigDecimal[] mGratuities;
    private FNBGratuityClickListener mListener;
    private NumberFormat mNumberFormat;
    /**
     * Uses the same positions as the chips; it comes from the caller and is replaced on each tap.
     */
    private int mSelectedIndex;

    public FNBCheckoutGratuityAdapter(@NonNull Context context, BigDecimal subtotal, BigDecimal[] gratuities, FNBGratuityClickListener listener, NumberFormat numberFormat, int selectedIndex) {
        mLayoutInflater = LayoutInflater.from(context);
        mSubtotal = subtotal;
        mGratuities = gratuities;
        mListener = listener;
        mNumberFormat = numberFormat;
        mSelectedIndex = selectedIndex;
    }

    /**
     * Only stores the value; preset amounts change on screen the next time rows are bound, for
     * instance through updateSelectedIndex.
     */
    public void updateSubtotal(BigDecimal subtotal) {
        mSubtotal = subtotal;
    }

    public void updateSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_gratuity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position == 0) {
            holder.label.setText(R.string.fnb_gratuity_none);
            holder.amount.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.label.setText(R.string.fnb_gratuity_custom);
            holder.amount.setVisibility(View.GONE);
        } else {
            // The percent is built without float error: 0.20 moves to 20, stripTrailingZeros gives
            // 2E+1, and toPlainString prints "20", so the label reads "20%".
            BigDecimal gratuity = mGratuities[position];
            holder.label.setText(gratuity.movePointRight(2).stripTrailingZeros().toPlainString() + "%");
            // The amount is rounded half up to cents: a subtotal of 33.33 at 0.15 gives 4.9995,
            // shown as 5.00 in the given format.
            holder.amount.setText(mNumberFormat.format(mSubtotal.multiply(gratuity).setScale(2, RoundingMode.HALF_UP)));
            holder.amount.setVisibility(View.VISIBLE);
        }
        boolean selected = position == mSelectedIndex;
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(selected ? ApplicationPS.sharedInstance.getMenuSectionColor() : Color.LTGRAY);
        int textColor = selected ? ApplicationPS.sharedInstance.getMenuSectionFontColor() : Color.BLACK;
        holder.label.setTextColor(textColor);
        holder.amount.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        // The array length is the chip count, so it includes the two slots ahead of the presets.
        return mGratuities.length;
    }

    public interface FNBGratuityClickListener {
        void onGratuityOptionClicked(int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        TextView amount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.fnb_gratuity_label);
            amount = itemView.findViewById(R.id.fnb_gratuity_amount);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Unlike the delivery chips, tapping the selected tip again keeps it selected.
                updateSelectedIndex(position);
                mListener.onGratuityOptionClicked(position);
            });
        }
    }
}
