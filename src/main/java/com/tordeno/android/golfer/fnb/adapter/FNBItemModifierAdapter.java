/*
 * Feeds a RecyclerView from a mixed list of Objects: String rows become section headers,
 * FNBItemModifier rows a radio group of its options, FNBItemModifierOption rows a checkbox, and
 * AdapterViewType rows a comment field or a quantity stepper. getItemViewType picks the row kind
 * from the element's class, onCreateViewHolder inflates the matching layout, the ViewHolder looks
 * up only that kind's views, and onBindViewHolder fills them. Selection changes, comment text and
 * stepper values go out through FNBModifierListener instead of being written into the models here.
 * Menu flags read once in the constructor hide prices, drop the comment row and blank selection
 * drawables in view-only mode, and the adapter also tells StickyHeaderItemDecoration which row
 * heads each section.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBItemModifier;
import com.tordeno.android.golfer.fnb.models.FNBItemModifierOption;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.models.AdapterViewType;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;
import com.tordeno.android.widget.NumericStepperView;
import com.tordeno.android.widget.StickyHeaderItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;

public class FNBItemModifierAdapter extends RecyclerView.Adapter<FNBItemModifierAdapter.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderListener
{
	/**
	 * Returned by getItemViewType for AdapterViewType rows that should not show;
	 * onCreateViewHolder gives them a bare View and onBindViewHolder does nothing for them.
	 */
	private final int NO_VIEW = -1;

	private final int SECTION_HEADER = 0;

	private final int MODIFIER = 1;

	private final int SINGLE_SELECT_MODIFIER = 2;

	/**
	 * COMMENT and QUANTITY are public and are compared with AdapterViewType.viewType, so whoever
	 * builds the list must mark those rows with these same values.
	 */
	public static final int COMMENT = 3;

	public static final int QUANTITY = 4;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Shared with the caller by reference; each element's class decides its row type, and the list
	 * order is the on-screen order.
	 */
	private ArrayList<Object> mItems;

	private boolean mHidePrices;

	private boolean mDisableCommentsOnItems;

	/**
	 * Taken from menu.viewOnly: it removes comment and quantity rows, strips selection drawables
	 * and widens the radio button margin.
	 */
	private boolean mViewOnly;

	private FNBModifierListener mListener;

	private NumberFormat mNumberFormatter;

	public FNBItemModifierAdapter(@NonNull Context context, ArrayList<Object> items, FNBMenu menu, FNBModifierListener listener)
	{
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mItems = items;
		mHidePrices = menu.isHidePrices();
		mDisableCommentsOnItems = menu.disableItemLevelComments;
		mListener = listener;
		mNumberFormatter = menu.getCurrencyNumberFormatter();
		mViewOnly = menu.viewOnly;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		switch(viewType)
		{
			case SINGLE_SELECT_MODIFIER:
				return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_modifier_single_select_group_item, parent, false), viewType);
			case MODIFIER:
				return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_modifier_item, parent, false), viewType);
			case SECTION_HEADER:
				return new ViewHolder(mLayoutInflater.inflate(R.layout.header_item, parent, false), viewType);
			case COMMENT:
				return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_modifier_comment_item, parent, false), viewType);
			case QUANTITY:
				return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_modifier_numeric_stepper_item, parent, false), viewType);
			default:
				break;
		}

		// A NO_VIEW row gets an empty view, which binds nothing.
		return new ViewHolder(new View(mContext), viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		// Font settings are rebuilt on every bind; the size goes through the app's font multiplier
		// from a base of 17.
		Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
		float fontSize = ApplicationPS.sharedInstance.fontSizeWithMultiplier(17f);

		switch(holder.mViewType)
		{
			case QUANTITY:
			{
				// The stepper restarts at 1 on each bind; its value reaches the listener only
				// through the ViewHolder's increment and decrement callbacks.
				holder.mNumericStepperView.setInitialValue(1, 1);
			}
			break;
			case COMMENT:
			{
				AdapterViewType viewType = (AdapterViewType) mItems.get(position);
				// A stored comment is restored only when it is valid; otherwise the field keeps
				// whatever text it already had.
				if(Common.isStringValid(viewType.value))
				{
					holder.mCommentEditText.setText(viewType.value);
				}

				holder.mCommentEditText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// Each edit sends the whole trimmed text, so the listener always holds the
						// latest comment rather than a change.
						mListener.onCommentAdded(s.toString().trim());
					}
				});
			}
			break;
			case SINGLE_SELECT_MODIFIER:
			{
				// The group is rebuilt from scratch on each bind, since a recycled holder can
				// still hold another modifier's buttons and checked state.
				holder.mRadioGroup.removeAllViews();
				holder.mRadioGroup.clearCheck();

				FNBItemModifier modifier = (FNBItemModifier) mItems.get(position);
				int checkedId = 0;
				for(int index = 0; index < modifier.getModifierOptions().size(); index++)
				{
					// Ids start at 1 so that checkedId 0 can mean nothing is selected; three
					// options get the ids 1, 2 and 3.
					int id = index + 1;
					FNBItemModifierOption option = modifier.modifierOptions.get(index);
					RadioButton button = new RadioButton(mContext);

					if(mViewOnly)
					{
						button.setButtonDrawable(null);
					}

					button.setId(id);
					if(option.selected)
					{
						checkedId = id;
					}

					button.setTextSize(fontSize);
					button.setTypeface(typeface);
					button.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					// A positive adjustment is shown only when prices are not hidden; a negative
					// one takes the second branch either way and is printed as its absolute value
					// with the negative template; zero shows just the name.
					if(!mHidePrices && option.priceAdjustment > 0.0)
					{
						button.setText(String.format(mContext.getString(R.string.fnb_modifier_single_select_item), option.optionName, mNumberFormatter.format(option.priceAdjustment)));
					}
					else if(option.priceAdjustment < 0.0)
					{
						double absAdjust = Math.abs(option.priceAdjustment);
						button.setText(String.format(mContext.getString(R.string.fnb_modifier_negative_single_select_item), option.optionName, mNumberFormatter.format(absAdjust)));
					}
					else
					{
						button.setText(option.optionName);
					}

					// Disabled buttons are tinted white and enabled ones black.
					button.setButtonTintList(new ColorStateList(
							new int[][]{
									new int[]{-android.R.attr.state_enabled},
									new int[]{android.R.attr.state_enabled}
							},
							new int[]{
									Color.WHITE,
									Color.BLACK}));

					button.setOnClickListener(view ->
					{
						boolean isChecked;
						// Tapping the option that is already selected clears it, unless the
						// modifier is required, in which case the tap is ignored and the listener
						// is not called.
						if(option.selected)
						{
							if(modifier.isRequired)
							{
								return;
							}

							isChecked = false;
							holder.mRadioGroup.clearCheck();
						}
						else
						{
							isChecked = true;
						}

						// option.selected is not changed here; the listener gets the new state and
						// is left to update the model.
						mListener.onSingleModifierChecked(modifier, option, isChecked);
					});
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					// View-only buttons have no drawable, so their text gets a larger left margin.
					int leftMargin = mViewOnly ? 25 : 15;
					params.setMargins(leftMargin, 20, 0, 20);
					holder.mRadioGroup.addView(button, params);

					// Dividers go only between buttons: with three options, after ids 1 and 2 but
					// not after 3.
					if(id != modifier.getModifierOptions().size())
					{
						View divider = new View(mContext);
						divider.setBackgroundColor(mContext.getColor(R.color.greylighter));
						LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6);
						dividerParams.setMargins(15, 10, 0, 10);
						holder.mRadioGroup.addView(divider, dividerParams);
					}
				}

				// Checking only after every button is added lets the group find the id among its
				// children.
				if(checkedId > 0)
				{
					holder.mRadioGroup.check(checkedId);
				}
			}
			break;
			case MODIFIER:
			{
				FNBItemModifierOption option = (FNBItemModifierOption) mItems.get(position);

				// The old listener is detached first so that setting the recycled box's state does
				// not report a change for this position.
				holder.mCheckbox.setOnCheckedChangeListener(null);

				holder.mCheckbox.setChecked(option.selected);
				// The listener decides the final state: it receives the position and the inverse
				// of isChecked, and its return value is written back to the box.
				holder.mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> holder.mCheckbox.setChecked(mListener.selectModifier(position, !isChecked)));
				holder.mCheckbox.setTextSize(fontSize);
				holder.mCheckbox.setTypeface(typeface);
				holder.mCheckbox.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				if(!mHidePrices && option.priceAdjustment > 0.0)
				{
					holder.mCheckbox.setText(String.format(mContext.getString(R.string.fnb_modifier_single_select_item), option.optionName, mNumberFormatter.format(option.priceAdjustment)));
				}
				else
				{
					holder.mCheckbox.setText(option.optionName);
				}

				// The last option hides its divider but keeps its space, because INVISIBLE still
				// takes part in layout.
				if(option.isLastOption)
				{
					holder.mDivider.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.mDivider.setVisibility(View.VISIBLE);
				}
			}
			break;
			case SECTION_HEADER:
			{
				holder.mSectionName.setText((String) mItems.get(position));
			}
			break;
			default:
				break;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// Comment and quantity rows apply only outside view-only mode. A comment row with item
		// comments disabled, any such row in view-only mode, or any other AdapterViewType, maps
		// to NO_VIEW.
		if(mItems.get(position) instanceof AdapterViewType)
		{
			AdapterViewType viewType = (AdapterViewType) mItems.get(position);
			if(viewType.viewType == COMMENT && !mDisableCommentsOnItems && !mViewOnly)
			{
				return COMMENT;
			}
			else if(viewType.viewType == QUANTITY && !mViewOnly)
			{
				return QUANTITY;
			}

			return NO_VIEW;
		}
		else if(mItems.get(position) instanceof FNBItemModifierOption)
		{
			return MODIFIER;
		}
		else if(mItems.get(position) instanceof FNBItemModifier)
		{
			return SINGLE_SELECT_MODIFIER;
		}

		return SECTION_HEADER;
	}

	@Override
	public int getItemCount()
	{
		return mItems.size();
	}

	@Override
	public int getHeaderPositionForItem(int itemPosition)
	{
		// Walks back from itemPosition to the nearest header and returns 0 if none is found; with
		// headers at 0 and 4, item 6 gives 4 and item 3 gives 0.
		int headerPosition = 0;

		do
		{
			if(isHeader(itemPosition))
			{
				headerPosition = itemPosition;
				break;
			}

			itemPosition -= 1;
		}
		while(itemPosition >= 0);

		return headerPosition;
	}

	@Override
	public int getHeaderLayout(int headerPosition)
	{
		return R.layout.header_item;
	}

	@Override
	public void bindHeaderData(View header, int headerPosition)
	{
		// Only String rows are drawn into the sticky header; for any other row the header view
		// keeps its earlier text.
		if(mItems.get(headerPosition) instanceof String)
		{
			String data = (String) mItems.get(headerPosition);
			CustomTextView textView = header.findViewById(R.id.header_textview);
			textView.setTextSizeMultiplier(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.fnb_section_header_text_size));
			textView.enableAutoSize();
			textView.setText(data);
		}
	}

	@Override
	public boolean isHeader(int itemPosition)
	{
		// The last row never counts as a header, even when it is a String.
		if((itemPosition + 1) == getItemCount())
		{
			return false;
		}

		return mItems.get(itemPosition) instanceof String;
	}

	public interface FNBModifierListener
	{
		void onSingleModifierChecked(FNBItemModifier itemModifier, FNBItemModifierOption modifierOption, boolean isChecked);

		boolean selectModifier(int position, boolean isChecked);

		void onCommentAdded(String comment);

		void onQuantityUpdated(int quantity);
	}

	/**
	 * Looks up only the views of its own row type, so the fields of other types stay null;
	 * quantity rows also listen to the stepper.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements NumericStepperView.NumericStepperListener
	{
		int mViewType;

		CustomTextView mSectionName;

		RadioGroup mRadioGroup;

		CheckBox mCheckbox;

		View mDivider;

		View mCommentSpacer;

		EditTextField mCommentEditText;

		NumericStepperView mNumericStepperView;

		public ViewHolder(@NonNull View itemView, int viewType)
		{
			super(itemView);
			mViewType = viewType;

			switch(viewType)
			{
				case QUANTITY:
				{
					mNumericStepperView = itemView.findViewById(R.id.fnb_modifier_numeric_stepper);
					mNumericStepperView.setNumericStepperListener(this);
				}
				break;
				case COMMENT:
				{
					mCommentEditText = itemView.findViewById(R.id.fnb_modifier_comment_edittext);
					mCommentSpacer = itemView.findViewById(R.id.fnb_modifier_comment_spacer);
				}
				break;
				case SINGLE_SELECT_MODIFIER:
				{
					mRadioGroup = itemView.findViewById(R.id.fnb_modifier_groups);
				}
				break;
				case MODIFIER:
				{
					mCheckbox = itemView.findViewById(R.id.fnb_item_modifier_checkbox);
					// In view-only mode the checkbox drawable is removed once, at creation,
					// leaving only the text.
					if(mViewOnly)
					{
						mCheckbox.setButtonDrawable(null);
					}
					mDivider = itemView.findViewById(R.id.fnb_modifier_divider);
				}
				break;
				case SECTION_HEADER:
				{
					mSectionName = itemView.findViewById(R.id.header_textview);
					mSectionName.setTextSizeMultiplier(ResourcesCompat.getFloat(mContext.getResources(), R.dimen.fnb_section_header_text_size));
					mSectionName.enableAutoSize();
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void onDecrementClicked(NumericStepperView numericStepperView)
		{
			// Both stepper buttons report the stepper's current value, not a step.
			if(mListener != null)
			{
				mListener.onQuantityUpdated(numericStepperView.getValue());
			}
		}

		@Override
		public void onIncrementClicked(NumericStepperView numericStepperView)
		{
			if(mListener != null)
			{
				mListener.onQuantityUpdated(numericStepperView.getValue());
			}
		}
	}
}
