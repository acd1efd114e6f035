/*
 * Base activity that tints the status bar with the app's menu section color on creation and
 * manages at most one spinner progress dialog for subclasses. startProgress replaces any open
 * dialog, the end methods dismiss it and drop the reference, and onDestroy ends it so the dialog
 * is not left attached to a finished activity.
 */
package com.tordeno.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.location.ApplicationPS;

public class ProgressDialogActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void endProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The toast appears only if a dialog was open; with none open, nothing happens.
     */
    public void endProgressWithToast (final Context context, final String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the status bar color
        final Window window = getWindow();
        // This flag must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        final int sectionColor = ApplicationPS.sharedInstance.getMenuSectionColor();
        window.setStatusBarColor(sectionColor);
    }

    @Override
    protected void onDestroy() {
        endProgress();
        super.onDestroy();
    }

    public void startProgress(final String message) {
        startProgress(message, null);
    }

    /**
     * The dialog can be cancelled by the back key only when a cancel listener is given; without
     * one, it stays up until an end method or onDestroy dismisses it.
     */
    public void startProgress(final String message, final DialogInterface.OnCancelListener listener) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable((listener != null));

        if (listener != null) {
            progressDialog.setOnCancelListener(listener);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
