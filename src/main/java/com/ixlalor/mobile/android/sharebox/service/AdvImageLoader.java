/*
 * Wraps its own universal image loader instance. It fetches images either into ImageViews, with
 * optional placeholder, progress stub and scale-type switching, or into RemoteViews, and it
 * manages the loader's memory cache. The constructor runs init, which installs one low-priority
 * worker thread, a downloader and a disc cache. The downloader resolves scheme-less URIs against
 * the configured base URL through the app's HTTP requester. The disc cache maps each key to a file
 * that PathService picks from the user object passed with the request. Every ImageView
 * displayImage overload ends in the eleven-argument version, which wraps the caller's listener
 * before calling nativeDisplayImage.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.github.kevinsawicki.http.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.service.oauth.RefreshTokenException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class AdvImageLoader {
    private final Context context;
    private final AdvHttpRequester advHttpRequester;
    private final Configuration configuration;
    private final PathService pathService;
    /**
     * Made per AdvImageLoader by ImageLoader.create() and configured by init from the constructor,
     * so every request below uses that configuration.
     */
    private final ImageLoader imageLoader = ImageLoader.create();

    public AdvImageLoader(Context context, Configuration configuration, PathService pathService,
            AdvHttpRequester advHttpRequester) {
        this.context = context;
        this.configuration = configuration;
        this.pathService = pathService;
        this.advHttpRequester = advHttpRequester;
        // init must run last: the disc cache it builds reads pathService, and the downloader later
        // reads context and advHttpRequester, so all must already be assigned.
        init();
    }

    /**
     * Adds placeholders to the base options: emptyResId for a null URI, and loadingResId while
     * loading unless it is -1, which means no loading image.
     */
    private DisplayImageOptions.Builder buildBaseDisplayImageOptions(int emptyResId, int loadingResId) {
        DisplayImageOptions.Builder builder = buildBaseLoadImageOptions();
        builder.showImageForEmptyUri(emptyResId);
        if (loadingResId != -1) {
            builder.showImageOnLoading(loadingResId);
        }
        return builder;
    }

    /**
     * Base options shared by every request. RGB_565 takes 2 bytes per pixel instead of 4 for
     * ARGB_8888, so a 1000x1000 bitmap needs about 2 MB rather than 4 MB. Power-of-two sampling
     * decodes large images at 1/2, 1/4 and so on, and results are cached both on disc and in
     * memory.
     */
    private DisplayImageOptions.Builder buildBaseLoadImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.cacheOnDisc(true).cacheInMemory(true);
        return builder;
    }

    /**
     * Disc cache rooted at the app directory whose get picks the file for a key from the user
     * object sent with the request.
     */
    private DiscCacheAware buildDiscCache() {
        return new BaseDiscCache(pathService.getAppDir()) {
            @Override
            public File get(String key, Object userObject) {
                // Support for file:// scheme with absolute file
                if (key.startsWith("file://")) {
                    final Uri uri = Uri.parse(key);
                    return new File(uri.getPath());
                }
                // Support for transformations
                File entry;
                // Items and albums share the per-item directory, with albums keyed by their
                // itemId, and shares use the share directory; the file name is the key's last path
                // segment. A null or other user object throws, so every non-file request must
                // carry an Item, Album or Share.
                if (userObject instanceof Item) {
                    Item item = ((Item) userObject);
                    entry = pathService.getPrivateCacheItemTransformationFile(item, key);
                } else if (userObject instanceof Album) {
                    Album item = ((Album) userObject);
                    entry = pathService.getPrivateCacheItemTransformationFile(item.itemId.intValue(), key);
                } else if (userObject instanceof Share) {
                    Share item = ((Share) userObject);
                    entry = pathService.getPrivateCacheShareTransformationFile(item, key);
                } else {
                    throw new IllegalArgumentException("Unknown cache entry with key " + key + " for user object "
                            + userObject);
                }
                return entry;
            }

            // Disable put
            @Override
            public void put(File file) {

            }
        };
    }

    private DisplayImageOptions buildDisplayImageOptions(int emptyResId, int loadingResId) {
        return buildBaseDisplayImageOptions(emptyResId, loadingResId).build();
    }

    private DisplayImageOptions buildFadeInDisplayImageOptions(int emptyResId, int loadingResId) {
        // Same options plus a 400 ms fade-in when the bitmap is set on the view.
        return buildBaseDisplayImageOptions(emptyResId, loadingResId).asyncDisplayer(new FadeInBitmapDisplayer(400))
                .build();
    }

    /**
     * Plain concatenation with no separator added, so baseUrl ending in /rest and imageUri
     * /items/7/thumb give .../rest/items/7/thumb; a null URI stays null.
     */
    private String completeURL(String imageUri) {
        if (imageUri == null) {
            return null;
        }
        return configuration.baseUrl + imageUri;
    }

    private void nativeDisplayImage(String imageUri, Object userObject, ImageView imageView, int emptyResId,
            int loadingResId, boolean fadeIn, ImageLoadingListener imageLoadingListener) {
        // A null URI shows the empty resource at once without calling the loader, so no listener
        // callback fires for it.
        if (imageUri == null) {
            imageView.setImageResource(emptyResId);
        } else {
            final DisplayImageOptions opts = fadeIn ? buildFadeInDisplayImageOptions(emptyResId, loadingResId)
                    : buildDisplayImageOptions(emptyResId, loadingResId);

            imageLoader.displayImage(imageUri, userObject, imageView, opts, imageLoadingListener);
        }
    }

    private void nativeLoadImage(String imageUri, Object userObject, ImageLoadingListener imageLoadingListener) {
        // Loads without a target view, using base options with no placeholders; the bitmap reaches
        // only imageLoadingListener.
        imageLoader.loadImage(imageUri, userObject, buildBaseLoadImageOptions().build(), imageLoadingListener);
    }

    public void cancelImageLoading(ImageView imageView) {
        // Cancels a pending display task bound to this view, so a reused view does not receive an
        // earlier request's bitmap.
        imageLoader.cancelDisplayTask(imageView);
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public void displayImage(String imageUri, Object userObject, final RemoteViews remoteViews, final int imageViewId) {
        // The bitmap is copied into the RemoteViews only on success; failure or cancellation
        // leaves its current image. The caller still has to push the RemoteViews to its host for
        // the change to show.
        nativeLoadImage(imageUri, userObject, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                remoteViews.setImageViewBitmap(imageViewId, loadedImage);
            }
        });
    }

    /**
     * Expose memory cache
     */
    public MemoryCacheAware<String, Bitmap> getMemoryCache() {
        return imageLoader.getMemoryCache();
    }

    public ImageLoader getNative() {
        return imageLoader;
    }

    void init() {
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(1)
                .threadPriority(Thread.MIN_PRIORITY)
                .imageDownloader(new CustomImageDownloader(context)).discCache(buildDiscCache()).build();
        imageLoader.init(config);
    }

    /**
     * Prefix match over every memory-cache key, so any key that begins with itemGuid counts; the
     * scan is linear in the number of cached keys, and a null guid is never found.
     */
    public boolean isInCacheMemory(String itemGuid) {
        if (itemGuid == null) {
            return false;
        }
        final Collection<String> keys = imageLoader.getMemoryCache().keys();
        for (String key : keys) {
            if (key.startsWith(itemGuid)) {
                ShareBoxLogger.d(this, itemGuid + " is in memory");
                return true;
            }
        }
        return false;
    }

    public void removeImageFromMemory(String imageUri) {
        if (imageUri == null) {
            return;
        }
        final MemoryCacheAware<String, Bitmap> memoryCache = imageLoader.getMemoryCache();
        // One image URI can map to several memory keys, so each key the library finds for it is
        // removed; the disc cache is left as it is.
        final List<String> cacheKeysForImageUri = MemoryCacheUtil.findCacheKeysForImageUri(imageUri, memoryCache);
        for (String cacheKey : cacheKeysForImageUri) {
            memoryCache.remove(cacheKey);
        }
    }

    /**
     * Displays the image; when manageScaleType is set, the view uses initScaleType until the image is loaded and
     * loadCompleteScaleType afterwards.
     */
    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int emptyResId,
            int loadingResId, View stub, boolean fadeIn, boolean manageScaleType, ImageView.ScaleType initScaleType,
            final ImageView.ScaleType loadCompleteScaleType, final ImageLoadingListener listener) {

        // The loading scale type is set first, so the placeholder is laid out with it before any
        // callback arrives.
        if (manageScaleType) {
            imageView.setScaleType(initScaleType);
        }

        // With a null URI nativeDisplayImage starts no load, so no callback would ever hide the
        // stub; it is hidden here instead.
        if (imageUri == null && stub != null) {
            stub.setVisibility(View.GONE);
        }

        nativeDisplayImage(imageUri, userObject, imageView, emptyResId, loadingResId, fadeIn,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingCancelled(imageUri, view);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (listener != null) {
                            listener.onLoadingComplete(imageUri, view, loadedImage);
                        }
                        if (stub != null) {
                            stub.setVisibility(View.GONE);
                        }
                        if (manageScaleType) {
                            imageView.setScaleType(loadCompleteScaleType);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingFailed(imageUri, view);
                        }
                        if (stub != null) {
                            stub.setVisibility(View.GONE);
                        }
                        if (manageScaleType) {
                            imageView.setScaleType(initScaleType);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (listener != null) {
                            listener.onLoadingStarted(imageUri, view);
                        }
                        if (stub != null) {
                            stub.setVisibility(View.VISIBLE);
                        }
                        if (manageScaleType) {
                            imageView.setScaleType(initScaleType);
                        }
                    }
                });
    }

    /**
     * Uses CENTER_INSIDE while loading and CENTER_CROP once loaded.
     */
    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int emptyResId,
            int loadingResId, View stub, boolean fadeIn, boolean manageScaleType, ImageLoadingListener listener) {
        displayImage(imageUri, userObject, imageView, emptyResId, loadingResId, stub, fadeIn, manageScaleType,
                ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP, listener);

    }

    /**
     * Uses CENTER_INSIDE while loading and CENTER_CROP once loaded.
     */
    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int emptyResId,
            int loadingResId, View stub, boolean fadeIn, boolean manageScaleType) {
        displayImage(imageUri, userObject, imageView, emptyResId, loadingResId, stub, fadeIn, manageScaleType,
                ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP, null);

    }

    /**
     * Uses the same resource for empty and loading images, CENTER_INSIDE while loading and CENTER_CROP once loaded.
     */
    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int resId, View stub,
            boolean fadeIn, boolean manageScaleType) {
        displayImage(imageUri, userObject, imageView, resId, resId, stub, fadeIn, manageScaleType,
                ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP, null);
    }

    /**
     * Uses the same resource for empty and loading images.
     */
    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int resId, View stub,
            boolean fadeIn, boolean manageScaleType, ImageView.ScaleType initialScaleType,
            ImageView.ScaleType afterLoadScaleType) {
        displayImage(imageUri, userObject, imageView, resId, resId, stub, fadeIn, manageScaleType, initialScaleType,
                afterLoadScaleType, null);
    }

    public void displayImage(String imageUri, Object userObject, final ImageView imageView, int resId, boolean fadeIn,
            boolean manageScaleType) {
        // Passes no stub, so resId serves as both placeholders and the view goes from
        // CENTER_INSIDE to CENTER_CROP.
        displayImage(imageUri, userObject, imageView, resId, null, fadeIn, manageScaleType);

    }

    /**
     * Downloader installed by init. The base class serves URIs whose scheme it knows and hands the
     * rest here, where they are treated as paths under the server base URL.
     */
    @SuppressWarnings("unused")
    private final class CustomImageDownloader extends BaseImageDownloader {

        CustomImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri) throws IOException {
            final ShareBoxApplication sharebox = (ShareBoxApplication) context.getApplicationContext();
            // Nothing is fetched while no user is signed in; the IOException makes the library
            // report a failed load instead.
            if (sharebox == null || !sharebox.isUserAuthenticated()) {
                throw new IOException("error while downloading " + imageUri);
            }

            // HTTP and token-refresh failures are logged and then turned into the IOException
            // below, the only checked type this override may throw.
            try {
                return advHttpRequester.configure(HttpRequest.get(completeURL(imageUri)), false).stream();
            } catch (HttpRequest.HttpRequestException e) {
                ShareBoxLogger.e(this, "error while downloading " + imageUri, e);
            } catch (RefreshTokenException e) {
                ShareBoxLogger.e(this, "error while downloading " + imageUri, e);
            }
            throw new IOException("error while downloading " + imageUri);
        }
    }
}
