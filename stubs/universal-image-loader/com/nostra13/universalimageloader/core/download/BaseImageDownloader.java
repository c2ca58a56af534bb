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

/**
 * Opens the stream of an image URI: a file URI is read from its file, any other URI goes to
 * getStreamFromOtherSource, which subclasses override.
 */
public class BaseImageDownloader {

    public BaseImageDownloader(Context context) {
    }

    public InputStream getStream(String imageUri) throws IOException {
        if ("file".equalsIgnoreCase(Uri.parse(imageUri).getScheme())) {
            return new BufferedInputStream(new FileInputStream(Uri.parse(imageUri).getPath()));
        }
        return getStreamFromOtherSource(imageUri);
    }

    protected InputStream getStreamFromOtherSource(String imageUri) throws IOException {
        throw new IOException("unsupported image URI: " + imageUri);
    }
}
