/*
 * Gathers the item actions that main-screen fragments reuse by extending this class: name
 * validation, opening and playing files, slideshows, deleting items and versions, downloading to
 * public or cache folders, toggling sync, and sharing by mail or link. Long work goes to the
 * inherited operation service, and the returned Operation handles are kept in fields. A new
 * request cancels the previous one of the same kind, and onDestroyView cancels them all.
 * Confirmation dialogs carry an Intent of extras back into private handlers such as
 * onDeletionConfirmed and onExistingFilesConfirmed. The empty protected hooks onItemPreCreated and
 * onItemDeleted, and the overridable itemAlreadyExists, let subclasses react or add checks.
 */
package com.ixlalor.mobile.android.sharebox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.DiaporamaActivity;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.DiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.FillContactActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.ShareItemsActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.ShareMailFileActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.ShareRecipientsActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.manager.SyncManager;
import com.ixlalor.mobile.android.sharebox.model.ValueCallback;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLink;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByLinkCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailFileCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.search.SearchMemoryCache;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.ConfigDependantService;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.service.android.PlayerAudioService;
import com.ixlalor.mobile.android.sharebox.service.android.SyncItemsService;
import com.ixlalor.mobile.android.sharebox.service.oauth.IOauthService;
import com.ixlalor.mobile.android.sharebox.ui.audio.AudioDataSource;
import com.ixlalor.mobile.android.sharebox.ui.dialog.ProgressDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.dialog.ShareLinkDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.PermissionsExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Common item actions shared between main activity fragments
 * <ul>
 * <li>Item name check</li>
 * <li>Item deletion</li>
 * <li>Items download</li>
 * <li>Item share by mail and by link</li>
 * </ul>
 */
public class ItemActionFragment extends MainActivityFragment implements ProgressDialogFragment.OnProgressDialogCallback {

    /**
     * Selects the ordering used by both sortItems and the comparator in sendFiles; GEO has no
     * branch in either, so it leaves lists in their incoming order.
     */
    public static enum SortType {
        DATE, NAME, TYPE, AUTHOR, GEO
    };

    // request codes
    protected final static int REQUEST_CODE_SHARE_MAIL = 11;
    /**
     * Request codes must stay distinct from each other, because onActivityResult and
     * onProgressDialogCancelled dispatch on them with plain equality checks.
     */
    protected final static int REQUEST_CODE_DIAPORAMA = 12;
    protected final static int REQUEST_CODE_PROPERTIES = 13;
    protected final static int REQUEST_CODE_MOVE = 14;
    protected static final int REQUEST_CODE_VERSIONS = 15;
    private final static int REQUEST_CODE_CONFIRM_DELETION = 18;
    /**
     * Passed to the cancelable waiting popup so that onProgressDialogCancelled knows whether to
     * delete an item cache folder or a single document file.
     */
    private static final int REQUEST_CODE_WAITING_DOWNLOAD_SYNCHRONOUS = 21;
    private static final int REQUEST_CODE_WAITING_DOWNLOAD_DOC_SYNCHRONOUS = 22;

    // extra
    private static final String EXTRA_WAITING_DOWNLOAD_SYNCHRONOUS_DEST_DIR = "EXTRA_WAITING_DOWNLOAD_SYNCHRONOUS_DEST_DIR";
    /**
     * Key for the document file a cancelled document download should delete; it is read back as a
     * Serializable File.
     */
    private static final String EXTRA_WAITING_DOWNLOAD_DOC_SYNCHRONOUS_FILE = "EXTRA_WAITING_DOWNLOAD_DOC_SYNCHRONOUS_FILE";

    /**
     * These three keys travel together in one Intent; onExistingFilesConfirmed does nothing unless
     * all three are present.
     */
    private static final String EXTRA_CONFIRM_EXISTING_FILES_EXISTING_ITEMS = "EXTRA_CONFIRM_EXISTING_FILES_EXISTING_ITEMS";
    private static final String EXTRA_CONFIRM_EXISTING_FILES_ITEM_TO_DOWNLOAD = "EXTRA_CONFIRM_EXISTING_FILES_ITEM_TO_DOWNLOAD";
    private static final String EXTRA_CONFIRM_EXISTING_FILES_DOWNLOAD_DIR = "EXTRA_CONFIRM_EXISTING_FILES_DOWNLOAD_DIR";
    /**
     * Holds a list of items for multi-item deletion, but a single Item for version deletion, so
     * each confirmation path reads it with the matching getter.
     */
    private static final String EXTRA_CONFIRM_DELETION_ITEMS = "EXTRA_CONFIRM_DELETION_ITEMS";

    // services
    protected SearchMemoryCache searchMemoryCache;
    /**
     * Filled by bindServices from the application object before super.onCreate runs, so none of
     * these are set while the fragment is only constructed.
     */
    protected AdvImageLoader advImageLoader;
    protected PathService mPathService;
    protected Configuration configuration;
    protected PreferencesService preferencesService;
    protected IOauthService oauthService;
    protected SyncManager syncManager;

    // populating
    protected SortType itemSortType = SortType.NAME;

    // misc
    protected Handler handler = new Handler();
    private AlertDialog emailChooserDialog;
    /**
     * 50 MiB, that is 52,428,800 bytes; a sync needing at most this much starts without asking
     * while on Wi-Fi.
     */
    private static final long THRESHOLD_SIZE_FOR_AUTOSYNC_WIFI = 50 * 1024 * 1024;
    /**
     * 10 MiB, that is 10,485,760 bytes, the limit for starting sync without asking on a mobile
     * network.
     */
    private static final long THRESHOLD_SIZE_FOR_AUTOSYNC_MOBILE = 10 * 1024 * 1024;

    // requests
    private Operation shareByLink;
    private Operation getItemVersionsOperation;
    private Operation downloadItemOperation;
    private Operation downloadDocumentOperation;
    private Operation deleteItemsV2Operation;
    /**
     * Items waiting while storage permission is requested; the permission callback copies this set
     * and retries, and download clears it once it goes past the permission check.
     */
    protected Set<Item> itemsToDownload = new HashSet<>();

    /**
     * Copies each service reference from the application once; onCreate calls this before
     * super.onCreate so later lifecycle steps can rely on the fields.
     */
    private void bindServices() {
        final ShareBoxApplication application = getShareBoxApplication();
        searchMemoryCache = application.getSearchMemoryCache();
        advImageLoader = application.getAdvImageLoader();
        mPathService = application.getPathService();
        configuration = application.getConfiguration();
        preferencesService = application.getPreferencesService();
        oauthService = application.getOauthService();
        syncManager = application.getSyncManager();
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying the given text; the chooser code makes one
     * fresh copy per target package so each copy can be pinned to its own package.
     */
    private static Intent createShareIntent(String link) {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        return share;
    }

    /**
     * Nulls the field after dismissing so that a second call, for example from a repeated
     * onDestroyView, is a no-op.
     */
    private void dismissEmailChooserDialog() {
        if (emailChooserDialog != null) {
            emailChooserDialog.dismiss();
            emailChooserDialog = null;
        }
    }

    /**
     * Starts one background download per item into destDir, named after item.name, skipping any
     * item whose resolved path would escape destDir.
     */
    private void downloadItems(final Collection<Item> items, final File destDir) {
        for (final Item item : items) {
            final File dest = new File(destDir, item.name);
            // Item names come from the item data and may contain path parts; the containment check
            // keeps downloads from being written anywhere other than inside destDir.
            if (!isInsideDir(destDir, dest)) {
                ShareBoxLogger.d(this, "item not downloaded, name outside download dir " + item);
                continue;
            }
            // Fire-and-forget: no handle is kept, so these downloads are not cancelled by
            // onDestroyView.
            mOperationService.downloadItemInBackground(item, dest);
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. With dir
     * "/sdcard/Download", the name "../x" resolves to "/sdcard/x" and is rejected. The trailing
     * separator keeps "/sdcard/DownloadOld/x" from matching "/sdcard/Download".
     */
    private static boolean isInsideDir(final File dir, final File file) {
        try {
            final String dirPath = dir.getCanonicalPath();
            final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // Any failure to resolve a canonical path counts as outside, so the item is skipped
            // rather than written.
            return false;
        }
    }

    /**
     * Returns the items whose destination name already exists in downloadDir, in input order; an
     * empty result means none would overwrite anything.
     */
    @NonNull
    private ArrayList<Item> getExistingItem(final Collection<Item> itemsToDownload, File downloadDir) {
        final ArrayList<Item> existingItems = new ArrayList<>();
        for (Item item : itemsToDownload) {
            final File dest = new File(downloadDir, item.name);
            if (dest.exists()) {
                existingItems.add(item);
            }
        }
        return existingItems;
    }

    /**
     * Deletes a single version picked in deleteVersion; the extra holds one Item, so it is wrapped
     * into a one-element list for the delete operation, the local store update and the
     * onItemDeleted hook.
     */
    private void onDeleteVersionConfirmed(final Intent extras) {
        if (extras != null && extras.hasExtra(EXTRA_CONFIRM_DELETION_ITEMS)) {
            final Item itemToDelete = extras
                    .getParcelableExtra(EXTRA_CONFIRM_DELETION_ITEMS);
            PopupUtils.waiting(this, R.string.MSG_DELETING);
            final List<Item> itemsToDelete = Collections.singletonList(itemToDelete);
            deleteItemsV2Operation = mOperationService.deleteItemsV2(itemsToDelete,
                    new BaseOperationResultListener<List<Integer>>() {
                        @Override
                        public void operationFailedDetailed(Operation operation, OperationException exp,
                                ErrorCodeUtils.ErrorCode errorCode) {
                            // The failure path only shows an error; the waiting popup is hidden by
                            // operationTerminated.
                            DesignSnackbarKt.snackbar(getView(), R.string.MSG_ERROR_DELETING_SELECTION);
                            return;
                        }

                        @Override
                        public void operationTerminated(Operation operation) {
                            PopupUtils.hideWaiting(ItemActionFragment.this);
                        }

                        @Override
                        public void operationFinished(Operation operation,
                                List<Integer> deletedItemsIds) {
                            DesignSnackbarKt.snackbar(getView(), R.string.MSG_SUCCESS_DELETE_SELECTION);
                            // The local copy is removed only after the server confirms, then
                            // subclasses are told through onItemDeleted.
                            beanService.deleteItems(itemsToDelete);
                            onItemDeleted(itemsToDelete);
                            super.operationFinished(operation, deletedItemsIds);
                        }
                    });
        }
    }

    /**
     * Called by the deletion dialog callback and by onActivityResult; a missing Intent or extra
     * leaves everything untouched.
     */
    private void onDeletionConfirmed(final Intent extras) {
        if (extras != null && extras.hasExtra(EXTRA_CONFIRM_DELETION_ITEMS)) {
            final ArrayList<Item> itemsToDelete = extras
                    .getParcelableArrayListExtra(EXTRA_CONFIRM_DELETION_ITEMS);
            delete(itemsToDelete);
        }
    }

    /**
     * forceDownload is true from the dialog's OK action and false from its other action. Forced,
     * every item is downloaded again over the existing files. Otherwise only items absent from
     * existingItems are fetched: with three items, one of them already on disk, two downloads
     * start.
     */
    private void onExistingFilesConfirmed(final Intent extras, boolean forceDownload) {
        if (extras != null && extras.hasExtra(EXTRA_CONFIRM_EXISTING_FILES_DOWNLOAD_DIR) && extras
                .hasExtra(EXTRA_CONFIRM_EXISTING_FILES_EXISTING_ITEMS) && extras
                .hasExtra(EXTRA_CONFIRM_EXISTING_FILES_ITEM_TO_DOWNLOAD)) {
            final ArrayList<Item> itemsToDownload = extras
                    .getParcelableArrayListExtra(EXTRA_CONFIRM_EXISTING_FILES_ITEM_TO_DOWNLOAD);
            final ArrayList<Item> existingItems = extras
                    .getParcelableArrayListExtra(EXTRA_CONFIRM_EXISTING_FILES_EXISTING_ITEMS);
            final File downloadDir = (File) extras
                    .getSerializableExtra(EXTRA_CONFIRM_EXISTING_FILES_DOWNLOAD_DIR);
            // force download
            if (forceDownload) {
                downloadItems(itemsToDownload, downloadDir);
            }
            // only download new files
            else {
                final Collection<Item> newItemsToDownload = ListUtils.exclude(itemsToDownload,
                        existingItems);
                if (!newItemsToDownload.isEmpty()) {
                    downloadItems(newItemsToDownload, downloadDir);
                }
            }
        }
    }

    /**
     * A non-empty recipient list means some recipients could be completed, so the snackbar gets an
     * action that opens FillContactActivity with that list; otherwise a plain success message is
     * shown.
     */
    private void onShareMailActivityResult(final ArrayList<ShareRecipient> shareRecipients) {
        if (shareRecipients != null && !shareRecipients.isEmpty()) {
            DesignSnackbarKt.longSnackbar(getView(), R.string.SHARE_BY_MAIL_SUCCESS, R.string.NAME_RECIPIENT, view -> {
                final Intent intent = new Intent(getActivity(), FillContactActivity.class);
                intent.putExtra("EXTRA_RECIPIENTS_TO_FILL", shareRecipients);
                startActivity(intent);
                return Unit.INSTANCE;
            });
        } else {
            DesignSnackbarKt.snackbar(getView(), R.string.SHARE_BY_MAIL_SUCCESS);
        }
    }

    /**
     * The item is optional: album properties pass null and only the id reaches
     * FilePropertiesActivity, together with the properties type.
     */
    private void showActivityProperties(int itemId, Item item,
            FilePropertiesActivity.PropertiesType propType) {
        final Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
        intent.putExtra("EXTRA_ITEM_ID",
                itemId);
        if (item != null) {
            intent.putExtra("EXTRA_ITEM", item);
        }
        intent.putExtra("EXTRA_PROPERTIES_TYPE", propType);
        startActivityForResult(intent, REQUEST_CODE_PROPERTIES);
    }

    /**
     * Copies the ids into an ArrayList because the intent extra needs that concrete type; the
     * creation type is sent by its enum name.
     */
    private void showActivityShareByMail(Collection<Integer> ids,
            ShareByMailFileCreation.ShareByMailCreationType creationType, final boolean showRightToAdd) {
        final Intent intent = new Intent(getActivity(), ShareMailFileActivity.class);
        intent.putIntegerArrayListExtra(ShareMailFileActivity.EXTRA_SELECTED_ITEM_IDS,
                new ArrayList<>(ids));
        intent.putExtra(ShareMailFileActivity.EXTRA_SHARE_CREATION_TYPE, creationType.name());
        intent.putExtra(ShareMailFileActivity.EXTRA_SHOW_RIGHTTOADD, showRightToAdd);
        startActivityForResult(intent, REQUEST_CODE_SHARE_MAIL);
    }

    /* =========================== CHECK ITEM NAME ============================ */

    public boolean checkItemName(String folderName) {
        if (folderName == null || "".equals(folderName)) {
            return false;
        }
        if (itemAlreadyExists(folderName)) {
            DesignSnackbarKt.snackbar(getView(), R.string.ITEM_NAME_ALREADY_USED);
            return false;
        }
        if (!configDependantService.checkNameLength(folderName)) {
            DesignSnackbarKt.snackbar(getView(), R.string.ITEM_NAME_TOO_LONG);
            return false;
        }
        if (!configDependantService.checkSpecialChar(folderName)) {
            // The message lists every forbidden character so the user can see which ones to
            // remove.
            final String msg = getString(R.string.ITEM_NAME_CONTAINS_FORBIDDEN_CHAR, TextUtils.arrayToString(ConfigDependantService.FORBIDDEN_CHARS));
            DesignSnackbarKt.longSnackbar(getView(), msg);
            return false;
        }
        return true;
    }

    /**
     * Chooses how to open an item: with a viewer for its own MIME type if one is installed,
     * otherwise with a PDF viewer for its document rendition, otherwise it fails with a snackbar.
     * Returns true once a download-and-open has been started, not when the file has actually
     * opened.
     */
    public boolean openItem(final Item item) {

        boolean pdfAvailable = false;

        // test if intent for non pdf mime type is available
        final Intent callableIntent = new Intent(Intent.ACTION_VIEW);
        callableIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI here only serves the availability probe; the file actually opened is the
        // downloaded cache copy passed to the listener.
        callableIntent.setDataAndType(Uri.fromFile(new File(item.name)), item.mimeType);
        final boolean standardAvailable = ItemUtils.isIntentAvailable(requireActivity(), callableIntent);

        // test if pdf view available
        if (item.document != null) {
            final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Probed only when the item has a document rendition; otherwise pdfAvailable stays
            // false.
            pdfIntent.setDataAndType(Uri.fromFile(new File(item.document)), "application/pdf");
            pdfAvailable = ItemUtils.isIntentAvailable(requireActivity(), pdfIntent);
        }

        if (!standardAvailable && !pdfAvailable) {
            DesignSnackbarKt.snackbar(getView(), R.string.NO_DEFAULT_APPLICATION);
            return false;
        }

        // display preferably with its own mime type, otherwise as pdf
        if (standardAvailable) {
            // Uses the cached copy when present, or downloads it behind a cancelable waiting
            // popup, then hands the file to the default viewer.
            downloadSynchronous(item, new BaseOperationResultListener<File>() {
                @Override
                public void operationFinished(Operation operation, File toOpen) {
                    if (!FileUtils.openWithDefault(getActivity(), toOpen)) {
                        DesignSnackbarKt.snackbar(getView(), R.string.NO_DEFAULT_APPLICATION);
                    }
                }

            });
        } else if (pdfAvailable) {
            // Reached only when no viewer handles the item's own type but a PDF viewer exists.
            ShareBoxLogger.d(this, "retry opening file as pdf " + item);
            downloadDocumentSynchronous(item, new BaseOperationResultListener<File>() {
                @Override
                public void operationFinished(Operation operation, File toOpen) {
                    if (!FileUtils.openWithDefault(getActivity(), toOpen)) {
                        DesignSnackbarKt.snackbar(getView(), R.string.NO_DEFAULT_APPLICATION);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Only audio items are played; the start position is the item's index within siblings, and the
     * whole sibling list goes to the player service as a playlist.
     */
    public boolean play(final Item item, final List<Item> siblings) {
        if (ItemUtils.getItemType(item) != ItemUtils.ItemMimeType.AUDIO) {
            return false;
        }
        final AudioDataSource audioDataSource = new AudioDataSource(siblings.indexOf(item), siblings);
        final Intent playIntent = new Intent(getActivity(), PlayerAudioService.class);
        playIntent.setAction("PlayerAudioService.PLAY");
        playIntent.putExtra("PlayerAudioService.EXTRA_AUDIO_SOURCE", audioDataSource);
        getActivity().startService(playIntent);
        return true;
    }

    /**
     * Options
     **/

    protected void properties(Item item) {
        showActivityProperties(item.id, item, FilePropertiesActivity.PropertiesType.ITEM);
    }

    /**
     * The waiting popup appears at once, then the preparation of the items to upload and their
     * sorting run through runInBackground. onItemPreCreated is called from inside that task, not
     * posted back through the handler.
     */
    protected void sendFiles(Item folderTarget, Collection<File> filesToSend) {
        PopupUtils.waiting(this, R.string.PREPARING_UPLOAD);
        runInBackground(() -> {
            final List<Pair<Item, File>> itemsToSend =
                    beanService.prepareThumbnailsItemsForUpload(folderTarget, filesToSend);

            // Sorts pairs by their Item using the current sort type; GEO and any unmatched value
            // return 0, and since Collections.sort is stable the prepared order is then kept.
            Collections.sort(itemsToSend, (e0, e1) -> {
                switch (itemSortType) {
                    case DATE:
                        return ItemUtils.compareItemByAddDate(e0.first, e1.first);
                    case NAME:
                        return ItemUtils.compareItemByName(e0.first, e1.first);
                    case TYPE:
                        return ItemUtils.compareItemByType(e0.first, e1.first);
                    case AUTHOR:
                        return ItemUtils.compareItemByAuthor(e0.first, e1.first);
                }
                return 0;
            });
            onItemPreCreated(folderTarget, itemsToSend);
        });
    }

    /**
     * Wraps one id in a list and opens the share-link dialog for the ITEM link type.
     */
    protected void shareByLinkItem(int selectedItemId) {
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(selectedItemId);
        shareByLinkItem(ids, ShareByLinkOperation.ShareLinkType.ITEM);
    }

    /**
     * Only one link generation runs at a time: the previous one is cancelled before the new
     * request starts. On success the generated link goes to the app chooser built by
     * showShareByLinkSocialChooser.
     */
    protected void shareByLinkSocial(final Collection<Integer> ids, final ShareByLinkOperation.ShareLinkType type) {
        mOperationService.cancelOperation(shareByLink);
        PopupUtils.waiting(this, R.string.GENERATING_LINK);
        final ShareByLinkCreation share = new ShareByLinkCreation();
        share.itemIds = ids;
        shareByLink =
                mOperationService.shareByLink(share,
                        type,
                        new BaseOperationResultListener<ItemLink>() {
                            @Override
                            public void operationFailedDetailed(Operation operation, OperationException exp,
                                    ErrorCodeUtils.ErrorCode errorCode) {
                                super.operationFailedDetailed(operation, exp, errorCode);
                                // The popup manager gets the first chance to explain the error
                                // code; the generic snackbar appears only when it reports that it
                                // showed nothing.
                                if (!advPopupManager.warning(getActivity(), errorCode)) {
                                    DesignSnackbarKt.snackbar(getView(), R.string.SHARE_LINK_ERROR);
                                }
                            }

                            @Override
                            public void operationTerminated(Operation operation) {
                                super.operationTerminated(operation);
                                PopupUtils.hideWaiting(ItemActionFragment.this);
                            }

                            @Override
                            public void operationFinished(Operation operation,
                                    ItemLink itemLink) {
                                super.operationFinished(operation, itemLink);
                                // The waiting popup is hidden here as well as in
                                // operationTerminated, so it is gone before the chooser opens.
                                PopupUtils.hideWaiting(ItemActionFragment.this);
                                showShareByLinkSocialChooser(itemLink);
                            }
                        });
    }

    protected void shareByMailIds(Collection<Integer> ids, ShareByMailFileCreation.ShareByMailCreationType creationType,
            final boolean showRightToAdd) {
        showActivityShareByMail(ids, creationType, showRightToAdd);
    }

    /**
     * The right-to-add option is offered only when exactly one item is shared and it is a folder;
     * two folders, or one file, turn it off.
     */
    protected void shareByMailItem(Collection<Item> items) {
        final boolean showRightToAdd = items != null && items.size() == 1 && items.iterator().next().isDir;
        shareByMailIds(ItemUtils.toItemIds(items), ShareByMailFileCreation.ShareByMailCreationType.ITEM, showRightToAdd);
    }

    /**
     * Opens the slideshow only for gallery-capable items that are not uploading, and while offline
     * only for items already synced to the device; false tells the caller nothing was opened.
     */
    public boolean showDiaporama(final DiaporamaSource diaporamasource) {
        final Item item = diaporamasource.selectedItem();
        if (!item.isGalleryable
                || item.localState == ItemLocalState.UPLOADING) {
            return false;
        }
        if (!isOnline() && !item.isSynced()) {
            return false;
        }

        final Intent intent = new Intent(getActivity(), DiaporamaActivity.class);
        intent.putExtra("EXTRA_SOURCE", diaporamasource);
        startActivityForResult(intent, REQUEST_CODE_DIAPORAMA);
        return true;
    }

    protected void showItems(final Share share) {
        final Intent intent = new Intent(getActivity(), ShareItemsActivity.class);
        intent.putExtra("EXTRA_SHARE", share);
        startActivity(intent);
    }

    protected void showRecipients(final Share share) {
        final Intent intent = new Intent(getActivity(), ShareRecipientsActivity.class);
        intent.putExtra("EXTRA_SHARE", share);
        startActivity(intent);
    }

    /**
     * Share social link on social networks, gmail etc...
     */
    public void showShareByLinkSocialChooser(ItemLink itemLink) {
        final String titleTextToShare = getString(R.string.SELECT_APP_SHARE_SOCIAL_LINK);
        final String textToShare = getString(R.string.SHARE_SOCIAL_LINK_MSG,
                getString(R.string.APP_NAME), itemLink.url);

        final Context context = getActivity();
        final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(createShareIntent(textToShare), 0);
        final Intent shareIntent;
        // no resolve info, do normal share
        if (matches.isEmpty()) {
            shareIntent = createShareIntent(textToShare);
        } else {
            // Collect Intents with the share content
            final List<Intent> targetSharedIntents = new ArrayList<>();
            for (ResolveInfo match : matches) {
                final Intent targetShared = createShareIntent(textToShare); // This way we
                // can add
                // the
                // components
                // one by
                // one
                if (!match.activityInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    targetShared.setPackage(match.activityInfo.packageName);
                    targetSharedIntents.add(targetShared);
                }
            }
            // Create chooser with targets
            final Intent chooserIntent = Intent.createChooser(targetSharedIntents.remove(0),
                    titleTextToShare);
            // Add Extra Intents
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetSharedIntents.toArray(new Parcelable[] {}));
            shareIntent = chooserIntent;
        }
        // open
        startActivity(shareIntent);
    }

    /**
     * Sorts the given list in place by the current sort type; GEO and unknown values leave it
     * unchanged.
     */
    protected void sortItems(final List<Item> itemToListWidth) {
        switch (itemSortType) {
            case DATE:
                ItemUtils.sortByAddDate(itemToListWidth);
                break;
            case NAME:
                ItemUtils.sortByName(itemToListWidth);
                break;
            case TYPE:
                ItemUtils.sortByType(itemToListWidth);
                break;
            case AUTHOR:
                ItemUtils.sortByAuthor(itemToListWidth);
                break;
            case GEO:
                // Item utils not implemented yet
            default:
                break;
        }
    }

    protected void startSyncItemsService() {
        SyncItemsService.start(getActivity());
    }

    /**
     * Decides a single direction for the whole group: if any item is not already synced, all items
     * are marked to sync; only when all are synced are they all unmarked. With three items of
     * which two are synced, all three are marked.
     */
    protected void syncOrUnSyncItems(final Collection<Item> items, final Runnable callbackOnMainThread) {
        final boolean syncing = !ItemUtils.hasAllSyncState(items);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // optional
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                if (syncing) {
                    beanService.setItemsToSync(items);
                }
                // all items already synced : unsync them
                else {
                    beanService.setItemsNoSync(items);
                }
                // The direction is returned so onPostExecute uses the same decision computed on
                // the calling thread.
                return syncing;
            }

            @Override
            protected void onPostExecute(Boolean syncing) {
                if (callbackOnMainThread != null) {
                    callbackOnMainThread.run();
                }

                // items  marked as to be synced. Launch analysize
                if (syncing) {
                    // force sync determination only after all syncronized flag have been send to the db.
                    forceAnalyzeSyncItems();
                }
            }
        }.execute();
    }

    protected void properties(Album album) {
        showActivityProperties(album.itemId, null, FilePropertiesActivity.PropertiesType.ALBUM);
    }

    /**
     * Asks the sync manager to work out how much data must be downloaded. The waiting popup is
     * shown only if the analysis actually started, and the listener hides it.
     */
    protected void forceAnalyzeSyncItems() {
        final boolean started = syncManager.performAnalyze(new SyncManager.DefaultAnalyzeListener() {

            @Override
            public void onAnalyzeFinished(boolean noSyncNeeded, final long neededSizeInBytes) {
                // The analysis may finish after the fragment has left its activity; in that case
                // nothing is shown.
                if (getActivity() == null) {
                    return;
                }

                PopupUtils.hideWaiting(getActivity());
                if (noSyncNeeded || neededSizeInBytes <= 0) {
                    return;
                }

                // Starts sync silently when the needed size fits the limit of the current network,
                // otherwise asks first. For example, 30 MiB on Wi-Fi starts at once, while the
                // same 30 MiB on a mobile network goes to the dialog with the formatted size.
                if (((ContextExtensionKt.isConnectedToWifi(getContext()) && neededSizeInBytes <= THRESHOLD_SIZE_FOR_AUTOSYNC_WIFI) ||
                        (ContextExtensionKt.isConnectedToMobileNetwork(getContext()) && neededSizeInBytes <= THRESHOLD_SIZE_FOR_AUTOSYNC_MOBILE))) {
                    // No new sync service is started while the manager is still busy with a
                    // previous run.
                    if (syncManager.isBusy()) {
                        return;
                    }
                    startSyncItemsService();
                } else {
                    DialogsKt.showAskDialog(requireContext(), R.string.SYNCHRONYZATION, getString(R.string.ASK_SYNC_ITEM, FormatUtils.formatLength(getActivity(), neededSizeInBytes)), intent -> {
                        startSyncItemsService();
                        return Unit.INSTANCE;
                    }, null, null);
                }
            }
        });
        if (started) {
            PopupUtils.waiting(this, R.string.ANALYZING_ITEM_TO_SYNC);
        }
    }

    /**
     * Empty hook that subclasses override to show the items prepared by sendFiles before upload.
     */
    protected void onItemPreCreated(final Item folderTarget, final List<Pair<Item, File>> itemsToSend) {
    }

    /**
     * Empty hook that subclasses override to refresh after deletion; it receives null when a
     * deletion is cancelled.
     */
    protected void onItemDeleted(final Collection<Item> itemsToDelete) {
    }

    /**
     * Connectors.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled share-mail or deletion screens have no
        // effect here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SHARE_MAIL) {
                final ArrayList<ShareRecipient> recipientsToFill = data != null
                        ? data.getParcelableArrayListExtra("EXTRA_RECIPIENTS_TO_FILL")
                        : null;
                onShareMailActivityResult(recipientsToFill);
            }
            if (requestCode == REQUEST_CODE_CONFIRM_DELETION) {
                onDeletionConfirmed(data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // services
        bindServices();

        // call super after binding service : onCreateView may access service
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancels every stored operation so no late callback touches the destroyed view; the
     * fire-and-forget downloads from downloadItems are not included.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissEmailChooserDialog();
        mOperationService.cancelOperation(deleteItemsV2Operation);
        mOperationService.cancelOperation(shareByLink);
        mOperationService.cancelOperation(getItemVersionsOperation);
        mOperationService.cancelOperation(downloadDocumentOperation);
        mOperationService.cancelOperation(downloadItemOperation);
    }

    @Override
    public void onFavoritesNeedSync() {
        DesignSnackbarKt.longSnackbar(getView(), R.string.FAVORITES_NEED_SYNC, R.string.SYNCHRONIZE, view -> {
            startSyncItemsService();
            return Unit.INSTANCE;
        });
    }

    /**
     * Cancelling a blocking download stops the operation and then deletes what it had written: the
     * whole item cache folder for item downloads, or just the document file for document
     * downloads.
     */
    @Override
    public void onProgressDialogCancelled(final int requestCode, final Intent extras) {
        // stop requests
        if (requestCode == REQUEST_CODE_WAITING_DOWNLOAD_SYNCHRONOUS) {
            final File destDir = (File) extras.getSerializableExtra(EXTRA_WAITING_DOWNLOAD_SYNCHRONOUS_DEST_DIR);
            mOperationService.cancelOperation(downloadItemOperation);
            FileUtils.delete(destDir);
        } else if (requestCode == REQUEST_CODE_WAITING_DOWNLOAD_DOC_SYNCHRONOUS) {
            final File destFile = (File) extras.getSerializableExtra(EXTRA_WAITING_DOWNLOAD_DOC_SYNCHRONOUS_FILE);
            mOperationService.cancelOperation(downloadDocumentOperation);
            FileUtils.delete(destFile);
        }
    }

    protected void confirmDeletion(Item item) {
        final ArrayList<Item> items = new ArrayList<>();
        items.add(item);
        confirmDeletion(items);
    }

    /**
     * Background uploads of the selected items are stopped first, so an upload does not keep
     * running for an item being deleted on the server.
     */
    protected void delete(Collection<Item> selection) {
        // stop uploads of the items before deleting them
        final Collection<Item> uploadingItems = beanService.getUploadingItems(selection);
        for (final Item item : uploadingItems) {
            mOperationService.cancelSendFileInBackground(item);
        }

        PopupUtils.waiting(this, R.string.MSG_DELETING);
        deleteItemsV2Operation = mOperationService.deleteItemsV2(selection, new BaseOperationResultListener<List<Integer>>() {
            @Override
            public void operationCanceled(Operation operation) {
                super.operationCanceled(operation);
                PopupUtils.hideWaiting(ItemActionFragment.this);
                // Subclasses receive null here to distinguish a cancelled deletion from a finished
                // one.
                onItemDeleted(null);
            }

            @Override
            public void operationFailedDetailed(Operation operation, OperationException exp,
                    ErrorCodeUtils.ErrorCode errorCode) {
                super.operationFailedDetailed(operation, exp, errorCode);
                DesignSnackbarKt.longSnackbar(getView(), R.string.MSG_ERROR_DELETING_SELECTION);
                PopupUtils.hideWaiting(ItemActionFragment.this);
                return;
            }

            @Override
            public void operationFinished(Operation operation,
                    List<Integer> deletedItemsIds) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The local store is updated on a background thread, and the UI is updated
                        // afterwards in onPostExecute.
                        beanService.deleteItems(selection);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        PopupUtils.hideWaiting(ItemActionFragment.this);
                        onItemDeleted(selection);
                        final Config config = preferencesService.getConfig();
                        // simple confirmation message
                        if ((config.binAlreadyUsed || !config.useBin)
                                && !configuration.mDebugShowTrashDeleteMsg) {
                            DesignSnackbarKt.longSnackbar(getView(), R.string.MSG_SUCCESS_DELETE_SELECTION);
                        }
                        // item put in trash : show confirmation message
                        else {
                            config.binAlreadyUsed = true;
                            preferencesService.setConfig(config);
                            final String msg = getString(R.string.ELEMENT_IN_TRASH, getString(R.string.APP_NAME));
                            DesignSnackbarKt.longSnackbar(getView(), msg, R.string.SETTINGS, view -> {
                                startActivity(new Intent(getActivity(), SettingsActivity.class));
                                return Unit.INSTANCE;
                            });
                        }
                    }
                }.execute();
                super.operationFinished(operation, deletedItemsIds);
            }
        });
    }

    /**
     * Asks to confirm deleting one version, naming it by its modification date and time, and
     * passes the Item as a single parcelable extra to onDeleteVersionConfirmed.
     */
    protected void deleteVersion(final Item itemToDelete) {
        final Resources res = getResources();
        final String msg = res.getString(R.string.MSG_CONFIRM_DELETE_VERSION,
                res.getString(R.string.LAST_MODIFIED_THE,
                        FormatUtils.formatDate(getActivity(), itemToDelete.modificationDate),
                        FormatUtils.formatTime(getActivity(), itemToDelete.modificationDate)));
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_CONFIRM_DELETION_ITEMS, itemToDelete);
        DialogsKt.showConfirmWarningDialog(requireContext(), msg, R.string.DELETE, (data) -> {
            onDeleteVersionConfirmed(data);
            return Unit.INSTANCE;
        }, null, intent);
    }

    /**
     * Downloads one item into the public download folder through the same confirmation and
     * permission flow as a multi-item download.
     */
    protected void download(Item itemToDownload) {
        final File destDir = mPathService.getPublicDownloadDir();
        final ArrayList<Item> itemsToDownload = new ArrayList<>();
        itemsToDownload.add(itemToDownload);
        download(destDir, itemsToDownload);
    }

    /**
     * Delivers the item's PDF document rendition to downloadListener. A cached file is passed at
     * once with a null operation, so listeners must accept null; otherwise the download runs
     * behind a cancelable popup whose extras name the file that cancelling deletes.
     */
    protected void downloadDocumentSynchronous(final Item item,
            final OperationResultListener<File> downloadListener) {
        final File docFile = mPathService.getPrivateCacheItemDocumentFile(item);
        if (docFile.exists()) {
            downloadListener.operationFinished(null, docFile);
        } else {
            final Intent extras = new Intent();
            extras.putExtra(EXTRA_WAITING_DOWNLOAD_DOC_SYNCHRONOUS_FILE, docFile);
            PopupUtils.waitingCancelable(this, extras,
                    REQUEST_CODE_WAITING_DOWNLOAD_DOC_SYNCHRONOUS);

            // clean up
            mOperationService.cancelOperation(downloadDocumentOperation);

            // reload
            downloadDocumentOperation = mOperationService.downloadDocument(item, docFile,
                    new BaseOperationResultListener<File>() {
                        @Override
                        public void operationFailedDetailed(Operation operation, OperationException exp,
                                ErrorCodeUtils.ErrorCode errorCode) {
                            super.operationFailedDetailed(operation, exp, errorCode);
                            // The fragment may have been detached while downloading; the caller's
                            // listener is then not called.
                            if (getActivity() == null)
                                return;
                            if (!advPopupManager.warning(getActivity(), errorCode)) {
                                downloadListener.operationFailed(operation, exp);
                            }
                        }

                        @Override
                        public void operationPostProgress(Operation operation, Long totalSize,
                                Long downloadedSize) {
                            super.operationPostProgress(operation, totalSize, downloadedSize);
                            if (getActivity() == null)
                                return;
                            // A total of -1 means the size is unknown, so the progress text is not
                            // updated. For 512 of 2048 bytes the ratio 0.25 is passed to the
                            // percentage formatter.
                            if (totalSize == -1) {
                                return;
                            }
                            PopupUtils.updateWaiting(ItemActionFragment.this,
                                    getString(R.string.DOWNLOADING)
                                            + " "
                                            + FormatUtils.formatPercentage((double) downloadedSize / (double) totalSize));
                        }

                        @Override
                        public void operationTerminated(Operation operation) {
                            PopupUtils.hideWaiting(ItemActionFragment.this);
                        }

                        @Override
                        public void operationFinished(Operation operation, File docFile) {
                            super.operationFinished(operation, docFile);
                            if (getActivity() == null)
                                return;
                            downloadListener.operationFinished(operation, docFile);
                        }
                    });
        }
    }

    /**
     * Delivers the item's own file from the private cache. A cached copy is passed at once with a
     * null operation; otherwise it is downloaded behind a cancelable popup, and cancelling deletes
     * the item's whole cache folder.
     */
    protected void downloadSynchronous(final Item item, final OperationResultListener<File> downloadListener) {
        final File destDir = mPathService.getPrivateCacheItemDir(item);
        final File destFile = mPathService.getPrivateCacheItemFile(item);
        if (destFile.exists()) {
            downloadListener.operationFinished(null, destFile);
        } else {
            final Intent extras = new Intent();
            extras.putExtra(EXTRA_WAITING_DOWNLOAD_SYNCHRONOUS_DEST_DIR, destDir);
        PopupUtils.waitingCancelable(this, extras, REQUEST_CODE_WAITING_DOWNLOAD_SYNCHRONOUS);

            // clean up
            mOperationService.cancelOperation(downloadItemOperation);

            // reload
            downloadItemOperation = mOperationService.downloadItem(item, destFile, new BaseOperationResultListener<File>() {
                @Override
                public void operationPostProgress(Operation operation, Long totalSize,
                        Long downloadedSize) {
                    super.operationPostProgress(operation, totalSize, downloadedSize);
                    if (totalSize == -1) {
                        return;
                    }
                    PopupUtils.updateWaiting(ItemActionFragment.this,
                            getString(R.string.DOWNLOADING)
                                    + " "
                                    + FormatUtils.formatPercentage((double) downloadedSize / (double) totalSize));
                }

                @Override
                public void operationFailedDetailed(Operation operation, OperationException exp,
                        ErrorCodeUtils.ErrorCode errorCode) {
                    super.operationFailedDetailed(operation, exp, errorCode);
                    if (!advPopupManager.warning(getActivity(), errorCode)) {
                        downloadListener.operationFailed(operation, exp);
                    }
                }

                @Override
                public void operationTerminated(Operation operation) {
                    PopupUtils.hideWaiting(ItemActionFragment.this);
                }

                @Override
                public void operationFinished(Operation operation, File loadedFile) {
                    super.operationFinished(operation, loadedFile);
                    downloadListener.operationFinished(operation, loadedFile);
                }
            });
        }
    }

    /**
     * Base behaviour accepts every name; subclasses that know the current folder contents override
     * this for checkItemName.
     */
    protected boolean itemAlreadyExists(final String itemName) {
        return false;
    }

    /**
     * Reads the item's versions from the local store in the background and posts them to the
     * callback through handler, so the callback runs on the handler's looper thread.
     */
    protected void loadVersionFromDb(final Item item, final ValueCallback<List<Item>> callBack) {
        runInBackground(() -> {
                    final List<Item> versions = beanService.getItems(item);
                    handler.post(() -> callBack.onCallBack(versions));
        });
    }

    /**
     * Fetches versions from the server, cancelling any earlier request first, and merges them into
     * the local store before the caller's listener sees them.
     */
    protected void loadVersionsFromServer(final Item item,
            final BaseOperationResultListener<List<Item>> versionListener) {
        mOperationService.cancelOperation(getItemVersionsOperation);
        getItemVersionsOperation = mOperationService.getItems(item.id, new BaseOperationResultListener<List<Item>>() {
            @Override
            public void operationFailedDetailed(Operation operation, OperationException exp,
                    ErrorCodeUtils.ErrorCode errorCode) {
                super.operationFailedDetailed(operation, exp, errorCode);
                versionListener.operationFailed(operation, exp);
            }

            @Override
            public void operationTerminated(Operation operation) {
                versionListener.operationTerminated(operation);
            }

            @Override
            public void operationFinished(Operation operation, List<Item> serverItems) {
                super.operationFinished(operation, serverItems);
                beanService.mergeItems(item, serverItems);
                versionListener.operationFinished(operation, serverItems);
            }
        });
    }

    /**
     * Empty selections do nothing, and deletion is refused while the sync manager is busy and the
     * selection holds items marked to sync. The list is copied into the dialog's extras, and the
     * message names the item only when exactly one is selected.
     */
    protected void confirmDeletion(ArrayList<Item> selection) {
        // manage no selection
        if (selection.isEmpty()) {
            return;
        }

        // cannot delete item being synchronized
        if (ItemUtils.containsToSync(selection) && syncManager.isBusy()) {
            DesignSnackbarKt.longSnackbar(getView(), R.string.CANNOT_PERFORM_ACTION_CAUSE_ITEMSYNC);
            return;
        }

        final ArrayList<Item> itemsToDelete = new ArrayList<>(selection);
        final int length = itemsToDelete.size();
        String itemsName = getResources().getString(R.string.MSG_CONFIRM_DELETE_SELECTION);
        // adapt message for one element
        if (length == 1) {
            final Item itemToDelete = itemsToDelete.iterator().next();
            itemsName = getResources().getString(R.string.MSG_CONFIRM_DELETE_ONE_FILE, itemToDelete.name);
        }

        final Intent intent = new Intent();
        intent.putExtra(EXTRA_CONFIRM_DELETION_ITEMS, itemsToDelete);
        DialogsKt.showConfirmWarningDialog(requireContext(), itemsName, R.string.DELETE, (data) -> {
            onDeletionConfirmed(data);
            return Unit.INSTANCE;
        }, null, intent);
    }

    /**
     * Downloads the given items into the public download folder.
     */
    protected void download(final ArrayList<Item> itemsToDownload) {
        final File destDir = mPathService.getPublicDownloadDir();
        download(destDir, itemsToDownload);
    }

    /**
     * Opens the share-link dialog fragment for the chosen ids and link type instead of generating
     * the link directly.
     */
    protected void shareByLinkItem(final ArrayList<Integer> selectedItemIds,
            ShareByLinkOperation.ShareLinkType shareLinkType) {
        ShareLinkDialogFragment.newInstance(selectedItemIds, shareLinkType).show(getFragmentManager(), "share_link");
    }

    /**
     * Request permission if needed
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    download(ItemUtils.copy(itemsToDownload));
                } else {
                    PermissionsExtensionKt.handleWritingPermissionDenied(requireActivity());
                }
            });

    /**
     * Records the items as pending, then stops if storage permission must first be requested; the
     * launcher callback continues from there. Past that point, items with no existing file are
     * downloaded directly, and existing files trigger a dialog. The pending set is cleared on
     * every path that passes the permission check.
     */
    protected void download(final File destDir, final ArrayList<Item> itemsToDownload) {
        // manage no selection
        if (itemsToDownload.isEmpty())
            return;

        this.itemsToDownload.addAll(itemsToDownload);
        // Request permission if needed
        if (!PermissionsExtensionKt.requestWriteExtStoragePermission(requireContext(), requestPermissionLauncher)) {
            return;
        }

        final ArrayList<Item> existingItems = getExistingItem(itemsToDownload, destDir);
        // all items are new : download them
        if (existingItems.isEmpty()) {
            // No name clash in destDir, so every item is downloaded without asking.
            downloadItems(itemsToDownload, destDir);
        }
        // some items already exists : ask confirmation
        else {
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_CONFIRM_EXISTING_FILES_EXISTING_ITEMS, existingItems);
            intent.putExtra(EXTRA_CONFIRM_EXISTING_FILES_ITEM_TO_DOWNLOAD, itemsToDownload);
            intent.putExtra(EXTRA_CONFIRM_EXISTING_FILES_DOWNLOAD_DIR, destDir);
            // The OK action downloads everything over the existing files; the other action
            // downloads only the new ones. Both receive the Intent built just above.
            DialogsKt.showConfirmWarningDialog(requireContext(), R.string.MSG_EXISTING_FILES, R.string.OK, data -> {
                onExistingFilesConfirmed(data, true);
                return Unit.INSTANCE;
            },
                    (data) -> {
                        onExistingFilesConfirmed(data, false);
                        return Unit.INSTANCE;
                    }, intent);
        }
        this.itemsToDownload.clear();
    }

}
