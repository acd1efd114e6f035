/*
 * Loads the share config into a ShareMobileKeyViewModel and reacts to its three LiveData streams.
 * The pending list refills the adapter and toggles the empty text. A sent invite clears the form
 * and opens the share sheet. Any message ends the progress dialog and shows a toast. In the other
 * direction, Send validates and asks the view model to create an invite, and the adapter's share
 * and cancel callbacks reuse an invite's url or ask the view model to revoke it.
 */
package com.tordeno.android.golfer.sharemobilekey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.sharemobilekey.adapters.PendingMobileKeysAdapter;
import com.tordeno.android.golfer.sharemobilekey.data.PendingMobileInvite;
import com.tordeno.android.golfer.sharemobilekey.data.ShareMobileKeyInvite;
import com.tordeno.android.golfer.sharemobilekey.listeners.GuestDateRangeViewListener;
import com.tordeno.android.golfer.sharemobilekey.views.GuestDateRangeView;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;

/**
 * Shares a mobile key with a guest: the guest's name and contact, the date range, then the invite link to send
 * them. Below, the member's pending keys, each of which can be shared again or cancelled.
 */
public class ShareMobileKeyActivity extends ProgressDialogActivity implements GuestDateRangeViewListener,
        PendingMobileKeysAdapter.PendingMobileKeysAdapterListener {

    private ShareMobileKeyViewModel mViewModel;
    private GuestDateRangeView mDateRangeView;
    private PendingMobileKeysAdapter mAdapter;
    private EditText mFirstName, mLastName, mContact;
    private TextView mEmptyText;

    /**
     * Starts the screen with an optional heading; an empty or missing title keeps the layout's own
     * text.
     */
    public static void open(Context context, String title) {
        Intent intent = new Intent(context, ShareMobileKeyActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mobile_key);

        String title = getIntent().getStringExtra("title");
        if (Common.isStringValid(title)) {
            ((TextView) findViewById(R.id.share_key_title)).setText(title);
        }

        // ViewModelProvider keeps the view model across rotation, but configure still runs again
        // on each onCreate.
        mViewModel = new ViewModelProvider(this).get(ShareMobileKeyViewModel.class);
        mViewModel.configure(ApplicationPS.getInstance().getDictionary("ShareMobileKeyConfig"));

        mFirstName = findViewById(R.id.share_key_first_name);
        mLastName = findViewById(R.id.share_key_last_name);
        mContact = findViewById(R.id.share_key_contact);
        mEmptyText = findViewById(R.id.share_key_empty_text);

        // Given the view model and this activity, which implements the listener's stay-limit
        // methods below.
        mDateRangeView = new GuestDateRangeView(this, mViewModel, this);
        ((LinearLayout) findViewById(R.id.share_key_date_range_container)).addView(mDateRangeView);

        // Starts empty; the pendingInvites observer fills it.
        mAdapter = new PendingMobileKeysAdapter(this, new ArrayList<>(), this);
        RecyclerView list = findViewById(R.id.share_key_pending_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        findViewById(R.id.share_key_send_button).setOnClickListener(v -> sendInvite());

        // Each observer is tied to this activity's lifecycle, so a result that arrives while it is
        // stopped is delivered when it returns.
        mViewModel.pendingInvites.observe(this, invites -> {
            mAdapter.refresh(invites);
            mEmptyText.setVisibility(invites.isEmpty() ? View.VISIBLE : View.GONE);
        });
        mViewModel.sentInvite.observe(this, this::onInviteSent);
        // A message also ends any progress dialog before the toast.
        mViewModel.message.observe(this, message -> {
            endProgress();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });

        mViewModel.loadPendingInvites(this);
    }

    private void sendInvite() {
        String error = ShareMobileKeyViewModel.validate(mFirstName.getText().toString(),
                mLastName.getText().toString(), mContact.getText().toString());
        // A validation message stops the send before any progress dialog or network call.
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }

        String customValue;
        // With configured options, the chosen option is sent; otherwise the text box inside the
        // date-range view is read. Example: options [A, B] with index 1 sends B.
        if (mViewModel.customFieldOptions != null && mViewModel.customFieldOptions.length > 0) {
            customValue = mViewModel.customFieldOptions[mViewModel.customFieldSelectedOption];
        } else {
            customValue = ((EditText) mDateRangeView.findViewById(R.id.smkg_custom_field_contact_edittext)).getText().toString();
        }

        startProgress("Sending invite...");
        mViewModel.sendInvite(this, mFirstName.getText().toString(), mLastName.getText().toString(),
                mContact.getText().toString(), mDateRangeView.getStartDate(), mDateRangeView.getEndDate(), customValue);
    }

    private void onInviteSent(ShareMobileKeyInvite invite) {
        endProgress();
        // A null invite means the call failed or returned no body; the view model's message
        // reports that, so nothing more is done here.
        if (invite == null) {
            return;
        }
        // On success the form is cleared and the invite url goes to the share sheet; any other
        // error code is explained in a dialog by the invite itself.
        if (invite.errorCode == ShareMobileKeyInvite.ShareMobileKeyInviteError.NONE) {
            mFirstName.setText("");
            mLastName.setText("");
            mContact.setText("");
            share(invite.url);
        } else {
            Common.showAlertDialog(this, "Share a Key", invite.messageForError(), getString(R.string.ok), null, null);
        }
    }

    private void share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(send, "Share key"));
    }

    @Override
    public int minStayDayCount() {
        return mViewModel.minStayDayCount;
    }

    @Override
    public int maxStayDayCount() {
        return mViewModel.maxStayDayCount;
    }

    @Override
    public void onShareClicked(PendingMobileInvite invite) {
        share(invite.url);
    }

    @Override
    public void onCancelClicked(PendingMobileInvite invite) {
        // The revoke is handed to the confirmation dialog instead of running directly.
        Common.showAlertDialog(this, "Cancel Key",
                "Cancel the key for " + invite.firstName + " " + invite.lastName + "?",
                "Yes", "No",
                () -> mViewModel.revokeInvite(this, invite), null, null);
    }
}
