/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Options of one display or load: placeholders, caching, decoding and the displayer used when the
 * image arrives asynchronously. Built with {@link Builder}.
 */
public final class DisplayImageOptions {
    final Integer imageForEmptyUri;
    final Integer imageOnLoading;
    final Bitmap.Config bitmapConfig;
    final ImageScaleType imageScaleType;
    final boolean cacheOnDisc;
    final boolean cacheInMemory;
    final FadeInBitmapDisplayer asyncDisplayer;

    private DisplayImageOptions(Builder builder) {
        imageForEmptyUri = builder.imageForEmptyUri;
        imageOnLoading = builder.imageOnLoading;
        bitmapConfig = builder.bitmapConfig;
        imageScaleType = builder.imageScaleType;
        cacheOnDisc = builder.cacheOnDisc;
        cacheInMemory = builder.cacheInMemory;
        asyncDisplayer = builder.asyncDisplayer;
    }

    public static class Builder {
        private Integer imageForEmptyUri;
        private Integer imageOnLoading;
        private Bitmap.Config bitmapConfig;
        private ImageScaleType imageScaleType;
        private boolean cacheOnDisc;
        private boolean cacheInMemory;
        private FadeInBitmapDisplayer asyncDisplayer;

        /**
         * Image shown when the URI is null or empty.
         */
        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        /**
         * Image shown while the image loads.
         */
        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder imageScaleType(ImageScaleType scaleType) {
            imageScaleType = scaleType;
            return this;
        }

        public Builder cacheOnDisc(boolean cache) {
            cacheOnDisc = cache;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        /**
         * Displayer for images that arrive after a background load; images found in the memory
         * cache are shown at once.
         */
        public Builder asyncDisplayer(FadeInBitmapDisplayer displayer) {
            asyncDisplayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
