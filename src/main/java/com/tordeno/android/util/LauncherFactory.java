package com.tordeno.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordeno.android.golfer.FBShoppingCartActivity;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.PTFormsActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.clientforms.ClientFormActivity;
import com.tordeno.android.golfer.activities.ActivityListActivity;
import com.tordeno.android.golfer.activities.ActivityListParams;
import com.tordeno.android.golfer.activities.MyActivitiesListActivity;
import com.tordeno.android.golfer.diningreservation.DiningReservationSearchActivity;
import com.tordeno.android.golfer.diningreservation.DiningReservationSummaryActivity;
import com.tordeno.android.golfer.diningreservation.PendingDiningReservationsActivity;
import com.tordeno.android.golfer.experiencepicker.activities.ExperiencePickerActivity;
import com.tordeno.android.golfer.experiencepicker.models.Experience;
import com.tordeno.android.golfer.fnb.activities.FNBMainActivity;
import com.tordeno.android.golfer.fnb.activities.FNBSelectMenuActivity;
import com.tordeno.android.golfer.groups.GroupListActivity;
import com.tordeno.android.golfer.interestgroups.InterestGroupsActivity;
import com.tordeno.android.golfer.notification.NotificationsActivity;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.sharemobilekey.MobileKeyGuestCredentialsActivity;
import com.tordeno.android.golfer.sharemobilekey.ShareMobileKeyActivity;
import com.tordeno.android.golfer.vendorratings.VendorsActivity;
import com.tordeno.android.golfer.watc.WATCListActivity;
import com.tordeno.android.golfer.weather.WeatherForecastLoader;

import org.json.JSONException;

import java.util.Locale;

/**
 * Turns a launcher key of the config (see ExecutableAction) with its arguments into the screen or action it
 * starts. Keys: "call" (args: phone number), "teetimes", "guestteetimes", "startround" (the home screen's tee-time
 * links and round), "profile", "notifications", "socialgroups", "interestgroups", "experiencepicker" (args: the config
 * key of the list of experiences), "unlock" (open the nearest door), "sharemobilekey" (share a key with a guest),
 * "guestcode" (a guest enters the code of their invitation), "fnb" (the food and beverage menus; args: the menus'
 * tags, optional), "clientform" (args: form code, message when the form is unavailable, optional title, optional
 * provided values "v0&v1&..."), "ptform" (args: subject, recipient, confirmation, then one field spec per field, its
 * parts separated by ";", e.g. "paragraph;Name;required;45;Your name"; see PTFormsActivity), "shareclub" (args: client
 * name, club name, app link, client short code, contact, share prompt, banner image URL, CC e-mail), "shoppingcart"
 * (args: menu code, tax %, service charge, its type, its name, service charge 2, its type, its name, order options one
 * per line, their label, options required, tipping enabled, hide prices, currency locale, message on success, cart
 * items as JSON [{name, description, price, menu_item_id}]).
 * "whosattheclub", "weather" (args: banner image, top text, bottom text; the club's forecast is fetched first),
 * "vendorratings". An unknown key offers the "not available" dialog.
 * Dining: "diningreservations" and "pendingdiningreservations" (args: integration, banner image URL or none).
 */
public class LauncherFactory {

    public static Runnable CreateLauncher(Context context, View from, boolean fromMenu, String title, String subtitle,
                                          String action, String[] args) {
        String key = action == null ? "" : action.toLowerCase(Locale.US);
        return () -> {
            firebaseLogging(context, MenuItem.stripAttributes(title));
            Intent intent;
            switch (key) {
                case "call":
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + args[0]));
                    break;
                case "teetimes":
                    ((GolferMainActivity) context).bookMemberTeeTime(from);
                    return;
                case "guestteetimes":
                    ((GolferMainActivity) context).bookGuestTeeTime(from);
                    return;
                case "startround":
                    ((GolferMainActivity) context).startRound(from);
                    return;
                case "profile":
                    intent = new Intent(context, ProfileActivity.class);
                    break;
                case "notifications":
                    intent = new Intent(context, NotificationsActivity.class);
                    break;
                case "unlock":
                    HIDMobileAccess.getInstance(context.getApplicationContext()).attemptUnlock();
                    return;
                case "sharemobilekey":
                    ShareMobileKeyActivity.open(context, MenuItem.stripAttributes(title));
                    return;
                case "guestcode":
                    MobileKeyGuestCredentialsActivity.collectGuestCode((FragmentActivity) context);
                    return;
                case "socialgroups":
                    intent = new Intent(context, GroupListActivity.class);
                    break;
                case "interestgroups":
                    intent = new Intent(context, InterestGroupsActivity.class);
                    break;
                case "experiencepicker":
                    try {
                        intent = new Intent(context, ExperiencePickerActivity.class)
                                .putParcelableArrayListExtra(ExperiencePickerActivity.EXPERIENCE_PICKER_LIST_KEY, Experience.listFromConfig(args[0]));
                    } catch (JSONException e) {
                        Common.showFeatureUnavailableDialog(context);
                        return;
                    }
                    break;
                case "fnb":
                    intent = new Intent(context, FNBSelectMenuActivity.class);
                    intent.putExtra(FNBMainActivity.FNB_TITLE_KEY, MenuItem.stripAttributes(title));
                    if (args != null && args.length > 0)
                        intent.putExtra(FNBSelectMenuActivity.FNB_TAGS_KEY, args[0]);
                    break;
                case "shareclub":
                    if (from != null) {
                        View progress = ((Activity) from.getContext()).findViewById(R.id.menu_progress);
                        if (progress != null)
                            progress.setVisibility(View.VISIBLE);
                    }
                    new ShareClubRequest(context, context.getString(R.string.api_base_url), from, args[0], args[1], args[2],
                            args[3], args[4], args[5], args[6], args[7])
                            .execute("golfers/" + Common.getMemberID(context) + "/sharethisclub", "true", "post");
                    return;
                case "shoppingcart":
                    intent = new Intent(context, FBShoppingCartActivity.class)
                            .putExtra("menu_code", args[0])
                            .putExtra("tax", Double.parseDouble(args[1]))
                            .putExtra("service_charge", Double.parseDouble(args[2]))
                            .putExtra("service_charge_type", args[3])
                            .putExtra("service_charge_name", args[4])
                            .putExtra("service_charge_2", Double.parseDouble(args[5]))
                            .putExtra("service_charge_type_2", args[6])
                            .putExtra("service_charge_name_2", args[7])
                            .putExtra("order_options", args[8])
                            .putExtra("order_options_label", args[9])
                            .putExtra("order_options_required", Boolean.parseBoolean(args[10]))
                            .putExtra("tipping_enabled", Boolean.parseBoolean(args[11]))
                            .putExtra("hide_prices", Boolean.parseBoolean(args[12]))
                            .putExtra("currency_locale", args[13])
                            .putExtra("custom_fb_message", args[14])
                            .putExtra("cart_items", args[15]);
                    break;
                case "clientform":
                    intent = new Intent(context, ClientFormActivity.class)
                            .putExtra(ClientFormActivity.FORM_CODE, args[0])
                            .putExtra(ClientFormActivity.UNAVAILABLE_MESSAGE, args.length > 1 ? args[1] : "")
                            .putExtra(ClientFormActivity.SUBJECT, args.length > 2 ? args[2] : null)
                            .putExtra(ClientFormActivity.PROVIDED_VALUES, args.length > 3 ? args[3] : "");
                    break;
                case "ptform":
                    intent = new Intent(context, PTFormsActivity.class)
                            .putExtra("subject", args[0])
                            .putExtra("who", args[1])
                            .putExtra("confirmMsg", args[2].isEmpty() ? null : args[2])
                            .putExtra("fieldCount", args.length - 3);
                    for (int i = 3; i < args.length; i++)
                        intent.putExtra("formField" + i, args[i].split(";"));
                    break;
                case "diningreservations":
                    // From the pending list, a reservation made ends back on that list.
                    intent = new Intent(context, DiningReservationSearchActivity.class)
                            .putExtra(DiningReservationSearchActivity.INTEGRATION_KEY, args[0])
                            .putExtra(DiningReservationSearchActivity.BANNER_IMAGE_KEY, args.length > 1 ? args[1] : null)
                            .putExtra(DiningReservationSummaryActivity.PENDING_RESERVATION_KEY, context instanceof PendingDiningReservationsActivity);
                    break;
                case "pendingdiningreservations":
                    intent = new Intent(context, PendingDiningReservationsActivity.class)
                            .putExtra(PendingDiningReservationsActivity.DINING_RESERVATION_INTEGRATION_KEY, args[0])
                            .putExtra(PendingDiningReservationsActivity.DINING_RESERVATION_BANNER_IMAGE_KEY, args.length > 1 ? args[1] : null);
                    break;
                case "whosattheclub":
                    intent = new Intent(context, WATCListActivity.class).putExtra("title", MenuItem.stripAttributes(title));
                    break;
                case "weather":
                    WeatherForecastLoader.open(context, MenuItem.stripAttributes(title), args);
                    return;
                case "vendorratings":
                    intent = new Intent(context, VendorsActivity.class).putExtra("title", MenuItem.stripAttributes(title));
                    break;
                case "activities":
                    intent = new Intent(context, ActivityListActivity.class);
                    intent.putExtra(ActivityListActivity.ACTIVITIES_TITLE_KEY, MenuItem.stripAttributes(title));
                    intent.putExtra(ActivityListActivity.ACTIVITIES_PARAM_KEY, activityListParams(args));
                    break;
                case "myactivities":
                    intent = new Intent(context, MyActivitiesListActivity.class);
                    intent.putExtra("title", MenuItem.stripAttributes(title));
                    intent.putExtra("is_newsfeed", arg(args, 0).equals("true"));
                    intent.putExtra("showAllEvents", arg(args, 1).equals("true"));
                    intent.putExtra("tags", arg(args, 2));
                    break;
                default:
                    Common.showFeatureUnavailableDialog(context);
                    return;
            }
            context.startActivity(intent);
        };
    }

    /**
     * "activities" (the sessions to book) args: tags (comma-separated), instructor code, "true" to hide full
     * sessions, weeks to load; "myactivities" (My sessions) args: "true" for newsfeed items, "true" for all
     * events, tags. Each may be empty or left out.
     */
    private static ActivityListParams activityListParams(String[] args) {
        ActivityListParams params = new ActivityListParams();
        params.filterTags = Common.isStringValid(arg(args, 0)) ? arg(args, 0) : null;
        params.instructorCode = Common.isStringValid(arg(args, 1)) ? arg(args, 1) : null;
        params.hideIfFull = arg(args, 2).equals("true");
        params.weeksToLoad = Common.isStringValid(arg(args, 3)) ? Integer.parseInt(arg(args, 3)) : 0;
        return params;
    }

    private static String arg(String[] args, int i) {
        return args != null && args.length > i ? args[i] : "";
    }

    /** Counts a use of a feature in the analytics ("select_content" with the feature's name). */
    public static void firebaseLogging(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
    }
}
