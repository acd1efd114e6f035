/*
 * Shows a full-screen location prompt with two buttons: one just closes the screen, and the other
 * opens the system location settings and then closes it. Callers start it through the static open
 * method, which does nothing when given a null context.
 */
package com.tordeno.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.profile.DirectorySettingsActivity;
import com.tordeno.android.widget.ProgressDialogActivity;

public class LocationPromptActivity extends ProgressDialogActivity
{
	private static final String TAG = "LocationPromptActivity";

	// Called when the activity is first created.
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_directory_prompt);

		// Both the support and the platform action bars are hidden, each only if present, so the
		// layout fills the screen.
		if( getSupportActionBar() != null ) getSupportActionBar().hide();
		if( getActionBar() != null ) getActionBar().hide();

		Button button = findViewById(R.id.btnContinue);
		button.setOnClickListener(v -> finish());

		button = findViewById(R.id.settings_button);
		button.setOnClickListener(v -> {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			finish();
		});
	}

	public static void open(Context context)
	{
		if( context == null ) return;
		Intent intent = new Intent(context, LocationPromptActivity.class);
		context.startActivity(intent);
	}

}
