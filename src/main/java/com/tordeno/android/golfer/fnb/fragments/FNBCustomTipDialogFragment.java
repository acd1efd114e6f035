/*
 * Lets the user enter a custom tip, either as a currency amount typed in cents or as a percentage,
 * and hands the result to the parent fragment as a fraction. onCreate reads the cart subtotal and
 * the menu's currency formatter from the activity-scoped view model. onViewCreated wires the
 * buttons and a text watcher that previews the entry and enables confirm only when something is
 * typed. Switching between the two modes restyles the buttons and clears the input. onConfirmClick
 * converts the entry to a fraction (an amount is divided by the subtotal) and passes it to the
 * listener.
 */
package com.tordeno.android.golfer.fnb.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class FNBCustomTipDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The two values mCurrentOptionSelected can hold; every branch tests only for NORMAL_OPTION,
     * so any other value is handled as percentage entry.
     */
    private final static int NORMAL_OPTION = 0;

    private final static int PERCENTAGE_OPTION = 1;

    private FNBViewModel mViewModel;

    /**
     * Stays zero when the cart LiveData has no value, which makes an amount entry confirm as a
     * zero tip.
     */
    private BigDecimal mCartSubtotal = BigDecimal.ZERO;

    private Button mNormalOptionButton;

    private Button mPercentageOptionButton;

    private EditTextField mInputEditTextField;

    private TextView mInputTextView;

    private Button mConfirmButton;

    private FNBCustomTipDialogListener mListener;

    /**
     * The int default of 0 already equals NORMAL_OPTION, and onViewCreated also sets it explicitly
     * through updateOptionSelection.
     */
    private int mCurrentOptionSelected;

    private NumberFormat mNumberFormatter;

    public FNBCustomTipDialogFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
        // Scoped to the activity, so the cart and menu are the same instances that other fragments
        // of that activity use.
        mViewModel = new ViewModelProvider(requireActivity()).get(FNBViewModel.class);
        if (mViewModel.getCart().getValue() != null)
            mCartSubtotal = mViewModel.getCart().getValue().subtotal;
        mNumberFormatter = mViewModel.getMenu().getCurrencyNumberFormatter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fnb_custom_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Tapping outside the dialog does not dismiss it, so the cancel and confirm buttons are
        // the way to end it.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);

        CustomTextView customTipHeader = view.findViewById(R.id.custom_tip_header);
        customTipHeader.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 20f);

        mNormalOptionButton = view.findViewById(R.id.custom_tip_normal);
        mNormalOptionButton.setOnClickListener(this);
        // The currency symbol replaces the button's layout text only when the menu gives at least
        // a language and a country code.
        if (mViewModel.getMenu().getCurrencyLocaleStrings() != null && mViewModel.getMenu().getCurrencyLocaleStrings().length > 1)
            mNormalOptionButton.setText(Currency.getInstance(new Locale(mViewModel.getMenu().getCurrencyLocaleStrings()[0], mViewModel.getMenu().getCurrencyLocaleStrings()[1])).getSymbol());

        mPercentageOptionButton = view.findViewById(R.id.custom_tip_percentage);
        mPercentageOptionButton.setOnClickListener(this);

        mInputTextView = view.findViewById(R.id.custom_tip_textview);
        mInputEditTextField = view.findViewById(R.id.custom_tip_edit_text);
        mInputEditTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also runs when resetInput clears the field, and that empty text takes the else
                // branch, which blanks the preview and disables confirm.
                if (s.length() > 0) {
                    if (mCurrentOptionSelected == NORMAL_OPTION) {
                        // Amount entry is in cents, so typing 1250 previews as 12.50 in the menu
                        // currency.
                        BigDecimal tipAmount = new BigDecimal(s.toString()).divide(new BigDecimal(100));
                        mInputTextView.setText(mNumberFormatter.format(tipAmount));
                    }
                    else
                        mInputTextView.setText(String.format("%s%%", s));
                    // Any non-empty entry, including 0, enables confirm.
                    enableConfirmButton(true);
                }
                else {
                    mInputTextView.setText("");
                    enableConfirmButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button cancelButton = view.findViewById(R.id.custom_tip_cancel);
        cancelButton.setOnClickListener(this);

        mConfirmButton = view.findViewById(R.id.custom_tip_ok);
        mConfirmButton.setOnClickListener(this);

        enableConfirmButton(false);

        // Has to run after mConfirmButton and mInputEditTextField are assigned, because resetInput
        // uses both.
        updateOptionSelection(NORMAL_OPTION);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, so this dialog has to be shown from a fragment
            // that implements FNBCustomTipDialogListener; a parent of another type makes the cast
            // throw.
            mListener = (FNBCustomTipDialogListener) getParentFragment();
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Parent activity must implement FNBCustomTipDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the dialog no longer refers to the parent.
        mListener = null;
    }

    /**
     * The chosen mode's button gets the menu section colors and the other gets a white background
     * with section-colored text; the typed input is then discarded.
     */
    private void updateOptionSelection(int option) {
        if (option == NORMAL_OPTION) {
            mNormalOptionButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            mNormalOptionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            mPercentageOptionButton.setBackgroundColor(Color.WHITE);
            mPercentageOptionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        }
        else {
            mPercentageOptionButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            mPercentageOptionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            mNormalOptionButton.setBackgroundColor(Color.WHITE);
            mNormalOptionButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        }
        mCurrentOptionSelected = option;

        // Clearing is needed because the same digits mean cents in one mode and percent in the
        // other.
        resetInput();
    }

    private void onNormalOptionClick() {
        updateOptionSelection(NORMAL_OPTION);
    }

    private void onPercentageOptionClick() {
        updateOptionSelection(PERCENTAGE_OPTION);
    }

    private void resetInput() {
        if (mCurrentOptionSelected == NORMAL_OPTION) {
            // The hint is zero formatted in the menu currency, matching how amounts are previewed.
            mInputTextView.setHint(mNumberFormatter.format(0L));
        }
        else {
            mInputTextView.setHint("0%");
        }
        mInputEditTextField.setText("");
        enableConfirmButton(false);
    }

    /**
     * A disabled confirm button is also drawn in light gray, so the user can see it is inactive.
     */
    private void enableConfirmButton(boolean enable) {
        if (enable) {
            mConfirmButton.setEnabled(true);
            mConfirmButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        }
        else {
            mConfirmButton.setEnabled(false);
            mConfirmButton.setTextColor(Color.LTGRAY);
        }
    }

    private void onConfirmClick() {
        // Calculate the tip percentage
        // If the normal option was selected, calculate the new percentage using the subtotal
        BigDecimal tipPercentage;
        if (mCurrentOptionSelected == NORMAL_OPTION) {
            // Cents are turned into currency and then divided by the subtotal. 500 with a 25.00
            // subtotal gives 5.00 / 25.00 = 0.2000000000, at ten decimal places, half up. A zero
            // subtotal has no share to take, so the tip is zero.
            tipPercentage = mCartSubtotal.signum() == 0 ? BigDecimal.ZERO : new BigDecimal(mInputEditTextField.getText().toString())
                    .divide(new BigDecimal(100), 10, RoundingMode.HALF_UP)
                    .divide(mCartSubtotal, 10, RoundingMode.HALF_UP);
        }
        else {
            // A percentage entry of 15 becomes 0.1500000000, so both modes give the listener a
            // fraction of the subtotal.
            tipPercentage = new BigDecimal(mInputEditTextField.getText().toString())
                    .divide(new BigDecimal(100), 10, RoundingMode.HALF_UP);
        }
        mListener.onConfirmCustomTipClick(tipPercentage);
    }

    private void onCancelClick() {
        mListener.onCancelCustomTipClick();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; a click from any other view does nothing.
        final int id = view.getId();
        if (id == R.id.custom_tip_normal)
            onNormalOptionClick();
        else if (id == R.id.custom_tip_percentage)
            onPercentageOptionClick();
        else if (id == R.id.custom_tip_cancel)
            onCancelClick();
        else if (id == R.id.custom_tip_ok)
            onConfirmClick();
    }

    /**
     * Implemented by the parent fragment; onConfirmCustomTipClick receives the tip as a fraction,
     * for example 0.2 for twenty percent.
     */
    public interface FNBCustomTipDialogListener {
        void onCancelCustomTipClick();
        void onConfirmCustomTipClick(BigDecimal tipPercentage);
    }
}
