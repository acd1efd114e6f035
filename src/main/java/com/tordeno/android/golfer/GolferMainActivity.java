/*
 * Runs the home screen. Each resume first checks the stored preferences for a fingerprint match or
 * a pending profile save and, if either is found, sends the user to another screen. Otherwise the
 * first full resume does the startup work once: it chains runtime permission requests (base, then
 * foreground location, then background location on Android Q and later), starts the location,
 * config and HID setup, checks for a newer app version and calls configureLayout. configureLayout
 * reads a background config dictionary and picks one of six background modes (still, gif,
 * panoramic, panoramics, web video, raw video). It also places an optional logo, builds or
 * refreshes the sliding menu and stacks the home buttons from the bottom up. The fields that track
 * added views (current GIF, panorama, logo and buttons) let a later rebuild remove the old views
 * before adding new ones, and local broadcasts trigger those rebuilds, close the menu or offer to
 * open a group chat.
 */
package com.tordeno.android.golfer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.golfer.entities.MemberHIDInvitation;
import com.tordeno.android.golfer.groups.GroupChatActivity;
import com.tordeno.android.golfer.groups.models.SocialGroup;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.golfer.profile.ProfileActivity;
import com.tordeno.android.golfer.profile.ProfileViewMode;
import com.tordeno.android.golfer.prompts.AnnoyatronManager;
import com.tordeno.android.golfer.resource.models.AppInfo;
import com.tordeno.android.golfer.round.RoundProfileActivity;
import com.tordeno.android.golfer.sharemobilekey.MobileKeyGuestCredentialsActivity;
import com.tordeno.android.golfer.sharemobilekey.data.FingerprintMatchResponse;
import com.tordeno.android.golfer.versionupdate.VersionUpdateResponse;
import com.tordeno.android.golfer.versionupdate.VersionUpdateService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.DebugModeGestureListener;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.LauncherFactory;
import com.tordeno.android.util.MenuBuilder;
import com.tordeno.android.util.MenuItem;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;
import com.tordeno.android.widget.GifImageView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The home screen for the application.
 */
public class GolferMainActivity extends ProgressDialogActivity
{

    /**
     * Log tag used by every Log.d call in this class except one.
     */
    final static String TAG = GolferMainActivity.class.getCanonicalName();

    /**
     * Static, and replaced with a new instance on every onCreate; onResume and updateEndpoint read
     * from it, so they rely on the lifecycle running onCreate first.
     */
    public static SecurePreferences preferences;
    /**
     * Receives every touch from dispatchTouchEvent, so the debug gesture is detected anywhere on
     * the screen without consuming the event.
     */
    private GestureDetectorCompat gestureDetector;
    public static boolean annoying;
    /**
     * True if the activity was launched from login; the login prompt is then shown in place of the location permission request.
     */
    private boolean mIsFromLogin;

    /**
     * Created lazily by buildMenu inside configureLayout and left null while no background config
     * exists, which is why showMenu, hideMenu, onBackPressed and the background click all check
     * it; onResume also treats null as "first pass" when deciding to run the version check.
     */
    private SlidingMenu menu;

    /**
     * Root layout of the screen, looked up again on each configureLayout; every dynamically built
     * view (logo, GIF, panorama, home buttons) is added to and removed from it.
     */
    private RelativeLayout contentView;
    /**
     * GIF view added by the last gif background, kept so a later config can remove it before
     * showing something else.
     */
    private GifImageView currentGIFView;
    /**
     * Panorama view added by the last animatePano call; removed before a new panorama, a GIF or a
     * still background is applied.
     */
    private ImageView currentPanoView;
    /**
     * Starts as an empty object so the first real config never matches it; configureLayout
     * compares config text against it to skip re-applying an unchanged background.
     */
    private JSONObject lastBGDetails = new JSONObject();
    /**
     * Buttons added by the previous configureLayout call; the next call removes each of them
     * before building a new list, so rebuilds never duplicate buttons.
     */
    private List<Button> currentHomeButtons;

    /**
     * Value of the config's "use" key; defaults to "still" and is checked by onResume, which
     * reshuffles the panorama on every resume when it contains "panoramics".
     */
    private String useType = "still";
    /**
     * Comma-separated panorama file names saved from the "panoramics" entry so onResume can pick
     * another one at random; empty until that mode has been configured.
     */
    private String panoramix = "";
    /**
     * Logo built from the config's "logo" entry; it is attached to the layout only by animatePano
     * and layoutBackgroundViewGif, which re-add it last so it draws above the background.
     */
    ImageView logoImgView;

    /**
     * Get an instance of the activity for use with lambdas.
     */
    final GolferMainActivity self = this;

    /**
     * Base permissions requested on launch
     */
    private final String[] mBasePermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * Location permissions
     */
    private final String[] mLocationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Request codes that tell onRequestPermissionsResult which stage of the permission chain
     * answered: base permissions, foreground location, then background location.
     */
    public static final int BASE_PERMISSIONS_REQUEST_CODE = 100;
    public static final int LOCATION_PERMISSIONS_REQUEST_CODE = 101;
    public static final int LOCATION_PERMISSIONS_ALWAYS_CODE = 102;

    /**
     * Sets up only what must exist before onResume: the layout, the preferences, three local
     * broadcast receivers and the gesture detector. Building the screen itself is left to onResume
     * and configureLayout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Reset so that the first onResume of this instance runs the one-time startup block and
        // configureLayout.
        finishedLoading = false;

        setContentView(R.layout.activity_golfer_main);

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().hide();
        }

        // Must be assigned before onResume, which reads the fingerprint response and the
        // profile-save flag from it straight away.
        preferences = new SecurePreferences(this, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

        // Registered here so the broadcasts reach this activity for its whole life; reloadMenu
        // rebuilds the layout, hideMenu closes the menu and newIncomingGroupMessage shows a chat
        // prompt.
        LocalBroadcastManager.getInstance(self).registerReceiver(newIncomingGroupMessage, new IntentFilter("newIncomingGroupMessage"));
        LocalBroadcastManager.getInstance(self).registerReceiver(reloadMenu, new IntentFilter("ReloadMenu"));
        LocalBroadcastManager.getInstance(self).registerReceiver(hideMenu, new IntentFilter("HideMenu"));

        gestureDetector = new GestureDetectorCompat(this, new DebugModeGestureListener(this));

        NotificationReceiver.handleSurveyNotification(this);

        // Defaults to false when the launching intent has no "is_login" extra; only
        // onRequestPermissionsResult reads it.
        mIsFromLogin = getIntent().getBooleanExtra("is_login", false);
    }

    /**
     * Returns true as soon as any permission in the array is not granted; below API 23 there are
     * no runtime permissions, so it returns false without checking. Example: if only CAMERA is
     * denied, the loop returns true when it reaches that entry.
     */
    private Boolean needsPermission(String[] permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (String permission : permissions)
            {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the prompt sequence once each time the window regains focus after the app was in the
     * background.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && ApplicationPS.getInstance().wasBackgrounded)
        {
            // The flag is cleared before configuring and showing prompts, so focus changes caused
            // by the prompts' own dialogs do not start the sequence again.
            ApplicationPS.getInstance().wasBackgrounded = false;
            AnnoyatronManager.configure(this);
            AnnoyatronManager.appLaunch(this);
            AnnoyatronManager.annoy(this);
        } // if
    } // onWindowFocusChanged

    /**
     * Marks that the one-time startup in onResume has run; it is set before configureLayout so
     * later resumes return early.
     */
    Boolean finishedLoading = false;

    /**
     * The order of checks matters: guest redirects come first and return, then the panorama
     * reshuffle, then the profile-save redirect, and only then the one-time startup, which later
     * resumes skip.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Locks the home screen to portrait on every resume; the background sizing below reads the
        // display size and assumes this orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // check to see if person is guest user
        if (preferences.getString("fingerprint_response") != null)
        {
            // While a fingerprint response is stored, every resume redirects and returns, so
            // permissions, startup and layout never run; a match type other than the two handled
            // below starts nothing but still returns.
            Gson gson = new Gson();
            FingerprintMatchResponse fingerprintMatchResponse = gson.fromJson(preferences.getString("fingerprint_response"),
                    FingerprintMatchResponse.class);

            Intent intent = null;
            if (fingerprintMatchResponse.matchType == FingerprintMatchResponse.FingerprintMatchType.MOBILE_KEY)
            {
                intent = new Intent(this, MobileKeyGuestCredentialsActivity.class);
                // The parsed response object is passed on as an extra so the guest credentials
                // screen does not need to parse it again.
                intent.putExtra("fingerprint_response", fingerprintMatchResponse);
            } else if (fingerprintMatchResponse.matchType == FingerprintMatchResponse.FingerprintMatchType.SHARE_THIS_CLUB)
            {
                intent = new Intent(self, ProfileActivity.class);
                intent.putExtra("profile_view_mode_key", ProfileViewMode.SHARE_CLUB_LOGIN);
            }

            if (intent != null)
            {
                startActivity(intent);
            }

            return;
        }

        // In multi-panorama mode each resume picks a new random image from the saved list, so
        // returning to the screen changes the background.
        if (useType.contains("panoramics"))
        {
            loadPanorama(randomizePano(panoramix));
        }

        // A stored "true" (case-insensitive) sends the user to the profile screen in share-club
        // login mode before any startup work is done.
        String NeedSave = preferences.getString("needsProfileSave");

        if (NeedSave != null && NeedSave.equalsIgnoreCase("true"))
        {
            Intent intent = new Intent(self, ProfileActivity.class);
            intent.putExtra("profile_view_mode_key", ProfileViewMode.SHARE_CLUB_LOGIN);
            startActivity(intent);

            return;
        }

        // After the first full pass every later resume stops here, so the permission requests, the
        // version check and the layout build happen once per activity instance.
        if (finishedLoading) return;

        // When any base permission is missing, the location, config and HID startup is deferred to
        // onRequestPermissionsResult; otherwise it runs here and no location permission request is
        // made.
        if (needsPermission(mBasePermissions))
        {
            Log.d(TAG, "need permissions, requesting...");
            ActivityCompat.requestPermissions(this, mBasePermissions, BASE_PERMISSIONS_REQUEST_CODE);
        } else
        {
            PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, this);
            ApplicationPS.sharedInstance.initLocation();
            ApplicationPS.getInstance().getLocalConfig();
            ApplicationPS.getInstance().getRemoteConfig();
            ApplicationPS.sharedInstance.logEvent("launches", "");
            ApplicationPS.sharedInstance.initHIDMobileAccess(this.getApplication().getApplicationContext());
        }

        // menu is still null on the first pass because configureLayout, which builds it, runs
        // further down.
        if (menu == null)
        {
            try
            {
                // Reads this app's own versionName to send to the server; the checked
                // NameNotFoundException is caught below and only skips the version check.
                String appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

                Retrofit retrofit = Common.getRetrofit(this);

                VersionUpdateService versionUpdateService = retrofit.create(VersionUpdateService.class);
                // Asynchronous call with the client ID, platform "android", the current version
                // and "true"; on Android, Retrofit runs the callback on the main thread, so the
                // dialog can be shown directly.
                versionUpdateService.checkAppVersion(Common.getClientID(this),
                        "android",
                        appVersion,
                        "true").enqueue(new Callback<VersionUpdateResponse>()
                {
                    @Override
                    public void onResponse(Call<VersionUpdateResponse> call, Response<VersionUpdateResponse> versionResponse)
                    {
                        // A successful body with success set means a newer version exists;
                        // choosing Update opens the body's url in whatever app handles
                        // ACTION_VIEW, and Not Now does nothing.
                        if (versionResponse.body() != null && versionResponse.body().success)
                        {
                            Common.showAlertDialog(GolferMainActivity.this,
                                    "App Update",
                                    "There's a newer version of the app available. Please update your app to see the latest features.",
                                    "Update",
                                    "Not Now",
                                    () ->
                                    {
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(versionResponse.body().url));

                                        startActivity(intent);
                                    },
                                    null,
                                    null
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<VersionUpdateResponse> call, Throwable t)
                    {

                    }
                });
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // Always true at this point because the method already returned when finishedLoading was
        // set; the flag is set before configureLayout so a nested resume cannot build the layout
        // twice.
        if (!finishedLoading)
        {
            finishedLoading = true;
            configureLayout();
        }

        checkForUpdates();
    }

    /**
     * Drives the permission chain: base permissions, then foreground location unless launched from
     * login, then background location on Q and later. When the last stage answers, the startup
     * runs if the first result is granted, and the launch prompt fires in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == BASE_PERMISSIONS_REQUEST_CODE)
        {
            // After login the chain stops here, the location request is not made, and the login
            // prompt event is fired instead.
            if (mIsFromLogin)
            {
                PromptManager.shared.eventOccurred(PromptManager.Event.LOGIN, this);
            } else
            {
                // Foreground location is requested whatever the base permission results were.
                ActivityCompat.requestPermissions(this, mLocationPermissions, LOCATION_PERMISSIONS_REQUEST_CODE);
            }
        } else if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE || requestCode == LOCATION_PERMISSIONS_ALWAYS_CODE)
        {
            // Here, request background location permissions if we are on an Android Q+ device
            if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // The return makes startup wait for the background-location answer, which comes
                // back with the always code and reaches the grant check below; on Q and later that
                // check therefore reads the background result, and before Q the fine-location
                // result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_PERMISSIONS_ALWAYS_CODE);
                return;
            }

            // Only the first result is checked; an empty array, which the platform sends when the
            // request is interrupted, skips the startup but still fires the launch prompt below.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                ApplicationPS.sharedInstance.initLocation();
                ApplicationPS.getInstance().getLocalConfig();
                ApplicationPS.getInstance().getRemoteConfig();

                AppInfo.sendReport(self, "permission_change");

                // The finish receiver is registered only after location access is granted, so a
                // "finishActivity" broadcast closes this screen only from then on.
                LocalBroadcastManager.getInstance(self).registerReceiver(finishActivity, new IntentFilter("finishActivity"));

                ApplicationPS.sharedInstance.logEvent("launches", "");
                ApplicationPS.sharedInstance.initHIDMobileAccess(this.getApplication().getApplicationContext());
            }

            // Fired whether or not location was granted, so the launch prompts are not blocked by
            // a refusal.
            PromptManager.shared.eventOccurred(PromptManager.Event.LAUNCH, this);
        }
    }

    /**
     * Every touch goes through the gesture detector first; its result is ignored, so normal
     * dispatch to the views is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        this.gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Releases the manager hooks and the local receivers registered in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterManagers();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadMenu);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newIncomingGroupMessage);
    }

    /**
     * Builds the whole home screen from remote config and is run again for every "ReloadMenu"
     * broadcast. It returns early with no menu and no buttons when there is no background config,
     * and otherwise applies the background when the config changed, then rebuilds the home buttons
     * and styles the menu button.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureLayout()
    {

        contentView = findViewById(R.id.activity_golfer_main_layout);
        // Clipping is turned off so oversized, scaled or translated children such as the panorama
        // and the web video can draw past the layout's bounds.
        contentView.setClipChildren(false);
        contentView.setClipToPadding(false);

        // A tap on the background closes the menu if it is open (there is none without a
        // background config).
        contentView.setOnClickListener(v ->
        {
            {
                if (menu != null && menu.isMenuShowing())
                {
                    menu.showContent();
                }
            }
        });

        // Decides later whether the lowest home button sits above the powered-by image and whether
        // that image is removed at the end.
        boolean isPoweredByPacesetter = ApplicationPS.getInstance().getBool("PoweredByPacesetter");
        ImageView pbpImageView = findViewById(R.id.golfer_main_powered_by_pt);

        /*
         * {
         *   "use" : "still"|"panoramic"|"gif"|"panoramics"|"video"|"video2",
         *   "panoramic" : "imageName.(png|jpg|gif)",
         *   "panoramics" : "imageName1.(png|jpg|gif),imageName2.(png|jpg|gif),..."
         *   "still" : "imageName.(png|jpg|gif)",
         *   "gif" : "gifName.(gif)"
         * }
         */
        final JSONObject bgDetails = ApplicationPS.getInstance().getDictionary("PacesetterBackgroundConfig");
        int resourceId;

        // Without a background config nothing else is built, so menu stays null and no home
        // buttons are shown.
        if (bgDetails == null)
        {
            return;
        }

        try
        {
            // A missing "use" key keeps the previous useType and the stack trace is only printed.
            useType = bgDetails.getString("use");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The menu is built or refreshed before the background, so the raw-video branch below
        // finds a non-null menu and can attach its listeners.
        buildMenu();

        // The background is re-applied only when the config text differs from the last one
        // applied, except in raw-video mode, which is re-applied on every call so the video is set
        // up and started again.
        if (!bgDetails.toString().contentEquals(lastBGDetails.toString()) || useType.equalsIgnoreCase("video2"))
        {
            // Stored before parsing, so a config that fails partway is still treated as applied
            // and is not retried until it changes.
            lastBGDetails = bgDetails;

            try
            {
                // The background is only applied when "should_load" is 1; a missing key throws
                // JSONException, which the outer catch handles, skipping the logo and background
                // entirely.
                if (bgDetails.getInt("should_load") == 1)
                {
                    // Clears the previous still background, logo and GIF before the new mode is
                    // applied, so modes do not stack.
                    contentView.setBackgroundResource(0);
                    contentView.removeView(logoImgView);
                    contentView.removeView(currentGIFView);

                    // The logo entry has the form width|height|bottomMargin|file: width in
                    // thousandths of screen width, height in thousandths of screen height, margin
                    // in 800ths of screen height. Example on a 1080x1920 screen:
                    // "500|100|40|club-logo.png" gives 540x192 px, a bottom margin of 96 px and
                    // drawable club_logo.
                    if (bgDetails.has("logo") && bgDetails.getString("logo") != null)
                    {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int sw = size.x;
                        int sh = size.y;

                        String logoInfoStr = bgDetails.getString("logo");
                        String[] logoInfo = logoInfoStr.split("\\|");
                        logoImgView = new ImageView(this);
                        // Keeps the text before the first dot and turns hyphens into underscores,
                        // because drawable resource names cannot contain hyphens.
                        String imgName = logoInfo[3].split("\\.")[0].replace("-", "_");
                        int logoId = getResources().getIdentifier(imgName, "drawable", getPackageName());
                        logoImgView.setImageResource(logoId);
                        logoImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        int w = (int) Math.round((Double.parseDouble(logoInfo[0]) / 1000) * sw);
                        int h = (int) Math.round((Double.parseDouble(logoInfo[1]) / 1000) * sh);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.bottomMargin = (int) Math.round((Double.parseDouble(logoInfo[2]) / 800) * sh);

                        logoImgView.setLayoutParams(lp);

                        // The action string is parsed on each tap rather than here, and any
                        // exception during parsing or launch is swallowed so a bad action does
                        // nothing.
                        if (bgDetails.has("logolaunchaction"))
                        {
                            logoImgView.setOnClickListener(v ->
                            {
                                try
                                {
                                    String logolaunchactionStr = bgDetails.getString("logolaunchaction");
                                    final ExecutableAction executableAction = new ExecutableAction(logolaunchactionStr);

                                    String[] actionArgs = null;
                                    if (executableAction.getArgs() != null)
                                    {
                                        actionArgs = executableAction.getArgs().toArray(new String[0]);
                                    }
                                    final String[] args = actionArgs;

                                    // The launcher runs only after the item's launch requirements
                                    // are met; when they are not, nothing happens.
                                    Common.processViewRequirements(this,
                                            MenuItem.CreateFromExecutableAction(executableAction).getLaunchRequirements(),
                                            new Common.RequirementsMetListener()
                                            {

                                                @Override
                                                public void onRequirementsMet()
                                                {
                                                    LauncherFactory.CreateLauncher(self,
                                                            v,
                                                            false,
                                                            executableAction.getTitle(),
                                                            executableAction.getSubtitle(),
                                                            executableAction.getAction(),
                                                            args)
                                                            .run();
                                                }

                                                @Override
                                                public void onRequirementsNotMet()
                                                {

                                                }
                                            });
                                } catch (Exception e)
                                {
                                }
                            });
                        }
                    }

                    // Dispatch on the "use" value; a value matching none of the branches leaves
                    // only the cleared background.
                    if (bgDetails.getString("use").contentEquals("panoramic"))
                    {
                        if (currentGIFView != null)
                        {
                            Log.d(TAG, "GIF was here");
                            contentView.removeView(currentGIFView);
                        }
                        String bgImage = bgDetails.getString("panoramic");

                        loadPanorama(bgImage);
                    }
                    else if (bgDetails.getString("use").contentEquals("gif"))
                    {
                        // Same name mapping as the logo: extension dropped and hyphens replaced; a
                        // name with no matching drawable gives resource ID 0.
                        String imgName = bgDetails.getString("gif").split("\\.")[0].replace("-", "_");
                        resourceId = getResources().getIdentifier(imgName, "drawable", getPackageName());
                        layoutBackgroundViewGif(resourceId);
                    }
                    else if (bgDetails.getString("use").contentEquals("still"))
                    {
                        // The logo is removed along with the panorama because this mode never
                        // re-adds it.
                        if (currentPanoView != null)
                        {
                            contentView.removeView(currentPanoView);
                            contentView.removeView(logoImgView);
                        }

                        String filename = bgDetails.getString("still");
                        Log.d(TAG, "still: " + filename);

                        // The filename must contain a dot; everything from the first dot on is
                        // dropped and, unlike the other modes, hyphens are kept.
                        filename = filename.substring(0, filename.indexOf('.'));
                        resourceId = getResources().getIdentifier(filename, "drawable", getPackageName());
                        Log.d(TAG, "still resourceID: " + resourceId);
                        contentView.setBackgroundResource(resourceId);
                    }
                    else if (bgDetails.getString("use").contentEquals("panoramics"))
                    {
                        // Saved so that onResume can draw a different random panorama from the
                        // same list later.
                        panoramix = bgDetails.getString("panoramics");
                        loadPanorama(randomizePano(panoramix));
                    }
                    else if (bgDetails.getString("use").contentEquals("video"))
                    {
                        // Embeds a web video page sized 50 px larger than the screen in each
                        // direction, then scales and shifts the web view so the player fills the
                        // screen and its edges are cropped.
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int screenWidth = size.x + 50;
                        int screenHeight = size.y + 50;

                        String invideo = "<html><iframe width=\"" + screenWidth + "\" height=\"" + screenHeight + "\" src=\"https://www.youtube.com/embed/IJn_7aHv8dg?playsinline=1&autoplay=1&controls=0&enablejsapi=0&loop=1&iv_load_policy=3&modestbranding=1&playlist=IJn_7aHv8dg&showinfo=0\" frameborder=\"1\" allowfullscreen></iframe></html>";

                        WebView wv = findViewById(R.id.mWebView);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        wv.setLayoutParams(lp);
                        // Returning true keeps the web view from navigating anywhere; only the
                        // HTML loaded below is shown.
                        wv.setWebViewClient(new WebViewClient()
                        {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                return true;
                            }
                        });
                        wv.setWebChromeClient(new WebChromeClient()
                        {
                            @Override
                            public void onShowCustomView(View view, CustomViewCallback callback)
                            {
                                super.onShowCustomView(view, callback);
                            }

                            @Override
                            public void onHideCustomView()
                            {
                                super.onHideCustomView();
                            }
                        });

                        // A hardware layer is used so the large scaled web view can be composited
                        // for smooth playback.
                        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                        WebSettings settings = wv.getSettings();
                        settings.setAllowFileAccess(true);
                        // JavaScript and autoplay without a user gesture are both needed for the
                        // embedded player to start on its own.
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        settings.setJavaScriptEnabled(true);
                        // A fixed mobile browser user agent is sent with every request the web
                        // view makes.
                        settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 6_1_4 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10B350 Safari/8536.25");

                        wv.loadData(invideo, "text/html", "utf-8");
                        // Scaled 2.7 times around the view's centre and shifted left 50 px and up
                        // 130 px, so the video fills the portrait screen.
                        wv.setScaleX((float) 2.7);
                        wv.setScaleY((float) 2.7);
                        wv.setTranslationX(-50);
                        wv.setTranslationY(-130);
                        wv.setBackgroundColor(Color.TRANSPARENT);
                        wv.setVisibility(View.VISIBLE);
                    }
                    else if (bgDetails.getString("use").contentEquals("video2"))
                    {
                        // Plays a video from the app's raw resources as the background; an
                        // optional still drawable covers the view until the first frame has
                        // rendered.
                        VideoView videoView = findViewById(R.id.mVideoView);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // From API 26, AUDIOFOCUS_NONE keeps this silent background video from
                            // taking audio focus away from other apps.
                            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                        }

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int screenWidth = size.x;
                        int screenHeight = size.y;

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        videoView.setLayoutParams(lp);


                        // Stays 0 when there is no "video2bg" entry or the name matches no
                        // drawable, and then no still background is set.
                        int videoBgDrawable = 0;

                        if (bgDetails.has("video2bg"))
                        {
                            final String videoBgName = bgDetails.getString("video2bg");
                            videoBgDrawable = getResources().getIdentifier(videoBgName, "drawable", getPackageName());
                        }

                        if (videoBgDrawable > 0)
                        {
                            videoView.setBackground(ContextCompat.getDrawable(this, videoBgDrawable));
                        }
                        videoView.setVisibility(View.VISIBLE);

                        // Builds an android.resource URI for the raw file named in "video2"; a
                        // missing key throws JSONException, which ends this branch.
                        String path = "android.resource://" + getPackageName() + "/raw/" + bgDetails.getString("video2");
                        videoView.setVideoPath(path);

                        // A hidden controller is attached so no playback controls appear over the
                        // background.
                        MediaController mediaController = new MediaController(this);
                        mediaController.setVisibility(View.GONE);
                        videoView.setMediaController(mediaController);

                        // Once the video is ready it is muted, scaled to cover the screen if it is
                        // wider than the screen, and started.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            @Override
                            public void onPrepared(MediaPlayer mp)
                            {
                                mp.setVolume(0.0f, 0.0f);

                                float videoProportion;
                                final int videoWidth = mp.getVideoWidth();
                                final int videoHeight = mp.getVideoHeight();

                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                final int screenWidth = metrics.widthPixels;
                                final int screenHeight = metrics.heightPixels;

                                final int pivotX = screenWidth / 2;
                                final int pivotY = screenHeight / 2;

                                // Example: a 1920x1080 video (1.778) on a 1080x1920 screen
                                // (0.5625) gives xRatio 3.16, so the view is scaled 3.16 times
                                // around the centre and the sides are cropped. When the video is
                                // relatively narrower, yRatio is at most 1, the maximum stays 1
                                // and no scaling happens.
                                videoProportion = (float) videoWidth / (float) videoHeight;
                                float screenProportion = (float) screenWidth / (float) screenHeight;
                                float xRatio = 1f;
                                float yRatio = 1f;

                                // Take into account the video proportion and change view scale to fit screen
                                if (videoProportion > screenProportion)
                                {
                                    xRatio = videoProportion / screenProportion;
                                } else
                                {
                                    yRatio = videoProportion / screenProportion;
                                }

                                final float scaleFactor = Math.max(yRatio, xRatio);

                                if (scaleFactor > 1)
                                {
                                    videoView.setScaleX(scaleFactor);
                                    videoView.setPivotX(pivotX);
                                    videoView.setScaleY(scaleFactor);
                                    videoView.setPivotY(pivotY);
                                }


                                videoView.start();
                            }
                        }); // setOnPreparedListener


                        // On the first rendered frame the placeholder drawable is cleared so the
                        // video shows; only that event is reported as handled.
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
                        {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra)
                            {
                                boolean isInfoHandled = false;

                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                                {
                                    videoView.setBackgroundColor(Color.TRANSPARENT);
                                    isInfoHandled = true;
                                }
                                return (isInfoHandled);
                            }
                        }); // setOnInfoListener


                        // A missing "repeat" key throws JSONException and skips the start call and
                        // the menu listeners below, but onPrepared still starts playback.
                        final boolean shouldRepeat = bgDetails.getBoolean("repeat");
                        if (shouldRepeat)
                        {
                            // Each time playback completes it is started again, giving a loop.
                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    videoView.start();
                                }
                            });
                        }

                        videoView.setVisibility(View.VISIBLE);
                        // Also started here; onPrepared calls start again once the media is ready.
                        videoView.start();

                        // While the menu slides, the still drawable is shown behind it; once the
                        // slide ends it is cleared again so the video shows through. Without a
                        // still there is nothing to show.
                        if (menu != null && videoBgDrawable > 0)
                        {
                            final int stillResourceID = videoBgDrawable;

                            menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
                            {
                                @Override
                                public void onOpen()
                                {
                                    videoView.setBackground(ContextCompat.getDrawable(self, stillResourceID));
                                }
                            });

                            menu.setOnCloseListener(new SlidingMenu.OnCloseListener()
                            {
                                @Override
                                public void onClose()
                                {
                                    videoView.setBackground(ContextCompat.getDrawable(self, stillResourceID));
                                }
                            });

                            menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener()
                            {
                                @Override
                                public void onOpened()
                                {
                                    videoView.setBackgroundColor(Color.TRANSPARENT);
                                }
                            });


                            menu.setOnClosedListener(new SlidingMenu.OnClosedListener()
                            {
                                @Override
                                public void onClosed()
                                {
                                    videoView.setBackgroundColor(Color.TRANSPARENT);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // remove all of the home buttons and re-add them
        if (currentHomeButtons != null)
        {
            for (Button button : currentHomeButtons)
            {
                contentView.removeView(button);
            }
        }

        // A fresh list for this build; it replaces the one whose buttons were just removed.
        currentHomeButtons = new ArrayList<>();

        Typeface customFont = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);
        Button currentButton = null;
        JSONObject menuDetails;
        JSONObject panoramixInfo = null;
        JSONObject showMenuInfo = null;
        // Defaults used only when the "showmenu" object exists but its colours fail to parse: a
        // fully transparent background and an almost transparent white tint.
        int backgroundColor = Color.argb(0, 0, 0, 0);
        int tintColor = Color.argb(1, 255, 255, 255);
        int panoColor = Color.WHITE;

        // Both "pano" and "showmenu" are read inside one try block, and getJSONObject throws on a
        // missing key, so a missing "pano" also skips the "showmenu" colours.
        menuDetails = ApplicationPS.getInstance().getDictionary("PacesetterCustomFontDetails");

        if (menuDetails != null)
        {
            try
            {
                panoramixInfo = menuDetails.getJSONObject("pano");
                if (panoramixInfo != null)
                {
                    // "poweredbytint" is "r,g,b", e.g. "255,200,0"; text with no comma splits into
                    // one element and falls back to white.
                    String pbpTint = panoramixInfo.getString("poweredbytint");
                    String[] panoRGB = pbpTint.split(",");
                    if (panoRGB.length > 1)
                    {
                        panoColor = Color.rgb(
                                Integer.valueOf(panoRGB[0]),
                                Integer.valueOf(panoRGB[1]),
                                Integer.valueOf(panoRGB[2]));
                    } else
                    {
                        panoColor = getResources().getColor(R.color.white);
                    }
                }
                showMenuInfo = menuDetails.getJSONObject("showmenu");
                if (showMenuInfo != null)
                {
                    // Colours are "r,g,b,a" with alpha from 0 to 1, scaled to 0–255 and truncated:
                    // "0,0,0,0.5" gives alpha 127 on black.
                    String showMenuBackgroundPref = showMenuInfo.getString("showmenubkgd");
                    String[] bgRGBA = showMenuBackgroundPref.split(",");
                    backgroundColor = Color.argb(
                            Float.valueOf(Float.valueOf(bgRGBA[3]) * 255).intValue(),
                            Integer.valueOf(bgRGBA[0]),
                            Integer.valueOf(bgRGBA[1]),
                            Integer.valueOf(bgRGBA[2]));

                    String showMenuTintPref = showMenuInfo.getString("showmenutint");
                    String[] tintRGBA = showMenuTintPref.split(",");
                    tintColor = Color.argb(
                            Float.valueOf(Float.valueOf(tintRGBA[3]) * 255).intValue(),
                            Integer.valueOf(tintRGBA[0]),
                            Integer.valueOf(tintRGBA[1]),
                            Integer.valueOf(tintRGBA[2]));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Items are placed from last to first, each above the one before, so the list reads top to
        // bottom on screen. Example: for items A, B, C, C sits lowest, B above C and A on top.
        ArrayList<ExecutableAction> homeDetails = ApplicationPS.sharedInstance.getHomeDetails();
        if (homeDetails != null)
        {
            for (int i = homeDetails.size() - 1; i >= 0; i--)
            {
                final ExecutableAction homeItem = homeDetails.get(i);
                Button aButton = new Button(this);

                // Items the member has no view permission for are skipped; the next button is
                // placed above the last button actually added, so no gap is left.
                if (!Common.hasViewPermission(this, homeItem.getTitle()))
                {
                    continue;
                }

                aButton.setText(MenuItem.stripAttributes(homeItem.getTitle()));
                aButton.setTypeface(customFont);
                // The multiply filter tints the default button background with the item's colour.
                aButton.getBackground().setColorFilter(homeItem.getButtonBackgroundColor(), PorterDuff.Mode.MULTIPLY);
                aButton.setTextColor(homeItem.getButtonTitleColor());
                aButton.setTextSize(ApplicationPS.sharedInstance.fontSizeWithMultiplier(18.0f));

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, not dp.
                lp.leftMargin = 16;
                lp.rightMargin = 16;

                // The count includes items skipped for permission; with more than two items each
                // button is 7.5% of the screen height with no vertical margins, e.g. 144 px on a
                // 1920 px screen.
                if (homeDetails.size() > 2)
                {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);
                    int screenHeight = size.y;
                    lp.height = (int) (screenHeight * 0.075);
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                }

                // Only the first placed, lowest button is anchored to the powered-by image or the
                // bottom edge; each later one is anchored to the ID of the button below it.
                if (currentButton != null)
                {
                    lp.addRule(RelativeLayout.ABOVE, currentButton.getId());
                } else
                {
                    // The tint comes from "pano" when that object was read, otherwise from an
                    // "r,g,b" string unless that string is "none".
                    String pbpTint = ApplicationPS.sharedInstance.getStringJ("PoweredByPacesetterTint", R.string.pbpTint);

                    if (isPoweredByPacesetter && pbpImageView != null)
                    {
                        lp.addRule(RelativeLayout.ABOVE, R.id.golfer_main_powered_by_pt);

                        if (panoramixInfo != null)
                        {
                            pbpImageView.setColorFilter(panoColor);

                        } else if (!pbpTint.equals("none"))
                        {
                            String[] panoRGB = pbpTint.split(",");
                            pbpImageView.setColorFilter(Color.rgb(
                                    Integer.valueOf(panoRGB[0]),
                                    Integer.valueOf(panoRGB[1]),
                                    Integer.valueOf(panoRGB[2])));
                        }

                    } else
                    {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.bottomMargin = 10;
                    }
                }

                // A generated ID is required because the next button's ABOVE rule refers to it.
                aButton.setId(Common.generateViewId());
                contentView.addView(aButton);

                currentHomeButtons.add(aButton);

                currentButton = aButton;
                currentButton.setLayoutParams(lp);
                currentButton.setBottom(10);

                // Items with permitted sub-items open a chooser dialog; items without them get a
                // direct menu button listener.
                final ArrayList<ExecutableAction> permissionedSubDetails =
                        homeItem.getPermissionedSubDetailsWithContext(this);
                if (permissionedSubDetails != null && permissionedSubDetails.size() > 0)
                {
                    final GolferMainActivity activity = this;
                    currentButton.setOnClickListener(v ->
                    {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(MenuItem.stripAttributes(homeItem.getTitle()));

                        ArrayList<CharSequence> buttonTitles = new ArrayList<>();
                        for (ExecutableAction subItem : permissionedSubDetails)
                        {
                            buttonTitles.add(MenuItem.stripAttributes(subItem.getTitle()));
                        }

                        // Titles are built in the same order as permissionedSubDetails, so the
                        // tapped index `which` selects the matching action.
                        builder.setItems(buttonTitles.toArray(new CharSequence[permissionedSubDetails.size() - 1]), (dialog, which) ->
                        {
                            final ExecutableAction clickedAction = permissionedSubDetails.get(which);
                            // Logs an impression named "Parent - Child Impressions", e.g. "Dining
                            // - Menu Impressions".
                            String buttonTitle = String.format("%s - %s", homeItem.getTitle(), clickedAction.getTitle());
                            ApplicationPS.sharedInstance.logEvent(buttonTitle + " Impressions", "");

                            String[] actionArgs = null;
                            if (clickedAction.getArgs() != null)
                            {
                                actionArgs = clickedAction.getArgs().toArray(new String[0]);
                            }
                            final String[] args = actionArgs;

                            try
                            {
                                // An inactive item shows the feature-unavailable dialog and
                                // launches nothing.
                                if (!Common.isMenuItemActive(clickedAction.getTitle()))
                                {
                                    Common.showFeatureUnavailableDialog(this);
                                    return;
                                }

                                Common.processViewRequirements(this,
                                        MenuItem.CreateFromExecutableAction(clickedAction).getLaunchRequirements(),
                                        new Common.RequirementsMetListener()
                                        {

                                            @Override
                                            public void onRequirementsMet()
                                            {
                                                LauncherFactory.CreateLauncher(activity,
                                                        v,
                                                        false,
                                                        clickedAction.getTitle(),
                                                        clickedAction.getSubtitle(),
                                                        clickedAction.getAction(),
                                                        args)
                                                        .run();
                                            }

                                            @Override
                                            public void onRequirementsNotMet()
                                            {

                                            }
                                        });
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        });

                        builder.setCancelable(true);
                        builder.show();
                    });
                } else
                {
                    try
                    {
                        currentButton.setOnClickListener(new MenuBuilder.ButtonListener(this,
                                MenuItem.CreateFromExecutableAction(homeItem)));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The menu button colours come from "showmenu" when that object was read, otherwise from a
        // "background|tint" string such as "0,0,0,0.5|255,255,255,1". When that string is "none",
        // the button gets the default background colour and no tint.
        ImageButton imageButton = findViewById(R.id.golfer_main_show_menu);
        String showMenuTint = ApplicationPS.sharedInstance.getStringJ("ShowMenuTint", R.string.showMenuTint);

        Log.d(TAG, "ShowMenuTint: " + showMenuTint);
        if (showMenuInfo != null)
        {
            imageButton.setBackgroundColor(backgroundColor);
            imageButton.setColorFilter(tintColor);
        } else if (!showMenuTint.equals("none"))
        {
            String[] RawHamburger = showMenuTint.split("\\|");
            Log.d(TAG, "RawHamburger background: " + RawHamburger[0]);
            Log.d(TAG, "RawHamburger tint: " + RawHamburger[1]);
            String[] bkgRGBA = RawHamburger[0].split(",");
            String[] tintRGBA = RawHamburger[1].split(",");
            // Alpha values from 0 to 1 are scaled to 0–255 and truncated; "0.5" gives 127 and "1"
            // gives 255.
            Float alpha1 = Float.valueOf(bkgRGBA[3]) * 255;
            Float alpha2 = Float.valueOf(tintRGBA[3]) * 255;
            backgroundColor = Color.argb(alpha1.intValue(),
                    Integer.valueOf(bkgRGBA[0]),
                    Integer.valueOf(bkgRGBA[1]),
                    Integer.valueOf(bkgRGBA[2]));
            tintColor = Color.argb(alpha2.intValue(),
                    Integer.valueOf(tintRGBA[0]),
                    Integer.valueOf(tintRGBA[1]),
                    Integer.valueOf(tintRGBA[2]));

            imageButton.setBackgroundColor(backgroundColor);
            imageButton.setColorFilter(tintColor);
        }

        else
        {
            imageButton.setBackgroundColor(getResources().getColor(R.color.main_button_background_color));
        }


        // The powered-by image stays in the layout only when the flag is on.
        if (!isPoweredByPacesetter)
        {
            contentView.removeView(pbpImageView);
        }
    }

    /**
     * The first call creates the "main" sliding menu and attaches it so it slides over the
     * content; later calls only replace its content view and broadcast "refresh_notification".
     */
    private void buildMenu()
    {
        if (menu == null)
        {
            menu = MenuBuilder.makeMenu(this, "main", null);
            menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        } else
        {
            menu.setMenu(MenuBuilder.getMenuContentView(this, "main", 0));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_notification"));
        }


    }

    /**
     * Any file name containing "http" is treated as a URL and loaded asynchronously into
     * bmpPanoLoader, which calls animatePano with the bitmap; otherwise it is mapped to a drawable
     * resource.
     */
    private void loadPanorama(String filename)
    {
        if (filename.contains("http"))
        {
            // The target is held in a field because Picasso keeps only a weak reference to
            // targets; a local one could be collected before the image arrives.
            Picasso.get().load(filename).into(bmpPanoLoader);
        }
        else
        {
            String imgName = filename.split("\\.")[0].replace("-", "_");
            // A name with no matching drawable gives 0, and animatePano then only hides the web
            // view.
            int resourceId = getResources().getIdentifier(imgName, "drawable", getPackageName());
            // logoImgView exists only when the config has a "logo" entry.
            if (logoImgView != null)
            {
                logoImgView.setBackgroundResource(android.R.color.transparent);
            }
            animatePano(null, resourceId);
        }
    }

    /**
     * Picks one entry uniformly at random: "a.jpg,b.jpg,c.jpg" returns one of three; entries are
     * not trimmed, and a list without commas returns the whole string.
     */
    private String randomizePano(String panoramixString)
    {
        String[] panoRange = panoramixString.split(",");
        Random rand = new Random();
        return panoRange[rand.nextInt(panoRange.length)];
    }

    /**
     * Replaces any panorama with a full-screen GIF behind all other children and puts the logo
     * back on top.
     */
    private void layoutBackgroundViewGif(int resourceId)
    {
        // hide WebView if visible
        final WebView webView = findViewById(R.id.mWebView);
        webView.setVisibility(View.GONE);

        if (currentPanoView != null)
        {
            contentView.removeView(currentPanoView);
        }

        GifImageView gifImageView = new GifImageView(this);
        gifImageView.setGifImageResource(resourceId);
        // Software layer for the GIF view, unlike the hardware layers used for the panorama and
        // the web video.
        gifImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Index 0 draws first, so the GIF sits behind the home buttons and the menu button.
        contentView.addView(gifImageView, 0);

        currentGIFView = gifImageView;

        // Removing and re-adding moves the logo to the end of the child list so it draws above the
        // GIF.
        contentView.removeView(logoImgView);
        if (logoImgView != null)
        {
            contentView.addView(logoImgView);
        }
    }

    /**
     * Shows an image scaled to fill the screen height at its own aspect ratio and pans it left and
     * back forever. Either a bitmap or a non-zero resource ID is required, otherwise only the web
     * view is hidden.
     */
    private void animatePano(Bitmap bmpPano, int resourceId)
    {
        // hide WebView if visible
        final WebView webView = findViewById(R.id.mWebView);
        webView.setVisibility(View.GONE);

        if (bmpPano != null || resourceId != 0)
        {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            // The width is computed from a height 50 px shorter than the screen; onMeasure adds
            // the 50 back to the measured height.
            int screenHeight = size.y - 50;

            double heightToWidthRatio;
            double scrollWidth;
            final double panoWidth;

            if (resourceId != 0)
            {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image's dimensions, without loading its pixels, to get the aspect
                // ratio.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), resourceId, options);
                heightToWidthRatio = (double) options.outHeight / options.outWidth;
            } else
            {
                heightToWidthRatio = (double) bmpPano.getHeight() / bmpPano.getWidth();
            }

            // Example: a 4000x1000 image (ratio 0.25) on a 1080x1920 screen gives height 1870,
            // panorama width 7480 and a scroll distance of 6400 px.
            panoWidth = (double) screenHeight / heightToWidthRatio;
            scrollWidth = (int) panoWidth - screenWidth;

            // The measure override fixes the view's size at the panorama width by the full screen
            // height, so the 6000 width in its layout params does not decide its size.
            final ImageView panoView = new AppCompatImageView(this)
            {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
                {
                    setMeasuredDimension((int) panoWidth, screenHeight + 50);
                }
            };
            panoView.setDrawingCacheEnabled(true);
            if (bmpPano == null)
            {
                panoView.setImageResource(resourceId);
            } else
            {
                panoView.setImageBitmap(bmpPano);
            }
            panoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            panoView.setScaleType(ImageView.ScaleType.FIT_XY);
            panoView.setLayoutParams(new RelativeLayout.LayoutParams(6000, RelativeLayout.LayoutParams.MATCH_PARENT));

            if (currentPanoView != null)
            {
                contentView.removeView(currentPanoView);
            }

            // Added at index 0 so it draws behind the buttons, after the old panorama is removed.
            contentView.addView(panoView, 0);

            currentPanoView = panoView;

            // Slides from 0 to minus the scroll distance, reverses and repeats forever at constant
            // speed, taking 52 seconds each way.
            ObjectAnimator animator = ObjectAnimator.ofFloat(panoView, "translationX", 0, (float) -(int) scrollWidth);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(52000);
            animator.start();

            // Removing and re-adding the logo moves it to the end of the child list, so it draws
            // above the new background. Without a "logo" entry there is none.
            contentView.removeView(logoImgView);
            if (logoImgView != null)
            {
                contentView.addView(logoImgView);
            }
        }
    }

    /**
     * Receives remote panoramas from Picasso; a failed load leaves the current background
     * unchanged.
     */
    private Target bmpPanoLoader = new Target()
    {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            animatePano(bitmap, 0);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable)
        {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
    };

    /**
     * Launch the sliding menu
     *
     * @param view not used
     */
    public void showMenu(View view)
    {
        // menu stays null without a background config (see configureLayout).
        if (menu != null)
        {
            menu.showMenu(true);
        }
        // Fired whether or not a menu exists, so the prompt queue moves on either way.
        PromptManager.shared.eventOccurred(PromptManager.Event.READY_FOR_NEXT_PROMPT, this);
    }

    /**
     * Closes the menu, then broadcasts "ReloadMenu", which this activity's own receiver handles by
     * running configureLayout again.
     */
    public void hideMenu()
    {
        if (menu != null)
        {
            menu.showContent();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ReloadMenu"));
    }

    /**
     * With no stored invitation code it tries to redeem an invitation instead of updating the
     * endpoint; a returning user goes through onRestart and then onStart, so this runs twice.
     */
    public void updateEndpoint()
    {
        String invitationCode = preferences.getString("hid_invitation_code");

        if (invitationCode == null || invitationCode.isEmpty())
        {
            MemberHIDInvitation.redeemHIDInvitation(this);
            return;
        }

        HIDMobileAccess.getInstance(this).updateEndpoint();
    }

    /**
     * Sends a conditional app report and refreshes member data; when the member was not refreshed,
     * only the groups are refreshed.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        AppInfo.sendReportConditionally(this);

        boolean refreshedMember = MemberState.refreshConditionally(this);

        if (!refreshedMember)
        {
            MemberState.refreshGroups(this, null);
        }

        updateEndpoint();
    }

    /**
     * Refreshes the remote config on return, and the location config as well when slow locations
     * are enabled.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        ApplicationPS.sharedInstance.getConditionalRemoteConfig();

        if (ApplicationPS.getInstance().getBool("PacesetterEnableSlowLocations"))
        {
            ApplicationPS.getInstance().getConditionalLocationConfig();
        }

        updateEndpoint();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Back first closes an open menu; only when no menu is showing does it leave the screen.
     */
    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed Called");

        if (menu != null && menu.isMenuShowing())
        {
            Log.d(TAG, "menu showing, toggling");
            menu.toggle();
        } else
        {
            Log.d(TAG, "menu not showing");
            super.onBackPressed();
        }
    }

    /**
     * Opens the member tee-time URL from config with ACTION_VIEW; the guest variant below differs
     * only in key and resource.
     */
    public void bookMemberTeeTime(View v)
    {
        final String bookTeeTimeURL = ApplicationPS.getInstance().getStringJ("CourseTeeTimeMemberLink", R.string.course_tee_time_member_link);

        final Intent bookMemberTeeTimeIntent = new Intent(Intent.ACTION_VIEW);
        bookMemberTeeTimeIntent.setData(Uri.parse(bookTeeTimeURL));
        startActivity(bookMemberTeeTimeIntent);
    }

    public void bookGuestTeeTime(View v)
    {
        final String bookTeeTimeURL = ApplicationPS.getInstance().getStringJ("CourseTeeTimeGuestLink", R.string.course_tee_time_guest_link);

        final Intent bookGuestTeeTimeIntent = new Intent(Intent.ACTION_VIEW);
        bookGuestTeeTimeIntent.setData(Uri.parse(bookTeeTimeURL));
        startActivity(bookGuestTeeTimeIntent);
    }

    public void startRound(View v)
    {
        final Intent intent = new Intent(this, RoundProfileActivity.class);

        startActivity(intent);
    }

    /**
     * convenience method to launch the main activity
     *
     * @param context the app context
     */
    public static void open(Context context)
    {
        if (context == null)
        {
            return;
        }

        final Intent golferMainActivityIntent = new Intent(context, GolferMainActivity.class);
        context.startActivity(golferMainActivityIntent);
    }

    private void checkForUpdates()
    {
    }

    private void unregisterManagers()
    {
    }

    /**
     * Rebuilds the whole layout on each "ReloadMenu" broadcast; configureLayout does not check
     * finishedLoading, so this works at any time after the activity is created.
     */
    private BroadcastReceiver reloadMenu = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            configureLayout();
        }
    };

    private BroadcastReceiver hideMenu = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            hideMenu();
        }
    };

    /**
     * Shows the incoming message in a dialog; choosing OK fetches the group by the intent's
     * "groupId" for the current member and opens its chat, passing the group as a JSON string.
     */
    private BroadcastReceiver newIncomingGroupMessage = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent gotMessageIntent)
        {
            final Runnable goToGroup = () ->
            {
                SocialGroupService groupService = Common.getRetrofit(context).create(SocialGroupService.class);
                Call<List<SocialGroup>> fetchCall;

                if (gotMessageIntent.getStringExtra("groupId") != null)
                {
                    fetchCall = groupService.fetchGroup(Common.getMemberID(context), gotMessageIntent.getStringExtra("groupId"));
                    fetchCall.enqueue(new Callback<List<SocialGroup>>()
                    {
                        @Override
                        public void onResponse(Call<List<SocialGroup>> call, Response<List<SocialGroup>> response)
                        {
                            if (!response.isSuccessful() || response.body() == null)
                            {
                                Log.d(TAG, "Error retrieving social group");
                                return;
                            }

                            // Uses the first group in the response list as the chat to open.
                            final SocialGroup selectedGroup = response.body().get(0);
                            String groupString = new Gson().toJson(selectedGroup);

                            final Intent groupChatActivity = new Intent(context, GroupChatActivity.class);
                            groupChatActivity.putExtra("group", groupString);
                            startActivity(groupChatActivity);
                        }

                        @Override
                        public void onFailure(Call<List<SocialGroup>> call, Throwable t)
                        {
                            Log.d(TAG, "Error retrieving social group");
                        }
                    });
                } else
                {
                    Log.d(TAG, "GroupId was null");
                }

            };

            if (gotMessageIntent.getStringExtra("newmessage") != null)
            {
                Common.showAlertDialog(GolferMainActivity.this, "New Message", gotMessageIntent.getStringExtra("newmessage"), getString(R.string.ok), "Dismiss", goToGroup, null, null);
            } else
            {
                Log.d("TAG", "NewMessage was null");
            }
        }
    };

    /**
     * Registered only after location permission is granted; on a "finishActivity" broadcast it
     * closes this screen.
     */
    private BroadcastReceiver finishActivity = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent gotMessageIntent)
        {
            finish();
        }
    };

}
