/*
 * Runs the tablet gallery screen. It shows albums, one album's items, items grouped by month, or a
 * map, using one horizontally scrolling two-way grid and a map view that sit inside a
 * ViewSwitcher. Each load override first reconfigures the grid and swaps in the matching adapter,
 * then hands off to the parent class. Loaded data arrives through the onAlbumLoaded,
 * onAlbumItemLoaded and onAlbumItemsByMonthLoaded overrides, which fill the adapters and toggle
 * the shared empty/loading panel. Cell clicks and long clicks change the selection sets held by
 * the parent, and the selection-changed hooks start, retitle or finish a contextual action mode
 * whose menu acts on that selection. onViewCreated must run initValues and bindViews before any
 * adapter binds a cell, because cell sizes come from the grid row height and from these resource
 * values.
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
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.TabletFragmentInterface;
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
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;
import com.ixlalor.mobile.android.sharebox.ui.layout.AdvFlowLayout;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) at the end of onViewCreated delivers the
 * map to setupMap.
 */
public class GalleryTabletFragment extends GalleryFragment implements OnMapReadyCallback, TabletFragmentInterface {
    /**
     * Backs the grid while a single album or a single month is shown. Each populate call replaces
     * the whole contents, so after a partial load the grid shows exactly the list passed last.
     */
    private class AlbumItemsAdapter extends BaseAdapter {
        /**
         * getAllAlbumItems returns this list itself, so select-all and the one-month diaporama
         * work on exactly the items the grid shows.
         */
        private List<Item> albumItems = new ArrayList<Item>();

        public void clear() {
            albumItems.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albumItems.size();
        }

        @Override
        public Object getItem(int position) {
            return albumItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable once populate replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            final Item albumItem = albumItems.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_albumitem2, parent, false);
                // Only newly inflated cells get these params: the width equals the grid's row
                // height and the height fills the row. Recycled cells keep the size they were
                // given when first inflated.
                int rowHeight = gridViewGallery.getRowHeight();
                TwoWayAbsListView.LayoutParams lp = new TwoWayAbsListView.LayoutParams(rowHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(lp);
            }

            // Passes null for the month, so a tap on one of these cells never builds the per-month
            // diaporama source in updateAlbumItemView.
            updateAlbumItemView(albumItem, convertView, null);

            return convertView;
        }

        public void populate(List<Item> albumItems) {
            this.albumItems.clear();
            this.albumItems.addAll(albumItems);
            notifyDataSetChanged();
        }

    }

    /**
     * Cached as the cell's tag by updateAlbumItemView, and shared by AlbumItemsAdapter cells and
     * the normal MonthAdapter cells.
     */
    private class AlbumItemViewHolder {
        FastImageView imageViewThumbnail;
        View textViewIsVideo;
    }

    /**
     * Backs the grid in the by-month view: each position is one month column, and each column
     * holds an AdvFlowLayout fed by its own MonthAdapter.
     */
    private class AlbumItemsByMonthAdapter extends BaseAdapter {
        private List<AlbumItemsByMonth> albumItemsByMonths = new ArrayList<AlbumItemsByMonth>();
        /**
         * Parallel to albumItemsByMonths by index. populate allocates it at the new size, getView
         * fills each slot lazily, and clear sets it to null.
         */
        private MonthAdapter monthAdapters[];

        public void clear() {
            albumItemsByMonths.clear();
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
            // Derived from the month's date string rather than its position, so the same month
            // keeps the same id across populate calls.
            return getItem(position).date.hashCode();
        }

        @Override
        public boolean isEnabled(int position) {
            // The month columns themselves are not selectable; taps are handled by the cells
            // inside each column's flow layout.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_month, parent, false);
                int rowHeight = gridViewGallery.getRowHeight();
                AdvFlowLayout flowLayout = convertView.findViewById(R.id.flowLayoutItems);
                // Square cells: split the row height left under the month title among the configured rows
                int lineHeight = (rowHeight - monthTitleHeight - albumnItemSpacing * (albumItemByMonthRowCount - 1))
                        / albumItemByMonthRowCount;
                // For example, a 600 px row, a 40 px title, 8 px spacing and 3 rows give (600 - 40
                // - 16) / 3 = 181 px; integer division drops the remainder. This sizing runs only
                // when a view is inflated, not on recycle.
                flowLayout.setLineHeight(lineHeight);
                flowLayout.setColumnWidth(lineHeight);
                flowLayout.setOrientation(1);

            }
            // Checked separately from inflation so that a recycled view without a tag still gets
            // its holder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.flowLayoutItems = convertView.findViewById(R.id.flowLayoutItems);
                holder.textViewMonth = convertView.findViewById(R.id.textViewMonth);

                convertView.setTag(holder);
            }

            final AlbumItemsByMonth albumItemsByMonth = getItem(position);
            if (albumItemsByMonth != null) {
                // Reusing the cached MonthAdapter for this position means a month's cells are not
                // rebuilt each time its column is rebound. A new populate call drops the whole
                // cache.
                MonthAdapter monthAdapter = monthAdapters[position];
                if (monthAdapter == null) {
                    monthAdapter = new MonthAdapter(albumItemsByMonth);
                    monthAdapters[position] = monthAdapter;
                }
                holder.flowLayoutItems.setAdapter(monthAdapter);
                holder.textViewMonth.setText(FormatUtils.formatMonthYear(albumItemsByMonth.date));
            }

            return convertView;
        }

        public void populate(List<AlbumItemsByMonth> albumsByMonths) {
            this.albumItemsByMonths.clear();
            this.monthAdapters = new MonthAdapter[albumsByMonths.size()];
            this.albumItemsByMonths.addAll(albumsByMonths);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            AdvFlowLayout flowLayoutItems;
            TextView textViewMonth;
        }

    }

    /**
     * Backs the grid in the album and search contexts, with one cover cell per album.
     */
    private class AlbumsAdapter extends BaseAdapter {

        private List<Album> albums = new ArrayList<Album>();

        public void clear() {
            albums.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_album2, parent, false);
                int rowHeight = gridViewGallery.getRowHeight();
                TwoWayAbsListView.LayoutParams lp = new TwoWayAbsListView.LayoutParams(rowHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(lp);
            }
            // The holder is built the first time a view is bound and then found again through the
            // tag on recycled views.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.imageViewThumbnail = convertView.findViewById(R.id.imageViewThumbnail);
                holder.textViewName = convertView.findViewById(R.id.textViewName);
                holder.textViewImageCount = convertView.findViewById(R.id.textViewImageCount);
                holder.textViewVideoCount = convertView.findViewById(R.id.textViewVideoCount);
                holder.viewBannerOverlay = convertView.findViewById(R.id.viewBannerOverlay);

                convertView.setTag(holder);
            }

            // Cancels any thumbnail request still pending for this recycled image view before the
            // view is rebound to another album.
            advImageLoader.cancelImageLoading(holder.imageViewThumbnail);

            final Album album = albums.get(position);

            if (album != null) {
                holder.textViewName.setText(album.name);

                // A null or zero count hides the label entirely. For example, imageCount 0 is
                // hidden, while 5 is shown as "5".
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

                // Recomputed on every bind because views are recycled, and the checked state must
                // follow the parent's selection set rather than the view's own history.
                boolean selected = isAlbumSelected(album);
                ((Checkable) convertView).setChecked(selected);

                // Clears the old cover so the previous album's image is not shown while the new
                // thumbnail loads over the background colour.
                holder.imageViewThumbnail.setImageDrawable(null);

                // The album's predominant colour acts as a placeholder behind the thumbnail; grey
                // is used when none is known.
                if (album.predominantColor != null) {
                    convertView.setBackgroundColor(ItemUtils.getPredominantColor(album));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.grey));
                }

                advImageLoader.displayImage(album.mediumLargeThumbnail, album, holder.imageViewThumbnail, 0, true, true);

                // A tap toggles selection while in selection mode and otherwise opens the album's
                // items. A long press always toggles selection and consumes the event.
                convertView.setOnClickListener(v -> {
                    if (isInSelectionMode) {
                        selectOrDeselectAlbumWithViewUpdate(v, album);
                    } else {
                        loadAlbumItems(album);
                    }
                });
                convertView.setOnLongClickListener(v -> {
                    selectOrDeselectAlbumWithViewUpdate(v, album);
                    return true;
                });

                // The banner overlay is shown only for albums whose read flag is false.
                holder.viewBannerOverlay.setVisibility(album.read ? View.GONE : View.VISIBLE);

            }

            return convertView;
        }

        public void populate(List<Album> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            FastImageView imageViewThumbnail;
            TextView textViewName;
            TextView textViewImageCount;
            TextView textViewVideoCount;
            View viewBannerOverlay;
        }
    }

    /**
     * Feeds one month's flow layout. When hasMore is set, one extra trailing cell shows how many
     * items are hidden and, when tapped, opens the whole month.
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
            // For example, 7 loaded items with hasMore set give 8 cells, and position 7 is the
            // "more" cell.
            return albumItemsByMonth.items.size() + ((albumItemsByMonth.hasMore) ? 1 : 0);
        }

        @Override
        public Item getItem(int position) {
            // The trailing "more" cell has no real item behind it
            if (albumItemsByMonth.hasMore && position + 1 >= getCount()) {
                // Returns a blank Item rather than null, so the null check in getView still lets
                // the "more" cell be bound and getItemId has an object to call id() on.
                return new Item();
            }
            return albumItemsByMonth.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id();
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same test as getItem: with 8 cells and hasMore set, position 7 maps to
            // ALBUMITEM_MORE and positions 0 to 6 map to ALBUMITEM.
            if (albumItemsByMonth.hasMore && position + 1 >= getCount()) {
                return ALBUMITEM_MORE;
            } else {
                return ALBUMITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            int itemType = getItemViewType(position);

            if (convertView == null) {
                // Picks the layout by view type; getViewTypeCount reports both types to the
                // hosting view.
                switch (itemType) {
                    case ALBUMITEM: {
                        convertView = inflater.inflate(R.layout.griditem_albumitem2, parent, false);
                        break;
                    }
                    case ALBUMITEM_MORE: {
                        convertView = inflater.inflate(R.layout.griditem_albumitem_more, parent, false);
                        break;
                    }
                }
            }
            final Item item = getItem(position);
            if (item != null) {
                switch (itemType) {
                    case ALBUMITEM: {
                        // Passes this month to updateAlbumItemView so a tap can open a diaporama
                        // limited to this month's items.
                        updateAlbumItemView(item, convertView, albumItemsByMonth);
                        break;
                    }
                    case ALBUMITEM_MORE: {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        if (holder == null) {
                            holder = new ViewHolder();
                            holder.textViewCount = convertView.findViewById(R.id.textViewCount);
                            convertView.setTag(holder);
                        }

                        // Shows the hidden count with a plus sign; for example, a hiddenItemsCount
                        // of 12 is shown as "+12".
                        holder.textViewCount.setText("+" + albumItemsByMonth.hiddenItemsCount);

                        // Opens the month as its own context, which switches the grid to the flat
                        // item adapter.
                        convertView.setOnClickListener(v -> loadAlbumItemsForOneMonth(albumItemsByMonth.date));
                        break;
                    }
                }
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private class ViewHolder {
            TextView textViewCount;
        }
    }

    /**
     * Key under which the map view's own state Bundle is nested inside the fragment's saved state;
     * it is written in onSaveInstanceState and read in onViewCreated.
     */
    public static final String MAP_STATE_BUNDLE_KEY = "mapState";

    private LinearLayout linearLayoutEmpty;
    private TextView textViewMsg;
    private ViewSwitcher mViewSwitcher;
    private TwoWayGridView gridViewGallery;
    private AlbumsAdapter albumsAdapter;
    private AlbumItemsAdapter albumItemsAdapter;
    private AlbumItemsByMonthAdapter albumItemsByMonthAdapter;

    /**
     * Loaded from resources by initValues and read by the adapters and switchTo* methods whenever
     * they size cells or set spacing.
     */
    private int albumItemRowCount;
    private int albumRowCount;
    private int albumItemByMonthRowCount;
    private int monthTitleHeight;
    private int monthSpacing;
    private int albumnItemSpacing;

    /**
     * Non-null only while the contextual selection bar is shown. The selection-changed hooks start
     * it and finish it, and they reset it to null.
     */
    protected ActionMode mSelectionActionMode;

    /**
     * Drives the contextual bar that appears while albums or items are selected.
     */
    private final ActionMode.Callback mSelectionActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is inflated only on the first prepare. invalidate() on the action mode
            // prepares it again on each selection change, so filterMenu reruns and visibility
            // follows the current selection and connectivity.
            if (menu.size() == 0) {
                MenuInflater inflater = requireActivity().getMenuInflater();
                inflater.inflate(R.menu.selection_menu, menu);
            }
            filterMenu(menu);
            return true;
        }

        private void filterMenu(Menu menu) {
            // Every network-backed action is also hidden while offline. Delete appears only in the
            // single-album item context.
            menu.findItem(R.id.menu_download).setVisible(selectionAcceptDownloadFeature() && isOnline());
            menu.findItem(R.id.menu_share).setVisible(selectionAcceptShareByMailFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink).setVisible(selectionAcceptShareByLinkFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink_social).setVisible(selectionAcceptShareByLinkSocialFeature() && isOnline());
            menu.findItem(R.id.menu_properties).setVisible(selectionAcceptPropertiesFeature() && isOnline());
            menu.findItem(R.id.menu_delete).setVisible(isCurrentContextAlbumItem() && isInSelectionMode && isOnline());
            menu.findItem(R.id.menu_rename).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_move).setVisible(false);
            menu.findItem(R.id.menu_versions).setVisible(false);
            menu.findItem(R.id.menu_openwith).setVisible(selectionAcceptOpenWithFeature());
            menu.findItem(R.id.menu_sync).setVisible(false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // In album and search contexts the actions use selectedAlbums; in every other context
            // they use selectedAlbumItems.
            final int itemId = item.getItemId();
            switch (itemId) {
                case R.id.menu_sharelink: {
                    if (isCurrentContextAlbum()
                            || isCurrentContextSearchAlbum()) {
                        shareByLinkItem(ItemUtils.toAlbumIds(selectedAlbums), ShareByLinkOperation.ShareLinkType.ALBUM);
                    } else {
                        shareByLinkItem(ItemUtils.toItemIds(selectedAlbumItems), ShareByLinkOperation.ShareLinkType.ITEM);
                    }
                    break;
                }
                case R.id.menu_sharelink_social: {
                    if (isCurrentContextAlbum()
                            || isCurrentContextSearchAlbum()) {
                        shareByLinkSocial(ItemUtils.toAlbumIds(selectedAlbums), ShareByLinkOperation.ShareLinkType.ALBUM);
                    } else {
                        shareByLinkSocial(ItemUtils.toItemIds(selectedAlbumItems), ShareByLinkOperation.ShareLinkType.ITEM);
                    }
                    break;
                }
                case R.id.menu_share: {
                    if (isCurrentContextAlbum()
                            || isCurrentContextSearchAlbum()) {
                        shareByMailIds(ItemUtils.toAlbumIds(selectedAlbums), ShareByMailFileCreation.ShareByMailCreationType.ALBUM, false);
                    } else {
                        shareByMailItem(ItemUtils.copy(selectedAlbumItems));
                    }
                    break;
                }
                case R.id.menu_download: {
                    if (isCurrentContextAlbum()
                            || isCurrentContextSearchAlbum()) {
                        // Download and properties act on only the first selected album, even when
                        // several are selected.
                        downloadAlbum(ItemUtils.firstAlbum(selectedAlbums));
                    } else {
                        download(ItemUtils.copy(selectedAlbumItems));
                    }
                    break;
                }
                case R.id.menu_delete: {
                    delete(ItemUtils.copy(selectedAlbumItems));
                    break;
                }
                case R.id.menu_properties: {
                    if (isCurrentContextAlbum()
                            || isCurrentContextSearchAlbum()) {
                        properties(ItemUtils.firstAlbum(selectedAlbums));
                    } else {
                        properties(ItemUtils.first(selectedAlbumItems));
                    }
                    break;
                }
                case R.id.menu_openwith: {
                    openItem(ItemUtils.first(selectedAlbumItems));
                    break;
                }
                case R.id.menu_selectall: {
                    selectOrDeselectAll();
                    break;
                }
                default:
                    break;
            }
            // Each click ends the contextual mode, and onDestroyActionMode then calls
            // clearSelection.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearSelection();
        }

    };

    /**
     * findView looks up ids in the fragment's inflated layout. mMapView and swipeRefreshLayout are
     * fields inherited from the parent class.
     */
    private void bindViews() {
        textViewMsg = (TextView) findView(R.id.textViewMsg);
        linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
        gridViewGallery = (TwoWayGridView) findView(R.id.gridViewGallery);
        mViewSwitcher = (ViewSwitcher) findView(R.id.viewSwitcher);
        mMapView = (MapView) findView(R.id.mapView);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefresh);
    }

    private List<Item> getAllAlbumItems() {
        return albumItemsAdapter.albumItems;
    }

    /**
     * Flattens the loaded items of every month column. Items counted only in hiddenItemsCount are
     * not included, so select-all covers just the loaded items.
     */
    private List<Item> getAllAlbumItemsByMonth() {
        List<Item> items = new ArrayList<Item>();

        for (AlbumItemsByMonth a : albumItemsByMonthAdapter.albumItemsByMonths) {
            items.addAll(a.items);
        }

        return items;
    }

    private List<Album> getAllAlbums() {
        return albumsAdapter.albums;
    }

    /**
     * Saves the chosen album sort to preferences and then reloads. In a search context the current
     * search context is reloaded. Otherwise DATE switches to the by-month grid and also forces
     * items to date order, NAME, TYPE and AUTHOR load the album list, and GEO shows the map.
     */
    private void handleAlbumSortMenu(MenuItem item, ItemActionFragment.SortType sortType) {
        item.setChecked(!item.isChecked());
        albumSortType = sortType;
        preferencesService.putAlbumSortType(albumSortType.name());
        if (isCurrentContextSearchAlbum()) {
            loadContext(contextStack.current());
        } else {
            switch (albumSortType) {
                case DATE:
                    itemSortType = ItemActionFragment.SortType.DATE;
                    loadAlbumItemsByMonth();
                    break;
                case NAME:
                case TYPE:
                case AUTHOR:
                    loadAlbums();
                    break;
                case GEO:
                    loadAlbumItemsByGeo();
                    break;
            }
        }
    }

    /**
     * Reloads only in the single-album and one-month contexts, whose context user object is an
     * Album or a month string respectively. In any other context the new sort type is only stored
     * for the next load.
     */
    private void handleItemSortMenu(MenuItem item, ItemActionFragment.SortType sortType) {
        item.setChecked(!item.isChecked());
        itemSortType = sortType;
        final ContextToken.ContextTokenType contextType = contextStack.currentType();

        if (contextType == ContextToken.ContextTokenType.ALBUM_ITEM) {
            loadAlbumItemsFromDB((Album) contextStack.current().getUserObject(), true, null);
        } else if (contextType == ContextToken.ContextTokenType.ALBUM_ITEM_FOR_ONE_MONTH) {
            loadAlbumItemsForOneMonth((String) contextStack.current().getUserObject());
        }
    }

    private void hideEmptyView() {
        // INVISIBLE rather than GONE, so the panel keeps its place in the layout.
        linearLayoutEmpty.setVisibility(View.INVISIBLE);
        mViewSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before any adapter binds a cell, since cell sizing and grid spacing read these
     * fields.
     */
    private void initValues() {
        Resources resources = getResources();
        albumItemRowCount = resources.getInteger(R.integer.album_item_row_count);
        albumRowCount = resources.getInteger(R.integer.album_row_count);
        albumItemByMonthRowCount = resources.getInteger(R.integer.album_item_bymonth_row_count);
        monthTitleHeight = resources.getDimensionPixelSize(R.dimen.month_title_height);
        monthSpacing = resources.getDimensionPixelSize(R.dimen.month_spacing);
        albumnItemSpacing = resources.getDimensionPixelSize(R.dimen.album_n_item_spacing);
    }

    /**
     * Toggles between all and none by comparing counts. For example, with 3 of 10 albums selected
     * all 10 become selected, and with 10 of 10 selected the set is emptied. Only sizes are
     * compared, not the contents of the sets.
     */
    private void selectOrDeselectAll() {
        if (isCurrentContextAlbum() ||
                isCurrentContextSearchAlbum()) {
            List<Album> allAlbums = getAllAlbums();
            if (selectedAlbums.size() == allAlbums.size()) {
                selectedAlbums.clear();
            } else {
                selectedAlbums.clear();
                selectedAlbums.addAll(allAlbums);
            }
            // Selection mode follows whether anything is selected, so once everything is
            // deselected, taps open items again.
            isInSelectionMode = !selectedAlbums.isEmpty();
            onAlbumSelectionChanged(true);
        } else if (isCurrentContextAlbumItemByMonth()) {
            List<Item> allAlbumItems = getAllAlbumItemsByMonth();
            if (selectedAlbumItems.size() == allAlbumItems.size()) {
                selectedAlbumItems.clear();
            } else {
                selectedAlbumItems.clear();
                selectedAlbumItems.addAll(allAlbumItems);
            }
            isInSelectionMode = !selectedAlbumItems.isEmpty();
            onAlbumItemSelectionChanged(true);
        } else if (isCurrentContextAlbumItem() ||
                isCurrentContextAlbumItemForOneMonth()) {
            List<Item> allAlbumItems = getAllAlbumItems();
            if (selectedAlbumItems.size() == allAlbumItems.size()) {
                selectedAlbumItems.clear();
            } else {
                selectedAlbumItems.clear();
                selectedAlbumItems.addAll(allAlbumItems);
            }
            isInSelectionMode = !selectedAlbumItems.isEmpty();
            onAlbumItemSelectionChanged(true);
        }
    }

    private void showEmptyView(int msgId) {
        // Offline state takes precedence over the caller's message.
        if (!isOnline()) {
            textViewMsg.setText(R.string.NO_CONNECTION);
        } else {
            textViewMsg.setText(msgId);
        }
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        mViewSwitcher.setVisibility(View.INVISIBLE);
    }

    private void showHideAlbumEmptyView() {
        if (albumsAdapter.isEmpty()) {
            showEmptyView(R.string.NO_ALBUM);
        } else {
            hideEmptyView();
        }
    }

    private void showHideAlbumItemEmptyView() {
        if (albumItemsAdapter.isEmpty()) {
            showEmptyView(R.string.ALBUM_EMPTY);
        } else {
            hideEmptyView();
        }
    }

    private void showHideAlbumItemsByMonthEmptyView() {
        if (albumItemsByMonthAdapter.isEmpty()) {
            // The by-month view reuses the no-album message when no month has any items.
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

    /**
     * Same panel as the empty view, but the message is shown unchanged even when offline.
     */
    private void showLoadingView(int msgId) {
        textViewMsg.setText(msgId);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        mViewSwitcher.setVisibility(View.INVISIBLE);
    }

    private void switchToAlbumItems() {
        requireActivity().invalidateOptionsMenu();
        mViewSwitcher.setDisplayedChild(0);
        // When another adapter was showing, the item adapter is emptied before it is attached, so
        // a previous album's items do not flash up before the new load arrives.
        if (gridViewGallery.getAdapter() != null) {
            ListAdapter adapter = gridViewGallery.getAdapter();
            if (adapter != albumItemsAdapter) {
                albumItemsAdapter.clear();
            }
        }
        gridViewGallery.setNumRows(albumItemRowCount);
        gridViewGallery.setStretchMode(2);
        gridViewGallery.setHorizontalSpacing(albumnItemSpacing);
        gridViewGallery.setVerticalSpacing(albumnItemSpacing);
        ListAdapter adapter = gridViewGallery.getAdapter();
        if (adapter != albumItemsAdapter) {
            gridViewGallery.setAdapter(albumItemsAdapter);
        }
    }

    private void switchToAlbumItemsByGeo() {
        requireActivity().invalidateOptionsMenu();
        // Child 1 of the switcher is the map. The empty panel is hidden here because the map has
        // no empty state of its own.
        mViewSwitcher.setDisplayedChild(1);
        linearLayoutEmpty.setVisibility(View.INVISIBLE);
        mViewSwitcher.setVisibility(View.VISIBLE);
    }

    private void switchToAlbumItemsByMonth() {
        requireActivity().invalidateOptionsMenu();

        mViewSwitcher.setDisplayedChild(0);

        // Lays out one row in which each month is a column, with monthSpacing between columns and
        // no vertical spacing.
        gridViewGallery.setRowHeight(-1);
        gridViewGallery.setColumnWidth(-1);
        gridViewGallery.setNumColumns(-1);
        gridViewGallery.setNumRows(1);
        gridViewGallery.setHorizontalSpacing(monthSpacing);
        gridViewGallery.setVerticalSpacing(0);
        gridViewGallery.setStretchMode(2);
        ListAdapter adapter = gridViewGallery.getAdapter();
        if (adapter != albumItemsByMonthAdapter) {
            gridViewGallery.setAdapter(albumItemsByMonthAdapter);
        }
    }

    private void switchToAlbums() {
        requireActivity().invalidateOptionsMenu();
        mViewSwitcher.setDisplayedChild(0);
        // Uses albumRowCount rows; the adapter is only swapped when a different one is attached,
        // so its data survives the switch.
        gridViewGallery.setNumRows(albumRowCount);
        gridViewGallery.setStretchMode(2);
        gridViewGallery.setHorizontalSpacing(albumnItemSpacing);
        gridViewGallery.setVerticalSpacing(albumnItemSpacing);
        ListAdapter adapter = gridViewGallery.getAdapter();
        if (adapter != albumsAdapter) {
            gridViewGallery.setAdapter(albumsAdapter);
        }
    }

    private void switchView() {
        // An empty context stack is treated as the album list.
        if (contextStack.isEmpty() ||
                isCurrentContextAlbum() ||
                isCurrentContextSearchAlbum()) {
            switchToAlbums();
        } else if (isCurrentContextAlbumItemByMonth()) {
            switchToAlbumItemsByMonth();
        } else if (isCurrentContextAlbumItem() ||
                isCurrentContextAlbumItemForOneMonth()) {
            switchToAlbumItems();
        } else if (isCurrentContextAlbumItemByGeo()) {
            switchToAlbumItemsByGeo();
        }
    }

    private void updateActionBarTitle() {

        // The type of getUserObject depends on the token type: Album for ALBUM_ITEM, a month
        // string for ALBUM_ITEM_FOR_ONE_MONTH, and SearchInfo for SEARCH_ALBUM.
        ContextToken current = contextStack.current();

        switch (current.getType()) {
            case ALBUM:
            case ALBUM_ITEM_BY_MONTH:
            case ALBUM_ITEM_BY_GEO:
                setActionBarTitle(getString(R.string.GALLERY_ROOT));
                break;

            case ALBUM_ITEM:
                setActionBarTitle(((Album) current.getUserObject()).name);

                break;

            case ALBUM_ITEM_FOR_ONE_MONTH:
                setActionBarTitle(FormatUtils.formatMonthYear((String) current.getUserObject()));
                break;

            case SEARCH_ALBUM:
                setActionBarTitle(getString(R.string.SEARCH_OF, ((SearchInfo) current.getUserObject()).searchQuery));
                break;

            default:
                break;

        }

    }

    /**
     * Binds one item cell for both AlbumItemsAdapter and MonthAdapter. albumItemsByMonth is
     * non-null only when the call comes from MonthAdapter.
     */
    private void updateAlbumItemView(final Item item, View convertView,
                                     final AlbumItemsByMonth albumItemsByMonth) {
        AlbumItemViewHolder holder = (AlbumItemViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new AlbumItemViewHolder();

            holder.imageViewThumbnail = convertView.findViewById(R.id.imageViewThumbnail);
            holder.textViewIsVideo = convertView.findViewById(R.id.textViewIsVideo);

            convertView.setTag(holder);
        }

        // Cancels any request still pending on this recycled image view before the new thumbnail
        // is requested.
        advImageLoader.cancelImageLoading(holder.imageViewThumbnail);

        if (item != null) {
            // The video marker is shown only when ItemUtils classifies the item as VIDEO.
            holder.textViewIsVideo.setVisibility((ItemUtils.getItemType(item) == ItemUtils.ItemMimeType.VIDEO) ? View.VISIBLE : View.GONE);

            holder.imageViewThumbnail.setImageDrawable(null);

            if (item.predominantColor != null) {
                convertView.setBackgroundColor(ItemUtils.getPredominantColor(item));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.grey));
            }

            advImageLoader.displayImage(item.mediumThumbnail, item, holder.imageViewThumbnail, 0, true, true);

            // Recomputed on every bind from the parent's selection set, because cells are
            // recycled.
            final boolean selected = isAlbumItemSelected(item);
            ((Checkable) convertView).setChecked(selected);

            convertView.setOnClickListener(v -> {
                if (isInSelectionMode) {
                    selectOrDeselectAlbumItemWithViewUpdate(v, item);
                } else {
                    // The diaporama source depends on the context: a single album uses an
                    // ItemDiaporamaSource, a single month uses a static copy of every loaded item,
                    // and the by-month grid uses only this month's loaded items plus its hasMore
                    // flag.
                    if (isCurrentContextAlbumItem()) {
                        showDiaporama(new ItemDiaporamaSource(item, itemSortType));
                    } else if (isCurrentContextAlbumItemForOneMonth()) {
                        showDiaporama(new StaticItemDiaporamaSource(item, getAllAlbumItems(), itemSortType));
                    } else if (isCurrentContextAlbumItemByMonth() && albumItemsByMonth != null) {
                        showDiaporama(new ItemForOneMonthDiaporamaSource(item, albumItemsByMonth.date,
                                albumItemsByMonth.items, albumItemsByMonth.hasMore));
                    }
                }
            });
            // A long press always toggles selection, even outside selection mode, and consumes the
            // event so the click does not also fire.
            convertView.setOnLongClickListener(v -> {
                selectOrDeselectAlbumItemWithViewUpdate(v, item);
                return true;
            });
        }
    }

    @Override
    protected boolean backContext() {
        // The title is refreshed after the parent has changed the current context, so it reflects
        // the context being returned to.
        final boolean reload = super.backContext();
        updateActionBarTitle();
        return reload;
    }

    @Override
    protected void loadAlbumItems(Album album) {
        // The grid is switched before the parent starts the load, so the results land in the
        // adapter that is already attached.
        switchToAlbumItems();
        super.loadAlbumItems(album);
        updateActionBarTitle();
    }

    @Override
    protected void loadAlbumItemsByGeo() {
        switchToAlbumItemsByGeo();
        super.loadAlbumItemsByGeo();
        updateActionBarTitle();
    }

    @Override
    protected void loadAlbumItemsByMonth() {
        switchToAlbumItemsByMonth();
        // Old months are cleared and the loading panel is shown until onAlbumItemsByMonthLoaded
        // delivers data.
        albumItemsByMonthAdapter.clear();

        showLoadingView(R.string.LOADING);
        super.loadAlbumItemsByMonth();
        updateActionBarTitle();
    }

    @Override
    protected void loadAlbumItemsForOneMonth(String monthYear) {
        switchToAlbumItems();
        // The selection is cleared because items selected in the previous context do not belong to
        // this month.
        clearSelection();

        showLoadingView(R.string.LOADING);
        super.loadAlbumItemsForOneMonth(monthYear);
        updateActionBarTitle();
    }

    @Override
    protected void loadAlbums() {
        switchToAlbums();
        super.loadAlbums();
        updateActionBarTitle();
    }

    @Override
    protected void onAlbumItemLoaded(List<Item> items, boolean last) {
        super.onAlbumItemLoaded(items, last);
        // Sorts in place using the current itemSortType before populate. On the last chunk the
        // empty-or-content state is decided; on an earlier empty chunk the loading panel stays up.
        sortItems(items);
        albumItemsAdapter.populate(items);
        if (last) {
            showHideAlbumItemEmptyView();
        } else {
            if (albumItemsAdapter.isEmpty()) {
                showLoadingView(R.string.LOADING);
            }
        }
    }

    @Override
    protected void onAlbumItemSelectionChanged(boolean notifyChanges) {
        if (notifyChanges) {
            // Only the adapter that is currently attached is refreshed. In the by-month view this
            // rebinds the month columns, which reattach their cached MonthAdapters.
            if (isCurrentContextAlbumItemByMonth()) {
                albumItemsByMonthAdapter.notifyDataSetChanged();
            } else {
                albumItemsAdapter.notifyDataSetChanged();
            }
        }

        // When nothing is selected, the bar is finished and dropped. Otherwise it is started once
        // and retitled with the count, for example "3", and invalidate refilters its menu.
        if (selectedAlbumItems.isEmpty()) {
            if (mSelectionActionMode != null) {
                mSelectionActionMode.finish();
                mSelectionActionMode = null;
            }
        } else {
            if (mSelectionActionMode == null) {
                mSelectionActionMode = getActionBarActivity().startSupportActionMode(mSelectionActionModeCallback);
            }

            mSelectionActionMode.setTitle(selectedAlbumItems != null ? ("" + selectedAlbumItems.size()) : "");
            mSelectionActionMode.invalidate();
        }
    }

    @Override
    protected void onAlbumItemsByMonthLoaded(List<AlbumItemsByMonth> albumsItemsByMonth, boolean last) {
        super.onAlbumItemsByMonthLoaded(albumsItemsByMonth, last);
        // Besides filling the adapter, populate resets the per-month adapter cache for the new
        // list of months.
        albumItemsByMonthAdapter.populate(albumsItemsByMonth);
        if (last) {
            showHideAlbumItemsByMonthEmptyView();
        } else {
            if (albumItemsByMonthAdapter.isEmpty()) {
                showLoadingView(R.string.LOADING);
            }
        }
    }

    @Override
    protected void onAlbumLoaded(List<Album> albums, boolean last) {
        super.onAlbumLoaded(albums, last);
        // Albums are sorted in place with the current albumSortType before they reach the adapter.
        sortAlbums(albums);
        albumsAdapter.populate(albums);
        if (last) {
            showHideAlbumEmptyView();
        } else {
            if (albumsAdapter.isEmpty()) {
                showLoadingView(R.string.LOADING);
            }
        }
    }

    @Override
    protected void onAlbumSelectionChanged(boolean notifyChanges) {
        if (notifyChanges) {
            // Like onAlbumItemSelectionChanged, but it refreshes only the album adapter and counts
            // selectedAlbums.
            albumsAdapter.notifyDataSetChanged();
        }

        if (selectedAlbums.isEmpty()) {
            if (mSelectionActionMode != null) {
                mSelectionActionMode.finish();
                mSelectionActionMode = null;
            }
        } else {
            if (mSelectionActionMode == null) {
                mSelectionActionMode = getActionBarActivity().startSupportActionMode(mSelectionActionModeCallback);
            }

            mSelectionActionMode.setTitle(selectedAlbums != null ? ("" + selectedAlbums.size()) : "");
            mSelectionActionMode.invalidate();
        }
    }

    @Override
    protected void onConnectivityChange() {
        // Rebuilds the options menu so that connectivity-dependent entries are shown or hidden
        // again.
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode runs onDestroyActionMode, which calls clearSelection. The selections
        // are copied first and added back afterwards, so they outlive the destroyed view, and
        // onViewCreated can reopen the bar for them.
        if (mSelectionActionMode != null) {
            HashSet<Item> selectedAlbumItemsCopy = new HashSet<>(selectedAlbumItems);
            HashSet<Album> selectedAlbumsCopy = new HashSet<>(selectedAlbums);
            mSelectionActionMode.finish();
            selectedAlbumItems.addAll(selectedAlbumItemsCopy);
            selectedAlbums.addAll(selectedAlbumsCopy);
            isInSelectionMode = !selectedAlbumItems.isEmpty() || !selectedAlbums.isEmpty();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setupMap(googleMap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance at each menu item; only unhandled ids reach the sort
        // handling below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.menu_sort_name) {
            handleItemSortMenu(item, ItemActionFragment.SortType.NAME);
            return true;
        } else if (itemId == R.id.menu_sort_modification_date) {
            handleItemSortMenu(item, ItemActionFragment.SortType.DATE);
            return true;
        } else if (itemId == R.id.menu_sort_type) {
            handleItemSortMenu(item, ItemActionFragment.SortType.TYPE);
            return true;
        } else if (itemId == R.id.menu_sort_album_name) {
            handleAlbumSortMenu(item, ItemActionFragment.SortType.NAME);
            return true;
        } else if (itemId == R.id.menu_sort_photo_date) {
            handleAlbumSortMenu(item, ItemActionFragment.SortType.DATE);
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The sort submenu is hidden during search. Item sort options appear only in the
        // single-album context, and every other context shows the album sort options.
        menu.findItem(R.id.menu_sort).setVisible(!isCurrentContextSearchAlbum());

        final boolean isAlbumItem = isCurrentContextAlbumItem();
        menu.findItem(R.id.menu_sort_album_name).setVisible(!isAlbumItem);
        menu.findItem(R.id.menu_sort_photo_date).setVisible(!isAlbumItem);

        menu.findItem(R.id.menu_sort_name).setVisible(isAlbumItem);
        menu.findItem(R.id.menu_sort_modification_date).setVisible(isAlbumItem);
        menu.findItem(R.id.menu_sort_type).setVisible(isAlbumItem);

        // The check mark follows the stored sort type. Types with no menu entry, such as GEO for
        // albums, leave nothing checked.
        if (isAlbumItem) {
            switch (itemSortType) {
                case DATE:
                    menu.findItem(R.id.menu_sort_modification_date).setChecked(true);
                    break;
                case NAME:
                    menu.findItem(R.id.menu_sort_name).setChecked(true);
                    break;
                case TYPE:
                    menu.findItem(R.id.menu_sort_type).setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            switch (albumSortType) {
                case DATE:
                    menu.findItem(R.id.menu_sort_photo_date).setChecked(true);
                    break;
                case NAME:
                    menu.findItem(R.id.menu_sort_album_name).setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map's state is saved into its own Bundle under MAP_STATE_BUNDLE_KEY before the
        // fragment's state is saved.
        if (mMapView != null) {
            Bundle mapState = new Bundle(outState);
            mMapView.onSaveInstanceState(mapState);
            outState.putBundle(MAP_STATE_BUNDLE_KEY, mapState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSearchLoaded(List<Album> albums) {
        // Search results replace the album list in the same adapter that is used for browsing
        // albums.
        albumsAdapter.populate(albums);
        showHideSearchEmptyView();
        updateActionBarTitle();
    }

    @Override
    public void onSearchStart(String searchQuery) {
        requireActivity().invalidateOptionsMenu();

        // The loading panel goes up and the album adapter is cleared, so old albums are not shown
        // while the search runs.
        showLoadingView(R.string.SEARCHING);
        super.onSearchStart(searchQuery);
        updateActionBarTitle();
        albumsAdapter.clear();
        switchToAlbums();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initValues and bindViews must come first, because everything below reads the views and
        // sizes they set up.
        initValues();
        bindViews();

        // The stored name must match a SortType constant, or valueOf throws
        // IllegalArgumentException. Item sort starts as DATE only when the album sort is DATE;
        // otherwise it starts as NAME.
        albumSortType = ItemActionFragment.SortType.valueOf(preferencesService.albumSortType());
        itemSortType = (albumSortType == ItemActionFragment.SortType.DATE) ? ItemActionFragment.SortType.DATE : ItemActionFragment.SortType.NAME;
        setFireOnReadyOnResume(false);

        // The adapters are fragment fields, so they can survive a view recreation. If the current
        // context is the album list or the by-month grid and its adapter already exists, no reload
        // is needed. This check has to run before the null adapters are created below.
        boolean needsLoad = true;
        if (isCurrentContextAlbum()) {
            if (albumsAdapter != null) {
                needsLoad = false;
            }
        } else if (isCurrentContextAlbumItemByMonth()) {
            if (albumItemsByMonthAdapter != null) {
                needsLoad = false;
            }
        }

        if (albumsAdapter == null) {
            albumsAdapter = new AlbumsAdapter();
        }
        if (albumItemsAdapter == null) {
            albumItemsAdapter = new AlbumItemsAdapter();
        }
        if (albumItemsByMonthAdapter == null) {
            albumItemsByMonthAdapter = new AlbumItemsByMonthAdapter();
        }

        if (needsLoad) {
            // A fresh load follows the album sort: DATE opens the by-month grid, GEO opens the
            // map, and any other value falls back to initializeView.
            if (albumSortType == ItemActionFragment.SortType.DATE) {
                loadAlbumItemsByMonth();
            } else if (albumSortType == ItemActionFragment.SortType.GEO) {
                loadAlbumItemsByGeo();
            } else {
                initializeView();
            }
        } else {
            if (isCurrentContextAlbum()) {
                showHideAlbumEmptyView();
            } else if (isCurrentContextSearchAlbum()) {
                showHideSearchEmptyView();
            } else if (isCurrentContextAlbumItemByMonth()) {
                showHideAlbumItemsByMonthEmptyView();
            } else if (isCurrentContextAlbumItem() ||
                    isCurrentContextAlbumItemForOneMonth()) {
                showHideAlbumItemEmptyView();
            }
        }

        updateActionBarTitle();
        // false skips the adapter refresh and only syncs the action bar with any selection carried
        // over from onDestroyView.
        onAlbumItemSelectionChanged(false);
        switchView();
        fireOnReady();
        Bundle mapState = null;
        if (savedInstanceState != null) {
            mapState = savedInstanceState.getBundle(MAP_STATE_BUNDLE_KEY);
        }
        // The map view's lifecycle starts here with the nested state, if any was saved.
        // getMapAsync then reports to onMapReady.
        mMapView.onCreate(mapState);
        mMapView.getMapAsync(this);
    }
}
