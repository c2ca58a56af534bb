/*
 * Shows the gallery in one of several modes: a grid of albums, a grid of items from one album or
 * one month, a list of months each with its own item grid, or a map. Each load override in this
 * subclass sets up the grid and its adapter for the mode, sets the empty or loading message, calls
 * the parent loader, and then updates the header text. The parent reports results through its
 * loaded callbacks, which fill the matching adapter and pick the empty, loading or content view.
 * Selection state is kept in the parent's sets and shown as an ActionMode bar whose actions act on
 * that selection. The adapters outlive the view, so onViewCreated can reuse data that was already
 * loaded; the views must be bound before any load method runs.
 */
package com.ixlalor.mobile.android.sharebox.activity.gallery.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.PhoneFragmentInterface;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.ItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.ItemForOneMonthDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.StaticItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.AlbumItemsByMonth;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailFileCreation;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.ui.layout.AdvFlowLayout;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that mMapView.getMapAsync(this) in onViewCreated delivers the
 * map to onMapReady, which passes it to the parent's setupMap.
 */
public class GalleryPhoneFragment extends GalleryFragment implements OnMapReadyCallback, PhoneFragmentInterface {

    /**
     * The save bundle key for the map state
     */
    public static final String MAP_STATE_BUNDLE_KEY = "mapState";

    /**
     * Child 0 holds the grid used by the album, item and month modes; only the geo mode shows
     * child 1.
     */
    private ViewSwitcher mViewSwitcher;
    private GridView gridViewGallery;
    private LinearLayout linearLayoutEmpty;
    private TextView textViewCurrentDir;
    private TextView textViewMsg;
    /**
     * Null while no selection bar is shown. It is started when the first album or item is
     * selected, and finished and reset to null when the selection becomes empty or the view is
     * destroyed.
     */
    protected ActionMode selectionActionMode;

    /**
     * The three adapters are created only when null in onViewCreated. They therefore survive view
     * recreation and keep their loaded data for the next view.
     */
    private AlbumsAdapter albumsAdapter;
    private AlbumItemsAdapter albumItemsAdapter;
    private AlbumItemsByMonthAdapter albumItemsByMonthAdapter;

    /**
     * Pixel sizes and column counts filled by initValues in onViewCreated. The switchTo methods
     * and the month row layout read them, so initValues must run before any of those.
     */
    private int monthSpacing;
    private int albumnItemSpacing;
    private int albumItemColumnCount;
    private int albumColumnCount;
    private int albumItemByMonthColumnCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    /**
     * mMapView and swipeRefreshLayout are parent fields assigned here. Every method that touches a
     * view depends on this having run, so it is the first step after super.onViewCreated.
     */
    private void bindViews() {
        linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
        textViewCurrentDir = (TextView) findView(R.id.textViewCurrentDir);
        textViewMsg = (TextView) findView(R.id.textViewMsg);
        gridViewGallery = (GridView) findView(R.id.gridViewGallery);
        mViewSwitcher = (ViewSwitcher) findView(R.id.viewSwitcher);
        mMapView = (MapView) findView(R.id.mapView);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefresh);
    }

    @Override
    protected void loadAlbums() {
        // Requests a rebuild of the options menu, so onPrepareOptionsMenu shows the sort entries
        // that match the new context.
        getActivity().invalidateOptionsMenu();

        // Switch to albums view
        switchToAlbums();

        // Reset to albums ui
        hideEmptyView();

        // Launch parent definition
        super.loadAlbums();

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    /**
     * Same order as loadAlbums: prepare the item grid, show it, let the parent load, then set the
     * header to the album name.
     */
    @Override
    protected void loadAlbumItems(Album album) {
        getActivity().invalidateOptionsMenu();

        // Switch to album items view
        switchToAlbumItems();

        // Reset to album items ui
        hideEmptyView();
        // Launch parent definition
        super.loadAlbumItems(album);

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    @Override
    protected void loadAlbumItemsForOneMonth(String date) {
        // Also used by the "+N" cell of a month row and by the item sort menu to reload one
        // month's items.
        getActivity().invalidateOptionsMenu();

        // Switch to album items view
        switchToAlbumItems();

        // Unlike loadAlbumItems, this shows the loading text instead of the grid, so the old
        // content stays hidden until the parent delivers the month's items.
        showLoadingView(R.string.LOADING);
        // Launch parent definition
        super.loadAlbumItemsForOneMonth(date);

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    /**
     * Only flips the switcher to the map child. The grid settings and the empty view are left
     * unchanged, and the options menu is not rebuilt here.
     */
    @Override
    protected void loadAlbumItemsByGeo() {
        // Switch to album items by geo view
        switchToAlbumItemsByGeo();

        // Launch parent definition
        super.loadAlbumItemsByGeo();

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The map arrives asynchronously after the getMapAsync call in onViewCreated, so setupMap
        // can run after the geo context was loaded.
        setupMap(map);
    }

    @Override
    protected void loadAlbumItemsByMonth() {
        // The adapter is cleared before the loading text is shown, so months from an earlier load
        // are not redrawn and their cached MonthAdapters are dropped.
        getActivity().invalidateOptionsMenu();

        // Switch to album items view
        switchToAlbumItemsByMonth();

        // Reset to album items ui
        albumItemsByMonthAdapter.clear();
        showLoadingView(R.string.LOADING);

        // Launch parent definition
        super.loadAlbumItemsByMonth();

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment's menu is inflated before super runs, so the parent sees these items
        // already in the menu.
        inflater.inflate(R.menu.gallery_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Sorting is hidden entirely in a search context. Otherwise the item sort or the album
        // sort entries are shown, never both.
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_sort).setVisible(!isCurrentContextSearchAlbum());
        // Item sort entries (name, modification date, type) apply only to a single album's items
        // or a single month's items. Every other context, including by-month and geo, shows the
        // album sort entries (album name, photo date).
        boolean isItems = isCurrentContextAlbumItem() || isCurrentContextAlbumItemForOneMonth();
        menu.findItem(R.id.menu_sort_album_name).setVisible(!isItems);
        menu.findItem(R.id.menu_sort_photo_date).setVisible(!isItems);
        menu.findItem(R.id.menu_sort_name).setVisible(isItems);
        menu.findItem(R.id.menu_sort_modification_date).setVisible(isItems);
        menu.findItem(R.id.menu_sort_type).setVisible(isItems);
        if (isItems) {
            // Checks the entry for the current item sort; any other sort type leaves none checked.
            switch (itemSortType) {
            case NAME:
                menu.findItem(R.id.menu_sort_name).setChecked(true);
                break;
            case DATE:
                menu.findItem(R.id.menu_sort_modification_date).setChecked(true);
                break;
            case TYPE:
                menu.findItem(R.id.menu_sort_type).setChecked(true);
                break;
            default:
                break;
            }
        } else {
            // For the album sort, NAME and DATE have an entry; GEO, TYPE and AUTHOR fall to
            // default, so no album entry is checked.
            switch (albumSortType) {
            case NAME:
                menu.findItem(R.id.menu_sort_album_name).setChecked(true);
                break;
            case DATE:
                menu.findItem(R.id.menu_sort_photo_date).setChecked(true);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance to handle the item; only ids it rejects reach the sort
        // handling below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        // Item sort ids go to handleItemSortMenu and album sort ids go to handleAlbumSortMenu; any
        // other id returns false so the activity can handle it.
        int id = item.getItemId();
        if (id == R.id.menu_sort_name) {
            handleItemSortMenu(item, ItemActionFragment.SortType.NAME);
            return true;
        } else if (id == R.id.menu_sort_modification_date) {
            handleItemSortMenu(item, ItemActionFragment.SortType.DATE);
            return true;
        } else if (id == R.id.menu_sort_type) {
            handleItemSortMenu(item, ItemActionFragment.SortType.TYPE);
            return true;
        } else if (id == R.id.menu_sort_album_name) {
            handleAlbumSortMenu(item, ItemActionFragment.SortType.NAME);
            return true;
        } else if (id == R.id.menu_sort_photo_date) {
            handleAlbumSortMenu(item, ItemActionFragment.SortType.DATE);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes right after super, because every following step reads the bound views.
        bindViews();
        // Configure view
        textViewCurrentDir.setBackgroundColor(getDarkCloudColor());
        // Retrieve resources values
        initValues();
        // Retrieve previously saved values
        albumSortType = ItemActionFragment.SortType.valueOf(preferencesService.albumSortType());
        // valueOf throws IllegalArgumentException if the stored preference is not a SortType
        // constant name. The item sort follows the album sort only for DATE; for example, a stored
        // "GEO" gives albumSortType GEO and itemSortType NAME.
        itemSortType = albumSortType == ItemActionFragment.SortType.DATE ? ItemActionFragment.SortType.DATE
                : ItemActionFragment.SortType.NAME;

        // Postpone fire ready
        setFireOnReadyOnResume(false);

        // Conserve previously loaded state
        boolean isPreviousStateConserved = false;
        // Earlier data is reused only in the album or by-month context, and only when that adapter
        // survived from the previous view. Every other context falls through to a fresh load
        // below.
        if (isCurrentContextAlbum()) {
            isPreviousStateConserved = albumsAdapter != null;
        } else if (isCurrentContextAlbumItemByMonth()) {
            isPreviousStateConserved = albumItemsByMonthAdapter != null;
        }

        // Initialize adapters
        if (albumsAdapter == null) {
            albumsAdapter = new AlbumsAdapter();
        }
        if (albumItemsAdapter == null) {
            albumItemsAdapter = new AlbumItemsAdapter();
        }
        if (albumItemsByMonthAdapter == null) {
            albumItemsByMonthAdapter = new AlbumItemsByMonthAdapter();
        }

        // Configure the gallery view
        switchView();
        // A grid click only matters in album or search contexts. Item cells get their own click
        // listeners in updateAlbumItemView, and month rows are disabled by isEnabled, so those
        // contexts never handle clicks here.
        gridViewGallery.setOnItemClickListener((parent, cellView, position, id) -> {
            if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                Album album = albumsAdapter.getItem(position);
                if (isInSelectionMode) {
                    selectOrDeselectAlbumWithViewUpdate(cellView, album);
                } else {
                    loadAlbumItems(album);
                }
            }
        });
        // Returning true consumes the long press, so selecting an album does not also fire the
        // click that would open it.
        gridViewGallery.setOnItemLongClickListener((parent, cellView, position, id) -> {
            // Album selection
            if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                Album album = albumsAdapter.getItem(position);
                selectOrDeselectAlbumWithViewUpdate(cellView, album);
            }
            return true;
        });
        // Pauses image loading only while the grid flings (pauseOnScroll false, pauseOnFling
        // true).
        gridViewGallery.setOnScrollListener(new PauseOnScrollListener(advImageLoader.getNative(), false, true));

        // On a fresh load, the saved album sort picks the first screen: DATE loads months, GEO
        // loads the map, and any other value goes to the parent's initializeView. Reused data only
        // needs the empty-or-content decision recomputed from the adapter that is already filled.
        if (!isPreviousStateConserved) {
            // Start loading data
            if (albumSortType == ItemActionFragment.SortType.DATE) {
                loadAlbumItemsByMonth();
            } else if (albumSortType == ItemActionFragment.SortType.GEO) {
                loadAlbumItemsByGeo();
            } else {
                initializeView();
            }
        } else {
            if (isCurrentContextAlbum()) {
                showHideAlbumsEmptyView();
            } else if (isCurrentContextSearchAlbum()) {
                showHideSearchEmptyView();
            } else if (isCurrentContextAlbumItemByMonth()) {
                showHideAlbumItemsByMonthEmptyView();
            } else if (isCurrentContextAlbumItem() || isCurrentContextAlbumItemForOneMonth()) {
                showHideAlbumItemsEmptyView();
            }
        }

        // Brings the action mode bar and the item adapters in line with whatever item selection
        // currently exists, before the ready notice is sent.
        onAlbumItemSelectionChanged(false);
        // Fire ready
        fireOnReady();

        // Reopens the selection bar for a selection kept across onDestroyView.
        initializeSelectionActionMode();
        updateTextViewCurrentAlbum();

        // The map state comes from the separate bundle written in onSaveInstanceState.
        // MapView.onCreate must run before getMapAsync, which then calls onMapReady on this
        // fragment.
        Bundle mapViewSavedState = savedInstanceState != null ? savedInstanceState.getBundle(MAP_STATE_BUNDLE_KEY) : null;
        mMapView.onCreate(mapViewSavedState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode calls onDestroyActionMode, which calls clearSelection, so both sets
        // are copied first and then added back.
        if (selectionActionMode != null) {
            // Finishing the action mode clears the selection, so keep it for the recreated view
            HashSet<Item> savedAlbumItems = new HashSet<>(selectedAlbumItems);
            HashSet<Album> savedAlbums = new HashSet<>(selectedAlbums);
            selectionActionMode.finish();
            selectionActionMode = null;
            selectedAlbumItems.addAll(savedAlbumItems);
            selectedAlbums.addAll(savedAlbums);
            // Selection mode stays on if either set still holds entries, which lets
            // initializeSelectionActionMode restart the bar when the view is recreated.
            isInSelectionMode = !selectedAlbumItems.isEmpty() || !selectedAlbums.isEmpty();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mMapView is null when no view was created. The map writes into its own bundle, stored
        // under MAP_STATE_BUNDLE_KEY, and onViewCreated reads it back from there.
        if (mMapView != null) {
            final Bundle mapViewSaveState = new Bundle(outState);
            mMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle(MAP_STATE_BUNDLE_KEY, mapViewSaveState);
        }
        super.onSaveInstanceState(outState);
    }

    private void initializeSelectionActionMode() {
        // The callbacks are posted to the grid so the action mode starts after the current view
        // setup has finished. If both sets hold entries, the album callback runs second, so the
        // bar title ends up showing the album count.
        if (selectedAlbumItems != null && !selectedAlbumItems.isEmpty()) {
            gridViewGallery.post(() -> onAlbumItemSelectionChanged(true));
        }
        if (selectedAlbums != null && !selectedAlbums.isEmpty()) {
            gridViewGallery.post(() -> onAlbumSelectionChanged(true));
        }
    }

    private void initValues() {
        // Reads the spacings and column counts from resources, so each screen configuration can
        // supply its own values.
        Resources res = getResources();
        monthSpacing = res.getDimensionPixelSize(R.dimen.month_spacing);
        albumnItemSpacing = res.getDimensionPixelSize(R.dimen.album_n_item_spacing);
        albumItemColumnCount = res.getInteger(R.integer.album_item_column_count);
        albumColumnCount = res.getInteger(R.integer.album_column_count);
        albumItemByMonthColumnCount = res.getInteger(R.integer.album_item_bymonth_column_count);
    }

    /**
     * When offline, the no-connection text replaces the requested message, so an empty result is
     * not shown as "no albums".
     */
    private void showEmptyView(int stringId) {
        if (!isOnline()) {
            textViewMsg.setText(R.string.NO_CONNECTION);
        } else {
            textViewMsg.setText(stringId);
        }
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewGallery.setVisibility(View.GONE);
    }

    /**
     * Sets the message with no connectivity check and hides the grid; the view is the same one
     * used for empty results.
     */
    private void showLoadingView(int messageId) {
        textViewMsg.setText(messageId);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewGallery.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        linearLayoutEmpty.setVisibility(View.GONE);
        gridViewGallery.setVisibility(View.VISIBLE);
    }

    private void showHideAlbumItemsByMonthEmptyView() {
        // By-month and album lists share the NO_ALBUM message when empty; album items use
        // ALBUM_EMPTY and search uses SEARCH_NO_RESULT.
        if (albumItemsByMonthAdapter.isEmpty()) {
            showEmptyView(R.string.NO_ALBUM);
        } else {
            hideEmptyView();
        }
    }

    private void showHideAlbumItemsEmptyView() {
        if (albumItemsAdapter.isEmpty()) {
            showEmptyView(R.string.ALBUM_EMPTY);
        } else {
            hideEmptyView();
        }
    }

    private void showHideAlbumsEmptyView() {
        if (albumsAdapter.isEmpty()) {
            showEmptyView(R.string.NO_ALBUM);
        } else {
            hideEmptyView();
        }
    }

    private void showHideEmptyView() {
        // Same check and message as showHideAlbumsEmptyView; onAlbumLoaded uses this one.
        if (albumsAdapter.isEmpty()) {
            showEmptyView(R.string.NO_ALBUM);
        } else {
            hideEmptyView();
        }
    }

    private void showHideSearchEmptyView() {
        if (albumsAdapter.isEmpty()) {
            showEmptyView(R.string.SEARCH_NO_RESULT);
        } else {
            hideEmptyView();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////// GalleryFragment override
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onAlbumLoaded(List<Album> albums, boolean complete) {
        // Populate albums
        super.onAlbumLoaded(albums, complete);
        // The list is sorted before it is copied into the adapter, so the grid shows the albums in
        // the current album sort order.
        sortAlbums(albums);
        albumsAdapter.populate(albums);
        // The empty message is decided only on the final batch. A partial batch keeps the loading
        // text while nothing has arrived, and otherwise leaves the view as it is. For example, an
        // incomplete batch of 0 albums shows LOADING, while a complete batch of 0 shows NO_ALBUM.
        if (complete) {
            showHideEmptyView();
        } else if (albumsAdapter.isEmpty()) {
            showLoadingView(R.string.LOADING);
        }
    }

    @Override
    protected void onAlbumItemLoaded(List<Item> albumItems, boolean complete) {
        // Populate album items
        super.onAlbumItemLoaded(albumItems, complete);
        // Items are sorted with the current item sort before populate replaces the adapter
        // contents.
        sortItems(albumItems);
        albumItemsAdapter.populate(albumItems);
        if (complete) {
            showHideAlbumItemsEmptyView();
        } else if (albumItemsAdapter.isEmpty()) {
            showLoadingView(R.string.LOADING);
        }
    }

    @Override
    protected void onAlbumItemsByMonthLoaded(List<AlbumItemsByMonth> albumItemsByMonth, boolean complete) {
        // Populate album items
        super.onAlbumItemsByMonthLoaded(albumItemsByMonth, complete);
        // Months are shown in the order delivered, with no sorting here; populate also resets the
        // cached per-month adapters.
        albumItemsByMonthAdapter.populate(albumItemsByMonth);
        if (complete) {
            showHideAlbumItemsByMonthEmptyView();
        } else if (albumItemsByMonthAdapter.isEmpty()) {
            showLoadingView(R.string.LOADING);
        }
    }

    @Override
    public void onSearchStart(String query) {
        // Old results are cleared before the SEARCHING text is shown, so earlier albums do not
        // show up while the query runs.
        getActivity().invalidateOptionsMenu();
        // Reset to albums ui
        albumsAdapter.clear();
        switchToAlbums();
        showLoadingView(R.string.SEARCHING);

        super.onSearchStart(query);

        // Update current album name
        updateTextViewCurrentAlbum();
    }

    /**
     * Search results reuse the album grid and adapter; no sort is applied, and the empty check
     * uses the search-specific message.
     */
    @Override
    protected void onSearchLoaded(java.util.List<Album> albums) {
        getActivity().invalidateOptionsMenu();
        // Reset to albums ui
        switchToAlbums();

        // Populate albums
        albumsAdapter.populate(albums);
        showHideSearchEmptyView();
    }

    /**
     * Keeps the bar in step with the item selection: finished when the set is empty, otherwise
     * started if needed and titled with the count. For example, 3 selected items give the title
     * "3".
     */
    @Override
    protected void onAlbumItemSelectionChanged(boolean hasSelected) {
        super.onAlbumItemSelectionChanged(hasSelected);
        if (selectedAlbumItems.isEmpty()) {
            if (selectionActionMode != null) {
                selectionActionMode.finish();
                selectionActionMode = null;
            }
        } else {
            if (selectionActionMode == null) {
                selectionActionMode = getActionBarActivity().startSupportActionMode(selectionActionModeCallback);
            }
            selectionActionMode.setTitle(selectedAlbumItems != null ? "" + selectedAlbumItems.size() : "");
            selectionActionMode.invalidate();
        }

        // Only the adapter that displays items in the current context is refreshed, so each cell
        // redraws its checked state.
        if (isCurrentContextAlbumItemByMonth()) {
            albumItemsByMonthAdapter.notifyDataSetChanged();
        } else {
            albumItemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAlbumSelectionChanged(boolean hasSelected) {
        // Album counterpart of onAlbumSelectionChanged for items: the same bar life cycle, driven
        // by selectedAlbums.
        if (selectedAlbums.isEmpty()) {
            if (selectionActionMode != null) {
                selectionActionMode.finish();
                selectionActionMode = null;
            }
        } else {
            if (selectionActionMode == null) {
                selectionActionMode = getActionBarActivity().startSupportActionMode(selectionActionModeCallback);
            }
            selectionActionMode.setTitle(selectedAlbums != null ? "" + selectedAlbums.size() : "");
            selectionActionMode.invalidate();
        }

        albumsAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by album and item selections. Each action reads the context to decide which set it
     * acts on.
     */
    private final ActionMode.Callback selectionActionModeCallback = new ActionMode.Callback() {
        // Actions that need the network are shown only when online; open-with is not tied to
        // connectivity. Delete appears only for the items of a single album in selection mode.
        // Rename, select all, move, versions and sync are always hidden.
        private void filterMenu(Menu menu) {
            menu.findItem(R.id.menu_download).setVisible(selectionAcceptDownloadFeature() && isOnline());
            menu.findItem(R.id.menu_share).setVisible(selectionAcceptShareByMailFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink).setVisible(selectionAcceptShareByLinkFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink_social).setVisible(selectionAcceptShareByLinkSocialFeature() && isOnline());
            menu.findItem(R.id.menu_properties).setVisible(selectionAcceptPropertiesFeature() && isOnline());
            menu.findItem(R.id.menu_delete).setVisible(isCurrentContextAlbumItem() && isInSelectionMode && isOnline());
            menu.findItem(R.id.menu_rename).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_move).setVisible(false);
            menu.findItem(R.id.menu_versions).setVisible(false);
            menu.findItem(R.id.menu_openwith).setVisible(selectionAcceptOpenWithFeature());
            menu.findItem(R.id.menu_sync).setVisible(false);
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Fires on every finish, whether from an action, the back button or code, so ending the
        // bar always clears the selection.
        public void onDestroyActionMode(ActionMode mode) {
            clearSelection();
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // onCreateActionMode does not inflate, so the menu is inflated on the first prepare.
            // The size check stops each invalidate from inflating the items again.
            if (menu.size() == 0) {
                getActivity().getMenuInflater().inflate(R.menu.selection_menu, menu);
            }
            filterMenu(menu);

            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // In album or search contexts the actions use the album set; elsewhere they use the
            // item set. Ids with no case fall through to finishing the mode.
            switch (item.getItemId()) {
            case R.id.menu_delete:
                delete(ItemUtils.copy(selectedAlbumItems));
                break;
            case R.id.menu_download:
                if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                    downloadAlbum(ItemUtils.firstAlbum(selectedAlbums));
                } else {
                    download(ItemUtils.copy(selectedAlbumItems));
                }
                break;
            case R.id.menu_properties:
                if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                    properties(ItemUtils.firstAlbum(selectedAlbums));
                } else {
                    properties(ItemUtils.first(selectedAlbumItems));
                }
                break;
            case R.id.menu_share:
                if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                    shareByMailIds(ItemUtils.toAlbumIds(selectedAlbums),
                            ShareByMailFileCreation.ShareByMailCreationType.ALBUM, false);
                } else {
                    shareByMailItem(ItemUtils.copy(selectedAlbumItems));
                }
                break;
            case R.id.menu_openwith:
                openItem(ItemUtils.first(selectedAlbumItems));
                break;
            case R.id.menu_sharelink:
                if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                    shareByLinkItem(ItemUtils.toAlbumIds(selectedAlbums), ShareByLinkOperation.ShareLinkType.ALBUM);
                } else {
                    shareByLinkItem(ItemUtils.toItemIds(selectedAlbumItems), ShareByLinkOperation.ShareLinkType.ITEM);
                }
                break;
            case R.id.menu_sharelink_social:
                if (isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
                    shareByLinkSocial(ItemUtils.toAlbumIds(selectedAlbums), ShareByLinkOperation.ShareLinkType.ALBUM);
                } else {
                    shareByLinkSocial(ItemUtils.toItemIds(selectedAlbumItems), ShareByLinkOperation.ShareLinkType.ITEM);
                }
                break;
            }
            // Every click ends the mode, which calls clearSelection through onDestroyActionMode.
            mode.finish();
            return true;
        }
    };

    /**
     * Backs the album and search grids with a private list that populate replaces and clear
     * empties.
     */
    private class AlbumsAdapter extends BaseAdapter {
        private List<Album> albums = new ArrayList<>();

        void populate(java.util.Collection<Album> items) {
            this.albums.clear();
            this.albums.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the album's own itemId, so the id does not depend on its position in the grid.
            return getItem(position).itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Only newly inflated cells get their size: the height equals the current column
            // width, which makes square cells, and recycled cells keep it. For example, a 300 px
            // column gives a cell 300 px tall.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_album2, parent, false);

                // Define fixed size for album
                int gridViewColumnWidth = UIUtils.getGridViewColumnWidth(gridViewGallery);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        gridViewColumnWidth);
                convertView.setLayoutParams(layoutParams);
            }
            // Get parent holder
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The holder caches the child lookups on the cell tag, so recycled cells skip
            // findViewById.
            if (holder == null) {
                holder = new ViewHolder();
                holder.imageViewThumbnail = convertView.findViewById(R.id.imageViewThumbnail);
                holder.textViewName = convertView.findViewById(R.id.textViewName);
                holder.textViewImageCount = convertView.findViewById(R.id.textViewImageCount);
                holder.textViewVideoCount = convertView.findViewById(R.id.textViewVideoCount);
                holder.viewBannerOverlay = convertView.findViewById(R.id.viewBannerOverlay);
                convertView.setTag(holder);
            }

            // Cancel loading of the previous img
            advImageLoader.cancelImageLoading(holder.imageViewThumbnail);

            Album album = albums.get(position);
            if (album != null) {
                // Configure text view of holder
                holder.textViewName.setText(album.name);
                // Image and video counts are shown only when present and greater than zero;
                // otherwise the label is removed from the layout.
                if (album.imageCount != null && album.imageCount > 0) {
                    holder.textViewImageCount.setVisibility(View.VISIBLE);
                    holder.textViewImageCount.setText("" + album.imageCount);
                } else {
                    holder.textViewImageCount.setVisibility(View.GONE);
                }
                if (album.videoCount != null && album.videoCount > 0) {
                    holder.textViewVideoCount.setVisibility(View.VISIBLE);
                    holder.textViewVideoCount.setText("" + album.videoCount);
                } else {
                    holder.textViewVideoCount.setVisibility(View.GONE);
                }

                // Configure thumbnail

                // Empty image to image view
                holder.imageViewThumbnail.setImageDrawable(null);

                // Set predominant color as background
                if (album.predominantColor != null) {
                    // The background shows a color while the thumbnail loads, since the image was
                    // just cleared: the album's predominant color if present, else grey.
                    convertView.setBackgroundColor(ItemUtils.getPredominantColor(album));
                } else {
                    // No predominant color : we display a grey background
                    convertView.setBackgroundColor(getResources().getColor(R.color.grey));
                }

                // Loads the medium-large thumbnail; the earlier cancel stops a recycled cell from
                // receiving the image of the album it showed before.
                advImageLoader.displayImage(album.mediumLargeThumbnail, album, holder.imageViewThumbnail, 0, true, true);

                // The cell root must implement Checkable for this cast; the checked state mirrors
                // the album selection.
                boolean checked = isAlbumSelected(album);
                ((Checkable) convertView).setChecked(checked);

                // Update view banner state
                holder.viewBannerOverlay.setVisibility(album.read ? View.GONE : View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageViewThumbnail;
            TextView textViewName;
            TextView textViewImageCount;
            TextView textViewVideoCount;
            View viewBannerOverlay;
        }

        public void clear() {
            albums.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Shared cell binding for plain item grids, where albumItemsByMonth is null, and for month
     * rows, where it is the row's month. That argument only changes which slideshow source a click
     * opens. The click listeners are set on the cell itself, because the grid's item listener
     * ignores item contexts.
     */
    private void updateAlbumItemView(final Item albumItem, final View convertView, final AlbumItemsByMonth albumItemsByMonth) {
        AlbumItemViewHolder holder = (AlbumItemViewHolder) convertView.getTag();
        // The holder is created once per cell view and cached on its tag.
        if (holder == null) {
            holder = new AlbumItemViewHolder();
            holder.imageViewThumbnail = convertView.findViewById(R.id.imageViewThumbnail);
            holder.textViewIsVideo = convertView.findViewById(R.id.textViewIsVideo);
            convertView.setTag(holder);
        }
        // Cancel loading of the previous img
        advImageLoader.cancelImageLoading(holder.imageViewThumbnail);

        if (albumItem != null) {
            // The video marker is shown only for items whose type is VIDEO.
            holder.textViewIsVideo.setVisibility(
                    ItemUtils.getItemType(albumItem) == ItemUtils.ItemMimeType.VIDEO ? View.VISIBLE : View.GONE);

            boolean isSelected = isAlbumItemSelected(albumItem);
            ((Checkable) convertView).setChecked(isSelected);
            // The previous image is cleared before the background color and the new thumbnail
            // load, so a recycled cell does not show the old item's picture.
            holder.imageViewThumbnail.setImageDrawable(null);

            // Set predominant color as background
            if (albumItem.predominantColor != null) {
                convertView.setBackgroundColor(ItemUtils.getPredominantColor(albumItem));
            } else {
                // No predominant color : we display a grey background
                convertView.setBackgroundColor(getResources().getColor(R.color.grey));
            }
            advImageLoader.displayImage(albumItem.mediumThumbnail, albumItem, holder.imageViewThumbnail, 0, true, true);

            // In selection mode a tap toggles the item. Otherwise it opens the slideshow with a
            // source that fits the context: the album source for one album, every loaded item for
            // one month, or the month's items and hasMore for a by-month row.
            convertView.setOnClickListener(v -> {
                if (isInSelectionMode) {
                    selectOrDeselectAlbumItemWithViewUpdate(convertView, albumItem);
                } else {
                    if (isCurrentContextAlbumItem()) {
                        showDiaporama(new ItemDiaporamaSource(albumItem, itemSortType));
                    } else if (isCurrentContextAlbumItemForOneMonth()) {
                        showDiaporama(new StaticItemDiaporamaSource(albumItem, getAllAlbumItems(), itemSortType));
                    } else if (isCurrentContextAlbumItemByMonth() && albumItemsByMonth != null) {
                        showDiaporama(new ItemForOneMonthDiaporamaSource(albumItem, albumItemsByMonth.date, albumItemsByMonth.items,
                                albumItemsByMonth.hasMore));
                    }
                }
            });
            // A long press always toggles selection and consumes the event, so it does not also
            // open the slideshow.
            convertView.setOnLongClickListener(v -> {
                selectOrDeselectAlbumItemWithViewUpdate(convertView, albumItem);
                return true;
            });
        }

    }

    /**
     * Returns the adapter's own list, which the one-month slideshow source receives as its item
     * list.
     */
    private List<Item> getAllAlbumItems() {
        return albumItemsAdapter.albumItems;
    }

    /**
     * Backs the single-album and single-month grids; cell binding is delegated to
     * updateAlbumItemView.
     */
    private class AlbumItemsAdapter extends BaseAdapter {
        private List<Item> albumItems = new ArrayList<>();

        void populate(Collection<Item> items) {
            this.albumItems.clear();
            this.albumItems.addAll(items);
            notifyDataSetChanged();
        }

        public void clear() {
            albumItems.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albumItems.size();
        }

        @Override
        public Item getItem(int position) {
            return albumItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's localId when it has one, else the position; for example, an item
            // with no localId at position 4 gets id 4.
            Integer localId = getItem(position).localId;
            return localId != null ? localId : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // As with album cells, the height is fixed to the column width when the cell is
            // inflated, so item cells are square.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_albumitem2, parent, false);

                // Define fixed size for album item
                int gridViewColumnWidth = UIUtils.getGridViewColumnWidth(gridViewGallery);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        gridViewColumnWidth);
                convertView.setLayoutParams(layoutParams);
            }

            final Item albumItem = albumItems.get(position);
            updateAlbumItemView(albumItem, convertView, null);

            return convertView;
        }
    }

    private class AlbumItemViewHolder {
        ImageView imageViewThumbnail;
        View textViewIsVideo;
    }

    /**
     * One row per month. Each row holds a flow layout fed by a MonthAdapter, cached per position
     * in monthAdapters.
     */
    private class AlbumItemsByMonthAdapter extends BaseAdapter {
        private List<AlbumItemsByMonth> albumItemsByMonths = new ArrayList<>();
        private MonthAdapter[] monthAdapters;

        void populate(List<AlbumItemsByMonth> items) {
            this.albumItemsByMonths.clear();
            // The cache is sized to the new month count, which drops adapters built for the
            // previous list.
            monthAdapters = new MonthAdapter[items.size()];
            this.albumItemsByMonths.addAll(items);
            notifyDataSetChanged();
        }

        public void clear() {
            albumItemsByMonths.clear();
            // The cache can be null here because the count is zero and getView is not called until
            // populate rebuilds it.
            monthAdapters = null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albumItemsByMonths.size();
        }

        @Override
        public AlbumItemsByMonth getItem(int position) {
            return albumItemsByMonths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the month's date string, so two months with the same date
            // string would share an id.
            return getItem(position).date.hashCode();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not clickable; taps reach the item cells inside each row's flow layout.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_month, parent, false);
                int width = UIUtils.getGridViewColumnWidth(gridViewGallery);
                AdvFlowLayout flowLayoutItems = convertView.findViewById(R.id.flowLayoutItems);
                // Fits albumItemByMonthColumnCount square cells and their gaps into the row width.
                // For example, width 1000, spacing 10 and 4 columns give (1000 − 30) / 4 = 242 px;
                // integer division drops any remainder.
                int itemWidth = (width - albumnItemSpacing * (albumItemByMonthColumnCount - 1)) / albumItemByMonthColumnCount;
                flowLayoutItems.setLineHeight(itemWidth);
                flowLayoutItems.setColumnWidth(itemWidth);
                // Horizontal orientation
                flowLayoutItems.setOrientation(0);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.flowLayoutItems = convertView.findViewById(R.id.flowLayoutItems);
                holder.textViewMonth = convertView.findViewById(R.id.textViewMonth);
                convertView.setTag(holder);
            }

            AlbumItemsByMonth albumItemsByMonth = getItem(position);
            if (albumItemsByMonth != null) {
                // Reuses the cached adapter for this row, or builds it on first display, so
                // scrolling back to a month does not rebuild its adapter.
                MonthAdapter monthAdapter = monthAdapters[position];
                if (monthAdapter == null) {
                    monthAdapter = new MonthAdapter(albumItemsByMonth);
                    monthAdapters[position] = monthAdapter;
                }
                holder.flowLayoutItems.setAdapter(monthAdapter);
                // The header shows the month's date formatted as month and year.
                holder.textViewMonth.setText(FormatUtils.formatMonthYear(albumItemsByMonth.date));
            }

            return convertView;
        }

        private class ViewHolder {
            AdvFlowLayout flowLayoutItems;
            TextView textViewMonth;
        }
    }

    /**
     * Lists one month's items, followed by a trailing "+N" cell when the month has more items than
     * it shows.
     */
    private class MonthAdapter extends BaseAdapter {
        private static final int ALBUMITEM = 0;
        private static final int ALBUMITEM_MORE = 1;

        private final AlbumItemsByMonth albumItemsByMonth;

        public MonthAdapter(AlbumItemsByMonth albumItemsByMonth) {
            this.albumItemsByMonth = albumItemsByMonth;
        }

        @Override
        public int getCount() {
            // For example, 8 items with hasMore give a count of 9, and position 8 is the "more"
            // cell.
            int addPos = albumItemsByMonth.hasMore ? 1 : 0;
            return albumItemsByMonth.items.size() + addPos;
        }

        @Override
        public Item getItem(int position) {
            // The last position of a month with more items gets a fresh empty Item. It only lets
            // the non-null check in getView pass, and its fields are never read.
            if (albumItemsByMonth.hasMore && position + 1 >= getCount()) {
                return new Item();
            }
            return albumItemsByMonth.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the flow layout hand back a recycled view whose layout fits the
            // cell type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (albumItemsByMonth.hasMore && position + 1 >= getCount()) {
                return ALBUMITEM_MORE;
            }
            return ALBUMITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            int viewType = getItemViewType(position);
            // Only a new view needs inflating, with the layout chosen by cell type.
            if (convertView == null) {
                switch (viewType) {
                case ALBUMITEM:
                    convertView = inflater.inflate(R.layout.griditem_albumitem2, parent, false);
                    break;
                case ALBUMITEM_MORE:
                    convertView = inflater.inflate(R.layout.griditem_albumitem_more, parent, false);
                    break;
                }
            }

            Item item = getItem(position);
            if (item != null) {
                switch (viewType) {
                case ALBUMITEM:
                    updateAlbumItemView(item, convertView, albumItemsByMonth);
                    break;
                case ALBUMITEM_MORE:
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    if (holder == null) {
                        holder = new ViewHolder();
                        holder.textViewCount = convertView.findViewById(R.id.textViewCount);
                        convertView.setTag(holder);
                    }
                    // The "+N" cell shows the month's hidden item count and opens that month alone
                    // when tapped.
                    holder.textViewCount.setText("+" + albumItemsByMonth.hiddenItemsCount);
                    convertView.setOnClickListener(v -> loadAlbumItemsForOneMonth(albumItemsByMonth.date));
                    break;
                }
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textViewCount;
        }
    }

    /**
     * The chosen album sort is stored in preferences, so onViewCreated restores it later. A search
     * context is reloaded as it is. Otherwise DATE also sets the item sort to DATE and shows
     * months, GEO shows the map, and NAME, TYPE and AUTHOR show the album grid.
     */
    private void handleAlbumSortMenu(MenuItem menuItem, ItemActionFragment.SortType local) {
        menuItem.setChecked(!menuItem.isChecked());
        albumSortType = local;
        preferencesService.putAlbumSortType(albumSortType.name());

        if (isCurrentContextSearchAlbum()) {
            loadContext(contextStack.current());
        } else {
            switch (albumSortType) {
            case DATE:
                itemSortType = ItemActionFragment.SortType.DATE;
                loadAlbumItemsByMonth();
                break;
            case GEO:
                loadAlbumItemsByGeo();
                break;
            case NAME:
            case TYPE:
            case AUTHOR:
                loadAlbums();
                break;
            }
        }
    }

    /**
     * The item sort is not stored in preferences. Only the single-album context (reloaded from the
     * database) and the single-month context are reloaded; other contexts keep the new sort for
     * their next load.
     */
    private void handleItemSortMenu(MenuItem menuItem, ItemActionFragment.SortType local) {
        menuItem.setChecked(!menuItem.isChecked());
        itemSortType = local;

        // Reload album items in the current context
        ContextToken.ContextTokenType contextType = contextStack.currentType();
        if (contextType == ContextToken.ContextTokenType.ALBUM_ITEM) {
            loadAlbumItemsFromDB((Album) contextStack.current().getUserObject(), true, null);
        } else if (contextType == ContextToken.ContextTokenType.ALBUM_ITEM_FOR_ONE_MONTH) {
            String date = (String) contextStack.current().getUserObject();
            loadAlbumItemsForOneMonth(date);
        }
    }

    private void switchView() {
        // An empty context stack is treated as the album root. A context matching none of these
        // checks leaves the switcher and grid as they are.
        if (contextStack.isEmpty() || isCurrentContextAlbum() || isCurrentContextSearchAlbum()) {
            switchToAlbums();
        } else if (isCurrentContextAlbumItemByMonth()) {
            switchToAlbumItemsByMonth();
        } else if (isCurrentContextAlbumItem() || isCurrentContextAlbumItemForOneMonth()) {
            switchToAlbumItems();
        } else if (isCurrentContextAlbumItemByGeo()) {
            switchToAlbumItemsByGeo();
        }
    }

    private void switchToAlbums() {
        // Child 0 is the grid; the adapter is replaced only when a different one is attached.
        mViewSwitcher.setDisplayedChild(0);
        gridViewGallery.setNumColumns(albumColumnCount);
        gridViewGallery.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridViewGallery.setHorizontalSpacing(albumnItemSpacing);
        gridViewGallery.setVerticalSpacing(albumnItemSpacing);
        if (gridViewGallery.getAdapter() != albumsAdapter) {
            gridViewGallery.setAdapter(albumsAdapter);
        }
    }

    private void switchToAlbumItems() {
        mViewSwitcher.setDisplayedChild(0);
        // Clear the adapter
        if (gridViewGallery.getAdapter() != null && gridViewGallery.getAdapter() != albumItemsAdapter) {
            // Leaving another adapter empties the item list first, so the previous album's items
            // are not briefly shown in the new grid.
            albumItemsAdapter.clear();
        }

        // Configure the grid view
        gridViewGallery.setNumColumns(albumItemColumnCount);
        gridViewGallery.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridViewGallery.setHorizontalSpacing(albumnItemSpacing);
        gridViewGallery.setVerticalSpacing(albumnItemSpacing);

        // Set image adapter
        if (gridViewGallery.getAdapter() != albumItemsAdapter) {
            gridViewGallery.setAdapter(albumItemsAdapter);
        }
    }

    private void switchToAlbumItemsByGeo() {
        // Only the displayed child changes; the grid keeps its current adapter and settings behind
        // the map.
        mViewSwitcher.setDisplayedChild(1);
    }

    private void switchToAlbumItemsByMonth() {
        mViewSwitcher.setDisplayedChild(0);
        // Months are stacked as one full-width column, with monthSpacing between rows and no
        // horizontal gap.
        gridViewGallery.setColumnWidth(GridView.AUTO_FIT);
        gridViewGallery.setNumColumns(1);
        gridViewGallery.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridViewGallery.setHorizontalSpacing(0);
        gridViewGallery.setVerticalSpacing(monthSpacing);
        if (gridViewGallery.getAdapter() != albumItemsByMonthAdapter) {
            gridViewGallery.setAdapter(albumItemsByMonthAdapter);
        }
    }

    /**
     * The header text follows the current context: the query in a search, the root label for
     * album, by-month, geo or an empty stack, the album name for its items, and the formatted
     * month for a single month. Each branch casts the context's user object to the type that
     * context stores.
     */
    private void updateTextViewCurrentAlbum() {
        // Update current album name
        if (isCurrentContextSearchAlbum()) {
            SearchInfo searchContext = (SearchInfo) contextStack.current().getUserObject();
            textViewCurrentDir.setText(getString(R.string.SEARCH_OF, searchContext.searchQuery));
        } else if (isCurrentContextAlbumItemByMonth() || isCurrentContextAlbum() || contextStack.isEmpty() || isCurrentContextAlbumItemByGeo()) {
            textViewCurrentDir.setText(R.string.GALLERY_ROOT);
        } else if (isCurrentContextAlbumItem()) {
            textViewCurrentDir.setText(((Album) contextStack.current().getUserObject()).name);
        } else if (isCurrentContextAlbumItemForOneMonth()) {
            String date = (String) contextStack.current().getUserObject();
            textViewCurrentDir.setText(FormatUtils.formatMonthYear(date));
        }
    }
}
