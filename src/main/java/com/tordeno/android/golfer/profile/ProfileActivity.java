/*
 * Loads the member's profile into four text boxes and sends the edited values back when Save is
 * pressed. FIELDS and fieldViews are parallel arrays: the JSON key at each index belongs to the
 * box at the same index. The load and save loops stay in step only while both arrays keep the same
 * order. Both requests go to one path built from the stored member id.
 */
package com.tordeno.android.golfer.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.util.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's profile; the extra "profile_view_mode_key" (ProfileViewMode) tells why it is shown. The details come
 * from golfers/{id}/profile and are saved back there. In SHARE_CLUB_LOGIN mode (a guest who came through a shared
 * club link, or a pending profile save) saving also clears what made the home screen send the member here.
 */
public class ProfileActivity extends AppCompatActivity {
    public static final String PROFILE_VIEW_MODE_KEY = "profile_view_mode_key";
    private static final String[] FIELDS = {"first_name", "last_name", "email", "phone"};
    ProfileViewMode viewMode;
    /**
     * Filled in onCreate in the order of FIELDS: first name, last name, email, phone.
     */
    private EditText[] fieldViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewMode = (ProfileViewMode) getIntent().getSerializableExtra(PROFILE_VIEW_MODE_KEY);
        setTitle("Profile");
        setContentView(R.layout.activity_profile);
        fieldViews = new EditText[]{findViewById(R.id.profile_first_name), findViewById(R.id.profile_last_name),
                findViewById(R.id.profile_email), findViewById(R.id.profile_phone)};
        ((TextView) findViewById(R.id.profile_message)).setVisibility(viewMode == ProfileViewMode.SHARE_CLUB_LOGIN ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_save_button).setOnClickListener(v -> save());
        load();
    }

    private String path() {
        return "golfers/" + Common.getMemberID(this) + "/profile";
    }

    private void load() {
        WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject profile = new JSONObject(result);
                    // A key missing from the response leaves its box empty instead of failing the
                    // whole load.
                    for (int i = 0; i < FIELDS.length; i++)
                        fieldViews[i].setText(profile.optString(FIELDS[i], ""));
                } catch (JSONException e) {
                    // Any response that does not parse as a JSON object ends here, and the boxes
                    // keep what they held.
                    Toast.makeText(ProfileActivity.this, "Your profile could not be loaded.", Toast.LENGTH_LONG).show();
                }
            }
        };
        request.progressMessage = "Loading...";
        // The boxes are filled only when the response arrives in onPostExecute, so they stay empty
        // until then.
        request.execute(path(), "true", "GET");
    }

    private void save() {
        JSONObject profile = new JSONObject();
        try {
            for (int i = 0; i < FIELDS.length; i++)
                profile.put(FIELDS[i], fieldViews[i].getText().toString());
        } catch (JSONException e) {
            return;
        }
        WebRequest request = new WebRequest(this, getString(R.string.api_base_url)) {
            @Override
            protected void onPostExecute(String result) {
                // On error the screen stays open, so the member's edits are not lost.
                if (didError) {
                    Toast.makeText(ProfileActivity.this, "Your profile could not be saved.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (viewMode == ProfileViewMode.SHARE_CLUB_LOGIN) {
                    // Putting null clears two entries the home screen acts on: the pending-save
                    // flag and the stored guest invitation match.
                    SecurePreferences preferences = new SecurePreferences(ProfileActivity.this, "secure-preferences", Common.SECURE_PREFERENCES_KEY, true);
                    preferences.put("needsProfileSave", null);
                    preferences.put("fingerprint_response", null);
                }
                Toast.makeText(ProfileActivity.this, "Your profile was saved.", Toast.LENGTH_LONG).show();
                finish();
            }
        };
        request.progressMessage = "Saving...";
        request.execute(path(), "true", "put", profile.toString());
    }
}
