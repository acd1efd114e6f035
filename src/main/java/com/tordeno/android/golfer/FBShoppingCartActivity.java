/*
 * Shows an order cart handed in as a JSON string in the intent extras, and prices it: subtotal,
 * two service charges, tax, a default or typed tip, and total. It then posts the order to a web
 * API. onCreate reads the extras and sets a canceled result that carries the incoming cart, then
 * calls loadCart. loadCart rebuilds the list, a footer of totals and, when order options exist, a
 * header with an option picker; removeItem calls it again after dropping an item. The gratuity
 * watcher and the send action both read the totals and service-charge fields that loadCart leaves
 * behind, so loadCart must run before either is used.
 */
package com.tordeno.android.golfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.WebRequest;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBShoppingCartActivity extends AppCompatActivity {

	private static final String TAG = "FBShoppingCartActivity";
	
	/**
	 * -1 means no round; it picks the order URL without a round segment when sending.
	 */
	private int roundID;
	private String menuCode;
	private JSONArray cartItems;
	private double discount;
	private double tax;
	private double serviceCharge;
	private String serviceChargeType;
	private String serviceChargeName;
	/**
	 * The charge amounts in currency, not the rates: loadCart rewrites them on each call, and the
	 * gratuity watcher and the send action read them.
	 */
	private double serviceChargeFinal;
	private double serviceCharge2;
	private double serviceChargeFinal2;
	private String serviceCharge2Type;
	private String serviceCharge2Name;
	private boolean tippingEnabled;
	private boolean hidePrices;
	private String currencyLocale;
	private NumberFormat currencyFormat;
	private String orderOptionsLabel;
	/**
	 * The lines of orderOptions; the picker dialog's chosen index points into this array.
	 */
	private String[] orderOptionsArray;
	private String orderOptions;
	private boolean orderOptionsRequired;
	/**
	 * Stays null until an option is picked, which the required-option check on send relies on.
	 */
	private String chosenOrderOption;
	/**
	 * Both views are replaced on every loadCart; the list removes the previous ones by reference
	 * before adding the new ones.
	 */
	private View footerView;
	private View headerView;
	private String customFBMessage;
	
	/**
	 * loadCart writes these, the gratuity watcher overwrites cartGratuity and cartTotal, and the
	 * send action reads tax and gratuity from here.
	 */
	private double cartSubtotal = 0;
	private double cartTax = 0;
	private double cartGratuity = 0;
	private double cartTotal = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbshopping_cart);
		try {
			getSupportActionBar().show();
		} catch (Exception e) {}
		// Assumes the launching intent carries extras; getExtras() is dereferenced with no check.
		Bundle data = getIntent().getExtras();
		roundID = data.getInt("round_id", -1);
		menuCode = data.getString("menu_code");
		discount = data.getDouble("discount");
		tax = data.getDouble("tax");
		serviceCharge = data.getDouble("service_charge", 0);
		// A missing type reads as an unknown one (see loadCart), and missing order options as none.
		serviceChargeType = data.getString("service_charge_type", "");
		serviceChargeName = data.getString("service_charge_name");
		serviceCharge2 = data.getDouble("service_charge_2", 0);
		serviceCharge2Type = data.getString("service_charge_type_2", "");
		serviceCharge2Name = data.getString("service_charge_name_2");
		orderOptions = data.getString("order_options", "");
		orderOptionsLabel = data.getString("order_options_label");
		orderOptionsRequired = data.getBoolean("order_options_required");
		tippingEnabled = data.getBoolean("tipping_enabled");
		hidePrices = data.getBoolean("hide_prices");
		currencyLocale = data.getString("currency_locale");
		customFBMessage = data.getString("custom_fb_message");
		// From API 21 the currency format follows the locale tag, so "en-US" turns 12.5 into
		// "$12.50". Older devices get a plain number with two decimals, "12.50", and no symbol.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			currencyFormat = NumberFormat.getCurrencyInstance(Locale.forLanguageTag(currencyLocale));
		} else {
			currencyFormat = NumberFormat.getNumberInstance();
			currencyFormat.setMaximumFractionDigits(2);
			currencyFormat.setMinimumFractionDigits(2);

		}
		Log.d(TAG,"roundID: "+roundID+
				", menuCode:"+menuCode+
				", discount:"+discount+
				", tax:"+tax+
				", tippingEnabled:"+tippingEnabled+
				", Service Charge:"+serviceCharge+
				", Service Charge type:"+serviceChargeType);
		// A missing or unparseable cart becomes an empty array instead of stopping the activity.
		try {	
			cartItems = new JSONArray(data.getString("cart_items"));
		} catch (Exception ex) {
			cartItems = new JSONArray();
		}
		// The default result is canceled but carries the unchanged cart string, so leaving with
		// Back still returns the cart.
		Intent result = new Intent();
		result.putExtra("cart_items", data.getString("cart_items"));
		setResult(RESULT_CANCELED,result);
		loadCart();
		// This is the footer loadCart just inflated; its tip fields are hidden again when tipping
		// is off.
		EditText gratuity = footerView.findViewById(R.id.fbshopping_cart_footer_gratuity);
		TextView gratuityLabel = footerView.findViewById(R.id.fbshopping_cart_footer_gratuity_label);
		gratuity.addTextChangedListener(getGratuityFormatter());
		if (!tippingEnabled) {
			gratuity.setVisibility(View.GONE);
			gratuityLabel.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * The watcher captures the gratuity and total views of the footer that exists at call time, so
	 * it must be created after loadCart inflates the footer it is meant to track.
	 */
	private TextWatcher getGratuityFormatter() {
		final EditText gratuity = footerView.findViewById(R.id.fbshopping_cart_footer_gratuity);
		final TextView total = footerView.findViewById(R.id.fbshopping_cart_footer_total);
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Empty or non-numeric text counts as 0, so clearing the field drops the
					// default tip. With subtotal 50, tax 4 and no service charges, typing "7.5"
					// gives a total of 61.5.
					cartGratuity = Double.valueOf(gratuity.getText().toString());
				} catch (Exception ex) {
					cartGratuity = 0;
				}
				// Same rule as the first total: the service charges as loadCart computed them
				cartTotal = cartSubtotal + cartTax + cartGratuity + serviceChargeFinal + serviceChargeFinal2;
				total.setText("Total: " + currencyFormat.format(cartTotal));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int end, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
	}
	
	/*
	 * This function loads the current cart. Called at the beginning and again if an item was removed from the cart.
	 */
	private void loadCart() {
		ListView menuItems = findViewById(R.id.fbshopping_cart_listview);
		List<Map<String,?>> data = new ArrayList<Map<String,?>>();
		try {
			// Resetting here keeps a reload after a removal from adding onto the old sums.
			cartSubtotal = 0;
			cartTax = 0;
			cartGratuity = 0;
			cartTotal = 0;
			
			serviceChargeFinal = 0;
			serviceChargeFinal2 = 0;
			
			
			// Each item needs name, description, price and menu_item_id. A missing key throws
			// before the old footer is removed, so the list stays as it was.
			for (int i = 0; i < cartItems.length(); i++) {
				JSONObject item = cartItems.getJSONObject(i);
				Map<String, String> datum = new HashMap<String, String>();
				// The position in cartItems; CartItemViewBinder stores it on the remove button and
				// removeItem reads it back.
				datum.put("index", String.valueOf(i));
				datum.put("name", item.getString("name"));
				datum.put("description", item.getString("description"));
				datum.put("price", currencyFormat.format(item.getDouble("price")));
				datum.put("menu_item_id", item.getString("menu_item_id"));
				data.add(datum);
				cartSubtotal += item.getDouble("price");
			}
			// Removing the previous footer and header keeps repeated loads from stacking them.
			menuItems.removeFooterView(footerView);
			menuItems.removeHeaderView(headerView);
			
			// Example: a type of "percentage" with rate 10 on a subtotal of 40 gives 4.0, while
			// "fixed" with 5 gives 5 whatever the subtotal is.
			if(serviceChargeType.contentEquals("fixed")){
				serviceChargeFinal = serviceCharge;
			} else if(serviceChargeType.contentEquals("percentage")) {
				serviceChargeFinal = cartSubtotal * (serviceCharge / 100);
			} else if(serviceChargeType.contentEquals("none")){
				serviceChargeFinal = 0;
			} else {
				// Default to percentage for backwards compatibility
				serviceChargeFinal = cartSubtotal * (serviceCharge / 100);
				Log.w(TAG, "Service charge 1 type not found, defaulting to percentage for backwards compatibility");
			}

			// The second charge has no "none" case, and any type other than fixed or percentage,
			// including a missing one, gives 0.
			if(serviceCharge2Type.contentEquals("fixed")){
				serviceChargeFinal2 = serviceCharge2;
			} else if(serviceCharge2Type.contentEquals("percentage")){
				serviceChargeFinal2 = cartSubtotal * (serviceCharge2 / 100);
			} else {
				serviceChargeFinal2 = 0;
				Log.w(TAG, "Service charge type not found");
			}
			
			// Default tip to 20% when the service charge is no more than 0.01 (no service charge)
			// and the prices, with the tip field, are shown
			if (tippingEnabled && !hidePrices && Math.abs(serviceChargeFinal) <= 0.01) {
				// Example: a subtotal of 40 with no service charge gives a default tip of 8.0.
				cartGratuity = cartSubtotal * 0.2;
			} else {
				cartGratuity = 0;
			}
			// Include service charge in calculation for tax
			cartTax = (cartSubtotal + serviceChargeFinal + serviceChargeFinal2) * (tax / 100);

			// Add whatever the service charge is to the total
			cartTotal = cartSubtotal + cartTax + cartGratuity + serviceChargeFinal + serviceChargeFinal2;
			
			// Create footer to display subtotal, tax, etc...
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent so the list can take it as a footer.
			footerView = inflater.inflate(R.layout.fbshopping_cart_footer, null, false);
			TextView subtotal = footerView.findViewById(R.id.fbshopping_cart_footer_subtotal);
			TextView tax = footerView.findViewById(R.id.fbshopping_cart_footer_tax);
			EditText gratuity = footerView.findViewById(R.id.fbshopping_cart_footer_gratuity);
			TextView gratuityLabel = footerView.findViewById(R.id.fbshopping_cart_footer_gratuity_label);
			TextView total = footerView.findViewById(R.id.fbshopping_cart_footer_total);
			TextView serviceChargeTextView = footerView.findViewById(R.id.fbshopping_cart_service_charge);
			TextView serviceCharge2TextView = footerView.findViewById(R.id.fbshopping_cart_service_charge_2);


			// Inflated on every load but added to the list only when order options exist.
			headerView = inflater.inflate(R.layout.fbshopping_cart_header, null, false);
			// With prices hidden, the subtotal view holds instructions instead, and cartGratuity
			// stays 0 because the default-tip condition needs prices shown.
			if (hidePrices) {
				subtotal.setText("Once you have confirmed your selections, touch Send Order in the top right corner.");
				tax.setVisibility(View.GONE);
				total.setVisibility(View.GONE);
				gratuityLabel.setVisibility(View.GONE);
				gratuity.setVisibility(View.GONE);
				serviceChargeTextView.setVisibility(View.GONE);
				serviceCharge2TextView.setVisibility(View.GONE);
			} else {
				if (!tippingEnabled) {
					gratuity.setVisibility(View.GONE);
					gratuityLabel.setVisibility(View.GONE);
				}
				// Amounts of 0.01 or less count as no charge and hide the line.
				if (Math.abs(serviceChargeFinal) > 0.01) {
					// The name is joined to the amount with nothing between them, so any separator
					// must be part of the name itself.
					serviceChargeTextView.setText(serviceChargeName + currencyFormat.format(serviceChargeFinal));
					serviceChargeTextView.setVisibility(View.VISIBLE);
				} else {
					serviceChargeTextView.setVisibility(View.GONE);
				}
				if (Math.abs(serviceChargeFinal2) > 0.01) {
					serviceCharge2TextView.setText(serviceCharge2Name + currencyFormat.format(serviceChargeFinal2));
					serviceCharge2TextView.setVisibility(View.VISIBLE);
				} else {
					serviceCharge2TextView.setVisibility(View.GONE);
				}
				subtotal.setText("Subtotal: " + currencyFormat.format(cartSubtotal));
				tax.setText("Tax: " + currencyFormat.format(cartTax));
				if (Math.abs(serviceChargeFinal) <= 0.01) {
					gratuity.setHint("Defaults to 20% - " + currencyFormat.format(cartGratuity));
				} else {
					gratuity.setHint("Optional Gratuity");
				}
				total.setText("Total: " + currencyFormat.format(cartTotal));
				// A tip watcher is attached only in this branch, where the tip field can be shown.
				gratuity.addTextChangedListener(getGratuityFormatter());
			}
			menuItems.addFooterView(footerView);

			// Order Options
			if(orderOptions.length() > 0 && !orderOptions.equals("null")) {
				menuItems.addHeaderView(headerView);
				final Button ordrOpts = headerView.findViewById(R.id.options_choice);
				TextView ordrOptsLbl = headerView.findViewById(R.id.options_label);
				orderOptionsArray = orderOptions.split("\\r?\\n");
				ordrOptsLbl.setText(orderOptionsLabel);
				ordrOpts.setText("Select an option");
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(orderOptionsLabel);
				// The which index points into orderOptionsArray, and the chosen text is kept for
				// the send action.
				builder.setItems(orderOptionsArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						ordrOpts.setText(orderOptionsArray[which]);
						chosenOrderOption = orderOptionsArray[which];
					}
				});
				ordrOpts.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.show();
					}
				});
			}
			SimpleAdapter adapter;
			// With prices hidden, no key maps to the price view, so it keeps whatever the layout
			// gives it.
			if (hidePrices) {
				adapter = new SimpleAdapter(this, data, 
					R.layout.fbshopping_cart_item, 
					new String[] {"name", "description", "menu_item_id", "index"}, 
					new int[] {R.id.fbshopping_cart_item_name,R.id.fbshopping_cart_item_description,R.id.fbshopping_cart_menu_item_id,R.id.fbshopping_cart_item_remove_button});
			} else {
				adapter = new SimpleAdapter(this, data, 
						R.layout.fbshopping_cart_item, 
						new String[] {"name", "description", "price", "menu_item_id", "index"}, 
						new int[] {R.id.fbshopping_cart_item_name,R.id.fbshopping_cart_item_description,R.id.fbshopping_cart_item_price,R.id.fbshopping_cart_menu_item_id,R.id.fbshopping_cart_item_remove_button});
			}
			adapter.setViewBinder(new CartItemViewBinder());
			menuItems.setAdapter(adapter);
		} catch (Exception ex) {
			// Any failure is logged and leaves the list as it was last built.
			Log.e(TAG, "The cart could not be loaded", ex);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fbshopping_cart, menu);
		return true;
	}
	
	
	/**
	 * The view's tag is the index string set by CartItemViewBinder. The cart is rebuilt without
	 * that index, so tag "1" on a cart of three keeps items 0 and 2.
	 */
	public void removeItem(View v) {
		int tag = Integer.valueOf(v.getTag().toString());
		try {
			JSONArray newCartItems = new JSONArray();
			for (int i = 0; i < cartItems.length(); i++) {
				if (i != tag) {
					newCartItems.put(cartItems.get(i));
				}
			}
			cartItems = newCartItems;
			// Emptying the cart finishes with a canceled result that has no data, so the caller
			// gets no cart_items.
			if (cartItems.length() == 0) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Intent data = new Intent();
				data.putExtra("cart_items", cartItems.toString());
				// Still canceled, but the result now carries the shorter cart for the caller.
				setResult(RESULT_CANCELED,data);
				loadCart();
			}
		} catch (Exception ex) {}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item stays disabled once a request is sent. Each path that does not send a request,
		// and a failed send, enables it again.
		item.setEnabled(false); // Disable submit button so that it doesn't get spammed		 
		try {
			if (cartItems.length() == 0) {
				final Toast toast = Toast.makeText(FBShoppingCartActivity.this, "You must add items to your cart before submitting an order.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				item.setEnabled(true);
			} else if (orderOptionsRequired && (chosenOrderOption==null || chosenOrderOption.length()==0)) {
				String message = "You must select an option from '"+orderOptionsLabel+"' before submitting your order.";
				final Toast toast = Toast.makeText(FBShoppingCartActivity.this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				item.setEnabled(true);
			} else {
				// Cart keys are renamed to the request's keys, and the price goes out as the
				// stored number, not the formatted text.
				JSONArray requestItems = new JSONArray();
				for(int i = 0; i < cartItems.length(); i++){
					JSONObject cartItem = cartItems.getJSONObject(i);
					JSONObject requestItem = new JSONObject();
					requestItem.put("client_menu_item_id", cartItem.get("menu_item_id"));
					requestItem.put("item_name", cartItem.get("name"));
					requestItem.put("item_price", cartItem.get("price"));
					requestItem.put("item_description", cartItem.get("description"));
					requestItems.put(requestItem);
				}
				
				JSONObject json = new JSONObject();
				json.put("tax",cartTax);
				// Holds the default tip or the last typed value, whichever the watcher last left.
				json.put("gratuity", cartGratuity);
				json.put("service", serviceChargeFinal); // service charge sent to the restaurant
				json.put("destination", menuCode);
				json.put("items", requestItems);
				if (chosenOrderOption!=null && chosenOrderOption.length()>0) {
					json.put("order_options", chosenOrderOption);
				}
				Log.d(TAG, "Submitted order: "+requestItems);
				Log.d(TAG, "Tax:"+cartTax+" Grat:"+cartGratuity+" Service Charge:"+serviceChargeFinal+" Dest:"+menuCode);
				final FBShoppingCartActivity thisActivity = this;
				// An anonymous WebRequest whose onPostExecute checks the base class's didError
				// flag after the call.
				WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {

					@Override
					public void onPostExecute(String result) {
						if (didError) {
							Toast.makeText(thisActivity, "Sorry, your order could not be sent. Please try again.", Toast.LENGTH_LONG).show();
							item.setEnabled(true);
						} else {
							Log.i("Result:", result);
							Toast.makeText(thisActivity, customFBMessage, Toast.LENGTH_LONG).show();
							// Success replaces the earlier canceled result with RESULT_OK and an
							// empty intent.
							setResult(RESULT_OK,new Intent());
							finish();
						}
					}
					
				};
				request.progressMessage = "Sending...";
				// The path holds the member ID, plus the round when roundID is not -1, for example
				// golfers/{member}/rounds/{round}/order.
				request.execute(
					roundID==-1?
					String.format("golfers/%s/order", Common.getMemberID(this)):
					String.format("golfers/%s/rounds/%s/order", Common.getMemberID(this),roundID),
					"true", 
					"post",
					json.toString()
				);
			}
		} catch (Exception e) {
			item.setEnabled(true);
		}
		return true;
	}
	
	// This binder keeps the item index on the remove button, which is read back in removeItem
	private class CartItemViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			 // Returning true for the remove button keeps the adapter from writing the index as
			 // text; the other views get the default binding.
			 if(view.getId() == R.id.fbshopping_cart_item_remove_button){
				 view.setTag(textRepresentation);
				 return true;
			 }
			 return false;
		}
	
	}

}
