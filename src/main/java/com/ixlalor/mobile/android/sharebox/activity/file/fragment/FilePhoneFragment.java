/*
 * Shows a directory's contents or a search result as a list in a phone layout, with the rows held
 * by an inner BaseAdapter. Directory loads arrive in onItemLoaded as database and service batches,
 * which are joined, sorted and written into the adapter. Search results arrive in onSearchLoaded.
 * After each load the list or an empty/loading panel is shown. A tap opens a folder, plays audio,
 * opens a slideshow or opens the file, and a long press starts a selection handled by a contextual
 * action mode. A transfer-service listener is registered in onViewCreated and removed in
 * onDestroyView. It updates upload progress bars, swaps in finished items and drops stopped ones,
 * posting each UI change through the inherited handler. State such as selectedItems,
 * currentParentItem, contextStack and itemSortType is inherited and shared with the superclass.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.PhoneFragmentInterface;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.ItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.SearchItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Phone list view of the inherited FileFragment state; selection, sorting and context navigation
 * logic live partly in the superclass.
 */
public class FilePhoneFragment extends FileFragment implements PhoneFragmentInterface {

  /**
   * When non-null, getParentName shows this text in the header instead of the root item's own
   * name.
   */
  protected String parentRootName;

  // ////////////////////////////////////////////////////////////
  // Fields.
  // ////////////////////////////////////////////////////////////

  protected Integer directoryEmptyMsg;

  // UI.
  private ItemsAdapter itemsAdapter;
  /**
   * Message text inside linearLayoutEmpty, used for the empty, loading, searching and
   * no-connection states.
   */
  private TextView textViewMsg;
  private LinearLayout linearLayoutEmpty;
  private TextView textViewCurrentDir;
  private ListView listViewItems;
  /**
   * Created anew in every onViewCreated and removed in onDestroyView, so the service never holds a
   * listener bound to a destroyed view.
   */
  private FileTransferService.SimpleOnItemUploadListener itemUploadListener;

  // ////////////////////////////////////////////////////////////
  // Implements ItemActionFragment.
  // ////////////////////////////////////////////////////////////

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Indique qu'un menu spécifique est disponible pour le ActionBar.
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the properties screen reloads the current context, picking up changes
    // made there.
    if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_PROPERTIES)) {
      reloadContext(contextStack.current());
    }
  }

  @Override
  protected boolean backContext() {
    final boolean returnValue = super.backContext();

    // Menu visibility depends on the context (for example the add menu is hidden in search), so it
    // is rebuilt after stepping back.
    requireActivity().invalidateOptionsMenu();

    return returnValue;
  }

  /**
   * Uploading rows are placeholders that cannot be selected, so they are subtracted: 5 rows with 2
   * uploading gives 3. isAllSelected compares the selection against this count.
   */
  protected int countAllItems() {
    int size = itemsAdapter.items.size();
    for (final Item item : itemsAdapter.items) {
      if (item.localState == ItemLocalState.UPLOADING) {
        size--;
      }
    }
    return size;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.file_fragment_menu, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_file, container, false);
  }

  @Override
  public void onDestroyView() {
    // Finishing the action mode can empty the selection, so a copy is taken first and added back.
    // The selection then survives view recreation, and initializeSelectionActionMode can restart
    // the mode.
    if (mSelectionActionMode != null) {
      // Restore temporally cleared selection
      final HashSet<Item> selectedItemsCopy = new HashSet<>(selectedItems);
      mSelectionActionMode.finish();
      selectedItems.addAll(selectedItemsCopy);
    }

    // Detach from the transfer service before the views go away, so no callback touches them
    // afterwards.
    mOperationService.removeOnUploadItemListener(itemUploadListener);
    super.onDestroyView();
  }

  @Override
  protected void onItemLoaded(final List<Item> itemsFromDB, final List<Item> itemsFromService, final boolean finish) {
    textViewCurrentDir.setText(getParentName(currentParentItem));

    // On affiche d'abord les items de la base, puis on complete avec ceux du
    // backend
    final List<Item> items = ListUtils.join(itemsFromDB, itemsFromService);
    // The whole joined list is sorted by itemSortType and replaces the adapter contents, so each
    // partial batch redraws the entire list.
    sortItems(items);
    itemsAdapter.populate(items);

    // When loading has finished, show the list or the empty message. While still loading with no
    // rows yet, show the loading panel. Otherwise show the partial list.
    if (finish) {
      showHideEmptyView();
    } else if (itemsAdapter.isEmpty()) {
      showItemLoadingView();
    } else {
      hideEmptyView();
    }

    // Runs after populate so that indexOf can find an item waiting to be highlighted among the new
    // rows.
    highlightItemIfNecessary();
  }

  @Override
  protected void onItemSelectionChanged(final boolean setupList) {
    // Nulling the field after finish marks selection mode as off, which the click handlers, go-to
    // buttons and menu checks rely on.
    if (selectedItems.isEmpty()) {
      if (mSelectionActionMode != null) {
        mSelectionActionMode.finish();
        mSelectionActionMode = null;
      }
    } else {
      // Need to show actionMode
      if (mSelectionActionMode == null) {
        // Start the CAB using the ActionMode.Callback defined above
        mSelectionActionMode = ((AppCompatActivity) requireActivity())
            .startSupportActionMode(mSelectionActionModeCallback);
      }
      // The title is the selection count, e.g. three selected items show "3". invalidate refreshes
      // the action mode's menu for the new selection.
      mSelectionActionMode.setTitle((selectedItems != null) ? "" + selectedItems.size() : "");
      mSelectionActionMode.invalidate();
    }

    // Redraws rows so the selected and normal icons match the new selection.
    if (setupList) {
      itemsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * In selection mode a tap only toggles the item. Otherwise a file goes through three handlers in
   * turn, audio playback, then slideshow, then openItem, and each is tried only if the one before
   * returned false.
   */
  public void onListViewItemsItemClick(final Item item) {
    if (mSelectionActionMode == null) {
      if (item.isDir) {
        // activate after animation
        listViewItems.postDelayed(() -> loadItems(item),
            getResources().getInteger(android.R.integer.config_shortAnimTime));
      } else {
        // Play mp3
        boolean done = play(item, ItemUtils.getAudioItems(getAllItems()));

        // Open diaporama
        if (!done) {
          // In a search context the slideshow source also carries the search id from the
          // SearchInfo stored on the current context.
          if (isCurrentContextSearchItem()) {
            final SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
            done = showDiaporama(new SearchItemDiaporamaSource(item, itemSortType, searchInfo.searchId));
          } else {
            done = showDiaporama(new ItemDiaporamaSource(item, itemSortType));
          }
        }

        // Open file or compatible app
        if (!done) {
          openItem(item);
        }
      }
    } else {
      selectOrDeselectItem(item, true);
    }
  }

  protected void onMenuSync() {
    startSyncItemsService();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The superclass gets the first chance at the menu item; only unhandled ids fall through to
    // the checks below.
    if (super.onOptionsItemSelected(item)) {
      return true;
    }
    final int itemId = item.getItemId();
    if (itemId == R.id.menu_add_file) {
      addFile();
      return true;
    }
    if (itemId == R.id.menu_add_media) {
      addMedia();
      return true;
    }
    if (itemId == R.id.menu_create_folder) {
      createDirectory();
      return true;
    }
    if (itemId == R.id.menu_sort_name) {
      handleSortMenu(item, ItemActionFragment.SortType.NAME);
      return true;
    }
    if (itemId == R.id.menu_sort_modification_date) {
      handleSortMenu(item, ItemActionFragment.SortType.DATE);
      return true;
    }
    if (itemId == R.id.menu_sort_type) {
      handleSortMenu(item, ItemActionFragment.SortType.TYPE);
      return true;
    }
    return false;
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Adding is offered only outside selection mode and search, and only while online. The sync
    // entry is always hidden and disabled.
    menu.findItem(R.id.menu_add).setVisible(
        (mSelectionActionMode == null) && !isCurrentContextSearchItem() && isOnline());
    menu.findItem(R.id.menu_search).setVisible(isOnline());
    menu.findItem(R.id.menu_launchsync).setVisible(false);
    menu.findItem(R.id.menu_launchsync).setEnabled(false);

    // Checks the sort entry that matches the current itemSortType so the menu reflects the active
    // order.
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
  }

  @Override
  protected void onSearchLoaded(final List<Item> items) {
    // Search results are shown in the order given, without the sortItems call used for directory
    // loads.
    itemsAdapter.populate(items);

    showHideSearchEmptyView();
  }

  @Override
  public void onSearchStart(final String query) {
    textViewCurrentDir.setText(getString(R.string.SEARCH_OF, query));
    // Rows from the previous directory are cleared so they do not show under the search header
    // while results load.
    itemsAdapter.clear();
    showSearchLoadingView();
    requireActivity().invalidateOptionsMenu();

    super.onSearchStart(query);
  }

  @Override
  public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views must be bound before any other step here uses them. The swipe layout is also given the
    // list to watch.
    bindViews();
    swipeRefreshLayout.setView(listViewItems);
    textViewCurrentDir.setBackgroundColor(getDarkCloudColor());
    bindListeners();

    // Initialize
    final boolean firstInit = itemsAdapter == null;
    initializeListViewItems();
    if (firstInit) {
      initializeView();
    }
    // Registered on every view creation to match the removal in onDestroyView.
    initializeBackgroundServiceListener();
    initializeSelectionActionMode();

    updateTextViewCurrentDir();
  }

  @Override
  protected void selectOrDeselectAll() {
    final ArrayList<Item> items = getAllItems();
    // Compared against getAllItems, which skips uploading rows: with 4 selectable rows and 4
    // selected, everything is cleared; with fewer selected, all 4 become selected.
    if (selectedItems.size() == items.size()) {
      // All are selected -> Uncheck ALL
      selectedItems.clear();
    } else {
      // Otherwise check all items
      selectedItems.clear();
      selectedItems.addAll(items);
    }

    onItemSelectionChanged(true);
  }

  /**
   * Liste les fichiers du répertoire courant.
   * 
   * @param directory
   *          dossier à lire
   */
  @Override
  public void loadItems(final Item directory) {
    // Clear views
    textViewCurrentDir.setText(getParentName(directory));
    hideEmptyView();
    // Rows are cleared only when moving to another directory (or to null); reloading the same
    // directory keeps them visible until new data replaces them.
    if ((directory == null) || !directory.equals(currentParentItem)) {
      itemsAdapter.clear();
    }

    super.loadItems(directory);
  }

  /**
   * Called when a directory load finishes and when an upload stop may have removed the last row.
   */
  public void showHideEmptyView() {
    if (itemsAdapter.isEmpty()) {
      showEmptyView(getDirectoryEmptyMessage());
    } else {
      hideEmptyView();
    }
  }

  public void showHideSearchEmptyView() {
    if (itemsAdapter.isEmpty()) {
      showEmptyView(R.string.SEARCH_NO_RESULT);
    } else {
      hideEmptyView();
    }
  }

  @Override
  protected boolean isAllSelected() {
    // Uploading rows cannot be selected, so "all" means every non-uploading row.
    return selectedItems.size() == countAllItems();
  }

  @Override
  protected boolean itemAlreadyExists(final String fileName) {
    // Used before creating a name; the comparison ignores case, so "Photo.JPG" matches
    // "photo.jpg", and uploading rows count too.
    if (isCurrentContextSearchItem()) {
      // Search list is not reliable
      return false;
    }
    for (final Item item : itemsAdapter.items) {
      if (item.name.equalsIgnoreCase(fileName)) {
        return true;
      }
    }

    return false;
  }

  public void bindListViewItemsLongClick() {
    // Returning true consumes the long press. Search rows never enter selection mode.
    listViewItems.setOnItemLongClickListener((adapterView, view, position, arg3) -> {
      // Do not select items in search folder
      if (isCurrentContextSearchItem()) {
        return true;
      }

      final Item item = itemsAdapter.getItem(position);

      // if the item is in upload, it is not to be taken into account in select mode
      if (item.id == null) {
        // A null id marks an uploading row. Returning false leaves the press unconsumed, so no
        // selection starts.
        return false;//LongClick is treated as a LongClick (View's state changes)
      }

      selectOrDeselectItem(item, true);

      return true;
    });
  }

  /**
   * Works on a copy so removing from it does not disturb the iteration over the adapter's list.
   */
  protected ArrayList<Item> getAllItems() {
    // Exclude uploading items
    final ArrayList<Item> items = new ArrayList<>(itemsAdapter.items);
    for (final Item item : itemsAdapter.items) {
      if (item.localState == ItemLocalState.UPLOADING) {
        items.remove(item);
      }
    }

    return items;
  }

  private void bindItemGoToClick(final View itemGoToButton, final Item item) {
    itemGoToButton.setOnClickListener(v -> {
      // disable click in selection mode
      if (mSelectionActionMode != null) {
        return;
      }

      // The parent is looked up by the item's parentId and falls back to the root item. If neither
      // exists the tap does nothing.
      Item parent = parentsById.get(item.parentId.intValue());
      if (parent == null) {
        parent = beanService.getRootItem();
      }

      if (parent != null) {
        // The item is marked before loading its parent so that onItemLoaded can scroll to it and
        // highlight it.
        setupHighlighted(item);
        loadItems(parent);
      }
    });
  }

  private void bindListeners() {
    listViewItems.setOnItemClickListener((parent, view, position, id) -> {
      // The tapped Item is read back through the list's adapter by position.
      final Item item = (Item) parent.getAdapter().getItem(position);
      onListViewItemsItemClick(item);
    });
  }

  private void bindViews() {
    linearLayoutEmpty = findView(R.id.linearLayoutEmpty);
    textViewMsg = findView(R.id.textViewMsg);
    listViewItems = findView(R.id.listViewItems);
    textViewCurrentDir = findView(R.id.textViewCurrentDir);
    swipeRefreshLayout = findView(R.id.swipeRefresh);
  }

  /**
   * The custom message, when set, replaces the default only at the root; subfolders always use
   * DIRECTORY_EMPTY.
   */
  private int getDirectoryEmptyMessage() {
    int emptyMessage = R.string.DIRECTORY_EMPTY;
    if (directoryEmptyMsg != null && isRoot(currentParentItem)) {
      emptyMessage = directoryEmptyMsg;
    }
    return emptyMessage;
  }

  /**
   * Finds the row view only if the item is on screen. Child indexes start at the first visible
   * position: with first = 10 and the item at 12, child 2 is returned. Returns null if it is off
   * screen or a lookup fails.
   */
  private View getItemView(final Item item) {
    View result = null;

    try {
      final int first = listViewItems.getFirstVisiblePosition();
      final int last = listViewItems.getLastVisiblePosition();

      for (int i = first; i <= last; i++) {
        if (item.equals(listViewItems.getItemAtPosition(i))) {
          result = listViewItems.getChildAt(i - first);
          break;
        }
      }
    } catch (final Exception e) {
      ShareBoxLogger.w(this, "error while retrieving view in list", e);
    }

    return result;
  }

  /**
   * Returns parentRootName for the root when it is set, otherwise the item's name, and null for a
   * null item that is not treated as root.
   */
  private String getParentName(final Item item) {
    String result;

    if ((parentRootName != null) && isRoot(item)) {
      result = parentRootName;
    } else if (item != null) {
      result = item.name;
    } else {
      result = null;
    }

    return result;
  }

  /**
   * Sets the sort type, then reloads: a search context reloads through the context stack, a
   * directory reloads from the database only.
   */
  private void handleSortMenu(final MenuItem item, final ItemActionFragment.SortType sortType) {
    item.setChecked(!item.isChecked());
    itemSortType = sortType;

    if (isCurrentContextSearchItem()) {
      reloadContext(contextStack.current());
    } else {
      loadItemsFromDB(currentParentItem);
    }
  }

  private void hideEmptyView() {
    linearLayoutEmpty.setVisibility(View.GONE);
    listViewItems.setVisibility(View.VISIBLE);
  }

  /**
   * highlightedItem is cleared once found so the highlight plays once. Scrolling is posted so the
   * list has laid out the new rows before setSelection.
   */
  private boolean highlightItemIfNecessary() {
    boolean result = false;

    if (highlightedItem != null) {
      final int position = itemsAdapter.items.indexOf(highlightedItem);
      if (position >= 0) {
        highlightedItem = null;
        listViewItems.post(() -> {
          listViewItems.setSelection(position);
          startHighlighAnimation();
        });
        result = true;
      }
    }

    return result;
  }

  private void initializeBackgroundServiceListener() {
    // Each callback first ignores events when no directory is shown, when the item is null or when
    // the item's parent is not the displayed directory. View changes are then posted and skipped
    // if the fragment has lost its activity or view.
    itemUploadListener = new FileTransferService.SimpleOnItemUploadListener() {

      @Override
      public void onItemUploadFinished(final Item item) {
        ShareBoxLogger.d(this, "onItemUploadFinished");
        if ((currentParentItem == null) || (item == null)) {
          return;
        }

        // Is the Item displayed?
        if (!(currentParentItem.id.equals(item.parentId))) {
          return;
        }

        handler.post(() -> {
          if ((getActivity() == null) || (getView() == null)) {
            return;
          }

          // replaceItem finds the placeholder by equals, so the finished item must equal the
          // uploading one to replace it.
          itemsAdapter.replaceItem(item);
          updateItemView(item);
        });
      }

      @Override
      public void onItemUploadProgress(final Item item, final Long totalSize, final Long byteSent) {
        if ((currentParentItem == null) || (item == null)) {
          return;
        }

        if (!(currentParentItem.id.equals(item.parentId))) {
          return;
        }

        final View itemView = getItemView(item);
        if (itemView != null) {
          final ProgressBar progressBar = itemView.findViewById(R.id.progressBarUpload);

          handler.post(() -> {
            if ((getActivity() == null) || (getView() == null)) {
              return;
            }

            // The bar's max is the total byte count, scaled down to fit an int, so progress reads
            // as bytes sent out of the total.
            if (progressBar != null) {
              progressBar.setVisibility(View.VISIBLE);
              progressBar.setIndeterminate(false);
              final int[] sizes = FormatUtils.transformSizeToInts(byteSent, totalSize);
              progressBar.setProgress(sizes[0]);
              progressBar.setMax(sizes[1]);
            }
          });
        }
      }

      @Override
      public void onItemUploadStopped(final Item item) {
        if ((currentParentItem == null) || (item == null)) {
          return;
        }

        // Is the Item displayed?
        if (!(currentParentItem.id.equals(item.parentId))) {
          return;
        }

        handler.post(() -> {
          if ((getActivity() == null) || (getView() == null)) {
            return;
          }

          // The stopped upload's row is dropped, and the empty message is rechecked in case it was
          // the last row.
          itemsAdapter.removeItem(item);
          showHideEmptyView();
        });
      }

      // Rebinds just the visible row of the finished item rather than relying only on the full
      // list refresh.
      private void updateItemView(final Item item) {
        final View view = getItemView(item);
        if (view == null) {
          return;
        }

        itemsAdapter.updateView(view, item);
      }
    };
    mOperationService.addOnUploadItemListener(itemUploadListener);
  }

  private void initializeListViewItems() {
    // Initialize ListView and its adapter.
    if (itemsAdapter == null) {
      // Created once and kept across view recreation, so loaded rows are still there when the view
      // is rebuilt.
      itemsAdapter = new ItemsAdapter();
    }
    listViewItems.setAdapter(itemsAdapter);

    // Chooses between the search and directory empty messages for the restored contents.
    if (isCurrentContextSearchItem()) {
      showHideSearchEmptyView();
    } else {
      showHideEmptyView();
    }

    bindListViewItemsLongClick();
  }

  private void initializeSelectionActionMode() {
    if (selectedItems != null && !selectedItems.isEmpty()) {
      // Posted so the list is attached before the action mode is restored for a selection kept
      // from the previous view.
      listViewItems.post(() -> onItemSelectionChanged(true));
    }
  }

  /**
   * Offline, the no-connection text replaces whatever message was asked for.
   */
  private void showEmptyView(final int emptyMsg) {
    if (!isOnline()) {
      textViewMsg.setText(R.string.NO_CONNECTION);
    } else {
      textViewMsg.setText(emptyMsg);
    }

    linearLayoutEmpty.setVisibility(View.VISIBLE);
    listViewItems.setVisibility(View.GONE);
  }

  private void showItemLoadingView() {
    textViewMsg.setText(R.string.LOADING);
    linearLayoutEmpty.setVisibility(View.VISIBLE);
    listViewItems.setVisibility(View.GONE);
  }

  private void showSearchLoadingView() {
    textViewMsg.setText(R.string.SEARCHING);
    linearLayoutEmpty.setVisibility(View.VISIBLE);
    listViewItems.setVisibility(View.GONE);
  }

  /**
   * Selected rows show the check icon at full scale and opacity and hide the normal icon. Both are
   * always set, so a recycled row never keeps another item's state.
   */
  private void updateItemView(final View view, final Item item) {
    final View selectedIcon = view.findViewById(R.id.icon_selected);
    final View icon = view.findViewById(R.id.imageViewIcon);

    if (isItemSelected(item)) {
      selectedIcon.setScaleX(1f);
      selectedIcon.setScaleY(1f);
      selectedIcon.setAlpha(1f);

      icon.setScaleX(0f);
      icon.setScaleY(0f);
      icon.setAlpha(0f);
    } else {
      // Normal icon
      icon.setScaleX(1f);
      icon.setScaleY(1f);
      icon.setAlpha(1f);

      selectedIcon.setScaleX(0f);
      selectedIcon.setScaleY(0f);
      selectedIcon.setAlpha(0f);
    }
  }

  /**
   * In a search context the header shows the query stored in the SearchInfo; otherwise it shows
   * the current directory's name.
   */
  private void updateTextViewCurrentDir() {
    if (isCurrentContextSearchItem()) {
      final SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
      textViewCurrentDir.setText(getString(R.string.SEARCH_OF, searchInfo.searchQuery));
    } else {
      textViewCurrentDir.setText(getParentName(currentParentItem));
    }
  }

  /**
   * Holds the rows in display order. Every change method calls notifyDataSetChanged so the
   * ListView redraws.
   */
  private class ItemsAdapter extends BaseAdapter {
    private List<Item> items = new ArrayList<>();

    public void clear() {
      items.clear();
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Item getItem(final int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
      final Item item = getItem(position);
      // The row id comes from the item's id() method rather than its position.
      return item.id();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      // Reuses a recycled row when the list offers one; otherwise a new row is inflated.
      final View view = (convertView != null) ? convertView : requireActivity().getLayoutInflater()
          .inflate(R.layout.listitem_item, parent, false);

      updateView(view, getItem(position));

      return view;
    }

    /**
     * Replaces the contents rather than appending, so each call shows exactly the list passed in.
     */
    public void populate(final List<Item> newItems) {
      items.clear();
      items.addAll(newItems);

      notifyDataSetChanged();
    }

    public boolean removeItem(final Item item) {
      final boolean removed = items.remove(item);

      if (removed) {
        notifyDataSetChanged();
      }

      return removed;
    }

    public void replaceItem(final Item item) {
      final int index = items.indexOf(item);

      if (index >= 0) {
        // Keep in cache
        final Item oldItem = items.get(index);
        if ((oldItem.thumbnail != null) && oldItem.thumbnail.startsWith("file://")
            && (item != null) && (item.thumbnail == null)) {
          item.thumbnail = oldItem.thumbnail;
        }
        items.set(index, item);
        notifyDataSetChanged();
      }
    }

    /**
     * The view holder is cached in the row's tag, so the child lookups run only the first time a
     * row view is bound.
     */
    public void updateView(final View view, final Item item) {
      ItemViewHolder holder = (ItemViewHolder) view.getTag();
      // Create UI holder and bind
      if (holder == null) {
        holder = new ItemViewHolder();
        holder.textViewName = view.findViewById(R.id.textViewName);
        holder.imageViewIcon = view.findViewById(R.id.imageViewIcon);
        holder.textViewDetail = view.findViewById(R.id.textViewDetail);
        holder.progressBarUpload = view.findViewById(R.id.progressBarUpload);
        holder.buttonCancel = view.findViewById(R.id.buttonCancel);
        holder.imageViewMultiple = view.findViewById(R.id.imageViewMultiple);
        holder.buttonGoTo = view.findViewById(R.id.buttonGoTo);
        holder.imageViewSyncState = view.findViewById(R.id.imageViewSyncState);
        holder.tvCreator = view.findViewById(R.id.creator);

        view.setTag(holder);
      }

      // Cancel any pending image loading for this view
      advImageLoader.cancelImageLoading(holder.imageViewIcon);

      // Hide go to button by default, only shown for files in search
      holder.buttonGoTo.setVisibility(View.GONE);

      if (item.isDir) {
        // workaround: do not show file count in search folder
        if (isCurrentContextSearchItem()) {
          holder.textViewDetail.setVisibility(View.GONE);
        } else {
          holder.textViewDetail.setVisibility(View.VISIBLE);
        }
        holder.progressBarUpload.setVisibility(View.GONE);
        holder.buttonCancel.setVisibility(View.GONE);
        holder.textViewName.setVisibility(View.VISIBLE);
        holder.imageViewMultiple.setVisibility(View.GONE);

        holder.imageViewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.imageViewIcon.setImageResource(ItemUtils.getItemIconResource(item));
        holder.textViewDetail.setText(ItemUtils.directoryDetails(getActivity(), item));
      } else {
        holder.textViewDetail.setVisibility(View.VISIBLE);
        if (isCurrentContextSearchItem()) {
          holder.progressBarUpload.setVisibility(View.GONE);
          holder.buttonCancel.setVisibility(View.GONE);
          // In search the go-to button appears only while nothing is selected.
          holder.buttonGoTo.setVisibility(selectedItems.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
          // progress bar and cancel button
          if (item.localState == ItemLocalState.UPLOADING) {
            holder.progressBarUpload.setVisibility(View.VISIBLE);
            holder.progressBarUpload.setProgress(0);
            holder.buttonCancel.setVisibility(View.VISIBLE);
            holder.textViewDetail.setVisibility(View.GONE);
          } else {
            holder.progressBarUpload.setVisibility(View.GONE);
            holder.buttonCancel.setVisibility(View.GONE);
            holder.textViewDetail.setVisibility(View.VISIBLE);
          }
          // The cancel click is rebound for every non-search file row, whether or not it is
          // uploading.
          bindItemCancelClick(holder.buttonCancel, item);
        }

        holder.imageViewMultiple.setVisibility((item.isVersioned) ? View.VISIBLE : View.GONE);
        holder.textViewDetail.setText(ItemUtils.fileDetails(getActivity(), item));
        advImageLoader.displayImage(item.thumbnail, item, holder.imageViewIcon, ItemUtils.getItemIconResource(item),
            false, true);
      }

      holder.textViewName.setText(ItemUtils.colorizeFileName(getActivity(), item));

      // Sync state icon
      if (item.hasSyncState() && !isCurrentContextSearchItem()) {
        holder.imageViewSyncState.setVisibility(View.VISIBLE);
        final int resource = ItemUtils.getSyncStateIcon(item);
        Drawable drawable = getResources().getDrawable(resource);
        // Synced icons are tinted with the cloud color. mutate gives this drawable its own state
        // so the tint does not reach other users of the same resource.
        if (item.syncState == SyncState.SYNCED) {
          drawable = DrawableCompat.wrap(drawable).mutate();
          DrawableCompat.setTint(drawable, getResources().getColor(R.color.cloud));
        }
        holder.imageViewSyncState.setImageDrawable(drawable);
      } else {
        holder.imageViewSyncState.setVisibility(View.GONE);
      }

      // Initials appear only for items whose creator is known not to be the user. A null
      // creatorIsMe or empty initials hide the label.
      if ((item.creatorIsMe != null) && !item.creatorIsMe && !TextUtils.isEmpty(item.creatorInitials)) {
        holder.tvCreator.setBackgroundColor(ItemUtils.getInitialsColor(item.creatorInitials));
        holder.tvCreator.setText(item.creatorInitials);
        holder.tvCreator.setVisibility(View.VISIBLE);
      } else {
        holder.tvCreator.setVisibility(View.GONE);
      }

      // Bind behavior and highlighted view
      updateItemView(view, item);
      bindItemCheck(view, item);
      final View goToButton = holder.buttonGoTo;
      bindItemGoToClick(goToButton, item);
      // Selection, go-to and highlight state are bound last, after the row content is filled in.
      addOrRemoveHighlightedView((ViewGroup) view, item);
    }

    /**
     * Caches a row's child views so recycled rows need no repeated lookups.
     */
    private class ItemViewHolder {
      TextView textViewName;
      ImageView imageViewIcon;
      TextView textViewDetail;
      ProgressBar progressBarUpload;
      ImageButton buttonCancel;
      ImageView imageViewMultiple;
      View buttonGoTo;
      ImageView imageViewSyncState;
      TextView tvCreator;
    }
  }
}
