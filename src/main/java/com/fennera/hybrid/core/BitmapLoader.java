/*
 * Downloads and decodes a picture over HttpURLConnection with 5 s connect and read timeouts, and
 * reports any failure as an IOException.
 */
package com.fennera.hybrid.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

    /**
     * Fetches the picture at url and decodes it. Throws when either fails, never returns null.
     */
    public static Bitmap load(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // try-with-resources closes the stream and finally disconnects, whether decoding succeeds
        // or throws.
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; turning that into an exception
            // lets callers handle a bad picture the same way as a network error.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + url);
            }
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }
}
