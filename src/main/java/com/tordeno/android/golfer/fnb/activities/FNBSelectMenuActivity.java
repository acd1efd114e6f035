/*
 * Fetches the club's menus for the optional tags from FNBService, shows them through
 * FNBSelectMenuAdapter and opens the chosen one in FNBMainActivity with a shared-element
 * transition. mMenus is the same list object the adapter draws from, so results are copied into it
 * in place and followed by notifyDataSetChanged. The menu screen is started for a result, and only
 * RESULT_OK for that request closes this screen.
 */
package com.tordeno.android.golfer.fnb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.fnb.adapter.FNBSelectMenuAdapter;
import com.tordeno.android.golfer.fnb.models.FNBMenu;
import com.tordeno.android.golfer.fnb.services.FNBService;
import com.tordeno.android.util.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the club's food and beverage menus with their open state; picking one opens it in
 * FNBMainActivity. An order sent from the menu (RESULT_OK) closes this screen too.
 */
public class FNBSelectMenuActivity extends FragmentActivity implements FNBSelectMenuAdapter.OnMenuClickListener
{
	public static final String FNB_TAGS_KEY = "fnb_tags";
	/**
	 * Request code that ties onActivityResult to the menu screen started from onMenuClick.
	 */
	private static final int MENU_REQUEST = 1;

	/**
	 * Final and shared with the adapter; replacing it instead of clearing it would leave the
	 * adapter drawing the old list.
	 */
	private final ArrayList<FNBMenu> mMenus = new ArrayList<>();
	private FNBSelectMenuAdapter     mAdapter;
	private ProgressBar              mProgressBar;
	private TextView                 mEmptyView;
	/**
	 * Optional title from the Intent, shown here and forwarded to the menu screen only when set.
	 */
	private String                   mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fnb_select_menu);

		mTitle = getIntent().getStringExtra(FNBMainActivity.FNB_TITLE_KEY);
		TextView title = findViewById(R.id.fnb_select_menu_title);
		title.setText(Common.isStringValid(mTitle) ? mTitle : getString(R.string.fnb_menu_toolbar_title));

		mProgressBar = findViewById(R.id.fnb_select_menu_progressbar);
		mEmptyView = findViewById(R.id.fnb_select_menu_empty);
		RecyclerView recyclerView = findViewById(R.id.fnb_select_menu_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new FNBSelectMenuAdapter(this, mMenus, getResources().getDimensionPixelSize(R.dimen.fnb_select_menu_row_height), this);
		recyclerView.setAdapter(mAdapter);

		loadMenus();
	}

	private void loadMenus()
	{
		// Tags are optional; for example "Bar & Grill" is sent as "Bar+%26+Grill".
		String tags = getIntent().getStringExtra(FNB_TAGS_KEY);
		try
		{
			// getMenus takes the tags already encoded
			if(tags != null) tags = URLEncoder.encode(tags, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this is not expected to run; if it did, the
			// call would go out with null tags.
			tags = null;
		}

		mProgressBar.setVisibility(View.VISIBLE);
		FNBService fnbService = Common.getRetrofit(this).create(FNBService.class);
		fnbService.getMenus(Common.getClientID(this), tags).enqueue(new Callback<ArrayList<FNBMenu>>()
		{
			@Override
			public void onResponse(Call<ArrayList<FNBMenu>> call, Response<ArrayList<FNBMenu>> response)
			{
				mProgressBar.setVisibility(View.GONE);
				// A success with no body counts as an error, while a successful empty list only
				// shows the empty view.
				if(response.isSuccessful() && response.body() != null)
				{
					mMenus.clear();
					mMenus.addAll(response.body());
					mAdapter.notifyDataSetChanged();
					mEmptyView.setVisibility(mMenus.isEmpty() ? View.VISIBLE : View.GONE);
				}
				else showError();
			}

			@Override
			public void onFailure(Call<ArrayList<FNBMenu>> call, Throwable t)
			{
				mProgressBar.setVisibility(View.GONE);
				showError();
			}
		});
	}

	private void showError()
	{
		// The empty view doubles as the error state, next to a short toast.
		mEmptyView.setVisibility(View.VISIBLE);
		Toast.makeText(this, "Sorry, we could not retrieve the menus at this time.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMenuClick(int position, String menuName, TextView name, LinearLayout timeContainer, TextView time, ImageView image)
	{
		FNBMenu menu = mMenus.get(position);
		menu.loadCustomFieldsEntries(this);

		Intent intent = new Intent(this, FNBMainActivity.class);
		intent.putExtra(FNBMainActivity.FNB_MENU_KEY, menu);
		if(Common.isStringValid(mTitle)) intent.putExtra(FNBMainActivity.FNB_TITLE_KEY, mTitle);

		// the banner, name and open state move into the menu screen's matching views
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
				Pair.create(image, menuName),
				Pair.create(name, getString(R.string.fnb_menu_transition_name)),
				Pair.create(timeContainer, getString(R.string.fnb_menu_transition_container)));
		// The options bundle carries the transition; the image's transition name is the menu name,
		// which keeps it distinct per row.
		startActivityForResult(intent, MENU_REQUEST, options.toBundle());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the menu, leaves this list open.
		if(requestCode == MENU_REQUEST && resultCode == RESULT_OK) finish();
	}
}
