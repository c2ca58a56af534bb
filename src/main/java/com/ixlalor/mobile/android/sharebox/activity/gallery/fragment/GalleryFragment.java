/*
 * Drives a gallery screen that moves between the album list, one album's items, items grouped by
 * month, a single month, a map of geolocated items and album search results. A stack of context
 * tokens records where the user is, so back navigation, pull-to-refresh and upload completion can
 * re-run the matching loader. Each loader cancels competing server operations first. Album and
 * album-item loads show what the local database holds, then fetch from the server, merge the
 * result into the database and read it again with a "last refresh" flag. Rendering is left to
 * overrides of the protected on...Loaded and selection hooks, which here only stop the refresh
 * spinner or do nothing. Two selection sets decide which actions are offered, and map items are
 * clustered with thumbnail markers that open a slideshow when tapped.
 */
package com.ixlalor.mobile.android.sharebox.activity.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.StaticItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.AlbumItemsByMonth;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemMetadata;
import com.ixlalor.mobile.android.sharebox.model.context.ContextStack;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.model.search.Search;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationResultListener;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;
import com.ixlalor.mobile.android.sharebox.ui.MosaicView;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Services such as mOperationService, mPathService, beanService and databaseService, plus the
 * search and slideshow helpers used below, are not declared here and so are inherited from
 * ItemActionFragment.
 */
public class GalleryFragment extends ItemActionFragment {

    /**
     * Not assigned in this class. onPause, onResume and onLowMemory call it without a null check,
     * so it has to be set before those callbacks run; onDestroy tolerates null.
     */
    protected MapView mMapView;

    /**
     * Recomputed from whichever selection set was just toggled, and reset to false by
     * clearSelection when a non-empty set is emptied.
     */
    protected boolean isInSelectionMode;

    /**
     * HashSet membership depends on Item equals/hashCode, so toggling an equal item a second time
     * removes it rather than adding a duplicate.
     */
    protected HashSet<Item> selectedAlbumItems = new HashSet<Item>();

    protected HashSet<Album> selectedAlbums = new HashSet<Album>();

    /**
     * Navigation history. The top token's type says which listing is shown, and its user object
     * carries the parameter: an Album for ALBUM_ITEM, a month String for ALBUM_ITEM_FOR_ONE_MONTH,
     * a SearchInfo for SEARCH_ALBUM.
     */
    protected ContextStack contextStack = new ContextStack();

    /**
     * Read only by sortAlbums; search requests always pass NAME regardless of this value.
     */
    protected SortType albumSortType = SortType.NAME;

    /**
     * Kept so a new album-list load can cancel a pending database read; a cancelled task never
     * delivers its result, because onPostExecute checks isCancelled.
     */
    private AsyncTask<Void, Void, List<Album>> asyncTaskLoadAlbumsFromDB;

    private AsyncTask<Void, Void, List<Item>> asyncTaskLoadAlbumItemsFromDB;

    /**
     * Set by setupMap. fillItemsInMap tolerates null here when moving the camera but not for
     * mClusterManager.
     */
    private GoogleMap googleMap;

    /**
     * Null until setupMap has run with a non-null map; the map-filling task's post-execute step
     * dereferences it.
     */
    private ClusterManager<PhotoClusterItem> mClusterManager;

    /**
     * Cancelled with interruption in onDestroy so its post-execute step does not touch the map
     * after the fragment is gone.
     */
    private AsyncTask<Void, Void, Void> mDownloadThumbnailTask;

    /**
     * Not assigned here; onActivityCreated configures it, and every on...Loaded hook calls
     * setRefreshing(false) on it.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Each of these operation handles holds the latest request of one kind, so cancelOperation can
     * drop the previous request before a new one of that or a conflicting kind starts.
     */
    private Operation getAlbumsOperation;

    private Operation searchAlbumsOperation;

    private Operation getAlbumItemsOperation;

    private Operation getAlbumItemsByGeoOperation;

    private Operation getAlbumItemsByMonthOperation;

    /**
     * Returns false when there is no earlier context, so onBackPressed reports back as not
     * consumed. Otherwise the selection is cleared before the earlier context is reloaded.
     */
    protected boolean backContext() {
        final ContextToken previous = contextStack.back();
        if (previous == null) {
            return false;
        }
        // only when we have something to go back to
        clearSelection();
        // The loader for the previous token builds its own stack entry again: root loaders clear
        // and push, while album and month loaders push on top.
        loadContext(previous);
        return true;
    }

    /**
     * Each set is cleared, and its hook called with forceRefresh true, only when it held
     * something, so clearing an empty selection triggers no refresh.
     */
    protected void clearSelection() {
        // album items
        if (!selectedAlbumItems.isEmpty()) {
            selectedAlbumItems.clear();
            isInSelectionMode = false;
            onAlbumItemSelectionChanged(true);
        }
        if (!selectedAlbums.isEmpty()) {
            // albums
            selectedAlbums.clear();
            isInSelectionMode = false;
            onAlbumSelectionChanged(true);
        }
    }

    /**
     * Nothing is removed here; the inherited confirmation step handles the deletion.
     */
    protected void delete(ArrayList<Item> itemsToDelete) {
        confirmDeletion(itemsToDelete);
    }

    /**
     * Lists the album's items from the server and downloads them into a new directory under the
     * public pictures folder named after the album. The listing request reuses
     * getAlbumItemsOperation, so a later album-item or month load cancels it.
     */
    protected void downloadAlbum(final Album album) {
        PopupUtils.waiting(this);
        this.getAlbumItemsOperation = this.mOperationService.getAlbumItems(album.itemId,
                new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationTerminated(Operation operation) {
                        // The waiting popup shown at the start is hidden here rather than in
                        // operationFinished, so it also disappears when the request fails.
                        super.operationTerminated(operation);
                        PopupUtils.hideWaiting(GalleryFragment.this);
                    }

                    @Override
                    public void operationFinished(Operation operation, List<Item> items) {
                        super.operationFinished(operation, items);
                        // getUniqueFile picks a directory name that does not clash with an
                        // existing one, so downloading the same album twice does not mix files.
                        File parentDirectory = FileUtils.getUniqueFile(
                                new File(mPathService.getPublicPicturesDir(), album.name), 20);
                        // The return value of mkdirs is not checked; the download is started even
                        // if the directory could not be created.
                        parentDirectory.mkdirs();
                        ShareBoxLogger.d(this, "creating album directory: " + parentDirectory);
                        download(parentDirectory, new ArrayList<>(items));
                    }
                });
    }

    /**
     * A null or empty list returns at once without clearing, so the markers already on the map
     * stay as they are.
     */
    protected void fillItemsInMap(final List<Item> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // The background step downloads the thumbnails that are not yet cached for items with
        // coordinates. The UI-thread step then rebuilds every marker from scratch.
        mDownloadThumbnailTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Download missing thumbnails of the geolocated items.
                final Map<String, File> downloads = new HashMap<>();
                for (Item item : items) {
                    // Only items with non-empty coordinates and a thumbnail name are candidates,
                    // and only when the cached file is missing, so repeated loads fetch each
                    // thumbnail once.
                    if (item.properties != null && !TextUtils.isEmpty(item.properties.coordinates)) {
                        if (!TextUtils.isEmpty(item.thumbnail)) {
                            final File destinationFile = mPathService.getPrivateCacheItemTransformationFile(item.id,
                                    item.thumbnail);
                            if (!destinationFile.exists()) {
                                downloads.put(item.thumbnail, destinationFile);
                            }
                        }
                    }
                }
                try {
                    // A failed download is only printed. Markers are still built below, and items
                    // whose file is missing get the placeholder icon.
                    mOperationService.downloadTransformationsSynchronous("mapView", downloads, null);
                } catch (OperationException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // AsyncTask calls onCancelled rather than onPostExecute once cancelled, so this
                // check covers a cancellation that lands between the background step and delivery.
                if (isCancelled()) {
                    return;
                }
                // Clearing first makes a reload replace the markers instead of stacking duplicates
                // on top of the old ones.
                mClusterManager.clearItems();
                boolean onePlaceExist = false;
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Item item : items) {
                    if (item.properties != null && !TextUtils.isEmpty(item.properties.coordinates)) {
                        // Coordinates are "latitude,longitude"; for example "48.85,2.35" becomes
                        // LatLng(48.85, 2.35). A value without a comma or with a non-numeric part
                        // throws here on the UI thread.
                        String[] latLong = item.properties.coordinates.split(",");
                        final File destinationFile = mPathService.getPrivateCacheItemTransformationFile(item.id,
                                item.thumbnail);
                        // Stays null when the thumbnail was never downloaded; the renderer then
                        // shows the placeholder drawable.
                        String icon = null;
                        if (destinationFile.exists()) {
                            icon = destinationFile.getPath();
                        }
                        LatLng mLatLng = new LatLng(Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]));
                        PhotoClusterItem photoClusterItem = new PhotoClusterItem(item, icon, mLatLng);
                        mClusterManager.addItem(photoClusterItem);
                        builder.include(mLatLng);
                        onePlaceExist = true;
                    }
                }
                // LatLngBounds.Builder.build throws when no point was included, so the flag guards
                // it. Padding 0 fits the bounds exactly to the view.
                if (onePlaceExist && googleMap != null) {
                    // Resize zoom to match items.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                }
            }
        }.execute();
    }

    /**
     * An empty stack starts at the album list. Otherwise the token returned by removeLast is
     * handed to loadContext, whose loader pushes a token of that kind again, so a refresh keeps
     * the same navigation depth.
     */
    protected void initializeView() {
        if (this.contextStack.isEmpty()) {
            loadAlbums();
        } else {
            loadContext(contextStack.removeLast());
        }
    }

    /**
     * Depends on Item equals/hashCode, like the set itself.
     */
    protected boolean isAlbumItemSelected(Item item) {
        return this.selectedAlbumItems.contains(item);
    }

    protected boolean isAlbumSelected(Album album) {
        return this.selectedAlbums.contains(album);
    }

    /**
     * These checks compare the top token's type. The selectionAccept methods and onItemDeleted use
     * them to decide what is allowed and what to reload.
     */
    protected boolean isCurrentContextAlbum() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.ALBUM;
    }

    protected boolean isCurrentContextAlbumItem() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.ALBUM_ITEM;
    }

    protected boolean isCurrentContextAlbumItemByGeo() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.ALBUM_ITEM_BY_GEO;
    }

    protected boolean isCurrentContextAlbumItemByMonth() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.ALBUM_ITEM_BY_MONTH;
    }

    protected boolean isCurrentContextAlbumItemForOneMonth() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.ALBUM_ITEM_FOR_ONE_MONTH;
    }

    protected boolean isCurrentContextSearchAlbum() {
        return this.contextStack.currentType() == ContextToken.ContextTokenType.SEARCH_ALBUM;
    }

    /**
     * A null album is ignored, leaving the stack and pending loads untouched. The album list,
     * search and previous item requests and any pending item database read are cancelled, so
     * results for the screen being left cannot arrive after navigation.
     */
    protected void loadAlbumItems(final Album album) {
        if (album == null) {
            return;
        }
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);
        if (this.asyncTaskLoadAlbumItemsFromDB != null) {
            this.asyncTaskLoadAlbumItemsFromDB.cancel(false);
            this.asyncTaskLoadAlbumItemsFromDB = null;
        }

        collapseSearch();
        // Pushed on top of the current context, so back returns to the album list or search
        // results the album was opened from.
        this.contextStack.pushAlbumItemContext(album);
        // The cached items are delivered first with lastRefresh false. The server fetch then runs
        // as the callback, and its outcome re-reads the database with lastRefresh true.
        this.loadAlbumItemsFromDB(album, false, () -> loadAlbumItemsFromServer(album));
    }

    /**
     * The geo view is a root context: the stack is cleared before its token is pushed, so back
     * from the map finds nothing and is not consumed.
     */
    protected void loadAlbumItemsByGeo() {
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumItemsByMonthOperation);
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);

        collapseSearch();
        this.contextStack.clear();
        this.contextStack.pushAlbumItemByGeoContext();
        loadAlbumItemsByGeoFromServer();
    }

    /**
     * Failure delivers an empty list. fillItemsInMap ignores empty lists, so the markers already
     * shown stay on the map.
     */
    protected void loadAlbumItemsByGeoFromServer() {
        this.mOperationService.cancelOperation(getAlbumItemsByGeoOperation);
        this.getAlbumItemsByGeoOperation = this.mOperationService
                .getAlbumItemsByGeo(new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        super.operationFailed(operation, exception);
                        GalleryFragment.this.onAlbumItemsByGeoLoaded(Collections.<Item> emptyList());
                    }

                    @Override
                    public void operationFinished(Operation operation, List<Item> addItems) {
                        super.operationFinished(operation, addItems);
                        GalleryFragment.this.onAlbumItemsByGeoLoaded(addItems);
                    }
                });
    }

    /**
     * Also a root context, like the geo view. There is no database step: server data or, on
     * failure, an empty list is delivered with lastRefresh true.
     */
    protected void loadAlbumItemsByMonth() {
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumItemsByMonthOperation);
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);

        collapseSearch();
        this.contextStack.clear();
        this.contextStack.pushAlbumItemByMonthContext();
        loadAlbumItemsByMonthFromServer();
    }

    protected void loadAlbumItemsByMonthFromServer() {
        this.mOperationService.cancelOperation(getAlbumItemsByMonthOperation);
        this.getAlbumItemsByMonthOperation = this.mOperationService
                .getAlbumItemsByMonth(new BaseOperationResultListener<List<AlbumItemsByMonth>>() {
                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        super.operationFailed(operation, exception);
                        GalleryFragment.this.onAlbumItemsByMonthLoaded(Collections.<AlbumItemsByMonth> emptyList(), true);
                    }

                    @Override
                    public void operationFinished(Operation operation, List<AlbumItemsByMonth> addItems) {
                        super.operationFinished(operation, addItems);
                        GalleryFragment.this.onAlbumItemsByMonthLoaded(addItems, true);
                    }
                });
    }

    /**
     * A null month is ignored. The month token is pushed on top of the current context, so back
     * returns to whatever was shown before. Items come only from the server; a failure is
     * delivered as an empty list with lastRefresh true.
     */
    protected void loadAlbumItemsForOneMonth(final String month) {
        if (month == null) {
            return;
        }
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);
        if (this.asyncTaskLoadAlbumItemsFromDB != null) {
            this.asyncTaskLoadAlbumItemsFromDB.cancel(false);
            this.asyncTaskLoadAlbumItemsFromDB = null;
        }

        collapseSearch();
        this.contextStack.pushAlbumItemForOneMonthContext(month);

        loadAlbumItemsForOneMonthFromServer(month, new BaseOperationResultListener<List<Item>>() {
            @Override
            public void operationFailed(Operation operation, OperationException exception) {
                GalleryFragment.this.onAlbumItemLoaded(Collections.<Item> emptyList(), true);
            }

            @Override
            public void operationFinished(Operation operation, List<Item> addItems) {
                GalleryFragment.this.onAlbumItemLoaded(addItems, true);
            }
        });
    }

    /**
     * Load item for one month from server.
     *
     * @param month    :month to load
     * @param callback listener
     */
    protected void loadAlbumItemsForOneMonthFromServer(String month,
                                                       final OperationResultListener<List<Item>> callback) {
        // Shares the getAlbumItemsOperation handle with album loads, so starting either kind
        // cancels a pending request of the other.
        this.mOperationService.cancelOperation(getAlbumItemsOperation);

        this.getAlbumItemsOperation = this.mOperationService.getAlbumItemsForOneMonth(month,
                new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        super.operationFailed(operation, exception);
                        if (callback != null) {
                            callback.operationFailed(operation, exception);
                        }
                    }

                    @Override
                    public void operationFinished(Operation operation, List<Item> addItems) {
                        super.operationFinished(operation, addItems);
                        if (callback != null) {
                            callback.operationFinished(operation, addItems);
                        }
                    }
                });
    }

    /**
     * The background step marks the album as read and stores that flag before reading its items,
     * so opening an album always persists the read state. When lastRefresh is true, an empty
     * result navigates back.
     */
    protected void loadAlbumItemsFromDB(final Album album, final boolean lastRefresh, final Runnable callback) {
        asyncTaskLoadAlbumItemsFromDB = new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... voids) {

                // The passed Album object itself is mutated on the background thread, so callers
                // holding the same instance see read set to true.
                album.read = true;
                databaseService.updateAlbum(album);
                return beanService.getAlbumItems(album);
            }

            @Override
            protected void onPostExecute(List<Item> items) {
                if (isCancelled()) {
                    // Stop
                    return;
                }
                // Items are delivered before the callback runs, so on first open the cached list
                // is shown while the server request (the callback) is still pending.
                onAlbumItemLoaded(items, lastRefresh);
                if (callback != null) {
                    callback.run();
                }
                // Only a read that follows a server round trip can trigger back navigation. An
                // empty first read from the cache just shows nothing and waits for the server.
                if (lastRefresh) {
                    if (items.isEmpty()) {
                        // If loading data on server expect that albums list is empty, go back, because folder media may
                        // have been deleted or renamed.
                        backContext();
                    }
                }
            }
        };
        asyncTaskLoadAlbumItemsFromDB.execute();
    }

    /**
     * The UI is always fed from the database and never straight from the server list. On success
     * the items are merged in the background and the database is read again; on failure the cached
     * items are read with lastRefresh true, which backs out if the cache holds none.
     */
    protected void loadAlbumItemsFromServer(final Album album) {
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumItemsOperation);

        this.getAlbumItemsOperation = this.mOperationService.getAlbumItems(album.itemId,
                new BaseOperationResultListener<List<Item>>() {
                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        super.operationFailed(operation, exception);
                        GalleryFragment.this.loadAlbumItemsFromDB(album, true, null);
                    }

                    @Override
                    public void operationFinished(Operation operation, List<Item> addItems) {
                        super.operationFinished(operation, addItems);
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                beanService.mergeAlbumItems(album, addItems);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                if (isCancelled()) {
                                    // Stop
                                    return;
                                }
                                GalleryFragment.this.loadAlbumItemsFromDB(album, true, null);
                            }

                            ;
                        }.execute();
                    }
                });
    }

    /**
     * Root context: the stack is reset to a single album-list token. Cached albums are shown
     * first, then the server refresh runs as the callback.
     */
    protected void loadAlbums() {
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        if (this.asyncTaskLoadAlbumsFromDB != null) {
            this.asyncTaskLoadAlbumsFromDB.cancel(false);
            this.asyncTaskLoadAlbumsFromDB = null;
        }

        collapseSearch();
        this.contextStack.clear();
        this.contextStack.pushAlbumContext();

        this.loadAlbumsFromDB(false, this::loadAlbumsFromServer);
    }

    /**
     * Unlike the album-item version, an empty result never navigates back, since the album list is
     * already the root.
     */
    protected void loadAlbumsFromDB(final boolean lastRefresh, final Runnable callback) {
        asyncTaskLoadAlbumsFromDB = new AsyncTask<Void, Void, List<Album>>() {

            @Override
            protected List<Album> doInBackground(Void... voids) {
                return beanService.getAlbums();
            }

            @Override
            protected void onPostExecute(List<Album> albums) {
                if (isCancelled()) {
                    // Stop
                    return;
                }
                onAlbumLoaded(albums, lastRefresh);
                if (callback != null) {
                    callback.run();
                }
            }
        };

        asyncTaskLoadAlbumsFromDB.execute();
    }

    /**
     * Same pattern as the album-item refresh. Success merges the server albums into the database
     * in the background, then reads them again; failure just reads the cache again. Both reads
     * pass lastRefresh true.
     */
    protected void loadAlbumsFromServer() {
        this.mOperationService.cancelOperation(searchAlbumsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);

        this.getAlbumsOperation = this.mOperationService.getAlbums(new BaseOperationResultListener<List<Album>>() {
            @Override
            public void operationFailed(Operation operation, OperationException exception) {
                super.operationFailed(operation, exception);
                GalleryFragment.this.loadAlbumsFromDB(true, null);
            }

            @Override
            public void operationFinished(Operation operation, List<Album> addItems) {
                super.operationFinished(operation, addItems);
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        beanService.mergeAlbums(addItems);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (isCancelled()) {
                            // Stop
                            return;
                        }
                        GalleryFragment.this.loadAlbumsFromDB(true, null);
                    }

                    ;
                }.execute();
            }
        });
    }

    /**
     * Re-runs the loader that matches the token's type, casting the user object to the parameter
     * that loader expects. A token type not listed here does nothing.
     */
    protected void loadContext(final ContextToken context) {
        switch (context.getType()) {
            case ALBUM:
                this.loadAlbums();
                break;
            case ALBUM_ITEM:
                this.loadAlbumItems((Album) context.getUserObject());
                break;
            case ALBUM_ITEM_BY_MONTH:
                this.loadAlbumItemsByMonth();
                break;
            case ALBUM_ITEM_BY_GEO:
                this.loadAlbumItemsByGeo();
                break;
            case ALBUM_ITEM_FOR_ONE_MONTH:
                this.loadAlbumItemsForOneMonth((String) context.getUserObject());
                break;
            // Search contexts are restored from the in-memory cache only, without a new server
            // request. If the cache no longer holds the search, only the query text is restored
            // and the results stay as they were.
            case SEARCH_ALBUM:
                SearchInfo searchInfo = (SearchInfo) context.getUserObject();
                this.setSearchQuery(searchInfo.searchQuery);
                Search search = this.searchMemoryCache.get(searchInfo.searchId);
                if (search != null) {
                    // The cached search data goes through a raw List cast, so its elements reach
                    // onSearchLoaded as albums without any type check.
                    this.onSearchLoaded((List) search.searchData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.cloud, R.color.share);
        // Pull-to-refresh goes through onRefresh to initializeView, which reloads the current
        // context rather than always returning to the album list.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_CODE_DIAPORAMA reloads the current view.
        if (requestCode == REQUEST_CODE_DIAPORAMA && resultCode == Activity.RESULT_OK) {
            this.onRefresh();
        }
    }

    /**
     * lastRefresh is true when the list reflects a completed server round trip or its failure, and
     * false for the first read from the cache.
     */
    protected void onAlbumItemLoaded(List<Item> items, boolean lastRefresh) {
        this.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only this hook does work beyond stopping the spinner: the items are put on the map.
     */
    protected void onAlbumItemsByGeoLoaded(List<Item> items) {
        this.fillItemsInMap(items);
        this.swipeRefreshLayout.setRefreshing(false);
    }

    protected void onAlbumItemsByMonthLoaded(List<AlbumItemsByMonth> items, boolean lastRefresh) {
        this.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Empty here. forceRefresh is true when called from clearSelection and false for a single
     * toggle.
     */
    protected void onAlbumItemSelectionChanged(boolean forceRefresh) {
    }

    protected void onAlbumLoaded(List<Album> albums, boolean lastRefresh) {
        this.swipeRefreshLayout.setRefreshing(false);
    }

    protected void onAlbumSelectionChanged(boolean forceRefresh) {
    }

    /**
     * Back is consumed only when the stack holds an earlier context.
     */
    @Override
    public boolean onBackPressed() {
        return this.backContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapsInitializer has to run before map helpers such as BitmapDescriptorFactory are used,
        // and the cluster renderer calls it when building marker icons.
        MapsInitializer.initialize(requireActivity());
    }

    /**
     * Cancels the thumbnail task and the pending album-item database read with interruption, so
     * neither delivers into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            this.mMapView.onDestroy();
        }
        if (mDownloadThumbnailTask != null) {
            mDownloadThumbnailTask.cancel(true);
            mDownloadThumbnailTask = null;
        }
        if (asyncTaskLoadAlbumItemsFromDB != null) {
            this.asyncTaskLoadAlbumItemsFromDB.cancel(true);
            this.asyncTaskLoadAlbumItemsFromDB = null;
        }
        if (mDownloadThumbnailTask != null) {
            mDownloadThumbnailTask.cancel(true);
            mDownloadThumbnailTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so upload completions stop reloading a
        // view that no longer exists.
        this.mOperationService.removeOnUploadItemListener(this.onUploadItemListener);
    }

    /**
     * Reloads only listings that can contain deleted items. An album re-reads the database with
     * lastRefresh true, so an album left empty backs out. A single month is fetched again, which
     * pushes its token again. The by-month root is rebuilt. The selection is cleared whatever the
     * context.
     */
    @Override
    protected void onItemDeleted(Collection<Item> items) {
        // reload album and selection
        if (this.isCurrentContextAlbumItem()) {
            this.loadAlbumItemsFromDB((Album) this.contextStack.current().getUserObject(), true, null);
        } else if (isCurrentContextAlbumItemForOneMonth()) {
            this.loadAlbumItemsForOneMonth((String) this.contextStack.current().getUserObject());
        } else if (isCurrentContextAlbumItemByMonth()) {
            loadAlbumItemsByMonth();
        }
        clearSelection();
    }

    @Override
    protected void onItemPreCreated(final Item item, final List<Pair<Item, File>> uploads) {
        // The background send and the popup change are posted to the UI thread, and the uploads
        // are attached to the id of the item just created.
        runOnUiThread(() -> {
            PopupUtils.hideWaiting(this);
            GalleryFragment.this.mOperationService.sendFilesInBackground(item.id, uploads);
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView requires its host to forward lifecycle events; this method, onPause, onResume
        // and onDestroy do that.
        this.mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mMapView.onPause();
    }

    @Override
    public void onRefresh() {
        // Refresh re-runs initializeView, so the current stack depth is kept.
        this.initializeView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMapView.onResume();
    }

    @Override
    public void onSearchOpen() {
        clearSelection();
    }

    @Override
    public void onSearchStart(String queryString) {
        // The random id keys the in-memory search cache. searchAlbums stores its results under it,
        // and loadContext uses it to restore the results when navigating back.
        this.contextStack.pushSearchAlbumContext(UUID.randomUUID().toString(), queryString);
        this.searchAlbums(queryString);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mOperationService.addOnUploadItemListener(this.onUploadItemListener);
    }

    /**
     * Reads the top token without removing it; loadContext needs a non-empty stack because it
     * reads the token's type.
     */
    protected void reloadContext() {
        this.loadContext(this.contextStack.current());
    }

    /**
     * Only a finished upload matters: the current context is reloaded on the UI thread so the new
     * item shows up. Start, progress and stop events are ignored.
     */
    private FileTransferService.OnItemUploadListener onUploadItemListener = new FileTransferService.OnItemUploadListener() {

        @Override
        public void onItemUploadFinished(final Item item) {
            GalleryFragment.this.runOnUiThread(() -> GalleryFragment.this.reloadContext());
        }

        @Override
        public void onItemUploadProgress(Item item, Long finalSize, Long transferredSize) {
        }

        @Override
        public void onItemUploadStarted(Item item) {
        }

        @Override
        public void onItemUploadStopped(Item item) {
        }
    };

    protected void onSearchLoaded(List<Album> albums) {
    }

    /**
     * Cancels the album-list, album-item and previous search requests so only the newest query can
     * deliver results. Results are always requested sorted by name.
     */
    protected void searchAlbums(String queryString) {
        this.mOperationService.cancelOperation(getAlbumItemsOperation);
        this.mOperationService.cancelOperation(getAlbumsOperation);
        this.mOperationService.cancelOperation(searchAlbumsOperation);

        this.searchAlbumsOperation = this.mOperationService.searchAlbums(queryString, SortType.NAME,
                new BaseOperationResultListener<List<Album>>() {
                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        super.operationFailed(operation, exception);
                        // Any failure shows empty results. The detailed-failure callback below
                        // additionally shows a warning popup for the error code.
                        GalleryFragment.this.onSearchLoaded(Collections.<Album> emptyList());
                    }

                    @Override
                    public void operationFailedDetailed(Operation operation, OperationException exception,
                                                        ErrorCodeUtils.ErrorCode errorCode) {
                        super.operationFailedDetailed(operation, exception, errorCode);
                        GalleryFragment.this.advPopupManager.warning(getActivity(), errorCode);
                    }

                    @Override
                    public void operationFinished(Operation operation, List<Album> albums) {
                        super.operationFinished(operation, albums);
                        GalleryFragment.this.onSearchLoaded(albums);
                        // The results are cached under the current token, and the SearchInfo cast
                        // assumes that token is still the SEARCH_ALBUM token pushed by
                        // onSearchStart.
                        ContextToken contextToken = GalleryFragment.this.contextStack.current();
                        if (contextToken == null) {
                            // No current context, skip cache storage.
                            return;
                        }
                        SearchInfo searchInfo = (SearchInfo) contextToken.getUserObject();
                        GalleryFragment.this.searchMemoryCache.cache(searchInfo.searchId, searchInfo.searchQuery,
                                new ArrayList<>(albums));
                    }
                });
    }

    /**
     * Returns the new checked state. For example, with an empty set, toggling album A gives {A}
     * and returns true; toggling A again gives {} and returns false, which also turns selection
     * mode off. A null album returns false with no change.
     */
    protected boolean selectOrDeselectAlbum(Album album) {
        if (album == null) {
            return false;
        }
        this.collapseSearch();
        final boolean selectionMode;
        if (this.selectedAlbums.contains(album)) {
            this.selectedAlbums.remove(album);
            selectionMode = false;
        } else {
            this.selectedAlbums.add(album);
            selectionMode = true;
        }
        this.isInSelectionMode = !this.selectedAlbums.isEmpty();
        this.onAlbumSelectionChanged(false);
        return selectionMode;
    }

    /**
     * Items without an id cannot be selected: false is returned and the set, the mode and the hook
     * are left untouched.
     */
    protected boolean selectOrDeselectAlbumItem(Item item) {
        if (item.id == null) {
            return false;
        }
        this.collapseSearch();
        final boolean selectionMode;
        if (this.selectedAlbumItems.contains(item)) {
            this.selectedAlbumItems.remove(item);
            selectionMode = false;
        } else {
            this.selectedAlbumItems.add(item);
            selectionMode = true;
        }
        this.isInSelectionMode = !this.selectedAlbumItems.isEmpty();
        onAlbumItemSelectionChanged(false);
        return selectionMode;
    }

    /**
     * The view must implement Checkable, and its checked state is set to mirror the toggle result.
     */
    protected void selectOrDeselectAlbumItemWithViewUpdate(View view, Item item) {
        final boolean selectionMode = this.selectOrDeselectAlbumItem(item);
        ((Checkable) view).setChecked(selectionMode);
    }

    protected void selectOrDeselectAlbumWithViewUpdate(View view, Album album) {
        final boolean selectionMode = this.selectOrDeselectAlbum(album);
        ((Checkable) view).setChecked(selectionMode);
    }

    /**
     * Allowed for exactly one selected album in the album-list or search context; otherwise
     * ItemUtils decides from the selected items.
     */
    protected boolean selectionAcceptDownloadFeature() {
        return ((this.isCurrentContextAlbum() || this.isCurrentContextSearchAlbum()) && this.selectedAlbums.size() == 1)
                || ItemUtils.acceptDownloadFeature(this.selectedAlbumItems);
    }

    /**
     * Offline, every selected item must already have its file in the private cache. A single
     * missing file disables the action.
     */
    protected boolean selectionAcceptOpenWithFeature() {
        if (!ItemUtils.acceptOpenWithFeature(this.selectedAlbumItems)) {
            return false;
        }
        if (isOnline()) {
            return true;
        }
        // work offline, only if the selected items exist in the cache
        for (Item item : this.selectedAlbumItems) {
            if (!mPathService.getPrivateCacheItemFile(item).exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Like download, this is allowed for exactly one album in the album-list or search context.
     */
    protected boolean selectionAcceptPropertiesFeature() {
        return ((this.isCurrentContextAlbum() || this.isCurrentContextSearchAlbum()) && this.selectedAlbums.size() == 1)
                || ItemUtils.acceptPropertiesFeature(this.selectedAlbumItems);
    }

    /**
     * Album sharing accepts any non-empty album selection in the album-list or search context.
     * This and the social variant below use the same item rule from ItemUtils.
     */
    protected boolean selectionAcceptShareByLinkFeature() {
        return ((this.isCurrentContextAlbum() || this.isCurrentContextSearchAlbum()) && !this.selectedAlbums.isEmpty())
                || ItemUtils.acceptShareByLinkFeature(this.selectedAlbumItems);
    }

    protected boolean selectionAcceptShareByLinkSocialFeature() {
        return ((this.isCurrentContextAlbum() || this.isCurrentContextSearchAlbum()) && !this.selectedAlbums.isEmpty())
                || ItemUtils.acceptShareByLinkFeature(this.selectedAlbumItems);
    }

    protected boolean selectionAcceptShareByMailFeature() {
        return ((this.isCurrentContextAlbum() || this.isCurrentContextSearchAlbum()) && !this.selectedAlbums.isEmpty())
                || ItemUtils.acceptShareByMailFeature(this.selectedAlbumItems);
    }

    /**
     * A null map is ignored, leaving googleMap and mClusterManager unset. The cluster manager
     * receives camera and marker events so it can re-cluster on zoom and route clicks to the
     * listeners set below.
     */
    protected void setupMap(GoogleMap map) {
        if (map == null) {
            return;
        }
        googleMap = map;
        mClusterManager = new ClusterManager<>(requireActivity(), googleMap);
        googleMap.setOnCameraChangeListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setRenderer(new PhotoClusterRenderer());
        // Only groups that shouldRenderAsCluster accepts reach this listener, so the list holds at
        // least two items. The slideshow starts at the first one.
        mClusterManager.setOnClusterClickListener(cluster -> {
            final ArrayList<Item> items = new ArrayList<>();
            for (PhotoClusterItem item : cluster.getItems()) {
                items.add(item.getItem());
            }
            GalleryFragment.this.showDiaporama(new StaticItemDiaporamaSource(items.get(0), items, itemSortType, false));
            // Returning false lets the map carry out its default marker-click behaviour as well.
            return false;
        });
        mClusterManager.setOnClusterItemClickListener(clusterItem -> {
            Item item = clusterItem.getItem();
            GalleryFragment.this.showDiaporama(new StaticItemDiaporamaSource(item, Collections.singletonList(item),
                    itemSortType, false));
            return false;
        });
    }

    /**
     * Sorts the list in place. A sort type other than DATE or NAME leaves the order unchanged.
     */
    protected void sortAlbums(List<Album> albums) {
        switch (this.albumSortType) {
            case DATE:
                ItemUtils.sortAlbumByModificationDate(albums);
                break;
            case NAME:
                ItemUtils.sortAlbumByName(albums);
                break;
        }
    }

    /**
     * Each icon generator owns one inflated layout that is reused for every marker. The image and
     * text are set on the shared views, then makeIcon snapshots them into a bitmap, so each marker
     * must be fully drawn before the next one overwrites the views.
     */
    private class PhotoClusterRenderer extends DefaultClusterRenderer<PhotoClusterItem> {

        private final IconGenerator mClusterItemIconGenerator = new IconGenerator(getActivity());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity());

        private final ImageView mClusterItemImageView;
        private final MosaicView mClusterImageView;
        private final TextView mClusterTextView;

        /**
         * Uses googleMap and mClusterManager, so it must be constructed after both are assigned,
         * as setupMap does.
         */
        public PhotoClusterRenderer() {
            super(requireActivity(), googleMap, mClusterManager);

            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View clusterView = inflater.inflate(R.layout.view_photocluster, null);
            mClusterIconGenerator.setContentView(clusterView);
            mClusterImageView = clusterView.findViewById(R.id.mozaic);
            mClusterTextView = clusterView.findViewById(R.id.text);

            View clusterItemView = inflater.inflate(R.layout.view_photocluster_item, null);
            mClusterItemImageView = clusterItemView.findViewById(R.id.image);
            mClusterItemIconGenerator.setContentView(clusterItemView);
        }

        @Override
        protected void onBeforeClusterItemRendered(PhotoClusterItem photoClusterItem, MarkerOptions markerOptions) {
            // An empty or null path means the thumbnail is not cached, so a placeholder drawable
            // is shown instead.
            if (TextUtils.isEmpty(photoClusterItem.mIconPath)) {
                mClusterItemImageView.setImageResource(R.drawable.ic_big_type_img);
            } else {
                mClusterItemImageView.setImageURI(Uri.fromFile(new File(photoClusterItem.mIconPath)));
            }

            Bitmap icon = mClusterItemIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<PhotoClusterItem> cluster, MarkerOptions markerOptions) {
            // The array is sized to the full cluster, and items without a cached thumbnail are
            // skipped. The loop stops once four paths are stored. For a cluster of 10 items that
            // all have thumbnails, slots 0 to 3 are filled, slots 4 to 9 stay null, and the label
            // reads "10".
            final String[] imagePaths = new String[cluster.getSize()];
            int index = 0;

            for (PhotoClusterItem photoClusterItem : cluster.getItems()) {
                final String iconPath = photoClusterItem.getIconPath();
                if (TextUtils.isEmpty(iconPath)) {
                    continue;
                }
                imagePaths[index++] = iconPath;
                if (index > 3) {
                    break;
                }
            }
            mClusterImageView.setImagePaths(imagePaths);
            mClusterTextView.setText(String.valueOf(cluster.getSize()));
            Bitmap icon = mClusterIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Pairs an Item with its map position and, when cached, the local thumbnail path the renderer
     * draws; the path is null otherwise.
     */
    class PhotoClusterItem implements ClusterItem {

        private final LatLng mPosition;
        private final Item mItem;

        public String mIconPath;

        public PhotoClusterItem(Item item, String iconPath, LatLng position) {
            mPosition = position;
            mItem = item;
            mIconPath = iconPath;
        }

        public String getIconPath() {
            return mIconPath;
        }

        public Item getItem() {
            return mItem;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }
}
