package com.tordeno.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;

import androidx.core.content.FileProvider;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Helpers shared by the screens: the server, the signed-in member, dialogs, permissions of menu items. */
public class Common {

    /** The secret of the "secure-preferences" file, the same for every reader and writer. */
    public static final String SECURE_PREFERENCES_KEY = "SECURE_PREFERENCES_KEY_PLACEHOLDER";
    public static final String MEMBER_ID_KEY = "member_id";

    public interface RequirementsMetListener {
        void onRequirementsMet();

        void onRequirementsNotMet();
    }

    public static Retrofit getRetrofit(Context context) {
        return getRetrofit(context, true);
    }

    /** jsonRequests: every request says it sends JSON (off for the multipart uploads). */
    public static Retrofit getRetrofit(Context context, boolean jsonRequests) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (jsonRequests) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Accept", "application/json").build()));
        }
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static String getClientID(Context context) {
        return context.getString(R.string.client_id);
    }

    /** The signed-in member, or null when nobody is signed in. */
    public static String getMemberID(Context context) {
        return new SecurePreferences(context, "secure-preferences", SECURE_PREFERENCES_KEY, true).getString(MEMBER_ID_KEY);
    }

    public static boolean isStringValid(String string) {
        return string != null && string.trim().length() > 0;
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       Runnable onPositive, Runnable onCancel) {
        showAlertDialog(context, title, message, positiveText, null, onPositive, null, onCancel);
    }

    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       String negativeText, Runnable onPositive, int buttonColor) {
        AlertDialog dialog = showAlertDialog(context, title, message, positiveText, negativeText, onPositive, null, null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
    }

    /** A dialog with one button, or two when negativeText is given; onCancel runs when it is dismissed by back. */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positiveText,
                                              String negativeText, Runnable onPositive, Runnable onNegative,
                                              Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (d, w) -> run(onPositive))
                .setOnCancelListener(d -> run(onCancel));
        if (negativeText != null)
            builder.setNegativeButton(negativeText, (d, w) -> run(onNegative));
        return builder.show();
    }

    private static void run(Runnable runnable) {
        if (runnable != null)
            runnable.run();
    }

    /** isHex: "#RRGGBB" / "#AARRGGBB" (the leading # may be left out); else "r,g,b". */
    public static int getColorFromString(String color, boolean isHex) {
        if (isHex)
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        String[] rgb = color.split(",");
        return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
    }

    public static void loadMaskedImage(Context context, String url, ImageView imageView) {
        if (isStringValid(url))
            Picasso.get().load(url).into(imageView);
    }

    /** Runs onRequirementsMet when each requirement of a menu item holds ("login": a member is signed in; "location": location is on). */
    public static void processViewRequirements(Context context, JSONArray requirements, RequirementsMetListener listener) {
        for (int i = 0; requirements != null && i < requirements.length(); i++) {
            String requirement = requirements.optString(i);
            if (("login".equals(requirement) && !isStringValid(getMemberID(context)))
                    || ("location".equals(requirement) && !isLocationEnabled(context))) {
                listener.onRequirementsNotMet();
                return;
            }
        }
        listener.onRequirementsMet();
    }

    /** A menu item whose title names a group ({group=...}) shows only to members of that group. */
    public static boolean hasViewPermission(Context context, String title) {
        String group = MenuItem.attributes(title).optString("group", null);
        if (group == null)
            return true;
        String groups = ApplicationPS.getInstance().getCurrentGolferGroups();
        if (!isStringValid(groups))
            return false;
        Map<String, String> memberGroups = new Gson().fromJson(groups, new TypeToken<Map<String, String>>() {}.getType());
        return memberGroups.containsValue(group) || memberGroups.containsKey(group);
    }

    /** A menu item marked {inactive} is shown but not yet available. */
    public static boolean isMenuItemActive(String title) {
        return !MenuItem.attributes(title).has("inactive");
    }

    public static void showFeatureUnavailableDialog(Context context) {
        showAlertDialog(context, "Coming Soon", "This feature is not available yet.", context.getString(R.string.ok), null, null);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The drawable of that name (a file name's extension left out), 0 when there is none. */
    public static int getImageResource(Context context, String name) {
        if (!isStringValid(name))
            return 0;
        String resName = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        return context.getResources().getIdentifier(resName.replace('-', '_'), "drawable", context.getPackageName());
    }

    /** A new, empty JPEG file in the app's pictures folder (a FileProvider path), for a photo to be written to. */
    public static File createImageFile(Context context) throws IOException {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", folder);
    }

    /** Starts the camera for a result (requestCode), writing the photo into file. */
    public static Runnable launchCamera(Activity activity, File file, int requestCode) {
        return () -> {
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".com.tordeno.android.golfer.provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        };
    }

    /** Copies what uri points to (e.g. a picked image) into file. */
    public static void saveToFile(Context context, File file, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                throw new IOException("cannot read " + uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }
}
