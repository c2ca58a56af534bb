/*
 * Builds JPEG thumbnails from image and video files and offers a few bitmap helpers. For an image,
 * createThumbnail decodes a downsampled bitmap that fits a width-by-width square,
 * rotateBitmapIfNecessary applies the EXIF rotation, and saveBitmap writes the result;
 * generateImageThumbnail chains these steps and turns a null or an exception into false. For a
 * video, a frame is read with MediaMetadataRetriever, scaled to a fixed width and written. Both
 * paths write JPEG at quality 80 to the thumb file.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility classes for images.
 * 
 */
public class BitmapUtils {

    /**
     * Width presets in pixels.
     */
    public final static int PREVIEW_WIDTH = 750;
    public final static int THUMBNAIL_WIDTH = 120;
    public final static int MEDIUM_THUMBNAIL_WIDTH = 240;
    public final static int MEDIUM_LARGE_THUMBNAIL_WIDTH = 500;

    private static final String TAG = "BitmapUtils";

    /**
     * Creates a thumbnail of a photo file (saved in jpg, png,...).
     */
    private static Bitmap createThumbnail(File file, int width) throws IOException {
        InputStream is = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            is = new FileInputStream(file);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions and allocates no pixels; the stream
            // it consumes is closed, and a fresh one is opened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            // Calculate inSampleSize
            final int width_tmp = options.outWidth;
            final int height_tmp = options.outHeight;

            // Decode bitmap with inSampleSize set
            is = new FileInputStream(file);
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // For example, a 4000x3000 image with width 120 gives max(33, 25) = 33. The decoder
            // rounds this down to a power of two, 32, and produces about 125x93. An image smaller
            // than width gives 0, which decodes at full size.
            decodeOptions.inSampleSize = Math.max(width_tmp / (width), height_tmp / (width));
            final Bitmap loadedBitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
            if (loadedBitmap == null) {
                return null;
            }

            // Resize the bitmap
            final Matrix matrix = new Matrix();
            // CENTER fitting into the square uses the smaller of the two scale factors, so the
            // aspect ratio is kept. Values [0] and [4] are the x and y scales; for example, 125x93
            // into 120 scales by 0.96 to 120x89.
            matrix.setRectToRect(new RectF(0, 0, loadedBitmap.getWidth(), loadedBitmap.getHeight()), new RectF(0, 0, width, width),
                    Matrix.ScaleToFit.CENTER);
            final float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);

            // Clamping to 1 stops a very thin image from being scaled to a zero dimension, which
            // createScaledBitmap rejects.
            final int tempWidth = Math.max(1, (int) (loadedBitmap.getWidth() * matrixValues[0]));
            final int tempHeight = Math.max(1, (int) (loadedBitmap.getHeight() * matrixValues[4]));
            return Bitmap.createScaledBitmap(loadedBitmap, tempWidth, tempHeight, true);
        } finally {
            // This closes the second stream, or the first one if the bounds decode threw before it
            // was closed.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Creates a thumbnail from an image file.
     */
    public static boolean generateImageThumbnail(File file, File thumb, int width) {
        try {
            // Generate thumbnail
            final Bitmap thumbnail = BitmapUtils.createThumbnail(file, width);
            if (thumbnail == null) {
                return false;
            }

            // Fix the orientation
            final Bitmap cleanedThumbnail = BitmapUtils.rotateBitmapIfNecessary(file, thumbnail);
            if (cleanedThumbnail == null) {
                return false;
            }

            // Save the thumbnail
            return saveBitmap(cleanedThumbnail, thumb);
        } catch (IOException e) {
            ShareBoxLogger.e(TAG, e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            ShareBoxLogger.e(TAG, "Out of memory while generating image thumbnail to size " + width + "px", e);
        }
        return false;
    }

    /**
     * Creates a thumbnail from a video file descriptor.
     * 
     * @param file
     *            {@link FileDescriptor} of file.
     */
    @SuppressLint("NewApi")
    public static boolean generateVideoThumbnail(final FileDescriptor file, final File thumb, final int width) throws IOException {
        MediaMetadataRetriever retriever = null;
        try {
            // 1. Video information
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file);

            // 2. Get a frame near the start, or the first one for videos shorter than 10 s.
            String stringDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration means there is no usable video metadata, so no thumbnail is made.
            // A non-numeric duration makes parseInt throw, and the outer catch turns that into
            // false.
            if (stringDuration == null) {
                return false;
            }
            int duration = Integer.parseInt(stringDuration);
            Bitmap thumbnail = null;
            // The duration is in milliseconds, but getFrameAtTime takes microseconds, so 10000L *
            // 1000 is the 10 s mark. OPTION_NEXT_SYNC takes the key frame at or after that time.
            if (duration >= 10000) {
                thumbnail = retriever.getFrameAtTime(10000L * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            } else {
                thumbnail = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            }

            // 3. Scale it
            thumbnail = BitmapUtils.scale(thumbnail, width);
            if (thumbnail == null) {
                return false;
            }

            // 4. Save it
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumb);
                if (!thumbnail.compress(CompressFormat.JPEG, 80, fos)) {
                    return false;
                }
                ShareBoxLogger.i(TAG, "resized bitmap (" + thumbnail.getWidth() + "x" + thumbnail.getHeight() + ") to file "
                        + thumb);
            } catch (Exception e) {
                ShareBoxLogger.e(TAG, e.getMessage(), e);
                return false;
            } finally {
                IOUtils.closeQuietly(fos);
            }
            return true;
        } catch (Exception e) {
            ShareBoxLogger.w(TAG, "error while generating thumbnails", e);
            return false;
        } finally {
            // The retriever is released on every path, including the early returns and the
            // failures.
            if (retriever != null) {
                retriever.release();
            }
        }
    }

    /**
     * Creates a thumbnail from a video file.
     */
    public static boolean generateVideoThumbnail(File file, File thumb, int width) {
        try {
            // try-with-resources closes the descriptor after the descriptor overload returns. A
            // missing file throws FileNotFoundException, an IOException, so it ends up as false.
            try (ParcelFileDescriptor parcelFile = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
                return generateVideoThumbnail(parcelFile.getFileDescriptor(), thumb, width);
            }
        } catch (IOException e) {
            ShareBoxLogger.e(TAG, "Error while generating video thumbnail from file " + file.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * 
     * Gets a gray scale {@link ColorMatrixColorFilter}.
     */
    public static ColorMatrixColorFilter getGrayScaleColorFilter() {
        final ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 maps every color to its luminance, which gives grayscale.
        colorMatrix.setSaturation(0);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        return filter;
    }

    /**
     * Rotate a brand new bitmap (rotate the bitmap has been created using the createThumbnail()).
     */
    private static Bitmap rotateBitmapIfNecessary(File file, Bitmap bitmap) {
        try {
            final ExifInterface exif = new ExifInterface(file.getPath());
            // The default is -1 when the tag is absent. Any value other than the three rotations,
            // such as -1 or a mirrored orientation, leaves the matrix at identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Bitmap rotateBitmap = bitmap;
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                return bitmap;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // For 90 and 270 the width and height swap, so 120x89 becomes 89x120.
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return rotateBitmap;
        } catch (Exception e) {
            ShareBoxLogger.w(TAG, "Error while getting exif information", e);
            // If EXIF cannot be read, the unrotated thumbnail is kept, so it can still be saved.
            return bitmap;
        }
    }

    /**
     * Saves a bitmap.
     * 
     * @throws FileNotFoundException
     */
    private static boolean saveBitmap(Bitmap bitmap, File destination) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);
            final boolean success = bitmap.compress(CompressFormat.JPEG, 80, fos);
            ShareBoxLogger.i(TAG,
                    "resized bitmap (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") to file " + destination + " : "
                            + success);
            // The compress result is returned after it has been logged, so the caller can tell
            // that a write failed.
            return success;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Scales an image to a given width.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static Bitmap scale(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, a 1920x1080 frame with newWidth 240 gives a ratio of 8 and a newHeight of
        // 135, so both axes scale by 0.125. The width is fixed whatever the orientation, so
        // portrait frames come out taller than they are wide.
        float ratio = bitmap.getWidth() / (float) newWidth;
        int newHeight = (int) (height / ratio);
        float scaleWidth = newWidth / (float) width;
        float scaleHeight = newHeight / (float) height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

}
