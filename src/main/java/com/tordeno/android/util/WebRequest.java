package com.tordeno.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A call to the club's server: execute(path, secure, method[, jsonBody]). The path is relative to the base URL
 * given to the constructor; secure ("true"/"false") tells whether the call is made for the signed-in member;
 * the method may come in any case. The result is the response body, or "" when the call failed (didError).
 * With a progressMessage set, a progress dialog shows while the call runs.
 */
public class WebRequest extends AsyncTask<String, Void, String> {

    protected Context context;
    protected boolean didError;
    public String progressMessage;

    private final String baseUrl;
    private ProgressDialog progressDialog;

    public WebRequest(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onPreExecute() {
        if (progressMessage != null && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder buffer = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + params[0]).openConnection();
            conn.setRequestMethod(params.length > 2 ? params[2].toUpperCase(Locale.US) : "GET");
            conn.setRequestProperty("Accept", "application/json");
            if (params.length > 3 && params[3] != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(params[3].getBytes(StandardCharsets.UTF_8));
                }
            }
            didError = conn.getResponseCode() >= 400;
            try (InputStream is = didError ? conn.getErrorStream() : conn.getInputStream()) {
                if (is != null) {
                    InputStreamReader rd = new InputStreamReader(is, StandardCharsets.UTF_8);
                    char[] chars = new char[1024];
                    int red;
                    while ((red = rd.read(chars)) != -1) {
                        buffer.append(chars, 0, red);
                    }
                }
            }
        } catch (Exception ex) {
            didError = true;
        } finally {
            if (conn != null)
                conn.disconnect();
            // subclasses may override onPostExecute without calling super: the dialog goes before it
            if (progressDialog != null)
                new Handler(Looper.getMainLooper()).post(progressDialog::dismiss);
        }
        return didError ? "" : buffer.toString();
    }

    @Override
    protected void onPostExecute(String s) {
    }
}
