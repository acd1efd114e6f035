/*
 * Downloads an image off the UI thread and shows it in the given ImageView. Every bitmap that
 * decodes is kept in a static map keyed by URL, and all loaders share that map. doInBackground
 * stores the URL in a field that onPostExecute later uses as the cache key, so each instance
 * serves one execute call.
 */
package com.tordeno.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedImageLoader extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    /**
     * Concurrent because doInBackground reads it on a worker thread while onPostExecute writes it
     * on the UI thread.
     */
    private static Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    public CachedImageLoader(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    String urldisplay;

    protected Bitmap doInBackground(String... urls) {
        urldisplay = urls[0];
        Bitmap bitmap = null;

        // A cached URL skips the download. A URL whose load failed is not stored, so it is tried again.
        if (CachedImageLoader.cache.containsKey(urldisplay)) {
            return CachedImageLoader.cache.get(urldisplay);
        }

        try (InputStream in = new URL(urldisplay).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // Only a loaded bitmap is stored.
        if (result != null) CachedImageLoader.cache.put(urldisplay, result);
        bmImage.setImageBitmap(result);
    }
}
