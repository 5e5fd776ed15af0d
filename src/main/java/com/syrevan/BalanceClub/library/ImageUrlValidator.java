/*
 * Checks whether a URL serves an image without blocking the caller. A HEAD request runs in an
 * AsyncTask's background step. The listener then receives true only when the server answers 200
 * and the Content-Type starts with "image/". The result is delivered from onPostExecute on the
 * main thread.
 */
package com.syrevan.BalanceClub.library;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUrlValidator {

    public static void isValidImageUrlAsync(String imageUrl, ImageUrlValidationListener listener) {
        new ImageUrlValidationTask(listener).execute(imageUrl);
    }

    private static class ImageUrlValidationTask extends AsyncTask<String, Void, Boolean> {
        private final ImageUrlValidationListener listener;

        ImageUrlValidationTask(ImageUrlValidationListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Only the first URL is checked; any extra arguments passed to execute are ignored.
            String imageUrl = urls[0];
            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String contentType = connection.getContentType();
                    return contentType != null && contentType.startsWith("image/");
                }
            } catch (IOException e) {
                // Any IOException, including a MalformedURLException from a bad URL string, falls
                // through to the final false.
                e.printStackTrace();
            } finally {
                // Runs on both return paths, so the connection is released whether the check
                // succeeds or fails.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            // With a null listener the result is computed and then discarded.
            if (listener != null) {
                listener.onImageUrlValidationResult(isValid);
            }
        }
    }

    public interface ImageUrlValidationListener {
        void onImageUrlValidationResult(boolean isValid);
    }
}
