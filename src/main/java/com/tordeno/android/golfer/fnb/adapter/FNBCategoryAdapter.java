/*
 * Binds FNBCategory items into the horizontal chip bar of a menu and reports taps to a listener by
 * position. The adapter never changes which category is selected: it reads each item's selected
 * flag and draws it. The highlight therefore moves only after the flags are changed and the
 * adapter is notified.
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
import com.tordeno.android.golfer.fnb.models.FNBCategory;
import com.tordeno.android.location.ApplicationPS;

import java.util.ArrayList;

/**
 * The horizontal category bar of a menu: one chip per category, the selected one in the menu
 * section colours.
 */
public class FNBCategoryAdapter extends RecyclerView.Adapter<FNBCategoryAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list itself is kept, not a copy, so changes to it appear after a notify call.
     */
    private ArrayList<FNBCategory> mCategories;
    private CategoryItemClickListener mListener;

    public FNBCategoryAdapter(@NonNull Context context, ArrayList<FNBCategory> categories, CategoryItemClickListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mCategories = categories;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FNBCategory category = mCategories.get(position);
        holder.name.setText(category.categoryName);
        holder.name.setSelected(category.selected);
        // Selected chips take the configured menu section colours; others are transparent with
        // dark grey text.
        holder.name.setBackgroundColor(category.selected ? ApplicationPS.sharedInstance.getMenuSectionColor() : Color.TRANSPARENT);
        holder.name.setTextColor(category.selected ? ApplicationPS.sharedInstance.getMenuSectionFontColor() : Color.DKGRAY);
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public interface CategoryItemClickListener {
        void onCategoryClicked(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fnb_category_name);
            // A tap while the item is being removed or laid out has no adapter position and is
            // ignored.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) mListener.onCategoryClicked(view, getAdapterPosition());
            });
        }
    }
}
