/*
 * Shows an order confirmation naming the menu passed in the Intent and closes when the done button
 * is tapped.
 */
package com.tordeno.android.golfer.fnb.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.models.FNBMenu;

/**
 * Confirms that an order was sent to the menu given in "fnb_order_complete_menu_key".
 */
public class FNBOrderCompleteActivity extends FragmentActivity
{
	public static final String FNB_ORDER_COMPLETE_MENU_KEY = "fnb_order_complete_menu_key";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fnb_order_complete);

		FNBMenu menu = getIntent().getParcelableExtra(FNB_ORDER_COMPLETE_MENU_KEY);
		TextView message = findViewById(R.id.fnb_order_complete_message);
		// Without a menu extra the message names the generic menu title instead.
		message.setText(getString(R.string.fnb_order_complete_message, menu != null ? menu.menuName : getString(R.string.fnb_menu_toolbar_title)));
		// Finishing sets no result, so the caller sees it as cancelled.
		findViewById(R.id.fnb_order_complete_done_button).setOnClickListener(view -> finish());
	}
}
