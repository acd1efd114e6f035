package com.tordeno.android.golfer.fnb.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBCategoryAdapter;
import com.tordeno.android.golfer.fnb.adapter.FNBItemAdapter;
import com.tordeno.android.golfer.fnb.models.FNBCategory;
import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Shows one of three lists in a single vertical RecyclerView: the full menu, favorites or previous
 * orders. In MODE_MENU a horizontal category bar is kept in step with the item list, in both
 * directions.
 */
public class FNBMenuFragment extends Fragment implements FNBItemAdapter.MenuItemClickListener, FNBCategoryAdapter.CategoryItemClickListener {

    /**
     * Mode for app to select:
     *
     *      MODE_MENU = 1
     *      MODE_FAVORITES = 2
     *      MODE_PREVIOUS = 3
     */

    /**
     * Display the full menu in the application
     */
    public static final int MODE_MENU = 1;

    /**
     * Display the user's favorited menu item(s)
     */
    public static final int MODE_FAVORITES = 2;

    /**
     * Setup the listener for interactivity for the Fragment. Allows comms back to the Ordering
     * Activity class.
     */
    public interface FNBMenuListener {

        /**
         * Issued when a user clicks on a menu item in the list view
         * @param item -> {@link FNBItem} at the selected position in the list view
         */
        void onMenuItemClicked(FNBItem item);

        /**
         * User has clicked on a previous item (Only for {@link #MODE_PREVIOUS}
         * @param item -> {@link FNBHistoricalOrder.FNBHistoricalOrderItem} at the selected position in the list view
         */
        void onPreviousItemClicked(FNBHistoricalOrder.FNBHistoricalOrderItem item);
    }

    /**
     * Display the prior orders submited by this user
     */
    public static final int MODE_PREVIOUS = 3;

    /**
     * Current mode
     */
    private int mCurrentMode = MODE_MENU;

    /**
     * Indicate what the current categories in the view should be highlighted
     */
    private int currentCategorySelected = 0;

    /**
     * Indicate when a category is picked to keep positions. Set while a category click
     * drives the item list scroll, cleared once scrolling stops.
     */
    private boolean mCategoryClicked = false;

    private FNBCategoryAdapter mCategoryAdapter;
    private FNBItemAdapter mItemAdapter;
    private ArrayList<FNBCategory> mCategories;
    private ArrayList<Object> mItems;
    private FNBViewModel mFNBViewModel;
    private RecyclerView.SmoothScroller mSmoothScroller;
    private LinearLayoutManager mItemLayoutManager;
    private FNBMenuListener mListener;
    private Vibrator mVibrator;
    private LinearLayout mEmptyFavoriteContainer;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mCategoryLayoutManager;
    private FNBMenu mMenu;

    private static final String MODE = "mode";
    private static final String MENU = "fnbmenu";


    public FNBMenuFragment() { }

    /**
     * Mode and menu travel in the arguments bundle, so they are restored with the fragment when it
     * is recreated.
     */
    public static FNBMenuFragment newInstance(int mode, FNBMenu menu) {
        FNBMenuFragment fragment = new FNBMenuFragment();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        args.putParcelable(MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context context = getContext();

        // First check to see if we came in with a menu.
        if (getArguments() != null) {
            mCurrentMode = getArguments().getInt(MODE);
            mMenu = getArguments().getParcelable(MENU);
        }

        if (context != null) {
            if (mCurrentMode == MODE_MENU) {
                // This is the menu's own list, not a copy, so the selected flags and positions
                // written later change the FNBMenu objects passed in. Marking the first category
                // matches currentCategorySelected starting at 0.
                mCategories = mMenu.categories; // Make sure first item reflects category 1
                if (mCategories.size() > 0) {
                    mCategories.get(0).selected = true;
                }
                mCategoryAdapter = new FNBCategoryAdapter(context, mCategories, this);
                // menuItemsFlattenList also assigns mItems, so mCategories must already be set.
                mItemAdapter = new FNBItemAdapter(context, menuItemsFlattenList(), mMenu, this);
            } else {
                // The list starts empty and the observers fill it in place with clear and add,
                // rather than replacing it.
                mItems = new ArrayList<>();
                mItemAdapter = new FNBItemAdapter(context, mItems, mMenu, this);
                // Scoped to the activity, so the same view model instance is shared by fragments
                // of that activity.
                mFNBViewModel = new ViewModelProvider(requireActivity()).get(FNBViewModel.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fnb_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        RecyclerView categoryRecyclerView = view.findViewById(R.id.fnb_menu_category_recycler_view);
        if (mCurrentMode == MODE_MENU) {
            mCategoryLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            categoryRecyclerView.setLayoutManager(mCategoryLayoutManager);
            categoryRecyclerView.setAdapter(mCategoryAdapter);
            categoryRecyclerView.setNestedScrollingEnabled(true);
        } else {
            categoryRecyclerView.setVisibility(View.GONE);
        }
        RecyclerView itemRecyclerView = view.findViewById(R.id.fnb_menu_item_list_view);
        mItemLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        itemRecyclerView.setLayoutManager(mItemLayoutManager);
        itemRecyclerView.setNestedScrollingEnabled(true);
        itemRecyclerView.setAdapter(mItemAdapter);
        itemRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 0));
        // Keeps the category bar in step with the item list. mCategoryClicked is set while a
        // category click drives the scroll, so that scroll does not feed back into the bar; it is
        // cleared once scrolling goes idle.
        itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mCategoryClicked = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                if (!mCategoryClicked && mItems.size() > 0) {

                    // A header only matches once it becomes the first visible row, so the
                    // highlight changes as each category's header reaches the top. A header that
                    // is already the selected category stays quiet on later scroll frames.
                    int firstVisiblePosition = mItemLayoutManager.findFirstVisibleItemPosition();

                    if (mItems.get(firstVisiblePosition) instanceof FNBCategory
                            && ((FNBCategory) mItems.get(firstVisiblePosition)).categoryPosition != currentCategorySelected) {

                        FNBCategory category = (FNBCategory) mItems.get(firstVisiblePosition);

                        // Vibrate gently to notify the user
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Very short tick of 3 ms, fired each time a new category's header
                            // becomes the first visible row during a scroll.
                            mVibrator.vibrate(VibrationEffect.createOneShot(3, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            mVibrator.vibrate(3);
                        }

                        // first deselect the currently selected value
                        // in the category list
                        mCategories.get(currentCategorySelected).selected = false;
                        // categoryPosition is the header's index in mCategories, set during
                        // flattening, so it addresses the bar directly.
                        mCategories.get(category.categoryPosition).selected = true;
                        mCategoryAdapter.notifyDataSetChanged();

                        currentCategorySelected = category.categoryPosition;
                        // now perform the scroll
                        mSmoothScroller.setTargetPosition(category.categoryPosition);
                        // The horizontal snap is SNAP_TO_ANY, so the bar moves only far enough to
                        // bring the chip into view.
                        mCategoryLayoutManager.startSmoothScroll(mSmoothScroller);
                    }
                }
            }
        });
        mEmptyFavoriteContainer = view.findViewById(R.id.fnb_empty_favorites_container);
        mEmptyFavoriteContainer.setVisibility(View.GONE);
        // Shared by both lists. Vertical SNAP_TO_START lands a header at the top of the item list;
        // horizontal SNAP_TO_ANY avoids jumping the bar.
        mSmoothScroller = new LinearSmoothScroller(getContext()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
            @Override protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_ANY;
            }
        };
        mProgressBar = view.findViewById(R.id.fnb_menu_progressbar);
        mProgressBar.setVisibility(View.GONE);

        // Check what state we are in and load the data for the view
        if (mCurrentMode == MODE_FAVORITES) {
            // MODE_MENU needs no load here; its data came from the arguments in onCreate.
            getFavorites();
        } else if (mCurrentMode == MODE_PREVIOUS) {
            getHistoricalOrders();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        if (context instanceof FNBMenuListener) {
            mListener = (FNBMenuListener)context;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Flatten the menu to make it a List that doesn't allow for sections. However, this
     * will allow us to build a better experience for how the user perceives the menu.
     * @return {@link ArrayList} of {@link Object} objects
     */
    private ArrayList<Object> menuItemsFlattenList() {

        // Headers and items share one list. Example: A with items a1, a2 and B with b1 gives [A,
        // a1, a2, B, b1]. A.headerPosition is 0 and B.headerPosition is 3, while categoryPosition
        // is 0 and 1.
        ArrayList<Object> flattenItems = new ArrayList<>();
        FNBCategory category;
        FNBItem item;

        for (int i = 0; i < mCategories.size(); i++) {

            category = mCategories.get(i);
            category.headerPosition = flattenItems.size();
            category.categoryPosition = i;
            flattenItems.add(category);

            for (int j = 0; j < category.items.size(); j++) {

                item = category.items.get(j);
                // Only the final item of each category is flagged. A category with no items adds
                // just its header.
                if (j + 1 == category.items.size()) {
                    item.isLastItem = true;
                }
                flattenItems.add(item);
            }
        }

        // Set it local to this class also
        mItems = flattenItems;
        return flattenItems;
    }

    private void getFavorites() {

        mProgressBar.setVisibility(View.VISIBLE);
        // Tied to the view lifecycle, so the observer is removed with the view and registered
        // again when the view is recreated. A null result is treated as a failure; an empty list
        // shows the empty-favorites panel.
        mFNBViewModel.getFavorites().observe(getViewLifecycleOwner(), items -> {

            if (items != null) {
                mItems.clear();
                if (items.size() > 0) {
                    mItems.addAll(items);
                    mEmptyFavoriteContainer.setVisibility(View.GONE);
                } else {
                    mEmptyFavoriteContainer.setVisibility(View.VISIBLE);
                }
                mItemAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Sorry, we could not retrieve your favorites at this time.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getHistoricalOrders() {

        mProgressBar.setVisibility(View.VISIBLE);
        mFNBViewModel.getHistoricalOrders().observe(getViewLifecycleOwner(), previousOrders -> {

            if (previousOrders != null) {
                // Flatten the orders into a date header followed by its items
                mItems.clear();
                if (previousOrders.size() > 0) {
                    for (FNBHistoricalOrder previous : previousOrders) {
                        // Each order adds its formatted date as a plain string header row, then
                        // its items, and the last item is flagged. An empty result leaves the list
                        // blank, with no empty panel.
                        mItems.add(previous.placedAtFormatted);
                        for (int i = 0; i < previous.items.size(); i++) {
                            FNBHistoricalOrder.FNBHistoricalOrderItem orderItem = previous.items.get(i);
                            if (i + 1 == previous.items.size()) {
                                orderItem.isLastOption = true;
                            }
                            mItems.add(orderItem);
                        }
                    }
                }
                mItemAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Sorry, we could not retrieve your previous items at this time.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Call from {@link FNBCategoryAdapter} whenever a category is clicked
     * @param view -> the view that was clicked
     * @param position -> position of the selected category
     */
    // Need to update the selected flag for highlight recycler view
    @Override public void onCategoryClicked(View view, int position) {

        // Must be set before any scrolling starts, so that onScrolled ignores the programmatic
        // scroll.
        mCategoryClicked = true;

        mCategories.get(currentCategorySelected).selected = false;
        mCategories.get(position).selected = true;
        // Only the old and new chips are rebound, not the whole bar.
        mCategoryAdapter.notifyItemChanged(currentCategorySelected);
        mCategoryAdapter.notifyItemChanged(position);

        currentCategorySelected = position; // Leave for category respond behavior

        // First make sure to move the category selected into starting position
        mCategoryLayoutManager.scrollToPositionWithOffset(currentCategorySelected, 0);
        // Now manage the second recycler scrolling
        mSmoothScroller.setTargetPosition(mCategories.get(position).headerPosition);
        mItemLayoutManager.startSmoothScroll(mSmoothScroller);
    }

    /**
     * Called whenever a menu item is clicked
     * @param view -> view that was clicked
     * @param position -> position within the recycler view (index)
     */
    @Override public void onMenuItemClicked(View view, int position) {

        // position indexes mItems directly, so the row type depends on the mode: history rows in
        // MODE_PREVIOUS, FNBItem otherwise.
        if (mCurrentMode == MODE_PREVIOUS) {
            mListener.onPreviousItemClicked((FNBHistoricalOrder.FNBHistoricalOrderItem) mItems.get(position));
        } else {
            mListener.onMenuItemClicked((FNBItem)mItems.get(position));
        }
    }
}
