/*
 * Handles the server's reply to a share-club request and lets the user share the club by text or
 * e-mail. onPostExecute hides the menu progress bar and parses user_identifier, email_subject and
 * email_body from the JSON reply. It then offers Text, E-mail and Cancel in a dialog. Each share
 * choice first downloads the image at imagePath with DownloadFileFromURL. That task's
 * onPostExecute then attaches the file through a FileProvider URI to an ACTION_SEND intent. An
 * empty identifier or a parse failure shows an error toast instead.
 */
package com.tordeno.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tordeno.android.golfer.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

class ShareClubRequest extends WebRequest {

    /**
     * Any view in the Activity that made the request; its context is cast to Activity to find the
     * progress bar.
     */
    final View from;
    final String clientName;
    final String clubName;
    final String apiShortName;
    final String clientShortCode;
    final String contactInfo;
    final String sharePrompt;
    /**
     * First argument to both DownloadFileFromURL tasks, with stc_banner.png as the second; the
     * task's result is used as a local file path.
     */
    final String imagePath;
    final String ccEmail;

    ShareClubRequest(Context context, String url, View from, String clientName, String clubName, String apiShortName, String clientShortCode, String contactInfo, String sharePrompt, final String imagePath, final String ccEmail) {
        super(context, url);

        this.from = from;
        this.clientName = clientName;
        this.clubName = clubName;
        this.apiShortName = apiShortName;
        this.clientShortCode = clientShortCode;
        this.contactInfo = contactInfo;
        this.sharePrompt = sharePrompt;
        this.imagePath = imagePath;
        this.ccEmail = ccEmail;
    }

    @Override
    public void onPostExecute(String response) {
        // Hidden before parsing, so it goes away on both success and error.
        ProgressBar progress = ((Activity)from.getContext()).findViewById(R.id.menu_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        try {
            // The response must be a JSON object with user_identifier, email_subject and
            // email_body. Invalid JSON, including an empty response, or a missing key is logged and
            // shows the error toast.
            JSONObject jsonResponse = new JSONObject(response);

            String userIdentifier = jsonResponse.getString("user_identifier");
            String emailSubject = jsonResponse.getString("email_subject");
            String emailBody = jsonResponse.getString("email_body");

            // Values for the {{Key}} placeholders. Only the e-mail choice uses them; the text
            // message builds its own body.
            HashMap<String, String> replacements = new HashMap<>();
            replacements.put("ClientName", clientName);
            replacements.put("ClubName", clubName);
            replacements.put("APIShortName", apiShortName);
            replacements.put("ClientShortCode", clientShortCode);
            replacements.put("NewUserIdentifier", userIdentifier);
            replacements.put("Contact", contactInfo);

            // An empty identifier is handled like a failed request.
            if (!userIdentifier.isEmpty()) {
                final CharSequence options[] = new CharSequence[]{"Text", "E-mail", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(sharePrompt);
                // i is the index in options: 0 is Text, 1 is E-mail, and 2 (Cancel) falls to
                // default and does nothing.
                builder.setItems(options, (dialogInterface, i) -> {
                    Log.d("WebRequest", "Starting share club  - " + i + " button selected");
                    switch (i) {
                        case 0:
                            new DownloadFileFromURL(context) {
                                @Override
                                protected void onPostExecute(String result) {
                                    Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("sms:"));
                                    intent.setType("image/*");

                                    // With apiShortName A, clientShortCode C and identifier U,
                                    // this gives "Download the app @ AC" and "Login via AC/l/U";
                                    // the two values are joined with no separator.
                                    String bodyMessage = String.format("Download the app @ %s%s\n\nLogin via %s%s/l/%s", apiShortName, clientShortCode, apiShortName, clientShortCode, userIdentifier);

                                    intent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
                                    // The authority is the app's package name plus a fixed suffix,
                                    // and it must match a FileProvider declared for the app.
                                    // result is the local path of the downloaded image.
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareClubRequest.this.context,
                                            ShareClubRequest.this.context.getApplicationContext().getPackageName() + ".com.tordeno.android.golfer.provider",
                                            new File(result)));

                                    ShareClubRequest.this.context.startActivity(intent);
                                }
                            }.execute(imagePath, "stc_banner.png");

                            break;
                        case 1:
                            String localizedEmailSubject = emailSubject;
                            String localizedEmailBody = emailBody;

                            // fill the {{Key}} placeholders in the subject and body
                            for (String key : replacements.keySet()) {
                                // For example, the key ClubName replaces every {{ClubName}} in the
                                // subject and body. A placeholder whose key is not in the map
                                // stays as written.
                                String replaceKey = String.format("{{%s}}", key);
                                String replaceValue = replacements.get(key);

                                localizedEmailSubject = localizedEmailSubject.replace(replaceKey, replaceValue);
                                localizedEmailBody = localizedEmailBody.replace(replaceKey, replaceValue);
                            }

                            // Copied to final locals because the loop reassigns the originals, and
                            // the anonymous DownloadFileFromURL subclass can only capture final or
                            // effectively final variables.
                            final String finalEmailSubject = localizedEmailSubject;
                            final String finalEmailBody = localizedEmailBody;

                            new DownloadFileFromURL(context) {
                                @Override
                                protected void onPostExecute(String result) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    // The To list is left empty for the user to fill; ccEmail goes
                                    // in CC.
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                                    intent.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, finalEmailSubject);
                                    intent.putExtra(Intent.EXTRA_TEXT, finalEmailBody);
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareClubRequest.this.context,
                                            ShareClubRequest.this.context.getApplicationContext().getPackageName() + ".com.tordeno.android.golfer.provider",
                                            new File(result)));

                                    ShareClubRequest.this.context.startActivity(intent);
                                }
                            }.execute(imagePath, "stc_banner.png");
                            break;
                        default:
                            break;
                    }

                });
                // Logged when the dialog is offered, before the user picks an option.
                LauncherFactory.firebaseLogging(context, "Share Club");
                builder.show();
            }
            else {
                Toast.makeText(context, "Sorry, there was an error in your request.", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // Parse errors and missing keys end here, logged under the WebRequest tag, with the
            // same toast as an empty identifier.
            Log.e("WebRequest", e.toString());
            Toast.makeText(context, "Sorry, there was an error in your request.", Toast.LENGTH_LONG).show();
        }
    }
}
