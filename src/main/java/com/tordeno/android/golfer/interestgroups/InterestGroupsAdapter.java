/*
 * Binds a list of InterestGroup items to rows with a checkbox, name and description. Each row's
 * checkbox reports changes to the listener with the holder's adapter position; the adapter never
 * edits the models itself, so the listener must. refresh swaps in a new list and redraws
 * everything.
 */
package com.tordeno.android.golfer.interestgroups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import java.util.ArrayList;

public class InterestGroupsAdapter extends RecyclerView.Adapter<InterestGroupsAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * Holds the caller's list reference, not a copy; refresh replaces it.
     */
    private ArrayList<InterestGroup> mInterestGroups;

    private InterestGroupAdapterListener mListener;

    public InterestGroupsAdapter(Context context, ArrayList<InterestGroup> interestGroups, InterestGroupAdapterListener listener) {
        mContext = context;
        mInterestGroups = interestGroups;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.interest_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final InterestGroup interestGroup = mInterestGroups.get(position);

        // The listener set in the constructor stays attached, so setChecked here fires
        // onCheckedChanged whenever the new state differs from the recycled checkbox's.
        holder.checkBox.setChecked(interestGroup.inGroup);
        holder.nameTextView.setText(interestGroup.name);
        holder.descriptionTextView.setText(interestGroup.description);

    }

    @Override
    public int getItemCount() {
        return mInterestGroups.size();
    }

    /**
     * Replaces the reference and redraws all rows, with no item-level change notices.
     */
    public void refresh(ArrayList<InterestGroup> interestGroups) {
        mInterestGroups = interestGroups;
        notifyDataSetChanged();
    }

    public interface InterestGroupAdapterListener {
        void onGroupChecked(boolean inGroup, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        CheckBox checkBox;
        CustomTextView nameTextView;
        CustomTextView descriptionTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.ig_item_checkbox);
            // The holder itself is the listener, attached once per created holder.
            checkBox.setOnCheckedChangeListener(this);

            nameTextView = itemView.findViewById(R.id.ig_item_name);
            nameTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 20f);

            descriptionTextView = itemView.findViewById(R.id.ig_item_description);
            descriptionTextView.setTextSizeMultiplierWithCustomFont(FontType.ITALIC, 16f);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // getAdapterPosition returns NO_POSITION (-1) when the holder has no current position,
            // and that value is passed on unchanged.
            if (mListener != null) mListener.onGroupChecked(isChecked, getAdapterPosition());

        }
    }
}
