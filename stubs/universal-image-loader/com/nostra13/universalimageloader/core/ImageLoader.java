/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images on a small pool of worker threads: memory cache first, then the disc-cache file
 * that the user object selects (downloaded into it when absent), decoded at the target size and
 * handed to the view and the listener on the main thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Used by the loads that give no options: the user object of a load only matters to the disc
     * cache, so these loads go through both caches.
     */
    private static final DisplayImageOptions DEFAULT_LOAD_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, LoadTask> tasksForViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, LoadTask>());
    private final Object pauseLock = new Object();
    private boolean paused;
    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;

    private ImageLoader() {
    }

    /**
     * Each call returns a new loader with its own executor and task map, unlike the public
     * ImageLoader, which hands out one shared instance through getInstance().
     */
    public static ImageLoader create() {
        return new ImageLoader();
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (executor != null) {
            executor.shutdown();
        }
        this.configuration = configuration;
        final int priority = configuration.threadPriority;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        executor = Executors.newFixedThreadPool(configuration.threadPoolSize, runnable -> {
            final Thread thread = new Thread(runnable, "image-loader-" + threadNumber.getAndIncrement());
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        });
    }

    /**
     * Shows the image of the URI in the view. The user object is handed to the disc cache to find
     * the image's file.
     */
    public void displayImage(String imageUri, Object userObject, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        // Options are read below without a null check, so a null options throws in this stub,
        // unlike the public ImageLoader, which falls back to the configuration's default display
        // options.
        checkConfiguration();
        if (listener == null) {
            listener = new SimpleImageLoadingListener();
        }
        tasksForViews.remove(imageView);

        if (TextUtils.isEmpty(imageUri)) {
            listener.onLoadingStarted(imageUri, imageView);
            if (options.imageForEmptyUri != null) {
                imageView.setImageResource(options.imageForEmptyUri);
            } else {
                imageView.setImageDrawable(null);
            }
            listener.onLoadingFailed(imageUri, imageView);
            return;
        }

        final int[] size = targetSize(imageView);
        final String memoryCacheKey = MemoryCacheUtil.generateKey(imageUri, size[0], size[1]);
        final Bitmap cached = options.cacheInMemory ? configuration.memoryCache.get(memoryCacheKey) : null;
        if (cached != null && !cached.isRecycled()) {
            listener.onLoadingStarted(imageUri, imageView);
            imageView.setImageBitmap(cached);
            listener.onLoadingComplete(imageUri, imageView, cached);
            return;
        }

        if (options.imageOnLoading != null) {
            imageView.setImageResource(options.imageOnLoading);
        }
        final LoadTask task = new LoadTask(imageUri, userObject, imageView, size, memoryCacheKey, options, listener);
        tasksForViews.put(imageView, task);
        listener.onLoadingStarted(imageUri, imageView);
        executor.execute(task);
    }

    /**
     * Loads the image of the URI without a view; the listener receives the bitmap.
     */
    public void loadImage(String imageUri, Object userObject, ImageLoadingListener listener) {
        loadImage(imageUri, userObject, null, listener);
    }

    public void loadImage(String imageUri, Object userObject, DisplayImageOptions options,
            ImageLoadingListener listener) {
        checkConfiguration();
        if (options == null) {
            options = DEFAULT_LOAD_OPTIONS;
        }
        if (listener == null) {
            listener = new SimpleImageLoadingListener();
        }
        listener.onLoadingStarted(imageUri, null);
        if (TextUtils.isEmpty(imageUri)) {
            listener.onLoadingFailed(imageUri, null);
            return;
        }
        final int[] size = targetSize(null);
        final String memoryCacheKey = MemoryCacheUtil.generateKey(imageUri, size[0], size[1]);
        executor.execute(new LoadTask(imageUri, userObject, null, size, memoryCacheKey, options, listener));
    }

    /**
     * Cancels the load pending for this view; its listener gets onLoadingCancelled.
     */
    public void cancelDisplayTask(ImageView imageView) {
        tasksForViews.remove(imageView);
    }

    public MemoryCacheAware<String, Bitmap> getMemoryCache() {
        checkConfiguration();
        return configuration.memoryCache;
    }

    public void clearMemoryCache() {
        checkConfiguration();
        configuration.memoryCache.clear();
    }

    /**
     * Holds back loads that have not started yet until {@link #resume()}.
     */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be initialized with a configuration before use");
        }
    }

    /**
     * The view's size, else its layout size, else its maximum size, else the screen's size.
     */
    private int[] targetSize(ImageView imageView) {
        final DisplayMetrics metrics = configuration.context.getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;
        if (imageView != null) {
            width = imageView.getWidth();
            height = imageView.getHeight();
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (width <= 0 && params != null) {
                width = params.width;
            }
            if (height <= 0 && params != null) {
                height = params.height;
            }
            if (width <= 0 && imageView.getMaxWidth() < Integer.MAX_VALUE) {
                width = imageView.getMaxWidth();
            }
            if (height <= 0 && imageView.getMaxHeight() < Integer.MAX_VALUE) {
                height = imageView.getMaxHeight();
            }
        }
        return new int[] { width > 0 ? width : metrics.widthPixels, height > 0 ? height : metrics.heightPixels };
    }

    private void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Downloads the image into the file that the disc cache gave for it.
     */
    private void download(LoadTask task, DiscCacheAware discCache, File file) throws IOException {
        final File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        final File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = configuration.downloader.getStream(task.imageUri);
            out = new FileOutputStream(tmp);
            copy(in, out);
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            if (!file.isFile()) {
                throw new IOException("cannot write " + file);
            }
        }
        discCache.put(file);
    }

    /**
     * Decodes from the disc-cache file (downloaded first when missing) or, without a disc cache,
     * straight from the downloaded bytes.
     */
    private Bitmap decode(LoadTask task) throws IOException {
        final DiscCacheAware discCache = configuration.discCache;
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        final File file = task.options.cacheOnDisc && discCache != null
                ? discCache.get(task.imageUri, task.userObject) : null;
        if (file != null) {
            final boolean downloaded = !file.isFile() || file.length() == 0;
            if (downloaded) {
                download(task, discCache, file);
            }
            BitmapFactory.decodeFile(file.getPath(), bitmapOptions);
            prepareDecoding(bitmapOptions, task);
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), bitmapOptions);
            if (bitmap == null && downloaded) {
                // Not an image: drop it so that the next load downloads it again.
                file.delete();
            }
            return bitmap;
        }
        final byte[] data;
        InputStream in = null;
        try {
            in = configuration.downloader.getStream(task.imageUri);
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            data = buffer.toByteArray();
        } finally {
            IoUtils.closeSilently(in);
        }
        BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
        prepareDecoding(bitmapOptions, task);
        return BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
    }

    private static void prepareDecoding(BitmapFactory.Options bitmapOptions, LoadTask task) {
        int scale = 1;
        if (task.options.imageScaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) {
            int width = bitmapOptions.outWidth;
            int height = bitmapOptions.outHeight;
            while (width / 2 >= task.targetSize[0] && height / 2 >= task.targetSize[1]) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
        }
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = scale;
        if (task.options.bitmapConfig != null) {
            bitmapOptions.inPreferredConfig = task.options.bitmapConfig;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private final class LoadTask implements Runnable {
        final String imageUri;
        final Object userObject;
        final ImageView imageView;
        final int[] targetSize;
        final String memoryCacheKey;
        final DisplayImageOptions options;
        final ImageLoadingListener listener;

        LoadTask(String imageUri, Object userObject, ImageView imageView, int[] targetSize, String memoryCacheKey,
                DisplayImageOptions options, ImageLoadingListener listener) {
            this.imageUri = imageUri;
            this.userObject = userObject;
            this.imageView = imageView;
            this.targetSize = targetSize;
            this.memoryCacheKey = memoryCacheKey;
            this.options = options;
            this.listener = listener;
        }

        /**
         * A view-bound load is cancelled once its view is given another load or is cancelled.
         */
        boolean isCancelled() {
            return imageView != null && tasksForViews.get(imageView) != this;
        }

        @Override
        public void run() {
            if (isCancelled()) {
                postCancelled();
                return;
            }
            waitIfPaused();
            if (isCancelled()) {
                postCancelled();
                return;
            }
            Bitmap bitmap = options.cacheInMemory ? configuration.memoryCache.get(memoryCacheKey) : null;
            if (bitmap == null) {
                try {
                    bitmap = decode(this);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "cannot load " + imageUri, e);
                } catch (OutOfMemoryError e) {
                    Log.w(TAG, "out of memory while loading " + imageUri, e);
                    configuration.memoryCache.clear();
                }
                if (bitmap != null && options.cacheInMemory) {
                    configuration.memoryCache.put(memoryCacheKey, bitmap);
                }
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                if (isCancelled()) {
                    listener.onLoadingCancelled(imageUri, imageView);
                    return;
                }
                if (imageView != null) {
                    tasksForViews.remove(imageView);
                }
                if (loaded == null) {
                    listener.onLoadingFailed(imageUri, imageView);
                    return;
                }
                if (imageView != null) {
                    if (options.asyncDisplayer != null) {
                        options.asyncDisplayer.display(loaded, imageView);
                    } else {
                        imageView.setImageBitmap(loaded);
                    }
                }
                listener.onLoadingComplete(imageUri, imageView, loaded);
            });
        }

        private void postCancelled() {
            mainHandler.post(() -> listener.onLoadingCancelled(imageUri, imageView));
        }
    }
}
