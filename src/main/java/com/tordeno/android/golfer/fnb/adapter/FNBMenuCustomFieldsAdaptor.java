/*
 * Shows one editable row per FNBMenuCustomField, with a label and a text field. Typed text is
 * written straight into that field object's value, so the caller reads the entries back from the
 * same list it passed in. Each holder keeps its current TextWatcher so a rebind can detach it
 * before attaching one for the new field.
 */
package com.tordeno.android.golfer.fnb.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBMenuCustomField;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

import java.util.ArrayList;

public class FNBMenuCustomFieldsAdaptor extends RecyclerView.Adapter<FNBMenuCustomFieldsAdaptor.ViewHolder>
{
	private Context mContext;

	private ArrayList<FNBMenuCustomField> mCustomFields;

	private LayoutInflater mLayoutInflater;

	public FNBMenuCustomFieldsAdaptor(@NonNull Context context, ArrayList<FNBMenuCustomField> customFields)
	{
		mContext = context;
		mCustomFields = customFields;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new ViewHolder(mLayoutInflater.inflate(R.layout.fnb_custom_field_entry, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		FNBMenuCustomField customField = mCustomFields.get(position);

		// The label shows when there is a name or the field is required: a required field named
		// "Notes" reads "Notes (Required)", a required unnamed one reads "Required", and a field
		// with neither hides the label.
		if((customField.name != null && customField.name.length() > 0) || customField.required)
		{

			if(customField.required)
			{
				if(customField.name != null && customField.name.length() > 0)
				{
					holder.nameTextView.setText(customField.name + " (Required)");
				}
				else
				{
					holder.nameTextView.setText("Required");
				}
			}
			else
			{
				holder.nameTextView.setText(customField.name);
			}

			holder.nameTextView.setVisibility(View.VISIBLE);

		}
		else
		{
			holder.nameTextView.setVisibility(View.GONE);
		}

		holder.valueTextField.setHint(customField.placeholder);
		// The watcher of the field this row showed before goes first, so it gets neither this
		// field's text nor what is typed next.
		holder.valueTextField.removeTextChangedListener(holder.valueWatcher);
		// A null or empty value sets null, so the placeholder hint shows instead.
		holder.valueTextField.setText(customField.value != null && customField.value.length() > 0 ? customField.value : null);
		holder.valueWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each change replaces the field's value with the whole current text.
				customField.value = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};
		// The new watcher is attached only after setText, so restoring the stored value does not
		// write it back into the model.
		holder.valueTextField.addTextChangedListener(holder.valueWatcher);
	}

	@Override
	public int getItemCount()
	{
		return mCustomFields.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		CustomTextView nameTextView;

		public EditTextField valueTextField;

		TextWatcher valueWatcher;

		public ViewHolder(@NonNull View itemView)
		{
			super(itemView);

			nameTextView = itemView.findViewById(R.id.custom_field_entry_name_text_view);
			nameTextView.setTextSizeMultiplierWithCustomFont(FontType.MEDIUM, 16.0f);

			valueTextField = itemView.findViewById(R.id.custom_field_entry_value_text_field);
			valueTextField.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
		}
	}
}
