/*
 * Shows a summary of a dining reservation built from the search request, venue availability, hold
 * response and optional booker response passed in the launching intent, then submits it. onCreate
 * reads those extras and builds a column of detail rows. An "add" click on a row either loads the
 * member directory and opens the member picker, or fetches tags once and shows the tag dialog. The
 * results come back through onActivityResult and onDismiss, which refresh the matching rows.
 * submitReservation gathers the hold id, notes, tags, party members, contact info and slot
 * date/time into one reserve request, and on success routes to the main screen or the pending
 * reservations list.
 */
package com.tordeno.android.golfer.diningreservation;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.diningreservation.enums.DiningReservationSummaryDetailType;
import com.tordeno.android.golfer.diningreservation.fragments.DiningReservationTagsSelectionDialog;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTag;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationTags;
import com.tordeno.android.golfer.diningreservation.models.DiningReservationVenueAvailability;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationBookerResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationHoldResponse;
import com.tordeno.android.golfer.diningreservation.reponses.DiningReservationReserveResponse;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationReserveRequest;
import com.tordeno.android.golfer.diningreservation.requests.DiningReservationSearchRequest;
import com.tordeno.android.golfer.diningreservation.services.DiningReservationService;
import com.tordeno.android.golfer.diningreservation.views.DiningReservationSummaryDetailView;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.golfer.groups.models.Directory;
import com.tordeno.android.golfer.groups.models.DirectoryMember;
import com.tordeno.android.golfer.groups.services.SocialGroupService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.tordeno.android.widget.ToolbarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiningReservationSummaryActivity extends ProgressDialogActivity implements ToolbarView.ToolbarViewListener, DiningReservationSummaryDetailView.DiningReservationDetailViewListener, DiningReservationTagsSelectionDialog.TagsSelectionDialogListener {


  /**
   * Intent extra keys. The request, venue and hold response are used without null checks, so
   * callers must supply them; the booker response is optional and the pending flag defaults to
   * false.
   */
  public static final String REQUEST_KEY = "dr_summary_request_key";
  public static final String VENUE_KEY = "dr_summary_venue_key";
  public static final String HOLD_RESPONSE_KEY = "dr_hold_response_key";
  public static final String BOOKER_RESPONSE_KEY = "dr_booker_response_key";
  public static final String PENDING_RESERVATION_KEY = "dr_pending_reservation_key";

  private LinearLayout mDetailContainerLayout;
  private DiningReservationSearchRequest mRequest;
  private DiningReservationVenueAvailability mVenue;
  private DiningReservationHoldResponse mHoldResponse;
  private DiningReservationBookerResponse mBookerResponse;
  /**
   * Row views are kept so later callbacks can update their tags or read their input; the
   * required-info and party-member rows stay null when those rows are not added.
   */
  private DiningReservationSummaryDetailView mNotesDetailView;
  private DiningReservationSummaryDetailView mRequiredInfoView;
  private DiningReservationSummaryDetailView mPartyMemberView;
  private DiningReservationSummaryDetailView mDietaryRestrictionDetailView;
  private DiningReservationSummaryDetailView mSpecialOccasionDetailView;
  private DiningReservationService mService;
  /**
   * Null until the first successful tags fetch, then cached and reused for every later dialog and
   * passed into the reserve request.
   */
  private DiningReservationTags mTags;
  /**
   * Only decides where the app goes after a successful reservation.
   */
  private boolean mPendingReservation;

  /**
   * mPartyMembers is replaced wholesale by each member-list result, and mPartyMembersIds mirrors
   * it so the next directory load can pre-check those members by id.
   */
  private ArrayList<DirectoryMember> mMembers;
  private ArrayList<DirectoryMember> mPartyMembers;
  private ArrayList<String> mPartyMembersIds;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dining_reservation_summary);
    mRequest = getIntent().getParcelableExtra(REQUEST_KEY);
    mVenue = getIntent().getParcelableExtra(VENUE_KEY);
    mHoldResponse = getIntent().getParcelableExtra(HOLD_RESPONSE_KEY);
    mBookerResponse = getIntent().getParcelableExtra(BOOKER_RESPONSE_KEY);
    mPendingReservation = getIntent().getBooleanExtra(PENDING_RESERVATION_KEY, false);
    // The Retrofit service is created once here and reused for the tags and reserve calls.
    mService = Common.getRetrofit(this).create(DiningReservationService.class);
    setupUI();
  }

  private void setupUI() {
    ToolbarView toolbarView = findViewById(R.id.dr_summary_toolbar_view);
    toolbarView.setToolbarViewListener(this);
    mDetailContainerLayout = findViewById(R.id.dr_summary_detail_container_layout);
    Button submitButton = findViewById(R.id.dr_summary_submit_button);
    // mutate() keeps the color filter on this button's own drawable instead of a drawable state
    // shared with other views.
    submitButton.getBackground().mutate().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(), PorterDuff.Mode.SRC);
    submitButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
    submitButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
    submitButton.setOnClickListener(view -> {
      submitReservation();
    });

    // Rows are built before the alert so the required-info row already exists when the user
    // dismisses it.
    populateDetails();
    if (requiredInfo()) {
      Common.showAlertDialog(this, "Required Info", "Email or phone number will be required to reserve.", "OK", null, null);
    }
  }

  private void populateDetails() {
    // Added first so the contact input sits at the top of the summary.
    if (requiredInfo()) {
      mRequiredInfoView = new DiningReservationSummaryDetailView(this, "ic_info_24px", "Required Info", DiningReservationSummaryDetailType.REQUIRED_INFO, this);
      mDetailContainerLayout.addView(mRequiredInfoView);
    }

    addExtraDetails(mRequest.venue.venueName, "marker");
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(mVenue.getDateTime());
    // The pattern gives the abbreviated weekday, month and day, a bullet, then 12-hour time with
    // am/pm; the secondary label falls back to an empty string when the venue has no name.
    addExtraTextDetails(DateFormat.format("EEE, MMM d \u2022 h:mm a", calendar).toString(), "ic_hoursclock", mVenue.venueName != null ? mVenue.venueName : "");
    addExtraDetails(String.format(getString(R.string.dr_summary_party_size), mRequest.partySize), "ic_session_full");
    // The booker fills one seat, so members can only be added when the party has more than one
    // person; the picker later caps selection at partySize - 1.
    if (mRequest.partySize > 1) {
      addPartyMembersDetails();
    }
    addDietaryRestrictionDetails();
    addSpecialOccasionDetails();
    mNotesDetailView = new DiningReservationSummaryDetailView(this, "ic_comment", "Reservation Notes", DiningReservationSummaryDetailType.COMMENT, this);
    mDetailContainerLayout.addView(mNotesDetailView);
  }

  private void addExtraDetails(String label, String iconName) {
    DiningReservationSummaryDetailView detailView = new DiningReservationSummaryDetailView(this, iconName, label );
    mDetailContainerLayout.addView(detailView);
  }

  private void addExtraTextDetails(String label, String iconName, String secondaryLabel) {
    DiningReservationSummaryDetailView detailView = new DiningReservationSummaryDetailView(this, iconName, label, secondaryLabel, this );
    mDetailContainerLayout.addView(detailView);
  }

  private void addDietaryRestrictionDetails() {
    // The dietary row starts with the booker's saved restrictions when a booker is present,
    // otherwise with an empty list, and uses "Yours" and "Guest" as its two group labels.
    mDietaryRestrictionDetailView = new DiningReservationSummaryDetailView(this, "no_food", "Dietary Restrictions", "Yours", mBookerResponse != null && mBookerResponse.booker != null ? mBookerResponse.booker.parseDietaryRestrictionTags() : new ArrayList<String>(), "Guest", null, DiningReservationSummaryDetailType.DIETARY_RESTRICTIONS, this);
    mDetailContainerLayout.addView(mDietaryRestrictionDetailView);
  }

  private void addSpecialOccasionDetails() {
    mSpecialOccasionDetailView = new DiningReservationSummaryDetailView(this, "ic_calendar", "Special Occasions", null, null, null, null, DiningReservationSummaryDetailType.SPECIAL_OCCASIONS, this);
    mDetailContainerLayout.addView(mSpecialOccasionDetailView);
  }

  private void addPartyMembersDetails() {
    mPartyMemberView = new DiningReservationSummaryDetailView(this, "ic_session_full", "Add Members in Party",null, null, null, null, DiningReservationSummaryDetailType.MEMBERS, this);
    mDetailContainerLayout.addView(mPartyMemberView);
  }

  private void showTagSelectionDialog(DiningReservationSummaryDetailType type) {
    // The tags type picks the dialog's list. onDismiss relies on
    // receiving the same values back.
    int tagsType = DiningReservationTagsSelectionDialog.DIETARY_RESTRICTION_TYPE;
    if (type == DiningReservationSummaryDetailType.SPECIAL_OCCASIONS) {
      tagsType = DiningReservationTagsSelectionDialog.SPECIAL_OCCASION_TYPE;
    }

    // The dialog gets the shared mTags, so onDismiss must read selections back from that same
    // object.
    DiningReservationTagsSelectionDialog dialog = DiningReservationTagsSelectionDialog.newInstance(mTags, tagsType);
    dialog.setTagsSelectionDialogListener(this);
    dialog.show(getSupportFragmentManager(), "drs_dialog");
  }

  @Override
  public void leftOptionClicked() {
    // The toolbar's left option behaves like the system back button.
    super.onBackPressed();
  }

  @Override
  public void rightOptionClicked() {
    // Do Nothing
  }

  @Override
  public void onAddClicked(DiningReservationSummaryDetailView view) {
        // A members row opens the directory picker; every other row type that reports an add click
        // goes to the tag dialog.
        if (view.getType() == DiningReservationSummaryDetailType.MEMBERS) {
          loadMemberInviteList();
        } else {
          // Tags are only fetched on the first click; later clicks reuse the cached set and
          // whatever selections it already holds.
          if (mTags != null) {
            showTagSelectionDialog(view.getType());
          } else {
            startProgress("Loading");
            mService.getTags(Common.getClientID(this)).enqueue(new Callback<DiningReservationTags>() {
              @Override
              public void onResponse(Call<DiningReservationTags> call, Response<DiningReservationTags> response) {
                if (response.isSuccessful() && response.body() != null) {
                  mTags = new DiningReservationTags(response.body());
                  // On the first fetch only, primary dietary tags whose compiled value is in the
                  // booker's saved tag list are marked selected, so the dialog opens with the
                  // booker's restrictions ticked.
                  if (mBookerResponse != null && mBookerResponse.booker != null && mBookerResponse.booker.tags != null && mBookerResponse.booker.tags.size() > 0 && mTags.primaryDietaryRestrictions != null && mTags.primaryDietaryRestrictions.size() > 0) {
                    for (DiningReservationTag tag : mTags.primaryDietaryRestrictions) {
                      if (mBookerResponse.booker.tags.contains(tag.getCompiledValue())) {
                        tag.selected = true;
                      }
                    }
                  }

                  // The spinner is closed before the dialog shows; on an unsuccessful response or
                  // failure it is just closed, with no message.
                  endProgress();
                  showTagSelectionDialog(view.getType());
                } else {
                  endProgress();
                }
              }

              @Override
              public void onFailure(Call<DiningReservationTags> call, Throwable t) {
                endProgress();
              }
            });
          }
        }
  }

  @Override
  public void onDismiss(int type) {
    // Rebuilds the row labels from the current selections in mTags. mTags is non-null here because
    // the dialog is only shown after tags have loaded.
    if (type == DiningReservationTagsSelectionDialog.DIETARY_RESTRICTION_TYPE) {
      // Dietary restrictions get two lists, primary and secondary; special occasions below get
      // only one.
      mDietaryRestrictionDetailView.updateTags(mTags.parseTags(mTags.primaryDietaryRestrictions), mTags.parseTags(mTags.secondaryDietaryRestrictions));
    } else if (type == DiningReservationTagsSelectionDialog.SPECIAL_OCCASION_TYPE) {
      mSpecialOccasionDetailView.updateTags(mTags.parseTags(mTags.specialOccasions), null);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a completed member-list pick with data is handled; a cancel leaves the current party
    // unchanged.
    if (requestCode == MemberListActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
      ArrayList<DirectoryMember> results = data.getParcelableArrayListExtra("selected_golfers");
      if (results != null) {
        // The new selection replaces the old one rather than merging, and the id list is rebuilt
        // to match.
        mPartyMembers = results;
        ArrayList<String> memberIds = new ArrayList<>();
        for (DirectoryMember member : mPartyMembers) {
          memberIds.add(member.memberId);
        }
        mPartyMembersIds = memberIds;
        updatePartyMembersDetails();
      }
    }
  }

  private void submitReservation() {
    // Submission stops here when contact info is required but the input is empty or invalid; no
    // request is sent.
    if (requiredInfo() && mRequiredInfoView != null && !Common.isStringValid(mRequiredInfoView.getInputText())) {
      Common.showAlertDialog(this, "Required Contact", "Email or phone number is required to reserve.", "OK", null, null);
      return;
    }
    startProgress("Reserving...");
    DiningReservationReserveRequest request = new DiningReservationReserveRequest();
    request.partySize = mRequest.partySize;
    // The hold id ties this reservation to the slot held earlier, so mHoldResponse must be
    // present.
    request.holdId = mHoldResponse.holdId;
    // Empty or invalid notes are sent as an empty string.
    request.notes = Common.isStringValid(mNotesDetailView.getInputText()) ? mNotesDetailView.getInputText() : "";
    request.setTags(mTags);
    request.venueGroupId = mRequest.venue.groupId;
    request.setPartyMembers(mPartyMembers);
    if (requiredInfo()) {
      // mRequiredInfoView is non-null here because populateDetails added it under the same
      // requiredInfo() condition.
      request.contactInformation = Common.isStringValid(mRequiredInfoView.getInputText()) ? mRequiredInfoView.getInputText() : "";
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(mVenue.getDateTime());
    // The slot is sent as separate date and 24-hour time strings, e.g. 7:05 PM becomes "19:05".
    request.date = DateFormat.format("yyyy-MM-dd", calendar).toString();
    request.time = DateFormat.format("HH:mm", calendar).toString();
    // bookerId is left unset when there is no booker response or booker.
    if (mBookerResponse != null && mBookerResponse.booker != null) {
      request.bookerId = mBookerResponse.booker.bookerId;
    }

    mService.reserve(Common.getClientID(this), mRequest.integration, mRequest.venue.venueId, request).enqueue(new Callback<DiningReservationReserveResponse>() {
      @Override
      public void onResponse(Call<DiningReservationReserveResponse> call, Response<DiningReservationReserveResponse> response) {
        endProgress();
        if (response != null) {
          if (response.isSuccessful() && response.body() != null) {
            // A successful HTTP response can still carry success false, which is shown through the
            // body's parsed error message.
            if (response.body().success) {

              Common.showAlertDialog(DiningReservationSummaryActivity.this, "Success", mVenue.confirmationMessage(DiningReservationSummaryActivity.this, response.body().reservationReferenceCode), "OK", () -> {
                // For a normal reservation, CLEAR_TOP returns to the main activity, removing
                // activities above it if it is already in the task; a pending reservation shows a
                // second notice first.
                if (!mPendingReservation) {
                  Intent intent = new Intent(DiningReservationSummaryActivity.this, GolferMainActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                } else {
                  navigateToPendingReservations();
                }

              }, null);
            } else {
              Common.showAlertDialog(DiningReservationSummaryActivity.this, "Error", response.body().parsedErrorMessage(), "OK", null, null);
            }
          } else {
            // For a 200 or 400 with an error body, that body is parsed as JSON and its
            // errorMessage shown; a missing field or unreadable body throws and falls back to the
            // generic dialog.
            if ((response.code() == 200 || response.code() == 400) && response.errorBody() != null) {
              try {
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                String errorMessage = jsonObject.getString("errorMessage");

                if (errorMessage != null) {
                  Common.showAlertDialog(DiningReservationSummaryActivity.this, "Error", errorMessage, "OK", null, null);
                } else {
                  showDefaultErrorDialog();
                }

              } catch (JSONException | IOException e) {
                e.printStackTrace();
                showDefaultErrorDialog();
              }
            } else {
              // Any other unsuccessful response shows the generic dialog, except a 400 with a
              // body, which shows that body's own error message.
              if (response.code() == 400 && response.body() != null) {
                Common.showAlertDialog(DiningReservationSummaryActivity.this, "Error", response.body().getErrorMessage(), "OK", null, null);
              } else {
                showDefaultErrorDialog();
              }
            }
          }
        }
      }

      @Override
      public void onFailure(Call<DiningReservationReserveResponse> call, Throwable t) {
        // Network or conversion failures only get the generic message.
        endProgress();
        showDefaultErrorDialog();
      }
    });
  }

  public void showDefaultErrorDialog() {
    Common.showAlertDialog(this, "Error", "Sorry, something went wrong", "OK", null, null);
  }

  /**
   * Contact info is required only when a booker response exists and says a booker cannot be
   * created automatically; with no booker response it is not required.
   */
  private boolean requiredInfo() {
    return (mBookerResponse != null && !mBookerResponse.canAutoCreateBooker);
  }

  private void updatePartyMembersDetails() {
    // Does nothing when the party-member row was never added, i.e. for a party of one.
    if (mPartyMemberView != null && mPartyMembers != null) {
      ArrayList<String> names = new ArrayList<>();
      for (DirectoryMember member : mPartyMembers) {
        names.add(member.getFullName());
      }
      // Member full names become the row's tags; there is no secondary list.
      mPartyMemberView.updateTags(names, null);
    }
  }

  private void loadMemberInviteList() {
    startProgress("Getting members...");
    // self keeps a reference to the activity for use inside the anonymous callback.
    DiningReservationSummaryActivity self = this;
    SocialGroupService service = Common.getRetrofit(this).create(SocialGroupService.class);
    service.listDirectory(Common.getClientID(this)).enqueue(new Callback<Directory>() {
      @Override
      public void onResponse(Call<Directory> call, Response<Directory> response) {
        // An empty directory is treated the same as a failed call.
        if (response.isSuccessful() && response.body() != null && response.body().raw.size() > 0) {
          // Clears the check and group flags on the previously picked member objects before the
          // new list is built.
          if (mPartyMembers != null) {
            for (DirectoryMember member : mPartyMembers) {
              member.isChecked = false;
              member.isInGroup = false;
            }
          }
          ArrayList<DirectoryMember> members = new ArrayList<>();
          for (DirectoryMember member : response.body().raw) {
            // The current member is left out of the invite list
            if (!member.memberId.equals(Common.getMemberID(self))) {
              // Matching is by memberId, so directory entries that were picked before are
              // pre-checked even though they are newly loaded objects.
              if (mPartyMembersIds != null && mPartyMembersIds.contains(member.memberId)) {
                member.isChecked = true;
              }
              members.add(member);
            }
          }

          mMembers = members;

          endProgress();

          // Opens the picker with a cap of one less than the party size, e.g. a party of 4 allows
          // up to 3 members; the pick comes back through onActivityResult.
          MemberListActivity.open(self, mMembers, null, MemberListMode.DINING_RESERVATIONS, mRequest.partySize - 1);
        } else {
          endProgress();
          Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(Call<Directory> call, Throwable t) {
        endProgress();
        Toast.makeText(self, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
      }
    });
  }

  private void navigateToPendingReservations() {
    // After the user confirms, a back stack of main screen then pending reservations is started,
    // so back from the pending list lands on the main screen.
    Common.showAlertDialog(this, "Reservation Confirmed", "Your reservation has been successfully received, please allow up to 5 minutes for it to appear.", "OK", () -> {
      Intent drsIntent = new Intent(this, PendingDiningReservationsActivity.class);
      // The pending list receives the integration and banner image from the original search
      // request.
      drsIntent.putExtra("dr_integration_key", mRequest.integration);
      drsIntent.putExtra("dr_banner_image_key", mRequest.bannerImageUrl);

      TaskStackBuilder.create(this).addNextIntent(new Intent(this, GolferMainActivity.class)).addNextIntent(drsIntent).startActivities();
    }, null);
  }
}
