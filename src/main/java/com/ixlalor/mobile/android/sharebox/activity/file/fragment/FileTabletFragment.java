/*
 * Shows the contents of one folder, or the results of a search, as a grid of items on a tablet,
 * and reacts to taps, long taps, sort menu choices and upload events. onViewCreated binds the
 * views and registers an upload listener with the operation service. It also waits for the grid's
 * first global layout before creating the adapters, because the author-grouped adapter sizes its
 * sections from the grid height. Loaded items flow from onItemLoaded or onSearchLoaded into
 * ItemsAdapter, and switchFilesOrFileByAuthorAdapter puts either that adapter or the
 * author-grouped wrapper around it on the grid, depending on the sort type. Selection lives in
 * selectedItems and isInSelectionMode, which the click handlers and row binding consult;
 * onDestroyView removes the listener that onViewCreated adds.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment.SortType;
import com.ixlalor.mobile.android.sharebox.activity.TabletFragmentInterface;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.ItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.SearchItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.file.version.VersionsActivity;
import com.ixlalor.mobile.android.sharebox.adapter.TwoWayGridSectionAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemCreator;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.ui.ext.CheckableFrameLayout;
import com.ixlalor.mobile.android.sharebox.ui.ext.FastImageView;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste des fichiers d'un répertoire de la ShareBox sur la tablette.
 */
public class FileTabletFragment extends FileFragment implements TabletFragmentInterface {

    /**
     * Optional string resource shown instead of the generic empty-folder text, used only when the
     * current parent is the root item; when null, getDirectoryEmptyMessage falls back to
     * DIRECTORY_EMPTY.
     */
    protected Integer directoryEmptyMsg;

    /**
     * True while selectedItems is not empty. It is recomputed in onItemSelectionChanged and read
     * by the click handlers and row binding, so that taps toggle selection instead of opening
     * items.
     */
    protected boolean isInSelectionMode;

    /**
     * Action bar title used when the current parent is the root item; when null, the root item's
     * own name is shown.
     */
    protected String parentRootName;

    /**
     * Message inside the empty or loading panel; each path that makes the panel visible sets its
     * text first.
     */
    protected TextView textViewMsg;

    private TwoWayGridView gridViewFiles;

    private LinearLayout linearLayoutEmpty;

    /**
     * Cell height in pixels, read once in onCreate. Together with listItemItemSpacing it divides
     * the grid height to give the row count of the author-grouped adapter.
     */
    private int listItemItemHeight;

    /**
     * Vertical spacing in pixels, used only in the row count division of ItemsByAuthorAdapter.
     */
    private int listItemItemSpacing;

    /**
     * Width in pixels given to every inflated grid cell; the cell height comes from the grid's row
     * height instead.
     */
    private int listItemItemWidth;

    /**
     * Detail text size in pixels for file rows outside search results.
     */
    private int listItemSubTextSize;

    /**
     * Detail text size in pixels for file rows in search results.
     */
    private int listItemSubTextSizeSearchMode;

    /**
     * Holds the items for both layouts. It is created once in the first layout pass and kept
     * across view recreation, so its null state tells onViewCreated whether initializeView still
     * has to run.
     */
    private ItemsAdapter mItemsAdapter;

    /**
     * Wraps mItemsAdapter to insert author sections; it is set on the grid only while the sort
     * type is AUTHOR.
     */
    private ItemsByAuthorAdapter mItemsByAuthorAdapter;

    /**
     * Kept in a field so onDestroyView can unregister the same instance that
     * initializeBackgroundOperationServiceListener registered.
     */
    private FileTransferService.SimpleOnItemUploadListener itemUploadListener;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onViewCreated; each new view registers a fresh
        // listener, and the old one must go, since its callbacks reach into mItemsAdapter and the
        // grid of a destroyed view.
        super.onDestroyView();
        // Unbind listener
        mOperationService.removeOnUploadItemListener(itemUploadListener);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind views
        bindViews();

        // Stop auto fire
        setFireOnReadyOnResume(false);

        // The default sort type
        if (itemSortType == null) {
            itemSortType = SortType.NAME;
        }

        // Captured before the layout callback runs, because that callback itself creates
        // mItemsAdapter; only a view created while no adapter exists yet gets initializeView.
        final boolean initializeViews = mItemsAdapter == null;
        // Wait until grid view is created
        initializeGridViewFiles(() -> {
            if (initializeViews) {
                initializeView();
            }
            // The title, the selection refresh and the ready signal run only after layout, because
            // onItemSelectionChanged(true) needs mItemsAdapter, which the layout callback has just
            // created.
            updateActivityTitle();
            onItemSelectionChanged(true);
            // The ready signal is sent here instead of on resume, which was switched off above, so
            // listeners hear it only once the adapters are on the grid.
            fireOnReady();
        });
        // Register on backop listener
        initializeBackgroundOperationServiceListener();

    }

    @Override
    protected boolean backContext() {
        final boolean result = super.backContext();
        // Only a successful step back hides the empty panel; the title, the options menu and the
        // selection action mode are refreshed whether or not the step back happened.
        if (result) {
            hideEmptyView();
        }
        updateActivityTitle();
        getActivity().invalidateOptionsMenu();
        invalidateSelectionActionMode();
        return result;
    }

    protected List<Item> copyAllItems() {
        // Returns a shallow snapshot of the adapter's list, so later populate, clear or removeItem
        // calls do not change what the caller iterates.
        return new ArrayList<>(mItemsAdapter.items);
    }

    protected int countAllItems() {
        // Counts only the items that can be selected, because uploading rows are subtracted.
        // Example: 5 items of which 2 are uploading gives 3, so isAllSelected is true once those 3
        // finished items are selected.
        int count = mItemsAdapter.items.size();
        for (final Item item : mItemsAdapter.items) {
            if (item.localState == ItemLocalState.UPLOADING) {
                count--;
            }
        }
        return count;
    }

    @Override
    protected boolean isAllSelected() {
        return selectedItems.size() == countAllItems();
    }

    @Override
    protected boolean itemAlreadyExists(final String name) {
        // Search results mix items from many folders, so the name clash check always answers false
        // there.
        if (isCurrentContextSearchItem()) {
            return false;
        }

        // The match ignores case, so a new name "report.pdf" collides with an existing
        // "Report.PDF".
        for (final Item item : mItemsAdapter.items) {
            if (item.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadItems(final Item parentItem) {
        hideEmptyView();
        // The adapter is emptied only when a different folder is opened, so reloading the same
        // folder keeps its old rows on screen until the new ones arrive.
        if (!parentItem.equals(currentParentItem)) {
            if (mItemsAdapter != null) {
                mItemsAdapter.clear();
            }
        }
        super.loadItems(parentItem);
        invalidateSelectionActionMode();
        updateActivityTitle();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A version deleted in VersionsActivity, or a mail share that returned RESULT_OK, reloads
        // whatever context is on top of the stack, whether a folder or a search.
        if ((requestCode == REQUEST_CODE_VERSIONS) && (resultCode == VersionsActivity.RESULT_ITEM_DELETED)) {
            reloadContext(contextStack.current());
        }
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_SHARE_MAIL)) {
            reloadContext(contextStack.current());
        }

    }

    @Override
    protected void onConnectivityChange() {
        // Connectivity changes only refresh the selection action mode; the grid content is left as
        // it is.
        invalidateSelectionActionMode();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pixel sizes are read once per fragment creation; getDimensionPixelSize rounds each
        // dimension to whole pixels.
        final Resources resources = getActivity().getResources();
        listItemSubTextSizeSearchMode = resources.getDimensionPixelSize(R.dimen.listItemSubTextSizeSearchMode);
        listItemSubTextSize = resources.getDimensionPixelSize(R.dimen.listItemSubTextSize);
        listItemItemHeight = resources.getDimensionPixelSize(R.dimen.listItemItemHeight);
        listItemItemSpacing = resources.getDimensionPixelSize(R.dimen.listItemItemSpacing);
        listItemItemWidth = resources.getDimensionPixelSize(R.dimen.listItemItemWidth);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflated before delegating, so the superclass sees a menu that already holds this
        // fragment's entries.
        inflater.inflate(R.menu.file_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onItemLoaded(final List<Item> localItems, final List<Item> remoteItems,
            final boolean complete) {
        // The menu is invalidated first so entries that depend on the loaded state are recomputed
        // on the next prepare pass.
        getActivity().invalidateOptionsMenu();
        updateActivityTitle();
        // Local and remote items are merged into one list and sorted by itemSortType before the
        // adapter is refilled.
        final List<Item> allItems = ListUtils.join(localItems, remoteItems);
        sortItems(allItems);
        mItemsAdapter.populate(allItems);
        // Re-applied after every load because the sort type may have changed to or from AUTHOR
        // since the last one.
        switchFilesOrFileByAuthorAdapter();
        // Check empty
        if (complete) {
            // complete is false while more results are still expected: an empty adapter then shows
            // the loading text rather than the empty-folder message, and only a complete load may
            // declare the folder empty.
            showHideEmptyViewItemMode();
        } else {
            if (mItemsAdapter.isEmpty()) {
                showItemLoadingView();
            } else {
                hideEmptyView();
            }
        }

        // Navigate to a specific item ?
        highlightItemIfNecessary();
    }

    @Override
    protected void onItemSelectionChanged(final boolean refreshAll) {
        // The previous value is kept so that a switch into or out of selection mode can be
        // detected below.
        final boolean hadSelection = isInSelectionMode;
        isInSelectionMode = !selectedItems.isEmpty();

        // refreshAll rebinds every row; otherwise only the go-to buttons change and only when the
        // mode flips, since the clicked row has already been updated by its own handler.
        if (refreshAll) {
            mItemsAdapter.notifyDataSetChanged();
        } else {
            if (hadSelection != isInSelectionMode) {
                showOrHideButtonsGoto();
            }
        }
        // The action mode follows the selection: it is finished and dropped when nothing is
        // selected, started once when the first item is selected, and titled with the count, so 3
        // selected items show "3".
        if (selectedItems.isEmpty()) {
            if (mSelectionActionMode != null) {
                mSelectionActionMode.finish();
                mSelectionActionMode = null;
            }
        } else {
            if (mSelectionActionMode == null) {
                mSelectionActionMode =
                        ((AppCompatActivity) getActivity()).startSupportActionMode(mSelectionActionModeCallback);
            }
            mSelectionActionMode.setTitle(selectedItems != null ? String.valueOf(selectedItems.size()) : "");
            mSelectionActionMode.invalidate();
        }
    }

    /*
     * ************************************************************
     * 
     * Menu
     * ************************************************************
     */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The superclass gets the first chance at each menu item; only the entries it does not
        // consume are handled here.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        final int id = item.getItemId();
        if (id == R.id.menu_add_file) {
            addFile();
            return true;
        } else if (id == R.id.menu_add_media) {
            addMedia();
            return true;
        } else if (id == R.id.menu_create_folder) {
            createDirectory();
            return true;
        } else if (id == R.id.menu_sort_name) {
            handleSortMenu(item, SortType.NAME);
            return true;
        } else if (id == R.id.menu_sort_modification_date) {
            handleSortMenu(item, SortType.DATE);
            return true;
        } else if (id == R.id.menu_sort_type) {
            handleSortMenu(item, SortType.TYPE);
            return true;
        } else if (id == R.id.menu_sort_author) {
            handleSortMenu(item, SortType.AUTHOR);
            return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Adding content is hidden during selection, inside search results and while offline.
        menu.findItem(R.id.menu_add).setVisible(!isInSelectionMode && !isCurrentContextSearchItem() && isOnline());

        menu.findItem(R.id.menu_search).setVisible(isOnline());

        // The sync launch entry is both hidden and disabled in this fragment.
        menu.findItem(R.id.menu_launchsync).setVisible(false);
        menu.findItem(R.id.menu_launchsync).setEnabled(false);
        // Highlight sort mode
        switch (itemSortType) {
            // Marks the sort entry matching itemSortType, so the menu reflects the current
            // ordering.
            case NAME:
                menu.findItem(R.id.menu_sort_name).setChecked(true);
                break;
            case DATE:
                menu.findItem(R.id.menu_sort_modification_date).setChecked(true);
                break;
            case TYPE:
                menu.findItem(R.id.menu_sort_type).setChecked(true);
                break;
            case AUTHOR:
                menu.findItem(R.id.menu_sort_author).setChecked(true);
                break;
            default:
                break;
        }

        // Always visible
        menu.findItem(R.id.menu_sort_author).setVisible(true);
    }

    @Override
    protected void onSearchLoaded(final List<Item> result) {
        // Search results are split into folders and files and each group is sorted on its own, so
        // folders always come first whatever the sort type. Example: [b.txt, Docs (folder), a.txt]
        // becomes [Docs, then the two files in sort order].
        final List<Item> folders = new ArrayList<>();
        final List<Item> files = new ArrayList<>();
        for (final Item item : result) {
            if (item.isDir) {
                folders.add(item);
            } else {
                files.add(item);
            }
        }
        sortItems(folders);
        sortItems(files);
        mItemsAdapter.populate(ListUtils.join(folders, files));
        switchFilesOrFileByAuthorAdapter();
        // The search variant of the empty check shows the no-result text instead of the
        // empty-folder message.
        showHideEmptyViewSearchMode();
        updateActivityTitle();
    }

    @Override
    public void onSearchStart(final String query) {
        // The adapter is cleared and the searching panel shown before results arrive, so rows of
        // the previous folder never appear under the search title.
        super.onSearchStart(query);
        updateActivityTitle();
        showSearchLoadingView();
        mItemsAdapter.clear();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void selectOrDeselectAll() {
        // getAllItems leaves out uploading rows, so equal sizes mean every selectable item is
        // already selected and the selection is cleared. Example: 4 items, 1 uploading and 3
        // selected gives 3 == 3, so everything is deselected; with 2 selected all 3 are selected.
        final ArrayList<Item> allItems = getAllItems();
        if (selectedItems.size() == allItems.size()) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            selectedItems.addAll(allItems);
        }
        onItemSelectionChanged(true);
    }

    public void showHideEmptyViewItemMode() {
        // The message depends on the parent: the custom root text for the root item, otherwise the
        // generic empty-folder text, and the connection text when offline.
        if (mItemsAdapter.isEmpty()) {
            showEmptyView(getDirectoryEmptyMessage());
        } else {
            hideEmptyView();
        }
    }

    public void showHideEmptyViewSearchMode() {
        if (mItemsAdapter.isEmpty()) {
            showEmptyView(R.string.SEARCH_NO_RESULT);
        } else {
            hideEmptyView();
        }
    }

    protected void updateActivityTitle() {
        // Search contexts carry a SearchInfo as their user object, and the query is shown in the
        // title; a folder shows its name, and nothing changes while no parent is loaded yet.
        if (isCurrentContextSearchItem()) {
            final SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
            setActionBarTitle(getString(R.string.SEARCH_OF, searchInfo.searchQuery));
        } else {
            if (currentParentItem != null) {
                setActionBarTitle(getParentName(currentParentItem));
            }
        }
    }

    private void bindItemClick(final View view, final Item item) {
        view.setOnClickListener(v -> {
            // Both folders and files toggle selection while selection mode is on; updateItemView
            // then refreshes only the tapped row.
            if (item.isDir) {
                // open directory
                if (isInSelectionMode) {
                    selectOrDeselectItem(item, false);
                    updateItemView(view, item);
                } else {
                    // Opening a folder waits the platform short animation time so the touch
                    // feedback can finish before the grid is replaced.
                    view.postDelayed(() -> loadItems(item), getResources()
                            .getInteger(android.R.integer.config_shortAnimTime));
                }
            } else {
                if (isInSelectionMode) {
                    selectOrDeselectItem(item, false);
                    updateItemView(view, item);
                } else {
                    // Outside selection mode, only files without a local state or already uploaded
                    // react to a tap; an uploading row ignores it.
                    if ((item.localState == null) || (item.localState == ItemLocalState.UPLOADED)) {
                        // Fallback chain: try to play the file with the audio items of the current
                        // list as playlist; if that fails, try a slideshow built from the search
                        // or folder context and the current sort; if neither works, openItem
                        // handles the file.
                        boolean played = play(item, ItemUtils.getAudioItems(copyAllItems()));
                        if (!played) {
                            boolean diaporama;
                            if (isCurrentContextSearchItem()) {
                                final SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
                                diaporama =
                                        showDiaporama(new SearchItemDiaporamaSource(item, itemSortType, searchInfo.searchId));
                            } else {
                                diaporama = showDiaporama(new ItemDiaporamaSource(item, itemSortType));
                            }
                            if (diaporama) {
                                played = true;
                            }
                        }
                        if (!played) {
                            openItem(item);
                        }
                    }
                }

            }
        });
    }

    private void bindItemGoToClick(final View view, final Item item) {
        view.setOnClickListener(v -> {
            // The go-to button does nothing in selection mode, matching showOrHideButtonsGoto,
            // which hides it there.
            if (isInSelectionMode) {
                return;
            }

            // parentsById is keyed by the int value of parentId. When the parent is unknown the
            // root item is used instead, and the highlight is set before loading so
            // highlightItemIfNecessary finds the item once onItemLoaded runs.
            Item parent = parentsById.get(item.parentId.intValue());
            if (parent == null) {
                parent = beanService.getRootItem();
            }
            if (parent != null) {
                setupHighlighted(item);
                loadItems(parent);
            }
        });
    }

    private void bindItemLongClick(final View view, final Item item) {
        view.setOnLongClickListener(v -> {
            // Disable long click on search item
            if (isCurrentContextSearchItem()) {
                return true;
            }

            // Items without an id return false, which leaves the long tap unconsumed and selects
            // nothing.
            if (item.id == null) {
                return false;
            }

            if (item.isDir) {
                if (!isCurrentContextSearchItem()) {
                    selectOrDeselectItem(item, false);
                    updateItemView(view, item);
                }
            } else {
                selectOrDeselectItem(item, false);
                updateItemView(view, item);
            }
            return true;
        });
    }

    private void bindItemVersionsClick(final View view, final Item item) {
        view.setOnClickListener(v -> {
            // The version icon is inactive during selection so a tap cannot leave selection mode
            // by opening another screen.
            if (!isInSelectionMode) {
                showVersions(item);
            }
        });
    }

    private void bindViews() {
        // findView looks up the inflated fragment layout; these fields must be set before any
        // other method here touches the grid or the empty panel.
        gridViewFiles = (TwoWayGridView) findView(R.id.gridViewFiles);
        textViewMsg = (TextView) findView(R.id.textViewMsg);
        linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
        swipeRefreshLayout = (HackySwipeRefreshLayout) findView(R.id.swipeRefresh);
    }

    private ArrayList<Item> getAllItems() {
        // The list is copied first and uploading items are removed from the copy, so the adapter's
        // own list is never modified here. remove drops the first element that equals the item.
        final List<Item> allItems = copyAllItems();
        final ArrayList<Item> result = new ArrayList<>(allItems);
        for (final Item item : allItems) {
            if (item.localState == ItemLocalState.UPLOADING) {
                result.remove(item);
            }
        }
        return result;
    }

    private int getDirectoryEmptyMessage() {
        // The custom message applies only at the root item; any other folder, or a null message,
        // falls back to DIRECTORY_EMPTY.
        if ((directoryEmptyMsg != null) && isRoot(currentParentItem)) {
            return directoryEmptyMsg;
        } else {
            return R.string.DIRECTORY_EMPTY;
        }
    }

    private View getItemView(final Item item) {
        // Only the currently attached children of the grid are scanned, so an item scrolled out of
        // view yields null; rows are matched through Item.equals on the holder's item.
        for (int i = 0; i < gridViewFiles.getChildCount(); i++) {
            final View v = gridViewFiles.getChildAt(i);
            final Object tag = v.getTag();
            if (tag instanceof ItemsAdapter.FileViewHolder) {
                final ItemsAdapter.FileViewHolder holder = (ItemsAdapter.FileViewHolder) tag;
                if (item.equals(holder.item)) {
                    return v;
                }
            }
        }
        return null;
    }

    private String getParentName(final Item parent) {
        // The root item takes the configured root title when one is set; every other folder shows
        // its own name.
        if ((parentRootName != null) && isRoot(parent)) {
            return parentRootName;
        } else {
            return parent.name;
        }
    }

    /**
     * Update the adapter and the fragment when a menu item is selected for a sort type.
     * 
     * @param item Menu item
     * @param sortType sort parameter
     */
    private void handleSortMenu(final MenuItem item, final SortType sortType) {
        // After the checked state is toggled and the new sort stored, a search context is reloaded
        // as a whole, while a folder is reloaded from the local database with the new order.
        item.setChecked(!item.isChecked());
        itemSortType = sortType;
        if (isCurrentContextSearchItem()) {
            reloadContext(contextStack.current());
        } else {
            loadItemsFromDB(currentParentItem);
        }
    }

    private void hideEmptyView() {
        // INVISIBLE rather than GONE keeps both views in the layout, so switching between grid and
        // panel does not change sizes.
        linearLayoutEmpty.setVisibility(View.INVISIBLE);
        gridViewFiles.setVisibility(View.VISIBLE);
    }

    private void highlightItemIfNecessary() {
        // The highlight is cleared only when the item is found, so a later load can still scroll
        // to it. The selection and animation are posted to run after the grid has laid out the new
        // rows.
        if (highlightedItem != null) {
            final int itemPosition = mItemsAdapter.items.indexOf(highlightedItem);
            if (itemPosition >= 0) {
                highlightedItem = null;
                gridViewFiles.post(() -> {
                    gridViewFiles.setSelection(itemPosition);
                    startHighlighAnimation();
                });
            }
        }
    }

    private void initializeBackgroundOperationServiceListener() {
        // Each callback drops events for items outside the displayed folder by comparing parentId
        // with currentParentItem.id, and UI work is posted to handler and skipped when the
        // fragment has lost its activity or view by then.
        itemUploadListener = new FileTransferService.SimpleOnItemUploadListener() {

            private View getUploadingView(final Item item) {
                // A local copy is taken so both checks below see the same parent even if
                // currentParentItem changes meanwhile.
                final Item parentItem = currentParentItem;
                if ((parentItem == null) || (item == null)) {
                    return null;
                }
                if (!parentItem.id.equals(item.parentId)) {
                    return null;
                }
                return getItemView(item);
            }

            private void updateView(final Item item) {
                final View view = getUploadingView(item);
                if (view != null) {
                    mItemsAdapter.updateView(view, item);
                }
            }

            @Override
            public void onItemUploadFinished(final Item item) {
                final Item parentItem = currentParentItem;
                if ((parentItem == null) || (item == null)) {
                    return;
                }
                if (!parentItem.id.equals(item.parentId)) {
                    return;
                }
                handler.post(() -> {
                    if ((getActivity() != null) && (getView() != null)) {
                        // The finished item replaces the uploading one in the list, its visible
                        // row is refreshed, then the folder is reloaded.
                        mItemsAdapter.replaceItem(item);
                        updateView(item);
                        reloadItems();
                    }
                });
            }

            @Override
            public void onItemUploadProgress(final Item item, final Long max, final Long progress) {
                // Only rows currently on screen get progress updates; for other items the event is
                // dropped.
                final View view = getUploadingView(item);
                if (view == null) {
                    return;
                }
                final ProgressBar pgbUpload = view.findViewById(R.id.progressBarUpload);

                handler.post(() -> {
                    if ((getActivity() != null) && (getView() != null)) {
                        pgbUpload.setVisibility(View.VISIBLE);
                        pgbUpload.setIndeterminate(false);
                        // The long progress and max are converted into a pair of ints, index 0
                        // used as progress and index 1 as maximum.
                        final int[] sizes = FormatUtils.transformSizeToInts(progress, max);
                        pgbUpload.setProgress(sizes[0]);
                        pgbUpload.setMax(sizes[1]);
                    }
                });
            }

            @Override
            public void onItemUploadStarted(final Item item) {
                // No folder check happens here because updateView goes through getUploadingView,
                // which applies the same parent test.
                handler.post(() -> {
                    if ((getActivity() != null) && (getView() != null)) {
                        updateView(item);
                    }
                });
            }

            @Override
            public void onItemUploadStopped(final Item item) {
                final Item parentItem = currentParentItem;
                if ((parentItem == null) || (item == null)) {
                    return;
                }
                if (!parentItem.id.equals(item.parentId)) {
                    return;
                }
                handler.post(() -> {
                    if ((getActivity() != null) && (getView() != null)) {
                        // A stopped upload disappears from the list, and the empty check runs in
                        // case it was the folder's only row.
                        mItemsAdapter.removeItem(item);
                        showHideEmptyViewItemMode();
                    }
                });
            }
        };
        mOperationService.addOnUploadItemListener(itemUploadListener);
    }

    private void initializeGridViewFiles(final Runnable onLayoutFinished) {
        gridViewFiles.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so this setup runs once per view even though
                // global layout fires repeatedly.
                gridViewFiles.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // An existing adapter is reused, keeping its items across view recreation.
                if (mItemsAdapter == null) {
                    mItemsAdapter = new ItemsAdapter();
                }

                if (mItemsByAuthorAdapter == null) {
                    mItemsByAuthorAdapter = new ItemsByAuthorAdapter(mItemsAdapter);
                } else {
                    // A reused author adapter recomputes its row count because the new grid's
                    // height may differ from the old one.
                    mItemsByAuthorAdapter.updateRowCount();
                }

                switchFilesOrFileByAuthorAdapter();

                // Check if empty or not
                if (isCurrentContextSearchItem()) {
                    // The initial empty check uses the search message or the folder message
                    // depending on the current context.
                    showHideEmptyViewSearchMode();
                } else {
                    showHideEmptyViewItemMode();
                }

                // The callback from onViewCreated runs last, once both adapters exist and one of
                // them is on the grid.
                onLayoutFinished.run();
            }
        });
    }

    private void showEmptyView(final int message) {
        // When offline, the connection message replaces the requested one, so an empty grid is not
        // reported as an empty folder.
        if (!isOnline()) {
            textViewMsg.setText(R.string.NO_CONNECTION);
        } else {
            textViewMsg.setText(message);
        }

        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewFiles.setVisibility(View.INVISIBLE);
    }

    private void showItemLoadingView() {
        textViewMsg.setText(R.string.LOADING);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewFiles.setVisibility(View.INVISIBLE);
    }

    private void showOrHideButtonsGoto() {
        final int childCount = gridViewFiles.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = gridViewFiles.getChildAt(i);
            final Object tag = view.getTag();
            if (tag instanceof ItemsAdapter.FileViewHolder) {
                final ItemsAdapter.FileViewHolder holder = (ItemsAdapter.FileViewHolder) tag;
                // The go-to button is visible only in search results and outside selection mode.
                holder.buttonGoTo.setVisibility(isInSelectionMode || !isCurrentContextSearchItem() ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

    private void showSearchLoadingView() {
        textViewMsg.setText(R.string.SEARCHING);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewFiles.setVisibility(View.INVISIBLE);
    }

    private void switchFilesOrFileByAuthorAdapter() {
        // setAdapter is called only when the grid holds the other adapter, so repeated calls with
        // an unchanged sort leave the grid alone.
        if (itemSortType != SortType.AUTHOR) {
            if (gridViewFiles.getAdapter() != mItemsAdapter) {
                gridViewFiles.setAdapter(mItemsAdapter);
            }
        } else {
            if (gridViewFiles.getAdapter() != mItemsByAuthorAdapter) {
                gridViewFiles.setAdapter(mItemsByAuthorAdapter);
            }
        }
    }

    private void updateFavoriteIndicator(final ImageView sync, final Item item) {
        // The sync state icon is shown only outside search results and only for items that have a
        // sync state.
        if (!isCurrentContextSearchItem() && item.hasSyncState()) {
            sync.setImageResource(ItemUtils.getSyncStateIcon(item));
            sync.setVisibility(View.VISIBLE);
        } else {
            sync.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindItemCheck(View view, Item item) {
        final View icon_switcher = view.findViewById(R.id.icon_switcher);
        // Tapping the icon toggles selection and cross-fades the icon and the check mark over 150
        // ms with scale and alpha.
        icon_switcher.setOnClickListener(v -> {
            final boolean selected = selectOrDeselectItem(item, false);
            View iconView = icon_switcher.findViewById(R.id.imageViewIcon);
            View selectedView = icon_switcher.findViewById(R.id.icon_selected);
            if (selected) {
                iconView.animate().alpha(0).scaleX(0).scaleY(0).setDuration(150).start();
                selectedView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(150).start();
            } else {
                iconView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(150).start();
                selectedView.animate().alpha(0).scaleX(0).scaleY(0).setDuration(150).start();
            }
            // animate is false here because the animation above already moves scale and alpha;
            // setting them directly would cut it short.
            updateItemView(view, item, false);

        });
    }

    private void updateItemView(final View view, final Item item) {
        updateItemView(view, item, true);
    }

    private void updateItemView(final View view, final Item item, boolean animate) {
        // The tag must already hold a FileViewHolder, which ItemsAdapter.updateView sets before
        // calling this method.
        final ItemsAdapter.FileViewHolder holder = (ItemsAdapter.FileViewHolder) view.getTag();

        // The checked state always follows isItemSelected; when animate is true, the icon and
        // check mark are set straight to their end scale and alpha, 1 for the visible one and 0
        // for the hidden one.
        if (isItemSelected(item)) {
            ((CheckableFrameLayout) view).setChecked(true);
            if (animate) {
                holder.selected.setScaleX(1);
                holder.selected.setScaleY(1);
                holder.selected.setAlpha(1);
                holder.imageViewIcon.setScaleX(0);
                holder.imageViewIcon.setScaleY(0);
                holder.imageViewIcon.setAlpha(0);
            }
        } else {
            ((CheckableFrameLayout) view).setChecked(false);
            if (animate) {
                holder.imageViewIcon.setScaleX(1);
                holder.imageViewIcon.setScaleY(1);
                holder.imageViewIcon.setAlpha(1);
                holder.selected.setScaleX(0);
                holder.selected.setScaleY(0);
                holder.selected.setAlpha(0);
            }
        }
    }

    /**
     * Items adapter
     */
    private class ItemsAdapter extends BaseAdapter {
        /**
         * Backing list for both adapters. The fragment reads it directly to count, copy, search
         * and highlight items.
         */
        private List<Item> items = new ArrayList<>();

        public ItemsAdapter() {

        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(final int position) {
            // An empty list answers -1 instead of failing on the lookup.
            if (items.isEmpty()) {
                return -1;
            }
            return items.get(position).id();
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final Item item = items.get(position);

            // A new cell is inflated only when no recycled view is passed; its width comes from
            // resources and its height from the grid's row height.
            if (v == null) {
                v = inflater.inflate(R.layout.griditem_item, parent, false);
                v.setLayoutParams(new TwoWayAbsListView.LayoutParams(listItemItemWidth, gridViewFiles.getRowHeight()));
                v.setBackgroundResource(R.drawable.selector_listitem_item);
            }

            updateView(v, item);
            return v;
        }

        @Override
        public Item getItem(final int position) {
            return items.get(position);
        }

        public void populate(final List<Item> allItems) {
            // The list is replaced as a whole and the grid is notified once.
            items.clear();
            items.addAll(allItems);
            notifyDataSetChanged();
        }

        public boolean removeItem(final Item item) {
            // The grid is notified even when the item was not in the list.
            final boolean result = items.remove(item);
            notifyDataSetChanged();
            return result;
        }

        public void replaceItem(final Item item) {
            // Matching uses Item.equals, and the grid is not notified here; the upload listener
            // refreshes the visible row and reloads the folder afterwards.
            final int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
            }
        }

        public void updateView(final View view, final Item item) {
            // The holder is created lazily and stored as the view tag; getItemView,
            // showOrHideButtonsGoto and updateItemView rely on finding it there.
            FileViewHolder holder = (FileViewHolder) view.getTag();

            if (holder == null) {
                holder = new FileViewHolder();
                holder.textViewName = view.findViewById(R.id.textViewName);
                holder.textViewDetail = view.findViewById(R.id.textViewDetail);
                holder.imageViewIcon = view.findViewById(R.id.imageViewIcon);
                holder.progressBarUpload = view.findViewById(R.id.progressBarUpload);
                holder.buttonCancel = view.findViewById(R.id.buttonCancel);
                holder.imageViewVersion = view.findViewById(R.id.imageViewVersion);
                holder.buttonGoTo = view.findViewById(R.id.buttonGoTo);
                holder.imageViewSync = view.findViewById(R.id.imageViewSync);
                holder.selected = view.findViewById(R.id.icon_selected);
                holder.tvCreator = view.findViewById(R.id.creator);
                view.setTag(holder);
            }

            // The holder records the bound item so getItemView can later find the row that shows a
            // given item.
            holder.item = item;

            // Any pending thumbnail load for a recycled view is cancelled, so an image for its
            // previous item cannot land on the new one.
            advImageLoader.cancelImageLoading(holder.imageViewIcon);

            if (item != null) {
                // The go-to button starts hidden on every bind; only files in search results
                // outside selection mode show it again.
                holder.buttonGoTo.setVisibility(View.GONE);
                holder.textViewName.setText(ItemUtils.colorizeFileName(getActivity(), item));
                if (item.isDir) {
                    holder.progressBarUpload.setVisibility(View.GONE);
                    holder.buttonCancel.setVisibility(View.GONE);
                    holder.imageViewIcon.setImageResource(ItemUtils.getItemIconResource(item));
                    // In search results folders show no detail line.
                    if (isCurrentContextSearchItem()) {
                        holder.textViewDetail.setVisibility(View.GONE);
                    } else {
                        holder.textViewDetail.setText(ItemUtils.directoryDetails(getActivity(), item));
                        holder.textViewDetail.setVisibility(View.VISIBLE);
                    }
                    holder.imageViewVersion.setVisibility(View.GONE);
                } else {
                    if (isCurrentContextSearchItem()) {
                        holder.buttonGoTo.setVisibility(isInSelectionMode ? View.GONE : View.VISIBLE);
                        holder.textViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemSubTextSizeSearchMode);
                    } else {
                        holder.textViewDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemSubTextSize);
                    }
                    // An uploading row shows a progress bar reset to 0 and a cancel button, and
                    // hides details and the version icon; progress callbacks fill the bar in
                    // later.
                    if (item.localState == ItemLocalState.UPLOADING) {
                        holder.progressBarUpload.setVisibility(View.VISIBLE);
                        holder.progressBarUpload.setProgress(0);
                        holder.buttonCancel.setVisibility(View.VISIBLE);
                        holder.textViewDetail.setVisibility(View.GONE);
                        holder.imageViewVersion.setVisibility(View.GONE);
                    } else {
                        holder.progressBarUpload.setVisibility(View.GONE);
                        holder.buttonCancel.setVisibility(View.GONE);
                        holder.textViewDetail.setVisibility(View.VISIBLE);
                        holder.imageViewVersion.setVisibility(View.VISIBLE);
                        holder.textViewDetail.setText(ItemUtils.fileDetails(getActivity(),
                                item,
                                mDateFormat,
                                mTimeFormat));

                        // The version icon is shown and made tappable only for versioned files.
                        if (item.isVersioned) {
                            holder.imageViewVersion.setVisibility(View.VISIBLE);
                            bindItemVersionsClick(holder.imageViewVersion, item);
                        } else {
                            holder.imageViewVersion.setVisibility(View.GONE);
                        }
                    }

                    // The thumbnail load gets the item's type icon as fallback image.
                    advImageLoader.displayImage(item.thumbnail,
                            item,
                            holder.imageViewIcon,
                            ItemUtils.getItemIconResource(item),
                            false,
                            true);

                    bindItemCancelClick(holder.buttonCancel, item);
                    bindItemGoToClick(holder.buttonGoTo, item);
                }

                // The initials badge appears only when creatorIsMe is known to be false and
                // initials are present; a null creatorIsMe hides it.
                if (item.creatorIsMe != null && !item.creatorIsMe && !TextUtils.isEmpty(item.creatorInitials)) {
                    holder.tvCreator.setBackgroundColor(ItemUtils.getInitialsColor(item.creatorInitials));
                    holder.tvCreator.setText(item.creatorInitials);
                    holder.tvCreator.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCreator.setVisibility(View.GONE);
                }

                // Listeners are rebound on every bind because a recycled row may now show a
                // different item.
                bindItemClick(view, item);
                bindItemLongClick(view, item);
                bindItemCheck(view, item);
                updateFavoriteIndicator(holder.imageViewSync, item);
                updateItemView(view, item);
                addOrRemoveHighlightedView((ViewGroup) view, item);
            }
        }

        /*
         * ************************************************************
         * 
         * ViewHolder
         * ************************************************************
         */

        private class FileViewHolder {
            ImageView imageViewSync;

            ImageButton buttonCancel;

            View buttonGoTo;

            FastImageView imageViewIcon;

            Item item;

            View imageViewVersion;

            ProgressBar progressBarUpload;

            View selected;

            TextView textViewDetail;

            TextView textViewName;

            TextView tvCreator;

            @Override
            public String toString() {
                return "FileViewHolder{" +
                        "item=" + item +
                        '}';
            }
        }
    }

    /**
     * Grouped by Author adapter
     */
    private class ItemsByAuthorAdapter extends TwoWayGridSectionAdapter<Item, ItemCreator> {

        public ItemsByAuthorAdapter(final BaseAdapter baseAdapter) {
            // The row count is the grid height divided by one row pitch. Example: a 900 px grid
            // with 130 px cells and 20 px spacing gives 900 / 150 = 6; the integer division drops
            // any partial row.
            super(baseAdapter, gridViewFiles.getHeight() / (listItemItemSpacing + listItemItemHeight));
        }

        @Override
        protected View getSpaceView(View convertView, final ViewGroup parent) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_space, parent, false);
            }
            return convertView;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        public void updateRowCount() {
            // Same division as the constructor, redone when an existing adapter is attached to a
            // new grid.
            mRowCount = gridViewFiles.getHeight() / (listItemItemSpacing + listItemItemHeight);
        }

        @Override
        protected ItemCreator getSectionForItem(final Item item) {
            // Items without a creator, or with one that is not initialized, get a null section.
            return item.creator != null && !item.creator.isNotInitialized() ? item.creator : null;
        }

        @Override
        protected View getSectionView(final ItemCreator section, View convertView, final ViewGroup parent) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();

            // Section cells are inflated only when no recycled view is passed, and their holder is
            // cached in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_author, parent, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.textViewMain = convertView.findViewById(R.id.textViewMain);
                holder.textViewSecond = convertView.findViewById(R.id.textViewSecond);
                holder.textViewInitials = convertView.findViewById(R.id.textViewInitials);
                convertView.setTag(holder);
            }

            holder.textViewInitials.setText(section.initials);

            // With neither name, the email becomes the main line and the second line is hidden.
            // Otherwise the main line holds whichever names exist, joined by a space when both are
            // present, and the email moves to the second line.
            if (section.firstName == null && section.lastName == null) {
                holder.textViewMain.setText(section.email);
                holder.textViewSecond.setVisibility(View.GONE);
            } else {
                holder.textViewMain.setText(section.firstName == null ? section.lastName
                        : section.lastName == null ? section.firstName
                        : section.firstName + " " + section.lastName);
                holder.textViewSecond.setText(section.email);
                holder.textViewSecond.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textViewMain;

            TextView textViewSecond;

            TextView textViewInitials;
        }
    }
}
