package com.tordeno.android.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the first URL argument and returns the body as text. On any failure it returns whatever
 * was read so far, which may be an empty string. It never returns null.
 */
public class BasicWebRequest extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        String urlString = strings[0];

        HttpURLConnection conn = null;

        StringBuilder buffer = new StringBuilder();

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            InputStream is = conn.getInputStream();
            InputStreamReader rd = new InputStreamReader(is);

            char[] chars = new char[1024];
            int charsRead;

            // read returns -1 at end of stream. Only the first charsRead chars of the array are
            // filled on each pass.
            while((charsRead = rd.read(chars)) != -1) {
                buffer.append(chars, 0, charsRead);
            }
        } catch (Exception ex) {
            // on failure, whatever was read so far is returned
        } finally {

            if (conn != null)
                conn.disconnect();

        }

        return buffer.toString();
    }
}
