/*
 * Draws a list of option strings as chips and keeps at most one selected by index. A tap toggles
 * the selection, rebinds all chips and then tells the listener which position was tapped. It
 * passes this adapter along, which lets one listener serve several chip rows. updateOptions swaps
 * the list and clears the selection.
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

import java.util.ArrayList;

/**
 * A row of option chips (delivery options, pickup days and times). One chip at most is selected;
 * tapping the selected chip clears it, as the checkout does with its selection.
 */
public class FNBCheckoutDeliveryAdapter extends RecyclerView.Adapter<FNBCheckoutDeliveryAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mOptions;
    private DeliveryOptionClickListener mListener;
    /**
     * -1 means nothing selected; any other value is an index into mOptions.
     */
    private int mSelectedIndex = -1;

    public FNBCheckoutDeliveryAdapter(@NonNull Context context, ArrayList<String> options, DeliveryOptionClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        // A null list is treated as empty, so getItemCount never dereferences null.
        mOptions = options != null ? options : new ArrayList<>();
        mListener = listener;
    }

    public void updateOptions(ArrayList<String> options) {
        mOptions = options != null ? options : new ArrayList<>();
        // The old index would point into a different list, so the selection is reset.
        mSelectedIndex = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_checkout_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean selected = position == mSelectedIndex;
        holder.option.setText(mOptions.get(position));
        holder.option.setSelected(selected);
        holder.option.setBackgroundColor(selected ? ApplicationPS.sharedInstance.getMenuSectionColor() : Color.LTGRAY);
        holder.option.setTextColor(selected ? ApplicationPS.sharedInstance.getMenuSectionFontColor() : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public interface DeliveryOptionClickListener {
        void onOptionClicked(FNBCheckoutDeliveryAdapter adapter, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView option;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.fnb_checkout_option_text);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Tapping the selected chip again clears it: with 2 selected, a tap on 2 sets -1
                // and a tap on 3 sets 3.
                mSelectedIndex = (position == mSelectedIndex) ? -1 : position;
                notifyDataSetChanged();
                // The listener receives the tapped position in both cases, after the selection has
                // already changed.
                mListener.onOptionClicked(FNBCheckoutDeliveryAdapter.this, position);
            });
        }
    }
}
