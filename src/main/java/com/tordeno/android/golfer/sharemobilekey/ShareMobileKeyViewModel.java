/*
 * Holds the share-a-key state across configuration changes and runs its three network calls.
 * configure fills the fields from a JSON config and keeps the defaults for anything absent. Each
 * call reports by setting LiveData: the pending list, the sent invite, or a message for the user.
 * A successful send, or any answered revoke, reloads the pending list so the screen stays current.
 */
package com.tordeno.android.golfer.sharemobilekey;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tordeno.android.golfer.sharemobilekey.data.PendingMobileInvite;
import com.tordeno.android.golfer.sharemobilekey.data.ShareMobileKeyInvite;
import com.tordeno.android.golfer.sharemobilekey.services.ShareMobileKeyService;
import com.tordeno.android.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State of the share-a-key screen: the custom header and field from the config, the stay limits, the pending
 * invites, and the calls that send and revoke invites.
 */
public class ShareMobileKeyViewModel extends ViewModel {
    public String customHeaderTitle;
    public String customFieldTitle;
    /**
     * Null unless the config has a customFieldOptions array; when it is set, the screen sends one
     * of these instead of the free-text value.
     */
    public String[] customFieldOptions;
    public int customFieldSelectedOption;
    /**
     * Defaults used when configure gets no config or the keys are missing: a stay of 1 to 14 days.
     */
    public int minStayDayCount = 1;
    public int maxStayDayCount = 14;

    public final MutableLiveData<ArrayList<PendingMobileInvite>> pendingInvites = new MutableLiveData<>();
    /** The invite just sent (url, or an error code); null after a failed call. */
    public final MutableLiveData<ShareMobileKeyInvite> sentInvite = new MutableLiveData<>();
    public final MutableLiveData<String> message = new MutableLiveData<>();

    /**
     * Reads {customHeaderTitle, customFieldTitle, customFieldOptions[], minStayDayCount, maxStayDayCount}.
     */
    public void configure(JSONObject config) {
        if (config == null) {
            return;
        }
        // The null fallback leaves a title null when its key is absent, rather than empty.
        customHeaderTitle = config.optString("customHeaderTitle", null);
        customFieldTitle = config.optString("customFieldTitle", null);
        JSONArray options = config.optJSONArray("customFieldOptions");
        if (options != null) {
            customFieldOptions = new String[options.length()];
            for (int i = 0; i < options.length(); i++) {
                customFieldOptions[i] = options.optString(i);
            }
        }
        minStayDayCount = config.optInt("minStayDayCount", minStayDayCount);
        // The maximum is raised to the minimum when configured lower. Example: min 5 and max 3
        // give 5 to 5, and min 20 with max absent gives 20 to 20.
        maxStayDayCount = Math.max(minStayDayCount, config.optInt("maxStayDayCount", maxStayDayCount));
    }

    /**
     * The message to show when the guest's details are incomplete, or null when they may be sent.
     */
    public static String validate(String firstName, String lastName, String contact) {
        // Checks run in order, so a missing name is reported before a missing contact.
        if (!Common.isStringValid(firstName) || !Common.isStringValid(lastName)) {
            return "Please enter the guest's first and last name.";
        }
        if (!Common.isStringValid(contact)) {
            return "Please enter the guest's email or phone number.";
        }
        return null;
    }

    private ShareMobileKeyService service(Context context) {
        return Common.getRetrofit(context).create(ShareMobileKeyService.class);
    }

    public void loadPendingInvites(Context context) {
        // A good response replaces the whole list; any failure keeps the old list and sends a
        // message instead.
        service(context).listPendingInvites(Common.getMemberID(context)).enqueue(new Callback<ArrayList<PendingMobileInvite>>() {
            @Override
            public void onResponse(Call<ArrayList<PendingMobileInvite>> call, Response<ArrayList<PendingMobileInvite>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    pendingInvites.setValue(response.body());
                } else {
                    message.setValue("Unable to load your pending keys.");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PendingMobileInvite>> call, Throwable t) {
                message.setValue("Unable to load your pending keys.");
            }
        });
    }

    public void sendInvite(Context context, String firstName, String lastName, String contact,
                           String startDate, String endDate, String customFieldValue) {
        Map<String, String> invite = new HashMap<>();
        // Names and contact are trimmed before sending, the dates go as given, and the custom
        // value is sent only when it has text.
        invite.put("first_name", firstName.trim());
        invite.put("last_name", lastName.trim());
        invite.put("contact", contact.trim());
        invite.put("start_date", startDate);
        invite.put("end_date", endDate);
        if (Common.isStringValid(customFieldValue)) {
            invite.put("custom_field_value", customFieldValue);
        }
        // The callback captures only the application context for its reload, not the screen passed
        // in.
        Context appContext = context.getApplicationContext();
        service(context).createInvite(Common.getMemberID(context), invite).enqueue(new Callback<ShareMobileKeyInvite>() {
            @Override
            public void onResponse(Call<ShareMobileKeyInvite> call, Response<ShareMobileKeyInvite> response) {
                // Set before the message, so the screen's invite observer runs first. A null body
                // becomes a null invite. A body with an error code is passed on unchanged for the
                // screen to explain, and only an invite with NONE reloads the list.
                sentInvite.setValue(response.body());
                if (response.body() == null) {
                    message.setValue("Unable to issue invite to " + firstName + " " + lastName + ".");
                } else if (response.body().errorCode == ShareMobileKeyInvite.ShareMobileKeyInviteError.NONE) {
                    loadPendingInvites(appContext);
                }
            }

            @Override
            public void onFailure(Call<ShareMobileKeyInvite> call, Throwable t) {
                // The null invite ends the screen's progress, and the message explains the
                // failure.
                sentInvite.setValue(null);
                message.setValue("Unable to issue invite to " + firstName + " " + lastName + ".");
            }
        });
    }

    public void revokeInvite(Context context, PendingMobileInvite invite) {
        Context appContext = context.getApplicationContext();
        service(context).revokeInvite(Common.getMemberID(context), invite.id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The list reloads even when the server refused, so the screen shows the keys as
                // the server holds them.
                if (!response.isSuccessful()) {
                    message.setValue("Unable to cancel this key.");
                }
                loadPendingInvites(appContext);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // No reload after a network failure, so the list keeps showing the key.
                message.setValue("Unable to cancel this key.");
            }
        });
    }
}
