/*
 * Shows one food-and-beverage menu handed in through the launching intent, with a tabbed pager, a
 * cart indicator, item-detail and checkout screens stacked in one fragment container, and order
 * submission. onCreate reads the title and menu extras, builds a view model keyed by member ID and
 * menu, and lets setupUI wire the views. The enter transition stays postponed until the banner
 * image loads or fails, and a transition overlay then fades away to reveal the cart bar. The cart
 * LiveData drives the indicator, and every back path goes through handleBackRequested.
 * startProgress and endProgress share a single progress-dialog field.
 */
package com.tordeno.android.golfer.fnb.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBMenuViewPagerAdapter;
import com.tordeno.android.golfer.fnb.fragments.FNBCheckoutFragment;
import com.tordeno.android.golfer.fnb.fragments.FNBItemDetailFragment;
import com.tordeno.android.golfer.fnb.fragments.FNBMenuFragment;
import com.tordeno.android.golfer.fnb.models.FNBCart;
import com.tordeno.android.golfer.fnb.models.FNBCheckoutInfo;
import com.tordeno.android.golfer.fnb.models.FNBHistoricalOrder;
import com.tordeno.android.golfer.fnb.models.FNBItem;
import com.tordeno.android.golfer.fnb.models.FNBItemModifier;
import com.tordeno.android.golfer.fnb.models.FNBItemModifierOption;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.models.FNBOrder;
import com.tordeno.android.golfer.fnb.services.FNBService;
import com.tordeno.android.golfer.fnb.viewmodel.FNBViewModel;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FNBMainActivity extends FragmentActivity implements FNBMenuFragment.FNBMenuListener, FNBCheckoutFragment.FNBCheckoutListener
{
	/**
	 * Intent extra keys; FNB_MENU_KEY must carry a Parcelable FNBMenu, because setupUI
	 * dereferences mMenu without a null check.
	 */
	public static final  String FNB_TITLE_KEY = "fnb_title";
	public static final  String FNB_MENU_KEY = "menu";
	private String         mFNBTitle;
	private FNBMenu        mMenu;
	private FNBViewModel   mViewModel;
	/**
	 * At most one dialog exists at a time: startProgress dismisses any earlier one, and
	 * endProgress nulls the field so repeated calls do nothing.
	 */
	private ProgressDialog progressDialog;

	private FNBMenuViewPagerAdapter mViewPagerAdapter;

	/**
	 * Hidden at start, shown once the overlay fade ends, hidden while a detail or checkout
	 * fragment covers the pager, and shown again after a back navigation.
	 */
	RelativeLayout mCartContainer;
	View           mTransitionLayout;
	private View   mCartIndicator;
	private Button mCallMenuButton;
	private TextView mToolbarTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fnb_main);

		// Every branch of the banner load in setupUI calls supportStartPostponedEnterTransition,
		// so the postponed transition is always released, even when no banner URL is set.
		supportPostponeEnterTransition();
		mFNBTitle = getIntent().getStringExtra(FNB_TITLE_KEY);
		mMenu = getIntent().getParcelableExtra(FNB_MENU_KEY);
		// The factory receives the application, the member ID and the parsed menu, and the
		// provider scopes the view model to this activity.
		mViewModel = new ViewModelProvider(this, FNBViewModel.getFactory(getApplication(), Common.getMemberID(this), mMenu)).get(FNBViewModel.class);
		mViewPagerAdapter = new FNBMenuViewPagerAdapter(this, mMenu);
		setupUI();

		// The snooze prompt appears 1.5 s after creation so it does not compete with the opening
		// transition.
		new Handler().postDelayed(() -> showMenuDetailDialog(), 1500);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses any spinner still showing so it is not left attached to a destroyed activity.
		endProgress();
	}

	private void setupUI()
	{
		mCartContainer = findViewById(R.id.fnb_main_cart_container);
		mCartContainer.setVisibility(View.GONE);

		mCartIndicator = findViewById(R.id.fnb_main_checkout_indicator);
		mCartIndicator.setVisibility(View.GONE);

		mCallMenuButton = findViewById(R.id.fnb_call_menu_button);

		ImageView appBarImage = findViewById(R.id.fnb_main_appbar_image);
		if(mMenu.bannerUrl != null && mMenu.bannerUrl.length() > 0)
			Picasso.get().load(mMenu.bannerUrl).into(appBarImage);
		Toolbar toolbar = findViewById(R.id.fnb_main_toolbar);
		toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

		mToolbarTextView = findViewById(R.id.fnb_main_toolbar_text);
		mToolbarTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
		mToolbarTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
		setToolbarTitle();

		// The overlay repeats the menu name and time with shared-element transition names, so the
		// entering transition lands on it before it fades out.
		mTransitionLayout = findViewById(R.id.fnb_main_transition_container);
		
		CustomTextView transName = mTransitionLayout.findViewById(R.id.fnb_main_trans_name);
		transName.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, ResourcesCompat.getFloat(getResources(), R.dimen.fnb_menu_name_text_size));
		transName.setText(mMenu.menuName);
		transName.setTransitionName(getString(R.string.fnb_menu_transition_name));

		LinearLayout infoContainer = mTransitionLayout.findViewById(R.id.fnb_main_trans_time_container);
		infoContainer.setTransitionName(getString(R.string.fnb_menu_transition_container));

		// View-only menus drop the clock icon and show the view-only label; other menus show the
		// closing time when known, or else a generic open status.
		if(mMenu.viewOnly)
		{
			ImageView timeImage = mTransitionLayout.findViewById(R.id.fnb_main_trans_time_icon);
			timeImage.setVisibility(View.GONE);
		}

		CustomTextView time = mTransitionLayout.findViewById(R.id.fnb_main_trans_time);
		time.setTextSizeMultiplier(ResourcesCompat.getFloat(getResources(), R.dimen.fnb_availability_text_size));
		if(!mMenu.viewOnly)
		{
			if(mMenu.closeDateTime != null)
				time.setText(getString(R.string.fnb_select_menu_location_open_until_time, mMenu.closeDateTime));
			else
				time.setText(getString(R.string.fnb_menu_open_status));
		}
		else time.setText(R.string.fnb_view_only);

		ImageView transBack = mTransitionLayout.findViewById(R.id.fnb_main_trans_background);
		transBack.setTransitionName(mMenu.menuName);
		if(mMenu.bannerUrl != null && mMenu.bannerUrl.length() > 0)
		{
			// noFade stops Picasso from fading the bitmap in, so the image is fully drawn when the
			// postponed transition starts.
			Picasso.get().load(mMenu.bannerUrl).noFade().into(transBack, new Callback()
			{
				@Override
				public void onSuccess()
				{
					supportStartPostponedEnterTransition();
					hideTransitionLayout();
				}

				// A failed load still releases the transition and hides the overlay, so the screen
				// never stays postponed.
				@Override
				public void onError(Exception e)
				{
					supportStartPostponedEnterTransition();
					hideTransitionLayout();
				}
			});
		}
		else
		{
			supportStartPostponedEnterTransition();
			hideTransitionLayout();
		}

		// The permanent header under the overlay repeats the same name and time logic as the
		// overlay.
		CustomTextView name = findViewById(R.id.fnb_main_name);
		name.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, ResourcesCompat.getFloat(getResources(), R.dimen.fnb_menu_name_text_size));
		name.setText(mMenu.menuName);

		if(mMenu.viewOnly)
		{
			ImageView timeImage = findViewById(R.id.fnb_main_time_icon);
			timeImage.setVisibility(View.GONE);
		}

		CustomTextView timeText = findViewById(R.id.fnb_main_time);
		timeText.setTextSizeMultiplier(ResourcesCompat.getFloat(getResources(), R.dimen.fnb_availability_text_size));
		if(!mMenu.viewOnly)
		{
			if(mMenu.closeDateTime != null)
				timeText.setText(getString(R.string.fnb_select_menu_location_open_until_time, mMenu.closeDateTime));
			else
				timeText.setText(getString(R.string.fnb_menu_open_status));
		}
		else timeText.setText(getString(R.string.fnb_view_only));

		ImageButton button = findViewById(R.id.fnb_main_toolbar_button);
		button.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());
		ImageButton cart = findViewById(R.id.fnb_main_toolbar_cart_button);
		cart.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

		// View-only menus have no cart; the call button appears only when the menu reports a valid
		// phone number, and it launches a call to contactPhoneNumber.
		if(mMenu.viewOnly)
		{
			cart.setVisibility(View.GONE);

			if(mMenu.hasValidPhoneNumber())
			{
				mCartIndicator.setVisibility(View.GONE);

				mCallMenuButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
				mCallMenuButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
				mCallMenuButton.setVisibility(View.VISIBLE);
				mCallMenuButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						LauncherFactory.CreateLauncher(FNBMainActivity.this, null, false, "", "", "call", new String[]{mMenu.contactPhoneNumber}).run();
					}
				});
			}
		}

		TabLayout tabLayout = findViewById(R.id.fnb_main_tab_layout);
		ViewPager2 viewPager = findViewById(R.id.fnb_main_viewpager);
		// Swiping is disabled, so pages change only through the tabs.
		viewPager.setUserInputEnabled(false);
		viewPager.setAdapter(mViewPagerAdapter);
		// Position 2 is titled "Search" for view-only menus and "Previous" otherwise, and position
		// 3 is always "Search".
		new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			if(position == 0) tab.setText("Menu");
			else if(position == 1) tab.setText("Favorites");
			else if(position == 2) {
				if(mMenu.viewOnly == true) {
					tab.setText("Search");
				} else {
					tab.setText("Previous");
				}
			}
			else if(position == 3) tab.setText("Search");
		}).attach();

		// The indicator is visible whenever the cart holds at least one item; the observer is tied
		// to this activity's lifecycle.
		mViewModel.getCart().observe(this, currentCart -> {
			if(currentCart.items.size() > 0) mCartIndicator.setVisibility(View.VISIBLE);
			else mCartIndicator.setVisibility(View.GONE);
		});
	}

	/**
	 * Per-menu snooze counter stored in private preferences. A stored 0 or a missing key shows the
	 * prompt, and the runnable passed to the dialog resets the counter to 1. Each later launch
	 * increments the counter until it exceeds menuDetailPromptSnoozeCount. With a snooze count of
	 * 2, the stored values run 0 (shown), 1→2, 2→3, then 3 (shown). A menu with no prompt message
	 * clears the key, so a future message shows immediately.
	 */
	private void showMenuDetailDialog()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(Common.isStringValid(mMenu.menuDetailPromptMessage))
		{
			int count = sharedPreferences.getInt(mMenu.getMenuDetailDialogSnoozeKey(), 0);
			if(count > mMenu.menuDetailPromptSnoozeCount || count == 0)
			{
				Common.showAlertDialog(this, mMenu.menuDetailPromptTitle, mMenu.menuDetailPromptMessage, "OK",
									   null,
									   () -> editor.putInt(mMenu.getMenuDetailDialogSnoozeKey(), 1).apply(),
									   null, null);
			}
			else editor.putInt(mMenu.getMenuDetailDialogSnoozeKey(), ++count).apply();
		}
		else if(sharedPreferences.contains(mMenu.getMenuDetailDialogSnoozeKey()))
		{
			editor.remove(mMenu.getMenuDetailDialogSnoozeKey()).apply();
		}
	}

	public void startProgress(String message)
	{
		startProgress(message, null);
	}

	/**
	 * The dialog can be cancelled only when a cancel listener is supplied; otherwise it blocks
	 * until endProgress.
	 */
	public void startProgress(String message, DialogInterface.OnCancelListener cancelListener)
	{
		if(progressDialog != null) progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelListener != null);

		if(cancelListener != null)
		{
			progressDialog.setOnCancelListener(cancelListener);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	public void endProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Waits 1200 ms, fades the overlay to transparent over 500 ms, and only then removes it and
	 * reveals the cart bar, about 1.7 s after the banner settles.
	 */
	private void hideTransitionLayout()
	{
		new Handler().postDelayed(() -> mTransitionLayout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				mTransitionLayout.setVisibility(View.GONE);
				mCartContainer.setVisibility(View.VISIBLE);
			}
		}), 1200);
	}

	/**
	 * Fragment-aware back handling. With no fragment over the pager and a non-empty cart, a dialog
	 * offers Checkout, which runs onCartClicked(null), or Leave Menu, which performs the default
	 * back. A checkout fragment in custom-fields mode steps back to order details instead of being
	 * popped. Every other case falls through to the default back, then restores the cart bar and
	 * title.
	 */
	private void handleBackRequested()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fnb_main_fragment_container);
		if(null == fragment)
		{
			FNBCart cart = mViewModel.getCart().getValue();
			// The cart LiveData may not have a value yet; a null cart counts as zero items.
			Integer itemCount = cart != null ? cart.itemCount() : 0;
			if(itemCount > 0)
			{
				// One item gives "1 item ... that has", three give "3 items ... that have".
				String message = "You have " + itemCount.toString() + " item" + (itemCount == 1 ? "" : "s") + " in your cart that " + (itemCount == 1 ? "has" : "have") + " not been submitted. Please checkout to to submit your order.";
				Runnable cancelRunnable = () -> {
					super.onBackPressed();
					mCartContainer.setVisibility(View.VISIBLE);
					mToolbarTextView.setText("Food and Beverage");
				};
				Common.showAlertDialog(this, "Place Your Order", message, "Checkout", "Leave Menu", () -> onCartClicked(null), cancelRunnable, null);
				// Returning here keeps the default back from running until the user picks a dialog
				// option.
				return;
			}
		}
		else
		{
			if(fragment instanceof FNBCheckoutFragment)
			{
				FNBCheckoutFragment checkoutFragment = (FNBCheckoutFragment)fragment;
				if(checkoutFragment.getViewMode() == FNBCheckoutFragment.FNB_CHECKOUT_VIEW_MODE_CUSTOM_FIELDS)
				{
					checkoutFragment.updateViewMode(FNBCheckoutFragment.FNB_CHECKOUT_VIEW_MODE_ORDER_DETAILS);
					return;
				}
			}
		}

		// With a fragment on the back stack this pops it; otherwise it leaves the activity.
		super.onBackPressed();
		mCartContainer.setVisibility(View.VISIBLE);
		setToolbarTitle();
	}

	/**
	 * Falls back to the resource title when the title extra is absent or fails
	 * Common.isStringValid.
	 */
	private void setToolbarTitle()
	{
		if(Common.isStringValid(mFNBTitle))
		{
			mToolbarTextView.setText(mFNBTitle);
		} else
		{
			mToolbarTextView.setText(getString(R.string.fnb_menu_toolbar_title));
		}
	}

	@Override
	public void onBackPressed()
	{
		handleBackRequested();
	}

	/**
	 * The toolbar back button follows the same rules as the system back key.
	 */
	public void onBackClicked(View v)
	{
		handleBackRequested();
	}

	/**
	 * The view argument is unused, which lets the leave-menu dialog call this with null. A
	 * non-empty cart is required. The checkout info request sends the member ID and menu ID, and a
	 * flag that is true only when the menu's receival options mode is AUTO.
	 */
	public void onCartClicked(View view)
	{
		if(null != mViewModel.getCart().getValue() && mViewModel.getCart().getValue().items.size() > 0)
		{
			startProgress("Loading cart...");
			FNBService fnbService = Common.getRetrofit(this).create(FNBService.class);
			Call<FNBCheckoutInfo> call = fnbService.getCheckoutInfo(Common.getMemberID(this), mViewModel.getMenu().menuId,
																	mViewModel.getMenu().orderReceivalOptionsMode == FNBMenu.OrderReceivalOptionsMode.AUTO);
			call.enqueue(new retrofit2.Callback<FNBCheckoutInfo>()
			{
				@Override
				public void onResponse(retrofit2.Call<FNBCheckoutInfo> call, Response<FNBCheckoutInfo> response)
				{
					// The spinner closes before the status is checked, so it never stays up after
					// either outcome.
					endProgress();
					if(!response.isSuccessful())
					{
						Toast.makeText(FNBMainActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
						return;
					}
					// The checkout screen is pushed on the back stack, so back pops it through
					// handleBackRequested and restores the title and cart bar.
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Fragment fragment = new FNBCheckoutFragment(response.body());

					ft.setCustomAnimations(R.anim.slide_left_anim, R.anim.no_change_anim, R.anim.no_change_anim, R.anim.slide_out_right);
					ft.replace(R.id.fnb_main_fragment_container, fragment);
					ft.addToBackStack(null);
					ft.commit();
					mToolbarTextView.setText("Checkout");
					mCartContainer.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(retrofit2.Call<FNBCheckoutInfo> call, Throwable t)
				{
					endProgress();
					Toast.makeText(FNBMainActivity.this, "Sorry, something went wrong", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else Toast.makeText(this, "No Items in Order", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the item detail as a slide-up fragment on the back stack, and hides the cart bar until
	 * back is pressed.
	 */
	@Override
	public void onMenuItemClicked(FNBItem item)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FNBItemDetailFragment fragment = new FNBItemDetailFragment().newInstance(item);
		ft.setCustomAnimations(R.anim.slide_up_anim, R.anim.no_change_anim, R.anim.no_change_anim, R.anim.slide_down_anim);
		ft.replace(R.id.fnb_main_fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
		mCartContainer.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds a past order line from the current menu. The search uses the historical name and
	 * must return exactly one item; zero or several matches end in the "Unable to Show Item"
	 * toast. The item's special instructions are copied over, and its image fields are copied only
	 * when the historical image URL is valid.
	 */
	@Override
	public void onPreviousItemClicked(FNBHistoricalOrder.FNBHistoricalOrderItem previousItem)
	{
		FNBItem item = null;
		ArrayList<FNBItem> foundItems =  mMenu.searchItems(previousItem.name, true);
		if(foundItems.size() == 1)
		{
			item = foundItems.get(0);
			item.comments = previousItem.specialInstructions;

			if(Common.isStringValid(previousItem.itemImageUrl))
			{
				item.itemImageUrl = previousItem.itemImageUrl;
				item.itemImageWidthPixels = previousItem.itemImageWidthPixels;
				item.itemImageHeightPixels = previousItem.itemImageHeightPixels;
			}

			if(null != item.modifiers && item.modifiers.size() > 0)
			{
				// Each historical option is matched to the first modifier whose name equals it,
				// ignoring case. Each modifier option whose name appears in the selections is then
				// toggled. For example, a past "Size" entry with selections ["Large"] matches a
				// "size" modifier and toggles its "Large" option.
				for(FNBHistoricalOrder.FNBHistoricalOrderItemModifier modifier : previousItem.options)
				{
					FNBItemModifier potentialModifier = null;
					for(FNBItemModifier currentModifier : item.modifiers)
					{
						if(currentModifier.itemName.equalsIgnoreCase(modifier.name))
						{
							potentialModifier = currentModifier;
							break;
						}
					}

					if(null != potentialModifier)
					{
						for(int i = 0; i < potentialModifier.getModifierOptions().size(); ++i)
						{
							FNBItemModifierOption subModifier = potentialModifier.modifierOptions.get(i);
							if(modifier.selections.contains(subModifier.optionName))
							{
								potentialModifier.toggleSelectionOfOptionAtIndex(i);
							}
						}
					}
				}
			}
		}

		if(null != item)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			FNBItemDetailFragment fragment = new FNBItemDetailFragment().newInstance(item);
			ft.setCustomAnimations(R.anim.slide_up_anim, R.anim.no_change_anim, R.anim.no_change_anim, R.anim.slide_down_anim);
			ft.replace(R.id.fnb_main_fragment_container, fragment);
			ft.addToBackStack(null);
			ft.commit();
			mCartContainer.setVisibility(View.GONE);
		}
		else Toast.makeText(this, "Unable to Show Item", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Success saves the custom-field entries, opens the completion screen with the menu, returns
	 * RESULT_OK and finishes. A failure only shows a toast, so the user stays on the checkout
	 * screen and can try again.
	 */
	@Override
	public void submitOrder(FNBOrder order)
	{
		startProgress("Sending order...");
		mViewModel.submitFnbOrder(order, new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response)
			{
				endProgress();
				if(response.isSuccessful())
				{
					order.saveCustomFieldsEntries(FNBMainActivity.this);

					Intent intent = new Intent(FNBMainActivity.this, FNBOrderCompleteActivity.class);
					intent.putExtra("fnb_order_complete_menu_key", mMenu);
					startActivity(intent);

					setResult(RESULT_OK);
					finish();
				}
				else
				{
					Toast.makeText(FNBMainActivity.this, "Sorry, something went wrong when attempting to send your order", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t)
			{
				endProgress();
				Toast.makeText(FNBMainActivity.this, "Sorry, something went wrong when attempting to send your order", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A voided order takes the normal back path, so a checkout fragment in custom-fields mode
	 * first steps back to order details.
	 */
	@Override
	public void orderVoided()
	{
		onBackPressed();
	}
}
