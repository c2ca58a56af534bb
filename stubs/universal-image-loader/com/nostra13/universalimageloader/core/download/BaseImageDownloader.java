/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the stream of an image URI by its scheme: http(s), file or content. Any other URI goes to
 * getStreamFromOtherSource, which subclasses override.
 */
public class BaseImageDownloader {
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    private final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public InputStream getStream(String imageUri) throws IOException {
        final String scheme = Uri.parse(imageUri).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return getStreamFromNetwork(imageUri);
        } else if ("file".equalsIgnoreCase(scheme)) {
            return new BufferedInputStream(new FileInputStream(Uri.parse(imageUri).getPath()));
        } else if ("content".equalsIgnoreCase(scheme)) {
            final InputStream stream = context.getContentResolver().openInputStream(Uri.parse(imageUri));
            if (stream == null) {
                throw new IOException("no content for " + imageUri);
            }
            return stream;
        }
        return getStreamFromOtherSource(imageUri);
    }

    protected InputStream getStreamFromNetwork(String imageUri) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(imageUri).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        final int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + imageUri);
        }
        return new BufferedInputStream(connection.getInputStream());
    }

    protected InputStream getStreamFromOtherSource(String imageUri) throws IOException {
        throw new IOException("unsupported image URI: " + imageUri);
    }
}
