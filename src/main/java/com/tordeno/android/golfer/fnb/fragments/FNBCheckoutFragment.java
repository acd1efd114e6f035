/*
 * Drives a two-step food-and-beverage checkout screen over the cart held by FNBViewModel. Step one
 * shows the cart items, totals, tip choices and delivery or pickup choices. It refreshes every
 * total and the item and tip lists whenever the view model's cart LiveData emits a non-empty cart,
 * and an empty cart reports the order as voided. Step two, reached only when the menu defines
 * custom fields, swaps the same RecyclerView over to those fields. The action button checks
 * required selections and fields in a fixed order, then hands a new FNBOrder built from the cart
 * to the host's listener. Selections are written straight onto the cart object, while quantity,
 * removal and gratuity changes go through the view model.
 */
package com.tordeno.android.golfer.fnb.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordeno.android.golfer.NumericStepperDialogFragment;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBCheckoutDeliveryAdapter;
import com.tordeno.android.golfer.fnb.adapter.FNBCheckoutGratuityAdapter;
import com.tordeno.android.golfer.fnb.adapter.FNBCheckoutItemAdapter;
import com.tordeno.android.golfer.fnb.adapter.FNBMenuCustomFieldsAdaptor;
import com.tordeno.android.golfer.fnb.models.FNBCart;
import com.tordeno.android.golfer.fnb.models.FNBCheckoutInfo;
import com.tordeno.android.golfer.fnb.models.FNBGroupDiscounts;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.models.FNBMenuCustomField;
import com.tordeno.android.golfer.fnb.models.FNBOrder;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Acts as the listener for its own delivery, gratuity and item adapters and for the custom tip
 * dialog, so the choices the user makes on this screen come back through the callback methods
 * below.
 */
public class FNBCheckoutFragment extends Fragment implements FNBCheckoutDeliveryAdapter.DeliveryOptionClickListener,
        FNBCheckoutGratuityAdapter.FNBGratuityClickListener, FNBCustomTipDialogFragment.FNBCustomTipDialogListener,
        FNBCheckoutItemAdapter.FNBCheckoutItemAdapterListener {

    /**
     * Obtained with the activity as owner in onCreate, so the view model is scoped to the activity
     * rather than to this fragment.
     */
    FNBViewModel mFNBViewModel;
    /**
     * Checkout data for pickup times and group discounts; when arguments exist, onCreate replaces
     * it with a copy decoded from the JSON argument.
     */
    private FNBCheckoutInfo mCheckoutInfo;
    private AppBarLayout mAppbarLayout;
    private NestedScrollView mNestedScrollView;
    private RecyclerView mItemRecyclerView;
    private RecyclerView mCustomFieldRecyclerView;
    private CustomTextView mSubtotal, mServiceCharge1, mServiceCharge2, mTax, mGratuity, mTotal;
    private LinearLayout mGroupNameDiscountContainer, mGroupDiscountContainer;
    /**
     * Text size multiplier applied to each label and amount on the totals receipt.
     */
    private final float FNB_RECEIPT_TEXT_SIZE = 16.0f;
    private Button mActionButton;
    /**
     * The cart object the view model held when onCreate ran. Delivery, day, time, comment and
     * gratuity flags are set directly on this object rather than through the view model.
     */
    private FNBCart mCart;
    private FNBCheckoutItemAdapter mItemAdapter;
    /**
     * All four adapters share one class, and onOptionClicked tells them apart by reference, so
     * each field must point at the adapter actually placed in its list. Only those matching the
     * menu's modes are created; the rest stay null.
     */
    private FNBCheckoutDeliveryAdapter mDeliveryOptionsAdapter, mManualPickupDaysAdapter, mManualPickupTimeAdapter, mAutoPickupTimesAdapter;
    private FNBCheckoutGratuityAdapter mGratuityAdapter;
    private FNBMenuCustomFieldsAdaptor mCustomFieldsAdaptor;
    /**
     * Null until setupCheckoutInfo runs with checkout info present; it then holds the receival
     * times, or an empty list when there are none.
     */
    private ArrayList<String> mAutoPickupTimes;
    private ArrayList<BigDecimal> mGratuities;
    /**
     * Set in onAttach only when the host context implements FNBCheckoutListener, and cleared in
     * onDetach.
     */
    private FNBCheckoutListener mListener;
    private FNBCustomTipDialogFragment mCustomTipDialog;
    /**
     * Kept in a field so that its own listener callbacks can dismiss it.
     */
    NumericStepperDialogFragment mQuantityDialog;

    /**
     * Mode 0 shows the order summary, totals and options; mode 1 reuses the item list to show the
     * menu's custom fields. updateViewMode is the only place that changes mViewMode.
     */
    public static final int FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS = 0;
    public static final int FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS = 1;
    private int mViewMode = FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS;

    /**
     * Argument key under which the constructor stores the checkout info as JSON.
     */
    private static final String CHECKOUT_INFO_KEY = "checkout_info";

    /**
     * The checkout info may be null, and setupCheckoutInfo then leaves the pickup times and group
     * discounts untouched. It travels in the arguments as JSON, so the system can recreate the
     * fragment through the no-argument constructor.
     */
    public FNBCheckoutFragment(FNBCheckoutInfo checkoutInfo) {
        mCheckoutInfo = checkoutInfo;
        Bundle args = new Bundle();
        args.putString(CHECKOUT_INFO_KEY, new Gson().toJson(checkoutInfo));
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; onCreate then rebuilds mCheckoutInfo from the
     * saved arguments.
     */
    public FNBCheckoutFragment() { }

    /**
     * Implemented by the host activity: orderVoided fires when the observed cart has no items, and
     * submitOrder receives the order once every check in onCheckoutClicked passes.
     */
    public interface FNBCheckoutListener {
        void orderVoided();
        void submitOrder(FNBOrder order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCheckoutInfo = new Gson().fromJson(getArguments().getString(CHECKOUT_INFO_KEY), FNBCheckoutInfo.class);
        }
        mFNBViewModel = new ViewModelProvider(requireActivity()).get(FNBViewModel.class);
        // getValue gives the cart object held at this moment; the observer in onViewCreated
        // redraws the screen from each later emission.
        mCart = mFNBViewModel.getCart().getValue();

        // mGratuities has a fixed layout that gratuityIndex and onGratuityOptionClicked depend on.
        // Index 0 is "no tip" and index 1 is the custom-tip slot, and both hold zero. The menu's
        // percentages start at index 2 as fractions, like the custom tip, so a menu with "15" and
        // "20" gives [0, 0, 0.15, 0.20].
        mGratuities = new ArrayList<>();
        mGratuities.add(BigDecimal.ZERO);
        mGratuities.add(BigDecimal.ZERO);
        // new BigDecimal throws NumberFormatException for a percentage string that is not a
        // decimal number.
        for (String gratuityPercentage : mFNBViewModel.getMenu().customGratuityPercentages)
            mGratuities.add(new BigDecimal(gratuityPercentage).movePointLeft(2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fnb_checkout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAppbarLayout = view.findViewById(R.id.fnb_checkout_appbar);
        ImageView backgroundImage = view.findViewById(R.id.fnb_checkout_appbar_image);
        // The banner is loaded only for a non-empty URL; otherwise the image view stays as
        // inflated.
        if (mCart.menu.bannerUrl != null && mCart.menu.bannerUrl.length() > 0)
            Picasso.get().load(mCart.menu.bannerUrl).into(backgroundImage);
        CustomTextView title = view.findViewById(R.id.fnb_checkout_name);
        title.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 25);
        title.setText(mCart.menu.menuName);
        CustomTextView sectionTextView = view.findViewById(R.id.fnb_checkout_section_textview);
        if (getContext() != null) {
            sectionTextView.setTextSizeMultiplier(ResourcesCompat.getFloat(getContext().getResources(),
                    R.dimen.fnb_section_header_text_size));
        }

        mNestedScrollView = view.findViewById(R.id.fnb_checkout_scroll_view);
        mItemRecyclerView = view.findViewById(R.id.fnb_checkout_item_recyclerview);
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView rather
        // than on its own.
        mItemRecyclerView.setNestedScrollingEnabled(false);
        mItemRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //shows the order items or the custom fields, depending on the view mode
        mItemRecyclerView.setAdapter(mItemAdapter);
        // On first creation mItemAdapter is still null here; the cart observer below creates and
        // sets it. A left swipe asks to remove the item, and onMove returns false, so rows cannot
        // be dragged.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's adapter position indexes mCart.items directly, matching the
                // item adapter built from the cart's item list.
                FNBItem itemToRemove = mCart.items.get(viewHolder.getAdapterPosition());
                // Confirming removes the item through the view model; cancelling rebinds the row
                // so it slides back into place instead of staying swiped away.
                showRemoveItemConfirmDialog(itemToRemove,
                        () -> mFNBViewModel.removeItemFromCart(itemToRemove),
                        () -> mItemAdapter.notifyItemChanged(viewHolder.getAdapterPosition()));
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(mItemRecyclerView);

        View totalsContainer = view.findViewById(R.id.fnb_checkout_totals_container);
        // With prices hidden, the whole totals block and the divider above the comment box are
        // removed, but the amounts are still filled in below.
        if (mFNBViewModel.getMenu().isHidePrices()) {
            totalsContainer.setVisibility(View.GONE);
            View commentDivider = view.findViewById(R.id.fnb_checkout_comment_divider);
            commentDivider.setVisibility(View.GONE);
        }
        // This formatter is captured once and reused by the cart observer for the receipt amounts.
        NumberFormat numberFormat = mFNBViewModel.getMenu().getCurrencyNumberFormatter();
        CustomTextView subtotalTextView = totalsContainer.findViewById(R.id.fnb_checkout_subtotal_tv);
        subtotalTextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        subtotalTextView.setText(getString(R.string.fnb_checkout_subtotal_header));
        mSubtotal = totalsContainer.findViewById(R.id.fnb_checkout_subtotal_amount_tv);
        mSubtotal.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mSubtotal.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        mGroupNameDiscountContainer = totalsContainer.findViewById(R.id.fnb_checkout_group_name_container);
        mGroupDiscountContainer = totalsContainer.findViewById(R.id.fnb_checkout_group_discount_container);

        CustomTextView serviceCharge1TextView = totalsContainer.findViewById(R.id.fnb_checkout_service_charge_1_tv);
        serviceCharge1TextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mServiceCharge1 = totalsContainer.findViewById(R.id.fnb_checkout_service_charge_1_amount_tv);
        mServiceCharge1.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        // A service charge row shows only when the menu names it; a null or empty name hides both
        // the label and the amount.
        if (mCart.menu.serviceChargeName != null && mCart.menu.serviceChargeName.length() > 0) {
            serviceCharge1TextView.setText(mCart.menu.serviceChargeName);
            mServiceCharge1.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        } else {
            serviceCharge1TextView.setVisibility(View.GONE);
            mServiceCharge1.setVisibility(View.GONE);
        }

        CustomTextView serviceCharge2TextView = totalsContainer.findViewById(R.id.fnb_checkout_service_charge_2_tv);
        serviceCharge2TextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mServiceCharge2 = totalsContainer.findViewById(R.id.fnb_checkout_service_charge_2_amount_tv);
        mServiceCharge2.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        if (mCart.menu.serviceChargeName2 != null && mCart.menu.serviceChargeName2.length() > 0) {
            serviceCharge2TextView.setText(mCart.menu.serviceChargeName2);
            mServiceCharge2.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        } else {
            serviceCharge2TextView.setVisibility(View.GONE);
            mServiceCharge2.setVisibility(View.GONE);
        }

        CustomTextView taxTextView = totalsContainer.findViewById(R.id.fnb_checkout_tax_tx);
        taxTextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        // The tax rate is rounded to three places and trailing zeros are dropped, so a rate of
        // 8.2500 appears as 8.25 in the header.
        taxTextView.setText(getContext().getString(R.string.fnb_checkout_tax_header, mCart.menu.getTax().setScale(3, RoundingMode.HALF_EVEN).stripTrailingZeros().toString()));
        mTax = totalsContainer.findViewById(R.id.fnb_checkout_tax_amount_tv);
        mTax.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mTax.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        CustomTextView gratuityTextView = totalsContainer.findViewById(R.id.fnb_checkout_gratuity_tv);
        gratuityTextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mGratuity = totalsContainer.findViewById(R.id.fnb_checkout_gratuity_amount_tv);
        mGratuity.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mGratuity.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        CustomTextView gratuityOptionHeader = view.findViewById(R.id.fnb_checkout_gratuity_header);
        gratuityOptionHeader.setTextSizeMultiplier(14);
        RecyclerView gratuityOptionRecyclerView = view.findViewById(R.id.fnb_checkout_gratuity_recyclerview);
        if (mCart.menu.getTippingEnabled()) {
            // The default header text is replaced only when the menu's gratuity message passes
            // Common.isStringValid.
            if (Common.isStringValid(mCart.menu.customGratuityMessage)) {
                gratuityOptionHeader.setText(mCart.menu.customGratuityMessage);
            }
            gratuityOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            gratuityOptionRecyclerView.setNestedScrollingEnabled(true);
            gratuityTextView.setText(getString(R.string.fnb_checkout_gratuity_header));
            // Unless a custom tip is active, the preset picked by gratuityIndex is pushed to the
            // view model now, so a menu default tip is applied before the user touches the
            // options.
            if (!mCart.customGratuitySelected) {
                mFNBViewModel.updateGratuity(mGratuities.get(gratuityIndex()));
            }
        } else {
            mGratuity.setVisibility(View.GONE);
            gratuityTextView.setVisibility(View.GONE);
            gratuityOptionRecyclerView.setVisibility(View.GONE);
            gratuityOptionHeader.setVisibility(View.GONE);
        }

        CustomTextView totalTextView = totalsContainer.findViewById(R.id.fnb_checkout_total_tv);
        totalTextView.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        totalTextView.setText(getString(R.string.fnb_checkout_total_header));
        mTotal = totalsContainer.findViewById(R.id.fnb_checkout_total_amount_tv);
        mTotal.setTextSizeMultiplier(FNB_RECEIPT_TEXT_SIZE);
        mTotal.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        CustomTextView deliveryOptionsHeader = view.findViewById(R.id.fnb_checkout_delivery_header);
        deliveryOptionsHeader.setTextSizeMultiplier(14);
        RecyclerView deliveryOptionRecyclerView = view.findViewById(R.id.fnb_checkout_delivery_option_recyclerview);
        // Delivery choices appear only when the menu lists at least one; otherwise both the header
        // and the list are hidden.
        if (mCart.menu.deliveryOptions != null && mCart.menu.deliveryOptions.size() > 0) {
            deliveryOptionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The adapter gets its own copy of the option list; onOptionClicked still reads the
            // menu's list by position, which has the same order.
            mDeliveryOptionsAdapter = new FNBCheckoutDeliveryAdapter(getContext(), new ArrayList<>(mCart.menu.deliveryOptions), this);
            deliveryOptionRecyclerView.setAdapter(mDeliveryOptionsAdapter);
            deliveryOptionRecyclerView.setNestedScrollingEnabled(true);
            deliveryOptionsHeader.setText(mFNBViewModel.getMenu().getDeliveryOptionsLabel());
        } else {
            deliveryOptionRecyclerView.setVisibility(View.GONE);
            deliveryOptionsHeader.setVisibility(View.GONE);
        }

        CustomTextView pickupDateHeader = view.findViewById(R.id.fnb_checkout_delivery_day_header);
        pickupDateHeader.setTextSizeMultiplier(14);
        RecyclerView pickupDateRecyclerView = view.findViewById(R.id.fnb_checkout_delivery_day_recyclerview);

        CustomTextView pickupTimeHeader = view.findViewById(R.id.fnb_checkout_delivery_time_header);
        pickupTimeHeader.setTextSizeMultiplier(14);
        RecyclerView pickupTimeRecyclerView = view.findViewById(R.id.fnb_checkout_delivery_time_recyclerview);
        //auto pickup times come from the FNBCheckoutInfo;
        //the adapter reference is kept so the list can be updated

        switch (mFNBViewModel.getMenu().getOrderReceivalOptionsMode()) {
            case OFF:
                pickupDateHeader.setVisibility(View.GONE);
                pickupDateRecyclerView.setVisibility(View.GONE);
                pickupTimeHeader.setVisibility(View.GONE);
                pickupTimeRecyclerView.setVisibility(View.GONE);
                break;
            case AUTO:
                pickupDateHeader.setVisibility(View.GONE);
                pickupDateRecyclerView.setVisibility(View.GONE);
                pickupTimeHeader.setVisibility(View.VISIBLE);
                pickupTimeRecyclerView.setVisibility(View.VISIBLE);
                pickupTimeHeader.setText(mFNBViewModel.getMenu().getOptionsLabel(mFNBViewModel.getMenu().orderReceivalAutoTitle,
                        mFNBViewModel.getMenu().orderReceivalAutoTimeRequired));
                pickupTimeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                // mAutoPickupTimes may still be null here because setupCheckoutInfo runs later;
                // that call passes the times to this adapter through updateOptions.
                mAutoPickupTimesAdapter = new FNBCheckoutDeliveryAdapter(getContext(), mAutoPickupTimes, this);
                pickupTimeRecyclerView.setAdapter(mAutoPickupTimesAdapter);
                pickupTimeRecyclerView.setNestedScrollingEnabled(false);
                break;
            case MANUAL:
                pickupDateHeader.setVisibility(View.VISIBLE);
                pickupDateRecyclerView.setVisibility(View.VISIBLE);
                pickupTimeHeader.setVisibility(View.VISIBLE);
                pickupTimeRecyclerView.setVisibility(View.VISIBLE);
                pickupDateHeader.setText(mFNBViewModel.getMenu().getOptionsLabel(mFNBViewModel.getMenu().orderReceivalManualDayTitle,
                        mFNBViewModel.getMenu().orderReceivalManualDayRequired));
                pickupTimeHeader.setText(mFNBViewModel.getMenu().getOptionsLabel(mFNBViewModel.getMenu().orderReceivalManualTimeTitle,
                        mFNBViewModel.getMenu().orderReceivalManualTimeRequired));
                pickupDateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                mManualPickupDaysAdapter = new FNBCheckoutDeliveryAdapter(getContext(), mFNBViewModel.getMenu().getManualDayOptions(), this);
                pickupDateRecyclerView.setAdapter(mManualPickupDaysAdapter);
                pickupDateRecyclerView.setNestedScrollingEnabled(false);
                pickupTimeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                mManualPickupTimeAdapter = new FNBCheckoutDeliveryAdapter(getContext(), mFNBViewModel.getMenu().getManualTimeOptions(), this);
                pickupTimeRecyclerView.setAdapter(mManualPickupTimeAdapter);
                pickupTimeRecyclerView.setNestedScrollingEnabled(false);
                break;
        }

        mActionButton = view.findViewById(R.id.fnb_checkout_button);
        mActionButton.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(ResourcesCompat.getFloat(getContext().getResources(), R.dimen.fnb_floating_button_text_size)));
        ((GradientDrawable) mActionButton.getBackground()).setStroke(3, ApplicationPS.sharedInstance.getMenuSectionColor());
        mActionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mActionButton.setOnClickListener(v -> {
            onCheckoutClicked();
        });
        // The label depends on mViewMode and the menu's custom fields, so it is set before the
        // first tap and again on each mode change.
        updateCheckoutButtonText();

        // The custom field adapter is built only once per fragment instance and is reused when the
        // view is rebuilt.
        if (mCustomFieldsAdaptor == null) {
            mCustomFieldsAdaptor = new FNBMenuCustomFieldsAdaptor(getContext(), mCart.menu.customFields);
        }

        // Runs after the pickup adapters exist, so the AUTO adapter receives the times; any group
        // discount rows it draws are cleared and redrawn by the observer below.
        setupCheckoutInfo();

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed and
        // is registered again with each new view.
        mFNBViewModel.getCart().observe(getViewLifecycleOwner(), cart -> {
            // Only a cart with items refreshes the display; an emission with no items is treated
            // as the end of the order.
            if (cart.items.size() > 0) {
                mSubtotal.setText(numberFormat.format(cart.subtotal.doubleValue()));
                mServiceCharge1.setText(numberFormat.format(cart.serviceCharge1.doubleValue()));
                mServiceCharge2.setText(numberFormat.format(cart.serviceCharge2.doubleValue()));
                mTax.setText(numberFormat.format(cart.tax.doubleValue()));
                // The discount rows are rebuilt so their amounts follow the subtotal.
                mGroupNameDiscountContainer.removeAllViews();
                mGroupDiscountContainer.removeAllViews();
                addGroupDiscounts(cart.discounts);
                mGratuity.setText(numberFormat.format(cart.gratuity.doubleValue()));
                // compareTo returns 1 only for a positive total, so a zero or negative total such
                // as -2.50 is displayed as a formatted 0.
                if (cart.total.compareTo(BigDecimal.ZERO) == 1) {
                    mTotal.setText(numberFormat.format(cart.total.doubleValue()));
                } else {
                    mTotal.setText(numberFormat.format(BigDecimal.ZERO.doubleValue()));
                }

                // The item adapter is created on the first non-empty emission over that cart's
                // item list; later emissions only ask it to rebind.
                if (mItemAdapter == null) {
                    mItemAdapter = new FNBCheckoutItemAdapter(getContext(), cart.items, mFNBViewModel.getMenu(), this);
                    mItemRecyclerView.setAdapter(mItemAdapter);
                } else {
                    mItemAdapter.notifyDataSetChanged();
                }

                if (mCart.menu.getTippingEnabled()) {
                    if (mGratuityAdapter == null) {
                        // The gratuity adapter is created once, from a new array of the gratuity
                        // values, the current subtotal and the starting selection from
                        // gratuityIndex; later emissions only give it the new subtotal.
                        mGratuityAdapter = new FNBCheckoutGratuityAdapter(getContext(), cart.subtotal, mGratuities.toArray(new BigDecimal[mGratuities.size()]), this, mFNBViewModel.getMenu().getCurrencyNumberFormatter(), gratuityIndex());
                        gratuityOptionRecyclerView.setAdapter(mGratuityAdapter);
                    }
                    mGratuityAdapter.updateSubtotal(cart.subtotal);
                    mGratuityAdapter.notifyDataSetChanged();
                }
            } else {

                //the cart is empty, so the order is voided
                if (getActivity() != null) {
                    // Fires only while the fragment is attached to an activity.
                    mListener.orderVoided();
                }
            }
        });

        // Each new view starts in the order-details step, which also binds mItemAdapter to the
        // list and sets up the comment box.
        updateViewMode(FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FNBCheckoutListener) {
            mListener = (FNBCheckoutListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Applies the checkout info: receival times replace mAutoPickupTimes, with null becoming an
     * empty list, and a non-empty group discount list is stored on the cart and drawn at once.
     * With no checkout info nothing changes.
     */
    private void setupCheckoutInfo() {
        if (mCheckoutInfo != null) {
            mAutoPickupTimes = (mCheckoutInfo.receivalTimes != null) ? mCheckoutInfo.receivalTimes : new ArrayList<>();
            // This adapter exists only when the menu is in AUTO mode.
            if (mAutoPickupTimesAdapter != null)
                mAutoPickupTimesAdapter.updateOptions(mAutoPickupTimes);

            if (mCheckoutInfo.groupDiscounts != null && mCheckoutInfo.groupDiscounts.size() > 0) {
                mCart.updateGroupDiscounts(mCheckoutInfo.groupDiscounts);
                addGroupDiscounts(mCart.discounts);
            }
        }
    }

    /**
     * Order details shows Next when the menu has custom fields, since a second step follows;
     * otherwise, and always in the custom field step, the button sends the order.
     */
    private void updateCheckoutButtonText() {
        if (mViewMode == FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS) {
            mActionButton.setText("Send Order");
        } else {
            if (mCart != null && mCart.menu.customFields != null && mCart.menu.customFields.size() > 0) {
                mActionButton.setText("Next"); //hardcode
            } else {
                mActionButton.setText("Send Order");
            }
        }
    }

    /**
     * Checks run in order and the first failure shows a dialog and stops, so one missing choice is
     * reported per tap. In order details, a menu with custom fields moves to that step instead of
     * submitting; once every check passes, a new FNBOrder built from the cart goes to the
     * listener.
     */
    private void onCheckoutClicked() {
        if (mViewMode == FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS) {
            if (mCart.menu.isDeliveryOptionSelectionRequired() && mCart.deliverySelection == null) {
                showSelectionRequiredDialog(mFNBViewModel.getMenu().getDeliveryOptionsLabel());
                return;
            }


            // In MANUAL mode a required day is checked before a required time.
            if (mCart.menu.orderReceivalOptionsMode == FNBMenu.OrderReceivalOptionsMode.MANUAL) {
                if (mCart.menu.orderReceivalManualDayRequired && mCart.deliveryDaySelection == null) {
                    showSelectionRequiredDialog(mFNBViewModel.getMenu().orderReceivalManualDayTitle);
                    return;
                } else if (mCart.menu.orderReceivalManualTimeRequired && mCart.deliveryTimeSelection == null) {
                    showSelectionRequiredDialog(mFNBViewModel.getMenu().orderReceivalManualTimeTitle);
                    return;
                }
            }
            // In both AUTO and MANUAL modes the auto time-required flag also demands a time; the
            // dialog names the AUTO title in AUTO mode and the manual time title otherwise.
            if (mCart.menu.orderReceivalOptionsMode != FNBMenu.OrderReceivalOptionsMode.OFF) {
                if (mCart.menu.orderReceivalAutoTimeRequired && mCart.deliveryTimeSelection == null) {
                    showSelectionRequiredDialog((mCart.menu.orderReceivalOptionsMode == FNBMenu.OrderReceivalOptionsMode.AUTO)
                            ? mFNBViewModel.getMenu().orderReceivalAutoTitle : mFNBViewModel.getMenu().orderReceivalManualTimeTitle);
                    return;
                }
            }

            if (mCart.menu.customFields != null && mCart.menu.customFields.size() > 0) {
                updateViewMode(FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS);
                return;
            }
        } else if (mViewMode == FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS) {
            // Fields are checked in list order, so the first empty required field is the one
            // reported. A value counts as empty only when null or of zero length, so whitespace
            // counts as filled.
            for (int i = 0; i < mCart.menu.customFields.size(); i++) {
                FNBMenuCustomField field = mCart.menu.customFields.get(i);
                if (field.required) {
                    if (field.value == null || field.value.length() == 0) {
                        // The alert names the field, falling back to its placeholder when the name
                        // is null or empty.
                        String fieldName = (field.name != null && field.name.length() != 0) ? field.name : field.placeholder;
                        Common.showAlertDialog(getContext(), null,
                                String.format("The %s field is required. Please provide the requested information.", fieldName),
                                getString(android.R.string.ok), null, null);

                        // The field index doubles as its adapter position. A holder exists only
                        // for a row that is currently laid out, so the scroll and focus happen
                        // only then; the alert shows either way.
                        RecyclerView.ViewHolder holder = mItemRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof FNBMenuCustomFieldsAdaptor.ViewHolder) {
                            int[] location = new int[2];
                            mItemRecyclerView.getLocationOnScreen(location);
                            // The list's on-screen vertical position is used as the scroll offset
                            // before the field's text box takes focus.
                            mNestedScrollView.scrollTo(0, location[1]);
                            ((FNBMenuCustomFieldsAdaptor.ViewHolder) holder).valueTextField.requestFocus();
                        }
                        return;
                    }
                }
            }
        }

        // Without an attached listener the tap ends here and nothing is submitted.
        if (mListener != null) {
            mListener.submitOrder(new FNBOrder(mCart));
        }
    }

    /**
     * Does nothing without a context. Pressing OK collapses the app bar with animation and scrolls
     * to the bottom; the scroll is posted to the view so it runs after this callback returns.
     */
    private void showSelectionRequiredDialog(String selectionOption) {
        if (getContext() != null) {
            Common.showAlertDialog(getContext(), null,
                    String.format("Please make a selection under '%s' before sending your order.", selectionOption),
                    getString(android.R.string.ok),
                    () -> {
                        mAppbarLayout.setExpanded(false, true);
                        mNestedScrollView.post(() -> {
                            mNestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                        });
                    }, null);
        }
    }

    /**
     * Nothing is shown, and neither callback runs, when the fragment has no context.
     */
    final void showRemoveItemConfirmDialog(FNBItem item, Runnable positiveCallback, Runnable negativeCallback) {
        if (getContext() != null) {
            Common.showAlertDialog(getContext(), "Remove Item",
                    "Are you sure you want to remove " + item.itemName + "?",
                    "Confirm", "Cancel",
                    positiveCallback,
                    negativeCallback,
                    null);
        }
    }

    /**
     * Maps the cart's gratuity state to a position in mGratuities: 1 for an active custom tip, 0
     * when declined, the last preset equal to the cart's percentage, or the menu's default preset
     * when the cart has no percentage. An Integer lets a failed search be null, which falls back
     * to 0.
     */
    private int gratuityIndex() {
        Integer selectedIndex = 0;
        if (mCart.customGratuitySelected) {
            selectedIndex = 1;
        } else if (!mCart.declinedGratuity) {
            //there is a cart gratuity, select correct value
            if (mCart.gratuityPercentage.compareTo(BigDecimal.ZERO) != 0) {
                selectedIndex = null;
                // The search walks down from the end and stops at index 2, skipping the no-tip and
                // custom slots. compareTo ignores scale, so with menu values 15 and 20 a cart
                // percentage of 0.150 matches the 0.15 preset at index 2.
                for (int i = mGratuities.size() - 1; i >= 2; i--) {
                    if (mGratuities.get(i).compareTo(mCart.gratuityPercentage) == 0) {
                        selectedIndex = i;
                        break;
                    }
                }
            } else if (mFNBViewModel.getMenu().customGratuityPercentageDefault != null) {
                // The default is a position among the menu's percentages, so it is shifted past
                // the two fixed slots; a default of 1 with menu values 15 and 20 gives index 3,
                // the 0.20 preset.
                selectedIndex = mFNBViewModel.getMenu().customGratuityPercentageDefault + 2;
            }
        }
        return (selectedIndex != null) ? selectedIndex : 0;
    }

    /**
     * Appends one name row and one amount row per discount to two parallel containers, so each
     * name lines up with its amount. It never clears them; the cart observer removes the old rows
     * before calling it.
     */
    private void addGroupDiscounts(ArrayList<FNBGroupDiscounts> discounts) {
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every row shares this one LayoutParams object with an 8 pixel top margin.
        lparams.setMargins(0, 8, 0, 0);
        NumberFormat numberFormat = mFNBViewModel.getMenu().getCurrencyNumberFormatter();
        for (FNBGroupDiscounts discount : discounts) {
            {
                CustomTextView textView = new CustomTextView(getContext());
                textView.setTextAppearance(getContext(), R.style.FNBCheckoutTotalTextStyle);
                // The discount rate is rounded to three places, stripped of trailing zeros and
                // printed as plain text, so 10.000 shows as 10 rather than in exponent form.
                textView.setText(getContext().getString(R.string.fnb_checkout_group_discount_header,
                        discount.groupName,
                        discount.getDiscount().setScale(3, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString()));
                textView.setLayoutParams(lparams);
                mGroupNameDiscountContainer.addView(textView);
            }

            {
                CustomTextView textView = new CustomTextView(getContext());
                textView.setTextAppearance(getContext(), R.style.FNBCheckoutTotalTextStyle);
                textView.setText(getContext().getString(R.string.fnb_checkout_group_discount,
                        numberFormat.format(discount.calculatedDiscount.doubleValue())));
                textView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
                textView.setLayoutParams(lparams);
                mGroupDiscountContainer.addView(textView);
            }
        }
    }

    /**
     * Switches between the two steps by swapping the list's adapter, showing or hiding the comment
     * box and bottom containers, setting the title and button label, and scrolling back to the
     * top. Call it only while the fragment's view exists, since it reads from getView.
     */
    public void updateViewMode(int mode) {
        mViewMode = mode;
        final View view = getView();
        View commentView = view.findViewById(R.id.fnb_checkout_comment_edit_text);

        // The order-level comment box shows only in order details and only when the menu allows
        // comments. Its watcher copies the trimmed text into mCart.comments after each edit, which
        // is how the comment is stored on the cart.
        if (mode != FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS && !mCart.menu.disableOrderLevelComments) {
            commentView.setVisibility(View.VISIBLE);

            ((EditTextField) commentView.findViewById(R.id.fnb_modifier_comment_edittext))
                    .addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mCart.comments = s.toString().trim();
                        }
                    });


        } else {
            commentView.setVisibility(View.GONE);
        }

        TextView sectionTextView = view.findViewById(R.id.fnb_checkout_section_textview);
        sectionTextView.setText((mode == FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS) ? "My Order Summary" : "Additional Information");
        // The bottom section shows only in the custom field step, while the bottom options
        // container shows only in order details.
        view.findViewById(R.id.fnb_checkout_bottom_section_container).setVisibility(
                (mode == FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS) ? View.GONE : View.VISIBLE);
        if (mode == FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS) {
            mItemRecyclerView.setAdapter(mItemAdapter);
        } else if (mode == FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS) {
            mItemRecyclerView.setAdapter(mCustomFieldsAdaptor);
        }
        //reset scroll view
        mNestedScrollView.scrollTo(0, 0);
        view.findViewById(R.id.bottom_options_container).setVisibility(
                (mViewMode == FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS) ? View.VISIBLE : View.GONE);
        updateCheckoutButtonText();

        // Entering the custom field step shows the menu's message, when there is one, in a dialog
        // with a Continue button.
        if (mode == FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS &&
                mFNBViewModel.getMenu().customFieldsMessage != null &&
                mFNBViewModel.getMenu().customFieldsMessage.length() > 0) {
            Common.showAlertDialog(getContext(), "Additional Information",
                    mFNBViewModel.getMenu().customFieldsMessage,
                    "Continue", null,
                    null, null, null);
        }
    }

    /**
     * Returns the step last set by updateViewMode.
     */
    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Each tap toggles: tapping the option already stored on the cart clears it, and any other
     * option replaces it. The position indexes the list each adapter was built from, and both time
     * lists write the same cart field.
     */
    @Override
    public void onOptionClicked(FNBCheckoutDeliveryAdapter adapter, int position) {
        if (adapter == mDeliveryOptionsAdapter) {
            String selectedDeliveryOption = mCart.menu.deliveryOptions.get(position);
            if (selectedDeliveryOption.equals(mCart.deliverySelection)) {
                mCart.deliverySelection = null;
            } else {
                mCart.deliverySelection = selectedDeliveryOption;
            }
        } else if (adapter == mManualPickupDaysAdapter) {
            String selectedPickupDayOption = mCart.menu.getManualDayOptions().get(position);
            if (selectedPickupDayOption.equals(mCart.deliveryDaySelection)) {
                mCart.deliveryDaySelection = null;
            } else {
                mCart.deliveryDaySelection = selectedPickupDayOption;
            }
        } else if (adapter == mManualPickupTimeAdapter) {
            String selectedPickupTimeOption = mCart.menu.getManualTimeOptions().get(position);
            if (selectedPickupTimeOption.equals(mCart.deliveryTimeSelection)) {
                mCart.deliveryTimeSelection = null;
            } else {
                mCart.deliveryTimeSelection = selectedPickupTimeOption;
            }
        } else if (adapter == mAutoPickupTimesAdapter) {
            String selectedPickupTime = mAutoPickupTimes.get(position);
            if (selectedPickupTime.equals(mCart.deliveryTimeSelection)) {
                mCart.deliveryTimeSelection = null;
            } else {
                mCart.deliveryTimeSelection = selectedPickupTime;
            }
        }
    }

    @Override
    public void onGratuityOptionClicked(int index) {
        // Index 1 opens the custom tip dialog and marks the custom tip active before any amount is
        // chosen; onCancelCustomTipClick resets the flag.
        if (index == 1) {
            //show custom tip screen
            mCart.customGratuitySelected = true;
            mCustomTipDialog = new FNBCustomTipDialogFragment();
            mCustomTipDialog.show(getChildFragmentManager(), "customTipDialog");
        } else {
            //update gratuity
            mCart.customGratuitySelected = false;
            // A preset clears the custom flag; index 0 also marks the tip as declined, so
            // gratuityIndex keeps returning 0, and its zero entry sets the gratuity to zero.
            mCart.declinedGratuity = (index == 0);
            mFNBViewModel.updateGratuity(mGratuities.get(index));
        }
    }

    @Override
    public void onCancelCustomTipClick() {
        //dismiss the custom tip screen
        if (mCustomTipDialog != null) {
            mCustomTipDialog.dismiss();
        }
        mCart.customGratuitySelected = false;
        mGratuityAdapter.updateSelectedIndex(gratuityIndex());
    }

    @Override
    public void onConfirmCustomTipClick(BigDecimal tipPercentage) {
        // customGratuitySelected stays true from onGratuityOptionClicked, so a rebuilt view will
        // not overwrite this amount with a preset. A declined tip is cleared only here, so a
        // cancelled dialog keeps it.
        if (mCustomTipDialog != null) {
            mCustomTipDialog.dismiss();
        }
        mCart.declinedGratuity = false;
        mFNBViewModel.updateGratuity(tipPercentage);
    }

    @Override
    public void onItemClicked(FNBItem item) {
        String[] options =  new String[]{
                "Update Quantity",
                "Remove Item"
        };

        // Offers two actions: choice 0 opens a quantity stepper starting at the item's current
        // quantity, and the other asks to confirm removal.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                mQuantityDialog = new NumericStepperDialogFragment();
                mQuantityDialog.setupDialog(item.itemName, "Quantity", item.quantity, 0,
                        new NumericStepperDialogFragment.NumericStepperDialogListener() {
                            @Override
                            public void onCancelClicked() {
                                mQuantityDialog.dismiss();
                            }

                            @Override
                            public void onConfirmClicked(int quantity) {
                                mQuantityDialog.dismiss();
                                // A quantity of zero or less becomes a removal that still needs
                                // confirming; cancelling that dialog leaves the item in the cart
                                // with its old quantity.
                                if (quantity <= 0) {
                                    showRemoveItemConfirmDialog(item,
                                            () -> mFNBViewModel.removeItemFromCart(item),
                                            null);
                                } else {
                                    mFNBViewModel.updateItemQuantityFromCart(item, quantity);
                                }
                            }
                        });
                mQuantityDialog.show(getChildFragmentManager(), "quantityDialog");
            } else {
                showRemoveItemConfirmDialog(item,
                        () -> mFNBViewModel.removeItemFromCart(item),
                        null);
            }
        });
        builder.show();
    }
}
