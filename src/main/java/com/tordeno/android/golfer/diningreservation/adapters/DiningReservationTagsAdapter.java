/*
 * Lists tags as rows with check boxes. Tapping a row flips the selected flag on the tag object
 * itself, so a caller holding the same list can read the choices later without any callback.
 * refresh swaps the list and rebinds every row.
 */
package com.tordeno.android.golfer.diningreservation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTag;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class DiningReservationTagsAdapter extends RecyclerView.Adapter<DiningReservationTagsAdapter.ViewHolder> {

    private ArrayList<DiningReservationTag> mTags;
    private Context mContext;

    public DiningReservationTagsAdapter(Context context, ArrayList<DiningReservationTag> tags) {
        mContext = context;
        mTags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dining_reservation_tags_option_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DiningReservationTag tag = mTags.get(position);

        holder.name.setText(tag.name);
        // The listener is set on each bind so that it captures this position's tag, replacing the
        // one from the holder's earlier binding.
        holder.itemView.setOnClickListener(view -> {
            // Changes the shared model object directly; this flag is the only record of the
            // selection.
            tag.selected = !tag.selected;
            updateSelection(holder.checkBox, tag.selected);
        });

        // Syncs the check box on every bind, because a recycled holder still shows the previous
        // tag's state.
        updateSelection(holder.checkBox, tag.selected);
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    private void updateSelection(CheckBox checkBox, boolean selected) {
        checkBox.setChecked(selected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        CustomTextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.dr_tag_checkbox);
            name = itemView.findViewById(R.id.dr_tag_name);
        }
    }

    /**
     * Replaces the list reference and rebinds all rows.
     */
    public void refresh(ArrayList<DiningReservationTag> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }
}
