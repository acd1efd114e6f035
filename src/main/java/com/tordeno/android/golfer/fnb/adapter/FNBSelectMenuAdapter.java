/*
 * Lists menus as fixed-height, tappable banners showing the name, an open or closed status and an
 * optional banner image. A tap hands the row's views to OnMenuClickListener, with transition names
 * set on them for a shared-element transition. The row height comes from the constructor and is
 * applied both when a holder is created and on every bind.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FNBSelectMenuAdapter extends RecyclerView.Adapter<FNBSelectMenuAdapter.ViewHolder>
{
	/**
	 * Static, so it is shared by all instances; each new adapter overwrites it with its own
	 * height.
	 */
	private static int mItemHeight;

	private LayoutInflater mLayoutInflater;

	private Context mContext;

	private ArrayList<FNBMenu> mMenus;

	private OnMenuClickListener mListener;

	public FNBSelectMenuAdapter(@NonNull Context context, ArrayList<FNBMenu> menus, int height, OnMenuClickListener listener)
	{
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mMenus = menus;
		mItemHeight = height;
		mListener = listener;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = mLayoutInflater.inflate(R.layout.fnb_select_menu_item, parent, false);
		return new ViewHolder(view, mListener);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		FNBMenu menu = mMenus.get(position);
		holder.name.setText(menu.menuName);

		// For orderable menus: open with a close time shows "open until", open without one shows
		// the plain open status, closed with an open time shows when it opens, and otherwise it
		// shows closed.
		if(!menu.viewOnly)
		{
			if(menu.available)
			{
				if(menu.closeDateTime != null)
				{
					holder.time.setText(mContext.getString(R.string.fnb_select_menu_location_open_until_time, menu.closeDateTime));
				}
				else
				{
					holder.time.setText(mContext.getString(R.string.fnb_menu_open_status));
				}
			}
			else if(menu.openDateTime != null)
			{
				holder.time.setText(mContext.getString(R.string.fnb_select_menu_location_time, menu.openDateTime));
			}
			else
			{
				holder.time.setText(mContext.getString(R.string.fnb_closed_status));
			}
		}
		else
		{
			// View-only menus show a fixed label and hide the time icon.
			holder.time.setText(mContext.getString(R.string.fnb_view_only));
			holder.timeIcon.setVisibility(View.GONE);
		}

		if(menu.bannerUrl != null && menu.bannerUrl.length() > 0)
		{
			// The image is loaded only when there is a URL, resized to the image view's current
			// width and the row height; without a URL nothing is loaded and the view keeps its
			// current content.
			Picasso.get().load(menu.bannerUrl).resize(holder.image.getWidth(), mItemHeight).into(holder.image);
		}

		// The image's transition name is the menu name, while the name and time container get
		// fixed names from resources.
		ViewCompat.setTransitionName(holder.image, menu.menuName);
		ViewCompat.setTransitionName(holder.name, mContext.getString(R.string.fnb_menu_transition_name));
		ViewCompat.setTransitionName(holder.timeContainer, mContext.getString(R.string.fnb_menu_transition_container));

		// The click captures the position and menu name from this bind and passes the row's views
		// for the transition.
		holder.layout.setOnClickListener(view -> mListener.onMenuClick(position, menu.menuName, holder.name, holder.timeContainer, holder.time, holder.image));
		holder.layout.getLayoutParams().height = mItemHeight;
		holder.layout.invalidate();
	}

	@Override
	public int getItemCount()
	{
		return mMenus.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each position is its own view type, so a holder is never reused for another row.
		return position;
	}

	public interface OnMenuClickListener
	{
		void onMenuClick(int position, String menuName, TextView name, LinearLayout timeContainer, TextView time, ImageView image);
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		FrameLayout layout;

		ImageView image;

		CustomTextView name;

		ImageView timeIcon;

		CustomTextView time;

		LinearLayout timeContainer;

		OnMenuClickListener listener;

		/**
		 * Text sizes come from float dimension resources, read through the outer adapter's
		 * context.
		 */
		ViewHolder(@NonNull View itemView, OnMenuClickListener listener)
		{
			super(itemView);
			layout = itemView.findViewById(R.id.fnb_select_menu_diagonal_layout);
			image = itemView.findViewById(R.id.fnb_select_menu_image);
			name = itemView.findViewById(R.id.fnb_select_menu_name);
			name.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, ResourcesCompat.getFloat(mContext.getResources(), R.dimen.fnb_menu_name_text_size));
			timeIcon = itemView.findViewById(R.id.fnb_select_menu_icon);
			time = itemView.findViewById(R.id.fnb_select_menu_time);
			time.setTextSizeMultiplier(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.fnb_availability_text_size));
			timeContainer = itemView.findViewById(R.id.fnb_select_time_container);
			this.listener = listener;
			layout.getLayoutParams().height = mItemHeight;
		}
	}
}
