/*
 * Shows the contents of one folder and keeps a navigation stack of folder, quick-search and search
 * contexts, and it drives item selection, uploads and item actions. Navigation goes through
 * loadItems, which cancels pending work, pushes a context token, reads directory and file rows
 * from the local database in the background and then fetches from the server. The server items are
 * merged into the local store, and the rows are read again. A search pushes its own token, runs on
 * the server or on the local database, and caches its results under a random search id so
 * reloadContext can show them again. The selection lives in selectedItems and drives an action
 * mode whose menu entries depend on the selection and on connectivity. Uploads come from the media
 * browser activity or the system document picker; they are checked for size, name length and
 * readability before sendFiles gets them.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.collection.SparseArrayCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.browser.BrowserMediaActivity;
import com.ixlalor.mobile.android.sharebox.activity.browser.BrowserMediaFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.version.VersionsActivity;
import com.ixlalor.mobile.android.sharebox.activity.move.MoveActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.SearchItemsResult;
import com.ixlalor.mobile.android.sharebox.model.context.ContextStack;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.model.search.Search;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.ui.dialog.CreateDirectoryDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.dialog.RenameItemDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.FragmentExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.PermissionsExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

/**
 * Base folder-browsing fragment: the empty hooks onItemLoaded, onSearchLoaded,
 * onItemSelectionChanged and selectOrDeselectAll, and isAllSelected's fixed false, are left for
 * subclasses that render the list.
 */
public class FileFragment extends ItemActionFragment {

    /**
     * Argument key for the folder to open first; onCreate ignores a value of -1, so -1 means "no
     * start folder".
     */
    public static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";

    /**
     * Request code for BrowserMediaActivity; onActivityResult routes its OK result to
     * onBrowserFileActivityResult.
     */
    private static final int REQUEST_CODE_FILE_SELECTED = 1;

    /**
     * History of contexts: backContext pops it, and reloads and refreshes read its current token
     * to decide what to show.
     */
    protected ContextStack contextStack;

    /**
     * Folder whose contents are shown, null until the first loadItems; uploads, directory creation
     * and the sync rule use it as their parent.
     */
    @Nullable
    protected Item currentParentItem;
    /**
     * Start folder id taken from the arguments, or -1; initializeView uses it once and then resets
     * it to -1, so later refreshes rebuild from contextStack instead.
     */
    private int mParentId;
    /**
     * Pending local read started by loadItemsFromDB; it is set back to null when it completes, and
     * loadItems and onDestroyView cancel it.
     */
    protected AsyncTask<Void, Void, List<Item>[]> asyncTaskLoadItemsFromDB;
    /**
     * Background merge of server results into the local store; loadItems cancels it so a stale
     * merge never triggers a reload.
     */
    protected AsyncTask<Void, Void, Void> asyncTaskDiffItems;

    /**
     * Handles of the running listing and search requests, kept so that each new load or search can
     * cancel the previous one first.
     */
    private Operation getItemsOperation;
    private Operation searchItemsOperation;

    /**
     * Built in onViewCreated from the user's locale settings and used when file detail text is
     * built, so they must exist before loadItemsFromDB runs.
     */
    protected DateFormat mDateFormat;
    protected DateFormat mTimeFormat;
    protected HackySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the looper of the thread that constructs the fragment.
     */
    protected Handler handler = new Handler();

    /**
     * Action mode that shows the selection menu; it is null when no selection mode is open.
     */
    protected ActionMode mSelectionActionMode;
    /**
     * Currently checked items; membership, toggling and the copies handed to actions all rely on
     * Item equality.
     */
    protected HashSet<Item> selectedItems = new HashSet<>();
    /**
     * Item that the overlay in highlightedView belongs to, set through setupHighlighted, for
     * example for a newly created folder.
     */
    protected @Nullable
    Item highlightedItem;
    /**
     * Full-size coloured overlay that is created lazily; its tag names the item whose row
     * container should hold it.
     */
    protected View highlightedView;
    /** parents of last searched items display. Can be used to quickly get parent of a searched item */
    protected SparseArrayCompat<Item> parentsById = new SparseArrayCompat<>();

    /**
     * The document-picker launcher is registered here because AndroidX requires
     * registerForActivityResult to be called before the fragment is created.
     */
    public FileFragment() {
        this.contextStack = new ContextStack();
        this.mParentId = -1;
        getMultipleDocumentsLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenMultipleDocuments(),
            uriList -> {
                // A URI that cannot be copied into the cache is logged and skipped, so the
                // remaining picked files are still uploaded.
                List<File> files = new ArrayList<>();
                for (Uri uri : uriList) {
                    try {
                        files.add(getFileFromUri(uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // If no file could be copied, or the list was empty, checkAndSendFiles returns at
                // once; otherwise the files go to the folder currently shown.
                checkAndSendFiles(currentParentItem, files);
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle, a missing key or a stored -1 all leave mParentId at -1, so
        // initializeView falls back to the context stack or the root.
        final Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_PARENT_ID)) {
            final int intExtra = args.getInt(EXTRA_PARENT_ID);
            if (intExtra != -1) {
                mParentId = intExtra;
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This class never assigns swipeRefreshLayout, so it must already be set when this
        // callback runs.
        swipeRefreshLayout.setColorSchemeResources(R.color.cloud, R.color.share);
        // Pull-to-refresh ends in initializeView, which reloads whatever the current context token
        // describes.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Date and time formats follow the device's locale and 12/24-hour settings.
        mDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only RESULT_OK results are routed by request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FILE_SELECTED) {
                onBrowserFileActivityResult(data);
            }
            // REQUEST_CODE_MOVE is the one moveItems starts MoveActivity with. Both this result and
            // REQUEST_CODE_DIAPORAMA reload the current context.
            if (requestCode == REQUEST_CODE_DIAPORAMA) {
                onDiaporamaActivityResult();
            }
            if (requestCode == REQUEST_CODE_MOVE) {
                onMoveActivityResult();
            }
        }

    }
    /**
     * After a slideshow returns, the current context is reloaded because its items may have
     * changed.
     */
    private void onDiaporamaActivityResult() {
        reloadContext(contextStack.current());
    }

    /**
     * A move changes the contents of the shown folder, so the current context is loaded again from
     * the database and the server.
     */
    private void onMoveActivityResult() {
        reloadContext(contextStack.current());
    }

    /**
     * A true result from the helper means the browser can open right away; otherwise the flow
     * continues in requestMediaLocationPermissionLauncher's callback.
     */
    private void askToAccessMediaLocation() {
        if (PermissionsExtensionKt.requestAccessMediaLocationPermission(requireActivity(), requestMediaLocationPermissionLauncher)) {
            openBrowserMediaSelector();
        }
    }

    /**
     * Second step of the media flow: a grant opens the media browser, and a refusal goes to the
     * shared read-permission-denied handler.
     */
    private final ActivityResultLauncher<String> requestMediaLocationPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        isGranted -> {
            if (isGranted) {
                openBrowserMediaSelector();
            } else {
                PermissionsExtensionKt.handleReadPermissionDenied(requireActivity());
            }
        }
    );
    /**
     * First step of the media flow: once read storage is granted, it moves on to the media
     * location permission before the browser opens.
     */
    private final ActivityResultLauncher<String> addMediaReadPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        isGranted -> {
            if (isGranted) {
                askToAccessMediaLocation();
            } else {
                PermissionsExtensionKt.handleReadPermissionDenied(requireActivity());
            }
        }
    );

    /**
     * Uses the request-code API, so the picked files arrive in onActivityResult and not in a
     * launcher callback.
     */
    private void openBrowserMediaSelector() {
        final Intent intent = new Intent(getActivity(), BrowserMediaActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FILE_SELECTED);
    }

    /**
     * Permission step of the plain-file flow: a grant opens the system document picker.
     */
    private final ActivityResultLauncher<String> addFileRequestPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        isGranted -> {
            if (isGranted) {
                openBrowserFileSelector();
            } else {
                PermissionsExtensionKt.handleReadPermissionDenied(requireActivity());
            }
        }
    );

    /**
     * Assigned in the constructor; its callback copies each picked document into the cache and
     * uploads the copies to currentParentItem.
     */
    ActivityResultLauncher<String[]> getMultipleDocumentsLauncher;

    private void openBrowserFileSelector() {
        getMultipleDocumentsLauncher.launch(new String[]{"application/*", "text/*"});
    }

    @Override
    public boolean onBackPressed() {
        return backContext();
    }

    /**
     * A null token means there is no earlier context, and false tells the caller that the back
     * press was not consumed; otherwise the selection is dropped and the earlier context is shown
     * again.
     */
    protected boolean backContext() {
        final ContextToken contextToken = contextStack.back();
        if (contextToken == null) {
            return false;
        } else {
            clearSelection();
            // For item tokens, reloadContext goes through loadItems, which pushes that item onto
            // the stack again as a plain item token.
            reloadContext(contextToken);
            return true;
        }
    }

    /**
     * Reloads the shown folder so favourite/sync markers reflect the new state; reloadItems does
     * nothing while no folder has been loaded.
     */
    @Override
    public void onFavoritesNeedSync() {
        super.onFavoritesNeedSync();
        // refresh view
        reloadItems();
    }

    /**
     * Reloads the current context so deleted rows disappear, then empties the selection.
     */
    @Override
    protected void onItemDeleted(Collection<Item> deletedItems) {
        reloadContext(contextStack.current());
        clearSelection();
    }

    /**
     * Cancels both network requests and interrupts the local read, so no result lands after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOperationService.cancelOperation(searchItemsOperation);
        mOperationService.cancelOperation(getItemsOperation);
        if (asyncTaskLoadItemsFromDB != null) {
            asyncTaskLoadItemsFromDB.cancel(true);
        }

        if (mSelectionActionMode != null) {
            // make copy because calling finish empty selectedItems
            final HashSet<Item> itemsSelectionBeforeFinish = new HashSet<>(selectedItems);
            mSelectionActionMode.finish();
            // Re-adding the copied items keeps the selection in selectedItems after the view is
            // destroyed.
            selectedItems.addAll(itemsSelectionBeforeFinish);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////
// mSelectionActionMode
///////////////////////////////////////////////////////////////////////////////////////////
    protected final ActionMode.Callback mSelectionActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (menu.size() == 0) {
                final MenuInflater inflater = requireActivity().getMenuInflater();
                inflater.inflate(R.menu.selection_menu, menu);
            }
            updateSelectionModeMenu(menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action takes a copy of the selection or its ids before mode.finish(), because
            // finishing runs onDestroyActionMode, and its clearSelection empties selectedItems.
            switch (item.getItemId()) {
                case R.id.menu_download:
                    download(ItemUtils.copy(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_share:
                    shareByMailItem(ItemUtils.copy(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_sharelink:
                    shareByLinkItem(ItemUtils.toItemIds(selectedItems), ShareByLinkOperation.ShareLinkType.ITEM);
                    mode.finish();
                    break;
                case R.id.menu_sharelink_social:
                    shareByLinkSocial(ItemUtils.toItemIds(selectedItems), ShareByLinkOperation.ShareLinkType.ITEM);
                    mode.finish();
                    break;
                case R.id.menu_delete:
                    delete(ItemUtils.copy(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_rename:
                    // Single-item actions (rename, open with, properties, versions) act on
                    // ItemUtils.first of the selection.
                    renameItem(ItemUtils.first(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_move:
                    moveItems(ItemUtils.copy(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_selectall:
                    // Select all keeps the mode open, so the user can continue acting on the new
                    // selection.
                    selectOrDeselectAll();
                    break;
                case R.id.menu_openwith:
                    openItem(ItemUtils.first(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_properties:
                    properties(ItemUtils.first(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_versions:
                    showVersions(ItemUtils.first(selectedItems));
                    mode.finish();
                    break;
                case R.id.menu_sync:
                    syncOrUnSyncItems(ItemUtils.copy(selectedItems));
                    mode.finish();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the mode by any route, including the back arrow, ends the selection.
            clearSelection();
        }

        // Download and open-with also work offline, but only when every selected item is a file
        // with a cached copy; the other actions need a connection, and rename, move and delete are
        // hidden while search results are shown.
        private void updateSelectionModeMenu(Menu menu) {
            menu.findItem(R.id.menu_download).setVisible(selectionAcceptDownloadFeature()&& (selectionFilesExists() || isOnline()));
            menu.findItem(R.id.menu_share).setVisible(selectionAcceptShareByMailFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink).setVisible(selectionAcceptShareByLinkFeature() && isOnline());
            menu.findItem(R.id.menu_sharelink_social).setVisible(selectionAcceptShareByLinkSocialFeature() && isOnline());
            menu.findItem(R.id.menu_properties).setVisible(selectionAcceptPropertiesFeature() && isOnline());
            menu.findItem(R.id.menu_rename).setVisible(selectionAcceptRenameFeature() && isOnline() && !isCurrentContextSearchItem());
            menu.findItem(R.id.menu_move).setVisible(selectionAcceptMoveFeature() && isOnline() && !isCurrentContextSearchItem());
            menu.findItem(R.id.menu_delete).setVisible(selectionAcceptDeleteFeature() && isOnline() && !isCurrentContextSearchItem());
            menu.findItem(R.id.menu_openwith).setVisible(selectionAcceptOpenWithFeature() && (selectionFilesExists() || isOnline()));
            menu.findItem(R.id.menu_versions).setVisible(selectionAcceptVersionsFeature() && isOnline());
            // The title switches to clear-selection when isAllSelected reports everything checked;
            // the default implementation returns false.
            menu.findItem(R.id.menu_selectall).setTitle(isAllSelected() ? R.string.CLEAR_SELECTION : R.string.SELECTALL);

            final MenuItem syncItem = menu.findItem(R.id.menu_sync);
            // Sync is always hidden in search results; elsewhere it depends on the selection and
            // on the current parent.
            if (!isCurrentContextSearchItem()) {
                final boolean acceptSyncFeature = selectionAcceptSyncFeature();
                syncItem.setVisible(acceptSyncFeature);
                if (acceptSyncFeature) {
                    updateMenuSyncStyle(syncItem);
                }
            } else {
                syncItem.setVisible(false);
            }
        }

        // If every selected item already has the sync state, the entry offers removal from
        // favourites; any mix offers adding.
        private void updateMenuSyncStyle(MenuItem syncItem) {
            if (ItemUtils.hasAllSyncState(selectedItems)) {
                syncItem.setTitle(R.string.MENU_REMOVE_FAVORITE);
                syncItem.setIcon(R.drawable.ic_action_mark_unsync_w);
            } else {
                syncItem.setTitle(R.string.MENU_ADD_FAVORITE);
                syncItem.setIcon(R.drawable.ic_action_marksync_w);
            }
        }
    };

    /**
     * These selectionAccept methods delegate to ItemUtils rules over selectedItems and can be
     * overridden to restrict the menu further.
     */
    protected boolean selectionAcceptPropertiesFeature() {
        return ItemUtils.acceptPropertiesFeature(selectedItems);
    }

    protected boolean selectionAcceptRenameFeature() {
        return ItemUtils.acceptRenameFeature(selectedItems);
    }

    protected boolean selectionAcceptDeleteFeature() {
        return ItemUtils.acceptDeleteFeature(selectedItems);
    }

    protected boolean selectionAcceptMoveFeature() {
        return ItemUtils.acceptMoveFeature(selectedItems);
    }

    protected boolean selectionAcceptShareByLinkFeature() {
        return ItemUtils.acceptShareByLinkFeature(selectedItems);
    }

    /**
     * The social-share entry uses the same rule as share by link.
     */
    protected boolean selectionAcceptShareByLinkSocialFeature() {
        return ItemUtils.acceptShareByLinkFeature(selectedItems);
    }

    protected boolean selectionAcceptShareByMailFeature() {
        return ItemUtils.acceptShareByMailFeature(selectedItems);
    }

    protected boolean selectionAcceptDownloadFeature() {
        return ItemUtils.acceptDownloadFeature(selectedItems);
    }

    protected boolean selectionAcceptOpenWithFeature() {
        return ItemUtils.acceptOpenWithFeature(selectedItems);
    }

    /**
     * Unlike the other rules, the sync rule also takes the current parent folder into account.
     */
    protected boolean selectionAcceptSyncFeature() {
        return ItemUtils.acceptSyncFeature(selectedItems, currentParentItem);
    }

    /**
     * Versions apply only when exactly one item is selected: an empty selection or a multiple
     * selection returns false, and otherwise the item's isVersioned flag decides.
     */
    protected boolean selectionAcceptVersionsFeature() {
        if (selectedItems.size() != 1) {
            return false;
        }
        return selectedItems.iterator().next().isVersioned;
    }

    /**
     * With this default, the menu title always offers select all.
     */
    protected boolean isAllSelected() {
        return false;
    }

    /**
     * A true result means read access is already granted, so the flow moves straight on to the
     * media location step; otherwise addMediaReadPermissionLauncher continues it.
     */
    protected void addMedia() {
        if (PermissionsExtensionKt.requestReadExtStoragePermission(requireActivity(), addMediaReadPermissionLauncher)) {
            askToAccessMediaLocation();
        }
    }

    /**
     * Same pattern as addMedia, but a grant leads to the system document picker for application
     * and text types.
     */
    protected void addFile() {
        if (PermissionsExtensionKt.requestReadExtStoragePermission(requireActivity(), addFileRequestPermissionLauncher)) {
            openBrowserFileSelector();
        }
    }

    /**
     * Does nothing here; the select-all menu entry has an effect only where a subclass overrides
     * this.
     */
    protected void selectOrDeselectAll() {
    }

    /**
     * Reads two extras: a set of picked entries, and a map from folder to the files chosen inside
     * it. Nothing picked ends here; only a folder map creates that folder and uploads its files;
     * picked entries are handled by their kind.
     */
    private void onBrowserFileActivityResult(final Intent data) {

        @SuppressWarnings("unchecked")
        final HashMap<File, Collection<File>> filesByFolder = (HashMap<File, Collection<File>>) data
                .getSerializableExtra(BrowserMediaFragment.EXTRA_FILES_WITH_PARENTS);
        @SuppressWarnings("unchecked")
        final HashSet<File> pickedFiles = (HashSet<File>) data.getSerializableExtra(BrowserMediaFragment.EXTRA_FILES);

        boolean noPickedFiles = pickedFiles == null || pickedFiles.isEmpty();
        boolean noFolderPicked = filesByFolder == null || filesByFolder.isEmpty();

        if (noPickedFiles && noFolderPicked)
            return;
        if (noPickedFiles) {
            // need to create the directory as well as files
            final File parent = filesByFolder.keySet().iterator().next();

            createDirectoryAndSendFiles(parent, filesByFolder.get(parent));

        } else {
            // Plain files go into the shown folder; a single directory is recreated by name under
            // the shown folder and its first-level files are uploaded into it; any other mix is
            // refused with a snackbar.
            switch (FileUtils.getCollectionType(pickedFiles)) {
                case ONLY_FILES:
                    checkAndSendFiles(currentParentItem, pickedFiles);
                    break;
                case ONE_DIR:
                    final File dir = pickedFiles.iterator().next();
                    createDirectoryAndSendFiles(dir, FileUtils.listFirstLevelFiles(dir));
                    break;
                case OTHER:
                    DesignSnackbarKt.longSnackbar(getView(), R.string.MSG_ERROR_FILE_SELECTION_NOT_ALLOWED);
                    break;
            }
        }

    }

    /**
     * Opens the name dialog; the public createDirectory(String, listener) overload creates the
     * folder and refreshes the shown folder afterwards.
     */
    protected void createDirectory() {

        final FragmentManager fragmentManager = getFragmentManager();
        CreateDirectoryDialogFragment dialog = CreateDirectoryDialogFragment.newInstance();
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, "create_dir");
    }

    public void createDirectory(String directoryName, final OperationResultListener<Item> onCreated) {
        createDirectory(directoryName, onCreated, true);
    }

    /**
     * parentItem is captured before the request, so the local folder record goes under the folder
     * that was current when creation started; currentParentItem must not be null here.
     */
    private void createDirectory(String directoryName, final OperationResultListener<Item> onCreated,
            final boolean refreshCurrentParent) {
        PopupUtils.waiting(this, getString(R.string.CREATING_DIRECTORY, directoryName));
        final Item parentItem = currentParentItem;
        mOperationService.createFolder(parentItem.id, directoryName, new BaseOperationResultListener<Item>() {
            @Override
            public void operationFailedDetailed(Operation operation, OperationException e, ErrorCodeUtils.ErrorCode errorCode) {
                super.operationFailedDetailed(operation, e, errorCode);
                // The warning helper returns false when it has no specific message for the error
                // code, and only then is the generic creation error shown.
                if (!advPopupManager.warning(getActivity(), errorCode)) {
                    DesignSnackbarKt.snackbar(getView(), R.string.MSG_ERROR_CREATING_FOLDER);
                }
            }

            @Override
            public void operationTerminated(Operation operation) {
                // Hides the waiting popup shown when the request started.
                super.operationTerminated(operation);
                PopupUtils.hideWaiting(FileFragment.this);
            }

            @Override
            public void operationFinished(Operation operation, Item result) {
                super.operationFinished(operation, result);
                DesignSnackbarKt.snackbar(getView(), R.string.MSG_SUCCESS_CREATE_FOLDER);
                // Records the new folder locally and marks it for the highlight overlay before any
                // reload, so the reloaded list can place the overlay on its row.
                beanService.createFolderItem(parentItem, result);
                setupHighlighted(result);
                if (refreshCurrentParent) {
                    // Reloads currentParentItem as it is now, which can differ from the captured
                    // parent if the user navigated away during the request.
                    loadItems(currentParentItem);
                }
                // The caller's listener runs last, after the local record exists, so
                // createDirectoryAndSendFiles can upload into the folder straight away.
                if (onCreated != null) {
                    onCreated.operationFinished(operation, result);
                }
            }
        });
    }

    /**
     * Opens the rename dialog for one item; the two-argument renameItem performs the request.
     */
    protected void renameItem(final Item item) {
        final FragmentManager fragmentManager = getFragmentManager();
        final RenameItemDialogFragment dialog = RenameItemDialogFragment.newInstance(item);
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, "rename_item");
    }

    /**
     * Rename an item.
     *
     * @param item    Item.
     * @param newName New name.
     */
    public void renameItem(Item item, final String newName) {
        // The termination callback hides the waiting popup and reloads the current context
        // whatever the outcome, so the list always matches the server afterwards.
        PopupUtils.waiting(this, R.string.RENAMING_ITEM);
        mOperationService.renameItem(item, newName, new BaseOperationResultListener<Item>() {
            @Override
            public void operationFailedDetailed(Operation operation, OperationException e, ErrorCodeUtils.ErrorCode errorCode) {
                super.operationFailedDetailed(operation, e, errorCode);
                if (!advPopupManager.warning(getActivity(), errorCode)) {
                    DesignSnackbarKt.snackbar(getView(), R.string.FAILED_TO_RENAME_ITEM);
                }
            }

            @Override
            public void operationTerminated(Operation operation) {
                super.operationTerminated(operation);
                PopupUtils.hideWaiting(FileFragment.this);
                reloadContext(contextStack.current());
            }

            @Override
            public void operationFinished(Operation operation, Item result) {
                // The confirmation text depends on whether the renamed item is a directory or a
                // file.
                if (result.isDir) {
                    DesignSnackbarKt.snackbar(getView(), R.string.DIRECTORY_RENAMED);
                } else {
                    DesignSnackbarKt.snackbar(getView(), R.string.FILE_RENAMED);
                }
                // Rename persisted item
                beanService.renameItem(result, newName);
                super.operationFinished(operation, result);
            }

        });
    }

    /**
     * Deletion always goes through a confirmation first; onItemDeleted then reloads the list and
     * empties the selection.
     */
    protected void delete(ArrayList<Item> listItem) {
        confirmDeletion(listItem);
    }

    protected void moveItems(ArrayList<Item> listItem) {
        // Moving is refused while the sync manager is busy and any moved item is marked for sync.
        if (ItemUtils.containsToSync(listItem) && syncManager.isBusy()) {
            DesignSnackbarKt.longSnackbar(getView(), R.string.CANNOT_PERFORM_ACTION_CAUSE_ITEMSYNC);
            return;
        }
        // MoveActivity gets the old parent and the items; its OK result comes back as
        // REQUEST_CODE_MOVE and reloads the current context.
        final Intent intent = new Intent(getActivity(), MoveActivity.class);
        intent.putExtra("EXTRA_OLD_PARENT_ITEM", currentParentItem);
        intent.putParcelableArrayListExtra("EXTRA_ITEMS_TO_MOVE", listItem);
        startActivityForResult(intent, REQUEST_CODE_MOVE);
    }

    /**
     * Opens the versions screen for one item, passing it as EXTRA_ITEM.
     */
    protected void showVersions(Item item) {
        final Intent intent = new Intent(getActivity(), VersionsActivity.class);
        intent.putExtra("EXTRA_ITEM", item);
        startActivityForResult(intent, REQUEST_CODE_VERSIONS);
    }

    protected void syncOrUnSyncItems(Collection<Item> items) {
        // After the sync state changes, the list is reloaded and the selection emptied.
        super.syncOrUnSyncItems(items, () -> {
            reloadContext(contextStack.current());
            clearSelection();
        });
    }

    /**
     * Picks what to show: a pending start folder first, then the root when the stack is empty,
     * then the current search, and otherwise the current folder.
     */
    protected void initializeView() {
        if (mParentId != -1) {
            loadItemsAndRebuildPath(mParentId);
            mParentId = -1;
        } else if (contextStack.isEmpty()) {
            loadItems(beanService.getRootItem());
        } else if (isCurrentContextSearchItem()) {
            // A search token is kept on the stack because reloadContext does not push it again.
            reloadContext(contextStack.current());
        } else {
            // The top token is removed because loadItems pushes it again; for example, a stack
            // [root, A] becomes [root] and then [root, A], so refreshing never makes the stack
            // deeper.
            reloadContext(contextStack.removeLast());
        }
    }

    /**
     * Listeners are notified, with finished set to true, only when something was actually removed.
     */
    protected void clearSelection() {
        if (!selectedItems.isEmpty()) {
            selectedItems.clear();
            onItemSelectionChanged(true);
        }
    }

    /**
     * Invalidating re-runs onPrepareActionMode, which recomputes the visibility of every menu
     * entry and the titles of select all and sync.
     */
    protected void invalidateSelectionActionMode() {
        if (mSelectionActionMode != null) {
            mSelectionActionMode.invalidate();
        }
    }

    /**
     * Callback after selection changed.
     *
     * @param finished 'true' if selection is terminated, 'false' otherwise.
     */
    protected void onItemSelectionChanged(boolean finished) {
    }

    /**
     * When the overlay's tag matches this row's item, the overlay is detached from its previous
     * parent first, since a view with a parent cannot be added elsewhere, then added at full size;
     * for any other item it is removed from this container in case the container held it earlier.
     */
    protected void addOrRemoveHighlightedView(ViewGroup container, Item item) {
        if (this.highlightedView != null && item.equals(highlightedView.getTag())) {
            final ViewGroup parent = (ViewGroup) highlightedView.getParent();
            if (parent != null) {
                parent.removeView(highlightedView);
            }
            container.addView(highlightedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (this.highlightedView != null) {
            container.removeView(highlightedView);
        }
    }

    protected void bindItemCancelClick(View view, final Item item) {
        // Cancels the item's background upload, then reloads only from the local database with
        // onlyItemsReload set, without a server fetch.
        view.setOnClickListener(v -> {
            mOperationService.cancelSendFileInBackground(item);
            loadItemsFromDB(currentParentItem, true, null);
        });
    }

    protected void bindItemCheck(View view, final Item item) {
        final View iconSwitcher = view.findViewById(R.id.icon_switcher);
        iconSwitcher.setOnClickListener(v -> {
            // Toggles the selection without finishing it; the return value says whether the item
            // is now selected and chooses the direction of the animation.
            boolean selected = selectOrDeselectItem(item, false);

            final View imageViewIcon = iconSwitcher.findViewById(R.id.imageViewIcon);
            final View iconSelected = iconSwitcher.findViewById(R.id.icon_selected);

            if (selected) {
                // Cross-fades and scales over 150 ms: the type icon shrinks to nothing while the
                // check mark grows to full size, and the reverse on deselection.
                imageViewIcon.animate()
                        .alpha(0.0f)
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(150)
                        .start();

                iconSelected.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(150)
                        .start();
            } else {
                imageViewIcon.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(150)
                        .start();

                iconSelected.animate()
                        .alpha(0.0f)
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setDuration(150)
                        .start();
            }
        });
    }

    /**
     * Items with a null id cannot be selected, and false is returned. Otherwise the item is
     * toggled: true means it was added, and false means it was removed.
     */
    protected boolean selectOrDeselectItem(Item item, boolean finish) {
        if (item.id == null) {
            return false;
        }

        boolean isNewlySelected = false;

        // The search view is collapsed whenever the selection changes.
        collapseSearch();
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
            isNewlySelected = true;
        }
        onItemSelectionChanged(finish);
        return isNewlySelected;
    }

    protected boolean isItemSelected(Item item) {
        return selectedItems.contains(item);
    }

    /**
     * True only when every selected item is a file with a copy in the private cache; a single
     * directory makes it false, and an empty selection gives true.
     */
    protected boolean selectionFilesExists() {
        for (Item item : selectedItems) {
            if (item.isDir || !mPathService.getPrivateCacheItemFile(item).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index 0 holds the directories and index 1 the files; loadItemsFromDB and its detail filling
     * rely on this order.
     */
    protected List<Item>[] getDirectoryAndFileItemsFromDB(Item parentItem) {
        return new List[]{beanService.getDirectoryItems(parentItem), beanService.getFileItems(parentItem)};
    }

    /**
     * The overlay is created once with the cloud colour and reused; tagging it with the item, or
     * with null, decides which row addOrRemoveHighlightedView gives it to.
     */
    public void setupHighlighted(@Nullable Item item) {
        this.highlightedItem = item;
        if (highlightedView == null) {
            highlightedView = new View(getActivity());
            highlightedView.setBackgroundResource(R.color.cloud);
        }
        highlightedView.setTag(item);
    }

    /**
     * Fades the overlay out over 400 ms, then detaches it and clears its tag, so later row binds
     * no longer attach it anywhere.
     */
    protected void startHighlighAnimation() {
        final ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(highlightedView, "alpha", 1.0f, 0.0f);
        fadeAnim.setDuration(400);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                final ViewGroup vGroup = (ViewGroup) highlightedView.getParent();
                if (vGroup != null) {
                    vGroup.removeView(highlightedView);
                }
                highlightedView.setTag(null);
            }
        });
        fadeAnim.start();
    }

    @Override
    public void onRefresh() {
        initializeView();
    }

    /**
     * Cancelling both pending requests first means only the latest listing or search can deliver
     * results.
     */
    protected void loadItemsFromServer(final Item parentItem) {
        // Update items from server
        mOperationService.cancelOperation(getItemsOperation);
        mOperationService.cancelOperation(searchItemsOperation);
        getItemsOperation = mOperationService.getItems(parentItem.id, new BaseOperationResultListener<List<Item>>() {
            @Override
            public void operationFailed(Operation operation, OperationException e) {
                // On failure, whatever the local database holds is shown and the refresh spinner
                // stops.
                super.operationFailed(operation, e);
                loadItemsFromDB(parentItem, true, null);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void operationFinished(Operation operation, final List<Item> items) {
                super.operationFinished(operation, items);

                // The merge writes to the local store, so it runs off the main thread; the list is
                // read again from the database only after the merge is done.
                asyncTaskDiffItems = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                            beanService.mergeItems(parentItem, items);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The spinner stops before the cancellation check, so it never stays on.
                        swipeRefreshLayout.setRefreshing(false);
                        if (isCancelled()) {
                            return;
                        }
                        loadItemsFromDB(parentItem, true, null);
                    }
                };
                asyncTaskDiffItems.execute();
            }

        });
    }

    /**
     * Both short overloads load with onlyItemsReload false, as for navigation into a folder.
     */
    protected void loadItemsFromDB(Item parentItem, Runnable runnable) {
        loadItemsFromDB(parentItem, false, runnable);
    }

    protected void loadItemsFromDB(Item parentItem) {
        loadItemsFromDB(parentItem, false, null);
    }

    /**
     * The detail text for directories and files is built in the background; onPostExecute then
     * hands both lists to onItemLoaded and runs onFinished afterwards.
     */
    protected void loadItemsFromDB(final Item parentItem, final boolean onlyItemsReload, final Runnable onFinished) {
        asyncTaskLoadItemsFromDB = new AsyncTask<Void, Void, List<Item>[]>() {

            private void fillItemsDetails(List<Item> items) {
                for (Item item : items) {
                    item.details = ItemUtils.fileDetails(getActivity(), item, mDateFormat, mTimeFormat);
                }
            }

            private void fillDirectoriesDetails(List<Item> items) {
                for (Item item : items) {
                    item.details = ItemUtils.directoryDetails(getActivity(), item);
                }
            }

            @Override
            protected List<Item>[] doInBackground(Void... params) {

                final List<Item>[] result = getDirectoryAndFileItemsFromDB(parentItem);
                fillDirectoriesDetails(result[0]);
                fillItemsDetails(result[1]);
                return result;
            }

            @Override
            protected void onPostExecute(List<Item>[] result) {
                // A result is dropped when the task was cancelled or the fragment is no longer
                // attached, and onFinished is then not run either.
                if (isCancelled() || getActivity() == null) {
                    // cancelled or detached from activity
                    return;
                }
                final List<Item> itemsDirectory = result[0];
                final List<Item> itemsFile = result[1];
                onItemLoaded(itemsDirectory, itemsFile, onlyItemsReload);
                if (onFinished != null) {
                    // loadItems passes the server fetch here, so the server request starts only
                    // after the local rows are on screen.
                    onFinished.run();
                }
                asyncTaskLoadItemsFromDB = null;
            }

        };
        asyncTaskLoadItemsFromDB.execute();
    }

    /**
     * Hook for subclasses: onlyItemsReload is true for reloads of the same folder (after a merge,
     * an upload or a cancel) and false for navigation.
     */
    protected void onItemLoaded(List<Item> itemsDirectory, List<Item> itemsFile, boolean onlyItemsReload) {

    }

    /**
     * Returns false for null; otherwise it compares against the configured root item id.
     */
    protected boolean isRoot(Item item) {
        return item != null && preferencesService.getConfig().rootItemId == item.id;
    }

    protected boolean isCurrentContextSearchItem() {
        return contextStack.currentType() == ContextToken.ContextTokenType.SEARCH_ITEM;
    }

    public void loadItems(Item item) {
        loadItems(item, false);
    }

    /**
     * A null parent is ignored. Otherwise all pending requests and local tasks are cancelled, so
     * their results can never overwrite the new folder, before the folder becomes current and a
     * token is pushed.
     */
    public void loadItems(final Item itemParent, final boolean quickSearch) {
        if (itemParent == null) {
            return;
        }
        collapseSearch();
        mOperationService.cancelOperation(searchItemsOperation);
        mOperationService.cancelOperation(getItemsOperation);
        if (asyncTaskLoadItemsFromDB != null) {
            // cancel(false) lets a running background step finish, but AsyncTask then skips
            // onPostExecute.
            asyncTaskLoadItemsFromDB.cancel(false);
            asyncTaskLoadItemsFromDB = null;
        }
        if (asyncTaskDiffItems != null) {
            asyncTaskDiffItems.cancel(false);
            asyncTaskDiffItems = null;
        }

        currentParentItem = itemParent;

        if (quickSearch) {
            contextStack.pushQuickSearchItemContext(currentParentItem);
        } else {
            contextStack.pushItemContext(currentParentItem);
        }

        loadItemsFromDB(currentParentItem, () -> loadItemsFromServer(itemParent));
    }

    /**
     * Reloads the shown folder through the same path as navigation, so its token is pushed again.
     */
    protected void reloadItems() {
        Item item = currentParentItem;
        if (item == null) {
            return;
        }
        loadItems(item);
    }

    /**
     * Rebuilds the stack from the root to the target folder, using the local parent chain, or the
     * server path when the folder is not stored locally, and then loads the target.
     */
    public void loadItemsAndRebuildPath(int itemParentId) {
        clearSelection();
        PopupUtils.hideWaiting(FileFragment.this);

        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected void onPreExecute() {
                PopupUtils.waiting(FileFragment.this);
            }

            @Override
            protected List<Item> doInBackground(Void... params) {
                final Item item = databaseService.getItemById(itemParentId);
                final List<Item> result = new ArrayList<>();
                if (item == null) {
                    try {
                        result.addAll(mOperationService.getPath(itemParentId));
                    } catch (OperationException e) {
                        ShareBoxLogger.w(this, "error while getting path", e);
                    }
                } else {
                    // Walks up through parentId until it is null. For example, target C under B
                    // under A gives [B, A], reversed to [A, B], and appending C gives [A, B, C].
                    Integer parentId = item.parentId;
                    while (parentId != null) {
                        final Item parent = databaseService.getItemById(parentId);
                        result.add(parent);
                        parentId = parent.parentId;
                    }
                    Collections.reverse(result);
                    result.add(item);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Item> items) {
                PopupUtils.hideWaiting(FileFragment.this);
                // An empty path means the lookup failed; the root is loaded only if nothing is
                // shown yet, otherwise the current folder stays.
                if (items.isEmpty()) {
                    // failed to retrieve items
                    if (currentParentItem == null) {
                        loadItems(beanService.getRootItem());
                    }
                    return;
                }
                contextStack.clear();

                Item rootItem = beanService.getRootItem();
                // Ids are compared with intValue so two Integer objects holding the same id
                // compare equal.
                if (items.get(0).id.intValue() != rootItem.id.intValue()) {
                    // root item is not at the beginning of the path, so add it
                    items.add(0, rootItem);
                }
                // The target is taken off the end; the folders above it are pushed, and loadItems
                // pushes the target itself. For example, [root, A, B, C] pushes root, A and B,
                // then loads C.
                final Item parentItem = items.remove(items.size() - 1);
                for (Item item : items) {
                    contextStack.pushItemContext(item);
                }
                loadItems(parentItem);
            }
        }.execute();
    }

    /**
     * Searches the local database instead of the server, and records the query in the favourite
     * search history.
     */
    public class FavoriteSearchTask extends AsyncTask<Void, Void, SearchItemsResult> {

        private final String searchQuery;
        private static final int SEARCH_HISTORY_LIMIT = 5;

        public FavoriteSearchTask(String searchQuery) {
            this.searchQuery = searchQuery;
        }

        @Override
        protected SearchItemsResult doInBackground(Void... params) {
            // Update preference search history
            Collection<String> searchHistory = preferencesService.getSearchFavoriteHistory();
            ArrayList<String> searchHistoryList = new ArrayList<>(searchHistory);
            // Newest query first, capped at five, and not re-added when it equals the latest
            // entry. For example, [a, b, c, d, e] plus f becomes [f, a, b, c, d]; a query b
            // becomes [b, a, b, c, d], since only the first entry is compared.
            if (searchHistoryList.isEmpty() || !searchQuery.equals(searchHistoryList.get(0))) {
                // put last search at first position
                searchHistoryList.add(0, searchQuery);
                if (searchHistoryList.size()>SEARCH_HISTORY_LIMIT){
                    searchHistoryList.remove(SEARCH_HISTORY_LIMIT);
                }
                preferencesService.setSearchFavoriteHistory(searchHistoryList);
            }

            // Execute search
            SearchItemsResult result = new SearchItemsResult();
            result.items = databaseService.searchItems(searchQuery);
            sortItems(result.items);
            // Parents are fetched with their sync state so saveCurrentSearchItemParents can index
            // them by id.
            result.parents = databaseService.getParentItemsWithSyncState(result.items);
            // A local search always reports its results as complete, so the truncation toast is
            // not shown for this task.
            result.isTruncated = false;
            return result;
        }

        @Override
        protected void onPostExecute(SearchItemsResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            saveCurrentSearchItemParents(result.parents);
            onSearchLoaded(result.items);

            // Assumes the current token is a search token whose user object is a SearchInfo, as
            // pushed by onSearchStart.
            SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
            searchMemoryCache.cache(searchInfo.searchId, searchInfo.searchQuery, result);

            if (result.isTruncated) {
                final CharSequence message = Html.fromHtml(getString(R.string.SEARCH_RESULT_TRUNCATED));
                PopupUtils.showToast(getActivity(), message);
            }
        }

    }

    /**
     * Hook for subclasses to display search results; an empty list is passed when the server
     * search fails.
     */
    protected void onSearchLoaded(List<Item> items) {
    }

    @Override
    public void onSearchOpen() {
        clearSelection();
    }

    @Override
    public void onSearchStart(String searchQuery) {
        // Each search gets a fresh random id, so repeated queries get separate cache entries and
        // reloadContext can tell them apart.
        contextStack.pushSearchItemContext(UUID.randomUUID().toString(), searchQuery);
        searchItems(searchQuery);
    }

    /**
     * For both item and quick-search tokens, reloadContext reloads through loadItems(item), which
     * pushes a plain item token. For search tokens, it restores the query text and shows the
     * cached results if any; on a cache miss nothing is loaded.
     */
    protected void reloadContext(ContextToken contextToken){
        ContextToken.ContextTokenType tokenType = contextToken.getType();
        if (tokenType == ContextToken.ContextTokenType.ITEM || tokenType == ContextToken.ContextTokenType.QUICK_SEARCH_ITEM) {
            Item item = (Item) contextToken.getUserObject();
            loadItems(item);
        } else {
            final SearchInfo searchInfo = (SearchInfo) contextToken.getUserObject();
            setSearchQuery(searchInfo.searchQuery);

            final Search cachedSearch = searchMemoryCache.get(searchInfo.searchId);
            if (cachedSearch != null) {
                final SearchItemsResult cachedSearchItemsResult = (SearchItemsResult) cachedSearch.searchData;
                saveCurrentSearchItemParents(cachedSearchItemsResult.parents);
                onSearchLoaded(cachedSearchItemsResult.items);
            }
        }
    }

    /**
     * Replaces the whole index, so parents from an earlier search never stay behind.
     */
    protected void saveCurrentSearchItemParents(List<Item> parents) {
        parentsById.clear();
        for (Item parent : parents) {
            parentsById.put(parent.id, parent);
        }
    }

    /**
     * Runs a server search with the current sort type after cancelling any pending listing or
     * search.
     */
    protected void searchItems(String searchQuery) {
        mOperationService.cancelOperation(getItemsOperation);
        mOperationService.cancelOperation(searchItemsOperation);
        searchItemsOperation = mOperationService.searchItems(searchQuery, itemSortType,
                new BaseOperationResultListener<SearchItemsResult>() {

                    @Override
                    public void operationFailed(Operation operation, OperationException e) {
                        super.operationFailed(operation, e);
                        // A failed search shows an empty result list; the detailed-failure
                        // callback below also shows a warning for the error code.
                        onSearchLoaded(Collections.emptyList());
                    }

                    @Override
                    public void operationFailedDetailed(Operation operation, OperationException e, ErrorCodeUtils.ErrorCode errorCode) {
                        super.operationFailedDetailed(operation, e, errorCode);
                        advPopupManager.warning(getActivity(), errorCode);
                    }

                    @Override
                    public void operationFinished(Operation operation, SearchItemsResult result) {
                        super.operationFinished(operation, result);

                        saveCurrentSearchItemParents(result.parents);
                        onSearchLoaded(result.items);
                        
                        // The result is cached under the search token that is current when the
                        // response arrives.
                        SearchInfo searchInfo = (SearchInfo) contextStack.current().getUserObject();
                        searchMemoryCache.cache(searchInfo.searchId, searchInfo.searchQuery, result);

                        // Shows a toast when the server reports that it returned only part of the
                        // matches.
                        if (result.isTruncated) {
                            final CharSequence message = Html.fromHtml(getString(R.string.SEARCH_RESULT_TRUNCATED));
                            PopupUtils.showToast(getActivity(), message);
                        }
                    }
                });
    }

    @Override
    protected void onItemPreCreated(Item parentItem, final List<Pair<Item, File>> pairItemFile) {
        // Runs on the main thread because it changes views and the context stack. Outside search
        // results, it switches to the target folder if needed and shows the local rows before the
        // background send starts.
        runOnUiThread(() -> {
            PopupUtils.hideWaiting(FileFragment.this);
            if (!isCurrentContextSearchItem()) {
                if (!parentItem.equals(currentParentItem)) {
                    currentParentItem = parentItem;
                    contextStack.pushItemContext(parentItem);
                }
                loadItemsFromDB(parentItem, true, () -> mOperationService.sendFilesInBackground(parentItem.id, pairItemFile));
            } else {
                // In search results the shown list is not changed; the upload just starts.
                mOperationService.sendFilesInBackground(parentItem.id, pairItemFile);
            }
        });
    }

    /**
     * A null directory is ignored. The folder is created under the shown folder without refreshing
     * it, then the files go into the new folder.
     */
    private void createDirectoryAndSendFiles(final File directory, final Collection<File> files) {
        if (directory == null) {
            return;
        }

        checkAndCreateDirectoryWithoutRefreshingParent(directory.getName(), new BaseOperationResultListener<Item>() {

            @Override
            public void operationFinished(Operation operation, Item folderItem) {
                super.operationFinished(operation, folderItem);
                PopupUtils.hideWaiting(FileFragment.this);
                checkAndSendFiles(folderItem, files);

                // With files, the upload path refreshes the view through onItemPreCreated; without
                // files, the current context is reloaded here so the new folder appears.
                if (files == null || files.isEmpty()) {
                    // call reload for created directory if we are not transmitting files in it
                    reloadContext(contextStack.current());
                }
            }
        });
    }

    private void checkAndCreateDirectoryWithoutRefreshingParent(String directoryName, final OperationResultListener<Item> onCreated) {
        // An invalid name stops here, and onCreated is never called.
        if (!checkItemName(directoryName)) {
            return;
        }
        createDirectory(directoryName, onCreated, false);
    }

    /**
     * An empty collection does nothing. A single file that is too large blocks the whole batch
     * with the upgrade offer; failing that, a single name that is too long blocks it with a
     * warning. Only then are unreadable files dropped and the rest sent.
     */
    private void checkAndSendFiles(final Item itemTarget, final Collection<File> files) {
        if (files.isEmpty()) {
            return;
        }
        final Set<File> tooLargeFiles = getTooLargeFiles(files);
        final Set<File> nameTooLongFiles = getNameTooLongFiles(files);
        if (!tooLargeFiles.isEmpty()) {
            proposeAccountUpgradeForTooLargeFiles();
        } else if (!nameTooLongFiles.isEmpty()) {
            DialogsKt.showWarningDialog(this.requireContext(), R.string.FILENAME_TOO_LONG);
        } else {
            Set<File> filesToSend = checkFilesPermission(files);
            sendFiles(itemTarget, filesToSend);
        }
    }

    /**
     * Building a set also removes duplicate files.
     */
    private Set<File> checkFilesPermission(Collection<File> files) {
        // only accept files that can be read
        Collection<File> filesToSend = new HashSet<>();
        for (File file : files) {
            if (file.canRead()) {
                filesToSend.add(file);
            }
        }

        return (Set<File>) filesToSend;
    }

    /**
     * Builds one message from the too-large text and the upgrade details; confirming opens the
     * configured upgrade URL in a browser.
     */
    private void proposeAccountUpgradeForTooLargeFiles() {
        final String accountUpgradeDetails = getString(R.string.ACCOUNT_UPGRADE_DETAILS, getString(R.string.APP_NAME));
        final String message = getString(R.string.TOO_LARGE_FILE) + " " + accountUpgradeDetails;

        DialogsKt.showConfirmWarningDialog(requireContext(), message, R.string.ACCOUNT_UPGRADE, intent -> {
            Uri url = configuration.urls.getUpgrade();
            FragmentExtensionKt.openWithBrowser(this, url);
            // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        }, null, null);
    }

    /**
     * Collects every file the configuration-dependent size check rejects.
     */
    private Set<File> getTooLargeFiles(Collection<File> files) {
        HashSet<File> tooLargeFiles = new HashSet<>();
        for (File file : files) {
            if (!configDependantService.checkFileSize(file)) {
                tooLargeFiles.add(file);
            }
        }
        return tooLargeFiles;
    }

    /**
     * Collects every file whose name fails the configured length check.
     */
    private Set<File> getNameTooLongFiles(Collection<File> files) {
        HashSet<File> nameTooLongFiles = new HashSet<>();
        for (File file : files) {
            if (!configDependantService.checkNameLength(file)) {
                nameTooLongFiles.add(file);
            }
        }
        return nameTooLongFiles;
    }

    /**
     * Copies the stream into the cache directory in 4096-byte chunks, replacing any file of the
     * same name. A write error deletes the partial file and returns null, and the input stream is
     * closed in every case.
     */
    private File readFile(InputStream inputStream, String fileName) {
        File file = null;
        try {
            file = new File(requireContext().getCacheDir(), fileName);

            try (OutputStream outputStream = new FileOutputStream(file)) {
                byte buffer[] = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                file = null;
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Takes a persistable read grant on the URI, copies the document into the cache and returns
     * the copy; any failure is turned into FileNotFoundException, which the picker callback
     * catches and skips.
     */
    private File getFileFromUri(Uri uri) throws FileNotFoundException {
        ContentResolver contentResolver = requireActivity().getContentResolver();

        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        contentResolver.takePersistableUriPermission(uri, takeFlags);

        DocumentFile documentFile = DocumentFile.fromSingleUri(requireContext(), uri);
        // Keeps only the last segment of the document name, so a name like "a/b.txt" becomes
        // "b.txt".
        String fileName = new File(documentFile.getName()).getName();
        File cacheDir = requireContext().getCacheDir();
        try {
            // The canonical target must sit directly in the canonical cache directory; otherwise,
            // or if resolving the path fails, the document is refused.
            File target = new File(cacheDir, fileName).getCanonicalFile();
            if (!cacheDir.getCanonicalFile().equals(target.getParentFile())) {
                throw new FileNotFoundException(fileName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(fileName);
        }
        InputStream inputStream = contentResolver.openInputStream(uri);
        File file = readFile(inputStream, fileName);
        // readFile returns null when copying fails, and this is reported as FileNotFoundException
        // too.
        if (file == null) {
            throw new FileNotFoundException(fileName);
        }
        return file;
    }
}
