/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.Collection;

/**
 * Loader set-up: worker threads, downloader, disc cache, and a memory cache holding up to an
 * eighth of the heap. Built with {@link Builder}.
 */
public final class ImageLoaderConfiguration {
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final BaseImageDownloader downloader;
    final DiscCacheAware discCache;
    final MemoryCacheAware<String, Bitmap> memoryCache;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        downloader = builder.downloader;
        discCache = builder.discCache;
        // The memory cache is always a fresh byte-sized LRU capped at an eighth of the maximum
        // heap, so a 256 MB heap gives 32 MB; this stub's builder has no option to change it.
        memoryCache = new LruMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        private int threadPriority = Thread.NORM_PRIORITY;
        private BaseImageDownloader downloader;
        private DiscCacheAware discCache;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder threadPriority(int priority) {
            threadPriority = priority;
            return this;
        }

        public Builder imageDownloader(BaseImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder discCache(DiscCacheAware cache) {
            discCache = cache;
            return this;
        }

        /**
         * Unset fields stay as they are, so the downloader and disc cache remain null here, unlike
         * the library's build(), which fills unset fields with defaults.
         */
        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }

    /**
     * Least-recently-used bitmaps go first once the total byte size passes the limit.
     */
    private static final class LruMemoryCache implements MemoryCacheAware<String, Bitmap> {
        private final LruCache<String, Bitmap> cache;

        LruMemoryCache(int maxBytes) {
            cache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        @Override
        public boolean put(String key, Bitmap value) {
            cache.put(key, value);
            return true;
        }

        @Override
        public Bitmap get(String key) {
            return cache.get(key);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }

        @Override
        public Collection<String> keys() {
            return cache.snapshot().keySet();
        }

        @Override
        public void clear() {
            cache.evictAll();
        }
    }
}
