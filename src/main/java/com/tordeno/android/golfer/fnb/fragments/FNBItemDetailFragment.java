/*
 * Shows one menu item's name, price, description, image and modifier choices, and either adds a
 * configured copy of the item to the cart or, in view-only mode, offers a call to order. onCreate
 * reads the item from the arguments and copies it into mCartItem, which every later selection,
 * comment and quantity change updates. flattenList turns the modifiers into one mixed list of
 * header strings, option rows, modifier rows and comment or quantity widgets for
 * FNBItemModifierAdapter. The adapter calls back through the FNBModifierListener methods, which
 * update mCartItem and refresh the checkout label. The checkout button checks required modifiers
 * first and scrolls to the header of the first one that has no selection.
 */
package com.tordeno.android.golfer.fnb.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBItemModifierAdapter;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBItemModifier;
import com.tordeno.android.golfer.fnb.models.FNBItemModifierOption;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.golfer.models.AdapterViewType;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.StickyHeaderItemDecoration;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public class FNBItemDetailFragment extends Fragment implements FNBItemModifierAdapter.FNBModifierListener {

    /**
     * Key under which newInstance stores the parcelable item and onCreate reads it back.
     */
    private static final String ITEM_KEY = "item";

    private FNBItem mItem;

    /**
     * The copy that user choices change, while mItem still supplies the name, image, description
     * and favorite state.
     */
    private FNBItem mCartItem;

    /**
     * The same list the adapter shows, so selectModifier can look up a row by its adapter
     * position.
     */
    private ArrayList<Object> mModifiers;

    private FNBViewModel mFNBViewModel;

    private RecyclerView mModifierRecyclerView;

    private Button mCheckoutButton;

    private FNBItemModifierAdapter mModifierAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView.SmoothScroller mSmoothScroller;

    private NumberFormat mNumberFormat;

    // to determine if this is for previewing or placing online orders
    private Boolean mViewOnly;

    public FNBItemDetailFragment() { }

    public FNBItemDetailFragment newInstance(FNBItem item) {
        FNBItemDetailFragment fragment = new FNBItemDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ITEM_KEY, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItem = getArguments().getParcelable(ITEM_KEY);
        }

        if (mItem != null) {
            // All later edits go to mCartItem; with no item in the arguments both fields stay
            // null.
            mCartItem = new FNBItem(mItem);
        }

        mFNBViewModel = new ViewModelProvider(requireActivity()).get(FNBViewModel.class);
        mNumberFormat = mFNBViewModel.getMenu().getCurrencyNumberFormatter();
        mViewOnly = mFNBViewModel.getMenu().viewOnly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fnb_item_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // item name
        CustomTextView name = view.findViewById(R.id.fnb_item_description_name);
        name.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 30f);
        int minTextSize = 12;
        // The name shrinks in 1sp steps from the size set just above down to 12sp; a 60px text
        // size at a scaledDensity of 2 gives a 30sp maximum.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                name,
                minTextSize,
                Math.round(name.getTextSize() / getResources().getDisplayMetrics().scaledDensity),
                1,
                TypedValue.COMPLEX_UNIT_SP
        );
        name.setText(mItem.itemName);

        ToggleButton favoriteToggle = view.findViewById(R.id.fnb_item_favorite_toggle);
        if (mItem.isFavorite) {
            favoriteToggle.setChecked(true);
        } else {
            favoriteToggle.setChecked(false);
        }
        // Attached after setChecked, so setting the initial state does not add or remove a
        // favorite.
        favoriteToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFNBViewModel.addFavoriteItem(mItem);
            } else {
                mFNBViewModel.removeFavoriteItem(mItem);
            }
        });
        // The heart is gray when unchecked and orangelight when checked.
        ColorStateList checkBoxStates = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{ android.R.attr.state_checked }
            },
            new int[]{
                    Color.GRAY,
                    getContext().getColor(R.color.orangelight)
            }
        );
        favoriteToggle.setBackgroundTintList(checkBoxStates);

        // item price
        CustomTextView price = view.findViewById(R.id.fnb_item_price);

        // Show the price only in view only mode and when prices are not hidden
        if (mViewOnly && !mFNBViewModel.getMenu().isHidePrices()) {
            price.setText(mNumberFormat.format(mItem.price));
            price.setVisibility(View.VISIBLE);
            price.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 18f);
        }
        else {
            price.setVisibility(View.GONE);
        }

        // item description
        CustomTextView description = view.findViewById(R.id.fnb_item_description);
        description.setTextSizeMultiplier(16f);
        // Same auto-sizing as the name, but the description never goes below 14sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                description,
                14,
                Math.round(description.getTextSize() / getResources().getDisplayMetrics().scaledDensity),
                1,
                TypedValue.COMPLEX_UNIT_SP
        );
        if (mItem.itemDescription != null && mItem.itemDescription.length() > 0) {
            description.setText(mItem.itemDescription);
            description.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        }
        else {
            description.setVisibility(View.GONE);
        }

        // item image
        ImageView image = view.findViewById(R.id.fnb_item_image);
        // With an image, the frame is sized first and the text is turned white so it can be read
        // over the picture.
        if (Common.isStringValid(mItem.itemImageUrl)) {
            setImageFrameHeight(view);

            Picasso.get().load(mItem.itemImageUrl).into(image);
            name.setTextColor(Color.WHITE);
            price.setTextColor(Color.WHITE);
            description.setTextColor(Color.WHITE);
        }
        else {
            image.setVisibility(View.GONE);
        }

        // item modifier list
        mModifierAdapter = new FNBItemModifierAdapter(
                getContext(),
                flattenList(),
                mFNBViewModel.getMenu(),
                this
        );
        // Adapter positions match mModifiers, which selectModifier and the scroll in canCheckout
        // rely on.
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mModifierRecyclerView = view.findViewById(R.id.fnb_item_description_list);
        mModifierRecyclerView.setLayoutManager(mLinearLayoutManager);
        mModifierRecyclerView.addItemDecoration(new StickyHeaderItemDecoration(mModifierRecyclerView, mModifierAdapter));
        mModifierRecyclerView.setNestedScrollingEnabled(false);
        mModifierRecyclerView.setAdapter(mModifierAdapter);

        // Snapping to the start puts the target row at the top of the list, so a scrolled-to
        // modifier header ends up first on screen.
        mSmoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_ANY;
            }
        };

        // Bottom button configuration - all buttons have the same styling
        // For view only orders, there is either a Call to Order button or no button
        // (if no valid phone number)
        mCheckoutButton = view.findViewById(R.id.fnb_item_description_checkout_button);
        // As evaluated, the button is hidden only in view-only mode when the menu has no valid
        // phone number; when placing orders it is always shown.
        if (mViewOnly && (!mViewOnly || !mFNBViewModel.getMenu().hasValidPhoneNumber())) {
            mCheckoutButton.setVisibility(View.GONE);
        }
        else {
            // Configure look of the button with the menu section color
            int buttonMenuColor = ApplicationPS.sharedInstance.getMenuSectionColor();
            // The cast requires the button's background to be a GradientDrawable; it gets a 3px
            // outline in the menu section color.
            GradientDrawable background = (GradientDrawable) mCheckoutButton.getBackground();
            background.setStroke(3, buttonMenuColor);

            if (getContext() != null) {
                float textSize = ResourcesCompat.getFloat(getContext().getResources(), R.dimen.fnb_floating_button_text_size);
                mCheckoutButton.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(textSize));
            }

            // This label is set up front, and updateCheckoutButton below replaces it when prices
            // are shown.
            if (!mViewOnly) {
                // the orderMode string takes a total order price param
                String orderModeString;
                if (mFNBViewModel.getMenu().isHidePrices()) {
                    orderModeString = getString(R.string.fnb_add_to_order_button);
                }
                else {
                    orderModeString = String.format(
                            getString(R.string.fnb_add_to_order_button_with_price),
                            mNumberFormat.format(mCartItem.getTotalPriceAdjustment())
                    );
                }
                mCheckoutButton.setText(orderModeString);
            }
            else {
                mCheckoutButton.setText(R.string.fnb_call_to_order);
            }
            mCheckoutButton.setTextColor(buttonMenuColor);

            // checkout button click handler
            // checks for the required modifier options
            mCheckoutButton.setOnClickListener(v -> {
                // For place order mode, use the button to add item to cart
                if (!mViewOnly) {
                    // The item is added and the screen closed only when every required modifier
                    // has a selection; otherwise canCheckout has already shown an alert.
                    if (canCheckout()) {
                        mFNBViewModel.addItemToCart(mCartItem);

                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }
                // For view only mode, use the button to call the store
                else {
                    if (getContext() != null) {
                        // Starts a "call" launch with the menu's contact number as its only
                        // argument.
                        LauncherFactory.CreateLauncher(
                                getContext(),
                                null,
                                false,
                                "",
                                "",
                                "call",
                                new String[] { mFNBViewModel.getMenu().contactPhoneNumber }
                        ).run();
                    }
                }
            });

            // Runs after the button is configured, so the label reflects any options that
            // flattenList preselected.
            updateCheckoutButton();
        }
    }

    /**
     * Each modifier adds a header row, then either one row per option (multi-select) or the
     * modifier itself as a single row, and records the header's index in headerPosition. For
     * modifier A (multi-select, 2 options) followed by B (single-select), the result is [A header,
     * A1, A2, B header, B], with headers at 0 and 3.
     */
    private ArrayList<Object> flattenList() {
        ArrayList<Object> list = new ArrayList<>();
        if (mCartItem.modifiers != null) {
            for (int modifierPosition = 0; modifierPosition < mCartItem.modifiers.size(); modifierPosition++) {
                FNBItemModifier modifier = mCartItem.modifiers.get(modifierPosition);
                modifier.headerPosition = list.size();
                // A positive limit adds the limit to the header text; a limit of 0 shows just the
                // name.
                if (modifier.limit > 0) {
                    list.add(String.format(
                            getString(R.string.fnb_modifier_multi_select_header),
                            modifier.itemName,
                            modifier.limit));
                }
                else {
                    list.add(modifier.itemName);
                }

                if (modifier.allowMultiSelect) {
                    int i = 0;
                    while (i < modifier.getModifierOptions().size()) {
                        FNBItemModifierOption option = modifier.getModifierOptions().get(i);

                        // Select the first option by default for optional modifiers without a selection
                        if (i == 0 && modifier.allowMultiSelect && !modifier.isRequired && modifier.getSelectedModifierOptions().size() == 0) {
                            modifier.addModifier(option);
                        }
                        // The index of the owning modifier, which selectModifier uses to find it
                        // in mCartItem.modifiers.
                        option.modifierPosition = modifierPosition;
                        i++;
                        // To keep track of the last option of each modifier section, for stylistic purposes
                        option.isLastOption = (i == modifier.getModifierOptions().size());

                        list.add(option);
                    }
                }
                else {
                    list.add(modifier);
                }
            }
        }

        // Add the comments field if allowed by the menu and not in view only mode
        if (!mFNBViewModel.getMenu().disableItemLevelComments && !mViewOnly) {
            // These literal strings act as header rows, just like the modifier names.
            list.add("Comments");
            list.add(new AdapterViewType(FNBItemModifierAdapter.COMMENT, mCartItem.comments));
        }

        // Add the quantity header and widget
        if (!mViewOnly) {
            list.add("Quantity");
            list.add(new AdapterViewType(FNBItemModifierAdapter.QUANTITY));
        }

        // Stored so that adapter callbacks can map positions back to rows.
        mModifiers = list;
        return list;
    }

    private void updateCheckoutButton() {
        // Only in ordering mode with prices visible; otherwise the label set in onViewCreated
        // stays.
        if (!mViewOnly && !mFNBViewModel.getMenu().isHidePrices()) {
            BigDecimal total = mCartItem.getTotalPriceAdjustment();
            String orderModeString = String.format(
                    getString(R.string.fnb_add_to_order_button_with_price),
                    total.compareTo(BigDecimal.ZERO) == 1 ? mNumberFormat.format(total) : ""
            );
            mCheckoutButton.setText(orderModeString);
        }
    }

    private boolean canCheckout() {
        // Stops at the first required modifier with no selection, so only one alert is shown, and
        // its OK action scrolls to that modifier's header.
        if (mCartItem.modifiers != null && mCartItem.modifiers.size() > 0) {
            for (FNBItemModifier modifier : mCartItem.modifiers) {
                if (modifier.isRequired && modifier.getSelectedModifierOptions().size() == 0) {
                    Common.showAlertDialog(
                            getContext(),
                            "Please Correct",
                            String.format(
                                    "%s is required.",
                                    modifier.itemName),
                            getString(android.R.string.ok),
                            () -> {
                                mSmoothScroller.setTargetPosition(modifier.headerPosition);
                                mLinearLayoutManager.startSmoothScroll(mSmoothScroller);
                            },
                            null
                    );
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean selectModifier(int modifierOptionPosition, boolean selected) {
        if (mModifiers.get(modifierOptionPosition) instanceof FNBItemModifierOption) {
            FNBItemModifierOption option = (FNBItemModifierOption) mModifiers.get(modifierOptionPosition);
            if (option.selected == selected) {
                FNBItemModifier modifier = mCartItem.modifiers.get(option.modifierPosition);
                if (modifier.limit == 0 || modifier.selectedModifierOptions.size() < modifier.limit || option.selected) {
                    option.selected = !selected;
                    if (selected) {
                        modifier.removeSelectedModifierOption(option.optionName);
                    }
                    else {
                        modifier.getSelectedModifierOptions().add(option);
                    }
                    updateCheckoutButton();
                }
                return option.selected;
            }
        }

        return false;
    }

    @Override
    public void onSingleModifierChecked(FNBItemModifier modifier, FNBItemModifierOption option, boolean checked) {
        // Repeated callbacks that report the current state change nothing.
        if (option.selected != checked) {
            option.selected = checked;
            if (checked) {
                // if modifier allows one selection, clear previous selections
                if (!modifier.allowMultiSelect) {
                    for (FNBItemModifierOption opt : modifier.getSelectedModifierOptions())
                        opt.selected = false;
                    modifier.getSelectedModifierOptions().clear();
                }
                modifier.getSelectedModifierOptions().add(option);
            }
            else {
                // Removed by option name, not by object.
                modifier.removeSelectedModifierOption(option.optionName);
            }
            updateCheckoutButton();
        }
    }

    @Override
    public void onCommentAdded(String comment) {
        // The text is stored as given; flattenList passes the existing comments to the comment
        // row.
        mCartItem.comments = comment;
    }

    @Override
    public void onQuantityUpdated(int quantity) {
        mCartItem.quantity = quantity;
        // The label is refreshed after every quantity change.
        updateCheckoutButton();
    }

    private void setImageFrameHeight(View view) {
        // Without an activity the frame keeps its layout height.
        if (getActivity() == null) return;

        FrameLayout frameLayout = view.findViewById(R.id.fnb_item_frame_layout);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) frameLayout.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity()
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // calculate image height to maintain Aspect Ratio of the image
        int height = mItem.itemImageHeightPixels * metrics.widthPixels / mItem.itemImageWidthPixels;
        // set image height no more than 1/3 of the height of the screen to ensure enough space
        // for the item and modifiers
        int screenHeight = metrics.heightPixels;
        int minHeight = screenHeight / 5;
        height = Math.max(height, minHeight);
        // On a 1920px screen with a 63px status bar, the minimum is 384 and the maximum is
        // (1920-60-63)/3 = 599, so the 810 above becomes 599.
        int maxHeight = (screenHeight - 60 - getStatusBarHeight()) / 3;
        layoutParams.height = Math.min(height, maxHeight);
        frameLayout.setLayoutParams(layoutParams);

    }

    private int getStatusBarHeight() {
        int result = 0;
        // The platform status bar dimension is looked up by name; if it is absent the result stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
