/*
 * Supplies ViewPager2 pages for one menu: the menu, favorites, previous items and search, with the
 * previous page dropped for view-only menus.
 */
package com.tordeno.android.golfer.fnb.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tordeno.android.golfer.fnb.fragments.FNBMenuFragment;
import com.tordeno.android.golfer.fnb.fragments.FNBSearchFragment;
import com.tordeno.android.golfer.fnb.models.FNBMenu;

public class FNBMenuViewPagerAdapter extends FragmentStateAdapter
{
	private FNBMenu mMenu;

	public FNBMenuViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, FNBMenu menu)
	{
		super(fragmentActivity);
		mMenu = menu;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position)
	{
		// Position 0 is the menu and 1 the favorites; 2 is previous items, or search when
		// viewOnly; 3 and above is search.
		return position == 0 ? FNBMenuFragment.newInstance(FNBMenuFragment.MODE_MENU, mMenu) :
		       position == 1 ? FNBMenuFragment.newInstance(FNBMenuFragment.MODE_FAVORITES, mMenu) :
		       position == 2 ? mMenu.viewOnly ? FNBSearchFragment.newInstance(mMenu) : FNBMenuFragment.newInstance(FNBMenuFragment.MODE_PREVIOUS, mMenu)
		                     : FNBSearchFragment.newInstance(mMenu);
	}

	@Override
	public int getItemCount()
	{
		// View-only menus have three pages, so position 2 is their last and shows search; others
		// have four.
		return mMenu.viewOnly ? 3 : 4;
	}
}
