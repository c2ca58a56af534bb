/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * How an image is scaled down while decoding.
 */
public enum ImageScaleType {
    /**
     * Subsamples by the largest power of two that keeps both sides at least the target size.
     */
    IN_SAMPLE_POWER_OF_2
}
