/*
 * Shows a full-screen intro whose title, background, message and logo can each be overridden by
 * Intent extras. open() puts only the non-empty values into the Intent, and onCreate applies each
 * extra that is present, otherwise keeping what the layout defines. Background and logo names are
 * resolved to drawable resource IDs by name in the app's own package. The close button only
 * finishes the activity.
 */
package com.tordeno.android.golfer.watc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.Objects;

public class WATCIntroActivity extends ProgressDialogActivity {
    private static final String TAG = "WATCIntroActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watc_intro);

        // Views are looked up once here and captured by the extras handling below.
        final ConstraintLayout mainLayout = findViewById(R.id.watc_intro_main_view);
        final ImageView logoImage = findViewById(R.id.watc_intro_logo_image_view);
        final CustomTextView titleTextView = findViewById(R.id.watc_intro_title_text_view);
        titleTextView.setTextSizeMultiplierWithCustomFont(FontType.HEAVY, 30f);
        final CustomTextView messageTextView = findViewById(R.id.watc_intro_message_text_view);
        messageTextView.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 22f);
        final Button closeButton = findViewById(R.id.close_button);

        // hide the action bar
        if (getSupportActionBar() != null) {
            // The action bar exists only under some themes, so it is hidden only when present.
            getSupportActionBar().hide();
        }

        // Style the close button
        closeButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        closeButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // Finishing returns to whichever screen started the intro.
        closeButton.setOnClickListener((view -> this.finish()));

        // getExtras is null when the Intent carries no extras, and then every layout default
        // stays.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("custom_title")) {
                titleTextView.setText(extras.getString("custom_title"));
            }

            if (extras.containsKey("background_image")) {
                // getIdentifier looks up a drawable by bare name and returns 0 when none matches;
                // setBackgroundResource(0) then clears the background.
                int id = getResources().getIdentifier(extras.getString("background_image")
                        , "drawable", getPackageName());
                mainLayout.setBackgroundResource(id);
            }

            if (extras.containsKey("custom_text")) {
                messageTextView.setText(extras.getString("custom_text"));
                // The message view is made VISIBLE here only when custom text arrives.
                messageTextView.setVisibility(View.VISIBLE);
            }

            if (extras.containsKey("club_logo")) {
                // The logo arrives as a file name, so everything after the first dot is dropped
                // and hyphens become underscores to form a drawable name. For example,
                // "my-club.png" splits into "my-club" and "png", giving "my_club". requireNonNull
                // throws if the key is present with a null value.
                String[] splitFileName = Objects.requireNonNull(extras.getString("club_logo")).split("\\.");
                String imageAssetName = splitFileName[0].replace("-", "_");

                int logoId = getResources().getIdentifier(imageAssetName, "drawable", getPackageName());
                logoImage.setImageResource(logoId);
            }
        }
    }

    /**
     * Returns without doing anything for a null context. Every string argument must be non-null
     * because isEmpty is called on it, and empty strings are left out so the screen keeps its
     * layout defaults.
     */
    public static void open(Context context, String customTitle, String backgroundImg, String customText, String clubLogo) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, WATCIntroActivity.class);

        if (!customTitle.isEmpty()) {
            intent.putExtra("custom_title", customTitle);
        }

        if (!backgroundImg.isEmpty()) {
            intent.putExtra("background_image", backgroundImg);
        }

        if (!customText.isEmpty()) {
            intent.putExtra("custom_text", customText);
        }

        if (!clubLogo.isEmpty()) {
            intent.putExtra("club_logo", clubLogo);
        }
        context.startActivity(intent);
    }
}
