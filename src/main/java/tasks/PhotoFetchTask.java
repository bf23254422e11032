/*
 * Downloads an image URL over HTTP and decodes it into a Bitmap on the calling thread; connection,
 * timeout and decode failures are logged and yield null.
 */
package tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads the account photo; the result is the decoded Bitmap, or null on failure.
 */
public final class PhotoFetchTask implements Callable {
    private static final String LOG_TAG = "TRIONS_PHOTO_TASK";

    public final String imageUrl;

    public PhotoFetchTask(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public Object call() {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            // The response code is not checked: an error status makes getInputStream throw, and
            // bytes that do not decode make decodeStream return null.
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }
        return bitmap;
    }
}
