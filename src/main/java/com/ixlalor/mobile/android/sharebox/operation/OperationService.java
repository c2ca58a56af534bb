/*
 * Builds server operations through OperationFactory and runs them in one of three ways:
 * asynchronously through OperationExecutor with listener callbacks, synchronously on the caller's
 * thread with results returned and errors thrown, or as background transfers queued in
 * FileTransferService. The constructor binds that service, and the shared fileTransferService
 * field is set and cleared only by the connection callbacks. Upload listeners registered before
 * the binding completes are queued and handed over on connection. Authentication failures trigger
 * a self-ban request, a full wipe of the user's local data and an optional callback. They are
 * detected as HTTP 401 through CommonOperationResultListener, or as TOKEN_INVALID or
 * NOT_AUTHENTICATED errors on the synchronous path.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.AlbumItemsByMonth;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemFingerprint;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLink;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemPropertiesCategory;
import com.ixlalor.mobile.android.sharebox.model.bean.LinkSharedFolderResult;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.bean.SearchItemsResult;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByLinkCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.db.DatabaseHelper;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.note.db.NotesOpenHelper;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.impl.HttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationExecutor;
import com.ixlalor.mobile.android.sharebox.operation.core.service.OperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.DownloadItemPartOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.FileUploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.UploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.push.FcmUtils;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;
import com.ixlalor.mobile.android.sharebox.utils.AndroidUtils;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Most asynchronous methods wrap the caller's listener in CommonOperationResultListener so a 401
 * is handled centrally. A few pass the listener straight through, and those callers receive every
 * failure themselves.
 */
public class OperationService {

    /**
     * Used to bind the transfer service, reach the application object and open both local
     * databases during a wipe.
     */
    private final Context context;
    private final PreferencesService preferencesService;
    private final PathService pathService;
    private final ModelBeanService modelBeanService;
    private final OperationFactory operationFactory;
    private final AdvImageLoader advImageLoader;
    private final AdvHttpRequester advHttpRequester;

    /**
     * Created and owned by this instance; every executed operation, synchronous or asynchronous,
     * goes through it, and it also assigns ids to background transfers.
     */
    private final OperationExecutor operationExecutor;

    /**
     * Null until onServiceConnected stores the bound service, and null again after
     * onServiceDisconnected, so its value depends on where the binding lifecycle stands.
     */
    private FileTransferService fileTransferService;
    /**
     * Holds upload listeners added or removed while the service is not bound; onServiceConnected
     * moves them all into the service and empties this list.
     */
    private final List<FileTransferService.OnItemUploadListener> backgroundOperationServiceListeners;

    /**
     * All fields are assigned before init() runs, so the pending-listener list exists before the
     * binding can deliver onServiceConnected.
     */
    public OperationService(Context context, OperationFactory operationSequenceFactory,
            PreferencesService preferencesService, PathService pathService, AdvImageLoader advImageLoader,
            AdvHttpRequester advHttpRequester, ModelBeanService modelBeanService) {
        this.context = context;
        this.operationFactory = operationSequenceFactory;
        this.preferencesService = preferencesService;
        this.pathService = pathService;
        this.advImageLoader = advImageLoader;
        this.advHttpRequester = advHttpRequester;
        this.operationExecutor = new OperationExecutor(context);
        backgroundOperationServiceListeners = new ArrayList<FileTransferService.OnItemUploadListener>();
        this.modelBeanService = modelBeanService;
        init();
    }

    /**
     * BIND_AUTO_CREATE makes Android create the service if it is not running; the connection
     * object is not kept in a field, so nothing in this class can unbind it.
     */
    private void bindBackgroundOperationService() {
        context.bindService(new Intent(context, FileTransferService.class), new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binder of any other type is ignored and fileTransferService keeps its previous
                // value, which may still be null.
                if (!(binder instanceof FileTransferService.LocalBinder)) {
                    return;
                }
                // The service is stored before the queue is drained, so any listener registered
                // after this line goes straight to the service instead of into the queue.
                OperationService.this.fileTransferService = ((FileTransferService.LocalBinder) binder).getService();
                // Add waiting listeners
                if (!backgroundOperationServiceListeners.isEmpty()) {
                    ShareBoxLogger.d(this, "waiting background service listener added");
                    for (FileTransferService.OnItemUploadListener listener : backgroundOperationServiceListeners) {
                        fileTransferService.addOnItemUploadListener(listener);
                    }
                    // Clearing after the hand-over keeps a later reconnection from registering the
                    // same listeners a second time.
                    backgroundOperationServiceListeners.clear();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Resetting to null sends later addOnUploadItemListener and
                // removeOnUploadItemListener calls back to the pending queue.
                OperationService.this.fileTransferService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only FailOperationException carries an HTTP code, so any other exception type yields false;
     * a FailOperationException with code 403 or 500 also yields false, and only 401 yields true.
     */
    private boolean is401(OperationException exception) {
        if (!(exception instanceof FailOperationException)) {
            return false;
        }

        FailOperationException failOperation = (FailOperationException) exception;

        return failOperation.getHttpCode() == 401;
    }

    /**
     * The self-ban and local wipe finish before the callback runs, so the callback sees a cleared
     * user context. Reading the field into a local first means a concurrent reset to null between
     * the check and the call cannot cause a NullPointerException.
     */
    private void onAuthFailed() {
        selfBanAndClearUserContext();

        Runnable callback = onAuthenticationFailedCallback;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Background transfers go to FileTransferService instead of the executor's execute methods, so
     * this gives them an executor id anyway; the same instance is returned.
     */
    private Operation setOperationId(Operation operation) {
        operationExecutor.setOperationId(operation);
        return operation;
    }

    /**
     * When the service is bound the listener is registered at once; otherwise it waits in the
     * pending list until onServiceConnected.
     */
    public void addOnUploadItemListener(FileTransferService.OnItemUploadListener listener) {
        if (fileTransferService != null) {
            fileTransferService.addOnItemUploadListener(listener);
        } else {
            ShareBoxLogger.e(this, "WARNING background service is null ... WARNING");
            backgroundOperationServiceListeners.add(listener);
        }
    }

    public Operation addShareRecipient(int shareId, ShareRecipient recipient,
            OperationResultListener<List<ShareRecipient>> listener) {
        // Wrapping in CommonOperationResultListener means a 401 here logs the user out instead of
        // reaching the caller's operationFailed.
        return executeRestOperation(operationFactory.createAddShareRecipientOperation(shareId, recipient),
                new CommonOperationResultListener<List<ShareRecipient>, Activity>(listener));
    }

    /**
     * Uses WrapperOperationResultListener instead of CommonOperationResultListener, so a 401
     * during authentication reaches the caller as an ordinary failure and does not trigger the
     * self-ban.
     */
    public Operation authentication(String passphrase, OperationResultListener<Boolean> listener) {
        return executeRestOperation(
                operationFactory.createAuthenticationOperation(passphrase, preferencesService.getCryptoKey()),
                new WrapperOperationResultListener<Boolean>(listener) {

                    @Override
                    public void operationFailed(Operation operation, OperationException exception) {
                        // The caller's listener is notified first; only then is the requester's
                        // crypto context dropped.
                        super.operationFailed(operation, exception);
                        // auth failed, clear all request (crypto context)
                        advHttpRequester.clear();
                    }

                    @Override
                    public void operationFinished(Operation operation, Boolean result) {
                        // The caller's operationFinished runs before the stored crypto key is
                        // installed as the passphrase, so code in that callback runs before the
                        // requester has the new passphrase.
                        super.operationFinished(operation, result);
                        advHttpRequester.setPassphrase(preferencesService.getCryptoKey());
                    }
                });
    }

    /**
     * Cancel an asynchronous operation.
     * 
     * @param operation
     *            Operation to cancel
     */
    public void cancelOperation(Operation operation) {
        // A null operation is accepted and ignored, so callers can pass a handle that was never
        // started.
        if (operation == null) {
            return;
        }
        operationExecutor.cancelRestOperation(operation);
    }

    /**
     * Cancel the background upload of a file.
     * 
     * @param file
     *            File whose upload is canceled
     */
    public void cancelSendFileInBackground(Item file) {
        // Delegates to the transfer service, which must already be bound for this call to succeed.
        fileTransferService.cancelUpload(file);
    }

    public void clearInstantUploadFingerprints(OperationResultListener<Void> listener) {
        // The listener is passed unwrapped, so a 401 reaches the caller directly; the launched
        // operation is not returned.
        executeRestOperation(operationFactory.createClearCameraFingerprintsOperation(), listener);
    }

    /**
     * Each wipe step runs in a fixed order: stop uploads, notify the application, drop in-memory
     * caches, requester state and preferences, then both databases, cached files, the system
     * account, the Documents Provider and finally the push registration.
     */
    public void clearUserContext() {
        // Clear user information
        ShareBoxApplication shareBoxApp = (ShareBoxApplication) context.getApplicationContext();
        // Cancel background service
        try {
            // Any exception is caught and only logged, including the one raised when the service
            // is not bound, so a failed cancel never stops the rest of the wipe.
            fileTransferService.getUploadOperationService().cancel();
        } catch (Exception e) {
            ShareBoxLogger.w(this, "error while canceling all transfer services");
        }
        shareBoxApp.notifyDisconnected();
        advImageLoader.clearMemoryCache();
        modelBeanService.clear();
        advHttpRequester.clear();
        preferencesService.clear();
        // Clear DB
        final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        helper.clearDatabase();
        OpenHelperManager.releaseHelper();
        // A new notes helper is created for each call and is not kept.
        final NotesOpenHelper notesHelper = new NotesOpenHelper(context);
        notesHelper.clearDatabase();
        // Clear cached files
        FileUtils.clearDirectory(pathService.getAppDir());
        // Clear user account (accounts)
        ShareBoxAccountUtils.removeAccount(context);
        // notify the Android system to update the Documents Provider
        AndroidUtils.notifyDocumentsProvider(context);
        // Delete FCM token
        FcmUtils fcmUtils = FcmUtils.INSTANCE;
        // Unregistering is attempted only when a push registration is currently present.
        if (fcmUtils.isRegister(context)) {
            fcmUtils.unregister(context);
        }
    }

    /**
     * Request the configuration
     * 
     * @param listener
     *            configuration listener
     * @return the operation
     */
    public Operation config(OperationResultListener<Config> listener) {
        // The stored crypto key is installed before the request is built and sent, so the config
        // request carries the current passphrase.
        advHttpRequester.setPassphrase(preferencesService.getCryptoKey());
        return executeRestOperation(operationFactory.createConfigOperation(),
                new CommonOperationResultListener<Config, Activity>(listener));
    }

    public Operation createAccountSecurity(AccountSecurityType type, String password,
            OperationResultListener<Boolean> listener) {
        // Failures other than 401 go to the caller; a 401 triggers the logout path instead.
        return executeRestOperation(operationFactory.createCreateAccountSecurityOperation(type, password),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    /**
     * Create a new folder in the current folder.
     * 
     * @param parentFolderId
     *            folder in which place the new folder
     * @param folderName
     *            name of the new folder
     * @param listener
     *            operation listener
     * @return the launched operation
     */
    public Operation createFolder(long parentFolderId, String folderName, OperationResultListener<Item> listener) {
        return executeRestOperation(operationFactory.createCreateFolderOperation(parentFolderId, folderName),
                new CommonOperationResultListener<Item, Activity>(listener));
    }

    public SBNote createNoteSynchronous(SBNote newNote) throws FailOperationException, FatalOperationException {
        // Runs on the calling thread through executeOperationSynchronous, so an invalid-token
        // error logs the user out before the exception reaches the caller.
        return executeOperationSynchronous(operationFactory.createCreateNoteOperation(newNote));
    }

    public Operation deleteItemsV2(Collection<Item> items, OperationResultListener<List<Integer>> listener) {
        return executeRestOperation(operationFactory.createDeleteItemsV2Operation(items),
                new CommonOperationResultListener<List<Integer>, Activity>(listener));
    }

    public Boolean deleteNoteSynchronous(SBNote note) throws FailOperationException, FatalOperationException {
        // Returns the operation's Boolean result directly; errors surface as the declared
        // exceptions.
        return executeOperationSynchronous(operationFactory.createDeleteNoteOperation(note));
    }

    public Operation deleteShare(int shareId, OperationResultListener<Boolean> listener) {
        return executeRestOperation(operationFactory.createDeleteShareOperation(shareId),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    public Operation deleteShareRecipient(int shareId, ShareRecipient recipient,
            OperationResultListener<Boolean> listener) {
        return executeRestOperation(operationFactory.createDeleteShareRecipientOperation(shareId, recipient),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    public Operation downloadDocument(Item item, File file, BaseOperationResultListener<File> listener) {
        // The concrete download operation is kept so the same instance can be returned, since
        // executeRestOperation hands back the object it was given.
        DownloadItemPartOperation operation = operationFactory.createDownloadDocumentOperation(item, file);
        executeRestOperation(operation, new CommonOperationResultListener<File, Activity>(listener));
        return operation;
    }

    public Operation downloadItem(Item item, File file, OperationResultListener<File> listener) {
        DownloadItemPartOperation operation = operationFactory.createDownloadItemOperation(item, file);
        executeRestOperation(operation, new CommonOperationResultListener<File, Activity>(listener));
        return operation;
    }

    public Boolean downloadItemFromProviderSynchronous(Item item, OutputStream out, CancellationSignal cancellationSignal)
            throws FailOperationException, FatalOperationException {
        // The item's bytes are written to the caller's stream; the cancellation signal is passed
        // into the operation so the caller can stop it.
        return executeOperationSynchronous(operationFactory.createDownloadItemFromProviderOperation(item, out, cancellationSignal));
    }

    /**
     * Nothing is returned and no listener is attached; the operation is given an id and queued in
     * the transfer service, which must already be bound.
     */
    public void downloadItemInBackground(Item item, File file) {
        DownloadItemPartOperation operation = operationFactory.createDownloadItemOperation(item, file);
        setOperationId(operation);
        fileTransferService.addDownload(operation);
    }

    public File downloadItemStreamSynchronous(String tag, Item item, File file) throws FailOperationException,
            FatalOperationException {
        // The tag lets getSynchronousOperations(tag) find this download while it is running.
        HttpOperation operation = operationFactory.createDownloadStreamOperation(item, file);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public File downloadItemSynchronous(String tag, Item item, File file, ProgressHandler progressHandler)
            throws FailOperationException, FatalOperationException {
        DownloadItemPartOperation operation = operationFactory.createDownloadItemOperation(item, file);
        // The progress handler is attached before execution so progress is reported from the first
        // byte.
        operation.setProgressOperationHandler(progressHandler);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public Boolean downloadItemTransformationSynchronous(Item item, String transformation)
            throws FailOperationException, FatalOperationException {
        return executeOperationSynchronous(operationFactory.createDownloadTransformationOperation(item,
                transformation));
    }

    public Boolean downloadItemTransformationsSynchronous(String tag, Item item) throws FailOperationException,
            FatalOperationException {
        // Tagged before execution so it can be looked up by tag while it runs on the caller's
        // thread.
        Operation operation = operationFactory.createDownloadTransformationsOperation(item);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public Boolean downloadTransformationsSynchronous(String tag, Map<String, File> transformationIdsAndFiles,
            ProgressHandler progressHandler) throws FailOperationException, FatalOperationException {
        // Each map entry pairs a transformation id with the file it is written to; the tag and the
        // progress handler are both set before the blocking call starts.
        Operation operation = operationFactory.createDownloadTransformationsOperation(transformationIdsAndFiles);
        operation.setTag(tag);
        operation.setProgressOperationHandler(progressHandler);

        return executeOperationSynchronous(operation);
    }

    public Operation emptyBin(OperationResultListener<Boolean> listener) {
        // The raw listener means a 401 while emptying the bin reaches the caller instead of
        // logging the user out.
        return executeRestOperation(operationFactory.createEmptyBinOperation(), listener);
    }

    /**
     * The result is cast to whatever T the caller declares, so the declared type must match what
     * the operation really produces. FailOperationException passes straight through with no
     * authentication handling, even for an HTTP 401.
     */
    public <T> T executeOperationSynchronous(Operation operation) throws FailOperationException,
            FatalOperationException {
        try {
            return operationExecutor.executeOperationSynchronous(operation);
        } catch (FatalOperationException e) {
            // self ban if token if invalid
            boolean tokenInvalid = FatalOperationException.FatalErrorType.TOKEN_INVALID == e.getErrorType();
            boolean notAuthenticated = FatalOperationException.FatalErrorType.NOT_AUTHENTICATED == e.getErrorType();
            if (tokenInvalid || notAuthenticated) {
                onAuthFailed();
            }
            // The exception is rethrown in every case, so the caller still sees the failure after
            // any wipe has already happened on its thread.
            throw e;
        }
    }

    /**
     * Execute a REST operation.
     * 
     * @param operation
     *            Operation to execute
     * @param callback
     *            Operation listener called on different events
     */
    public <T> Operation executeRestOperation(Operation operation, OperationResultListener<T> callback) {
        // The operation passed in is returned unchanged, so callers can later give it to
        // cancelOperation; selfBanAndClearUserContext passes a null callback here.
        operationExecutor.executeRestOperation(operation, callback);
        return operation;
    }

    public void generateGoogleCastAccessTokenUrl(OperationResultListener<String> listener) {
        // The listener is not wrapped and the operation is not returned, so this request cannot be
        // cancelled through this class.
        executeRestOperation(operationFactory.createGenerateGoogleCastAccessTokenOperationUrl(), listener);
    }

    public Operation getAlbumItems(final long itemId, final OperationResultListener<List<Item>> listener) {
        // Fetches the children of the album with the given id; the final parameters are not
        // captured by any inner class here.
        return executeRestOperation(operationFactory.createGetAlbumItemsOperation(itemId),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    public Operation getAlbumItemsByGeo(final OperationResultListener<List<Item>> listener) {
        return executeRestOperation(operationFactory.createGetAlbumItemsByGeoOperation(),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    public Operation getAlbumItemsByMonth(final OperationResultListener<List<AlbumItemsByMonth>> listener) {
        // Returns the album items grouped into AlbumItemsByMonth entries; getAlbumItemsForOneMonth
        // fetches the items of a single month.
        return executeRestOperation(operationFactory.createGetAlbumItemsByMonthOperation(),
                new CommonOperationResultListener<List<AlbumItemsByMonth>, Activity>(listener));
    }

    public Operation getAlbumItemsForOneMonth(String monthToFetch, final OperationResultListener<List<Item>> listener) {
        // monthToFetch is forwarded to the factory unchanged, with no parsing or validation in
        // this class.
        return executeRestOperation(operationFactory.createGetAlbumItemsForOneMonthOperation(monthToFetch),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    public Operation getAlbums(final OperationResultListener<List<Album>> listener) {
        return executeRestOperation(operationFactory.createGetAlbumsOperation(),
                new CommonOperationResultListener<List<Album>, Activity>(listener));
    }

    public List<Album> getAlbumsSynchronous(String tag) throws FailOperationException, FatalOperationException {
        // A fresh operation is created on every call; the tag is set before it blocks the calling
        // thread.
        Operation operation = operationFactory.createGetAlbumsOperation();
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public List<Album> getAlbumsWithChildrenSynchronous(String tag) throws FailOperationException,
            FatalOperationException {
        // Same pattern as getAlbumsSynchronous, but through the factory's with-children operation.
        Operation operation = operationFactory.createGetAlbumsWithChildrenOperation();
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public List<ItemFingerprint> getCameraUploadItemFingerprintsSynchronous() throws FailOperationException,
            FatalOperationException {
        // Untagged, so getSynchronousOperations cannot find it while it runs.
        return executeOperationSynchronous(operationFactory.createGetCameraUploadItemFingerprintsOperation());
    }

    public Operation getContact(OperationResultListener<List<SBContact>> listener) {
        return executeRestOperation(operationFactory.createGetContactOperation(),
                new CommonOperationResultListener<List<SBContact>, Activity>(listener));
    }

    /**
     * Retrieve the folders within a given folder.
     * 
     * @param folderId
     *            folder identifier
     * @param listener
     *            operation listener
     * @return the launched operation
     */
    public Operation getFolders(final long folderId, final OperationResultListener<List<Item>> listener) {
        // Returns only the folders inside folderId, while getItems uses the factory's all-items
        // operation for the same id.
        return executeRestOperation(operationFactory.createGetFoldersOperation(folderId),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    /**
     * Retrieve the items within a given folder.
     * 
     * @param itemId
     *            folder identifier
     * @param listener
     *            operation listener
     * @return the launched operation
     */
    public Operation getItems(final long itemId, final OperationResultListener<List<Item>> listener) {
        return executeRestOperation(operationFactory.createGetItemsOperation(itemId),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    /**
     * The factory receives the whole collection, so all items are requested in one operation
     * instead of one call per item.
     */
    public List<Item> getItemsInfosSynchronous(String tag, Collection<Item> itemIds) throws FailOperationException,
            FatalOperationException {
        Operation operation = operationFactory.createGetItemsInfoOperation(itemIds);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public List<Item> getItemsSynchronous(String tag, long itemId) throws FailOperationException,
            FatalOperationException {
        // The synchronous twin of getItems; it builds the same factory operation but adds a tag
        // and blocks.
        Operation operation = operationFactory.createGetItemsOperation(itemId);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    /**
     * Get metadata synchronously.
     * 
     * @param itemId
     */
    public Item getMetadataSynchronous(int itemId) throws FailOperationException, FatalOperationException {
        // Delegates with a null tag, so this operation never matches
        // getSynchronousOperations(tag), because tag.equals(null) is false.
        return getMetadataSynchronous(null, itemId);
    }

    public List<SBNote> getNotesSynchronous() throws FailOperationException, FatalOperationException {
        return executeOperationSynchronous(operationFactory.createGetNotesOperation());
    }

    public Operation getParents(long itemId, OperationResultListener<List<Item>> listener) {
        return executeRestOperation(operationFactory.createGetParentsOperation(itemId),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    /**
     * Get updated path for the parameter item. Item ids in the returned array
     * list respect this order: from parent to child.
     * 
     * @param itemId
     * @throws FatalOperationException
     * @throws FailOperationException
     */
    public List<Item> getPath(final int itemId) throws FailOperationException, FatalOperationException {
        // Untagged and blocking; an invalid-token error here logs the user out before the
        // exception is rethrown.
        return executeOperationSynchronous(operationFactory.createGetPathOperation(itemId));
    }

    public Operation getProperties(int itemId, FilePropertiesActivity.PropertiesType type,
            final OperationResultListener<ItemPropertiesCategory[]> listener) {
        // The properties type chooses which category set the factory's operation requests; the
        // array returned is passed to the listener as is.
        return executeRestOperation(operationFactory.createGetItemPropertiesOperation(itemId, type),
                new CommonOperationResultListener<ItemPropertiesCategory[], Activity>(listener));
    }

    public Operation getSearchAlbumHistory(final OperationResultListener<List<String>> listener) {
        return executeRestOperation(operationFactory.createGetAlbumSearchHistoryOperation(),
                new CommonOperationResultListener<List<String>, Activity>(listener));
    }

    public Operation getSearchItemHistory(final OperationResultListener<List<String>> listener) {
        return executeRestOperation(operationFactory.createGetItemSearchHistoryOperation(),
                new CommonOperationResultListener<List<String>, Activity>(listener));
    }

    public Operation getSearchShareHistory(final OperationResultListener<List<String>> listener) {
        return executeRestOperation(operationFactory.createGetShareSearchHistoryOperation(),
                new CommonOperationResultListener<List<String>, Activity>(listener));
    }

    public Operation getShares(final OperationResultListener<List<Share>> listener) {
        // Both preference flags are read when the call is made, so changing them only affects the
        // next call to getShares.
        return executeRestOperation(operationFactory.createGetSharesV2Operation(preferencesService.hideOldShares(),
                preferencesService.hideDisabledShares()),
                new CommonOperationResultListener<List<Share>, Activity>(listener));
    }

    /**
     * tag must not be null, because tag.equals is called. Operations with a null tag never match:
     * with tags "A", "B" and null and a tag of "A", only the first is returned. A new list is
     * built, so changing it does not change the executor's list.
     */
    public List<Operation> getSynchronousOperations(String tag) {
        List<Operation> ops = operationExecutor.getSynchronousOperations();
        List<Operation> filterOps = new ArrayList<Operation>();
        for (Operation op : ops) {
            if (tag.equals(op.getTag())) {
                filterOps.add(op);
            }
        }
        return filterOps;
    }

    public Operation importShare(String shareKey, OperationResultListener<Boolean> listener) {
        // The current push token is read from preferences at call time and sent with the share
        // key; the listener is not wrapped.
        return executeRestOperation(operationFactory.createImportShareOperation(shareKey,
                preferencesService.getFCMToken()), listener);
    }

    /**
     * Package-private, and called once from the constructor after every field is set.
     */
    void init() {
        // Bind the file transfer service
        bindBackgroundOperationService();
    }

    public boolean isUploadRunning() {
        // An unbound service is reported as no upload running instead of raising an error.
        if (fileTransferService == null) {
            return false;
        }
        boolean isUploadRunning = fileTransferService.isUploadRunning();
        ShareBoxLogger.d(this, "uploadRunning :" + isUploadRunning);
        return isUploadRunning;
    }

    public Operation linkSharedFolder(String shareKey, String name, OperationResultListener<LinkSharedFolderResult> listener) {
        // The listener is passed unwrapped, so the caller sees every failure, including a 401.
        return executeRestOperation(operationFactory.createLinkSharedFolderOperation(shareKey, name), listener);
    }

    public Operation modifyContact(List<SBContact> contacts, OperationResultListener<List<SBContact>> listener) {
        return executeRestOperation(operationFactory.createModifyContactOperation(contacts),
                new CommonOperationResultListener<List<SBContact>, Activity>(listener));
    }

    /**
     * Move items to a given folder.
     * 
     * @param items
     *            items to move
     * @param targetFolderId
     *            folder where to move items
     * @param listener
     * @return operation handler
     */
    public Operation moveItemsV2(final Collection<Item> items, final long targetFolderId,
            final OperationResultListener<List<Item>> listener) {
        // The whole collection goes into one operation; the listener receives the resulting list
        // of items.
        return executeRestOperation(operationFactory.createMoveItemsOperationV2(items, targetFolderId),
                new CommonOperationResultListener<List<Item>, Activity>(listener));
    }

    /**
     * Sets the passphrase like config, but passes the listener unwrapped, so a 401 reaches the
     * caller instead of logging the user out.
     */
    public Operation rawConfig(OperationResultListener<Config> listener) {
        advHttpRequester.setPassphrase(preferencesService.getCryptoKey());
        return executeRestOperation(operationFactory.createConfigOperation(), listener);
    }

    public Operation registerForPushNotification(String token, OperationResultListener<Boolean> listener) {
        // The token is sent as given; nothing in this class stores it.
        return executeRestOperation(operationFactory.createRegisterForPushNotificationsOperation(token), listener);
    }

    /**
     * Without a bound service, only the pending queue is searched, so this affects only listeners
     * that have not yet been handed over.
     */
    public void removeOnUploadItemListener(FileTransferService.OnItemUploadListener listener) {
        if (fileTransferService != null) {
            fileTransferService.removeOnItemUploadListener(listener);
        } else {
            ShareBoxLogger.e(this, "WARNING background service is null ... WARNING");
            backgroundOperationServiceListeners.remove(listener);
        }
    }

    public Operation renameItem(final Item item, final String newName, final OperationResultListener<Item> listener) {
        // The item and new name go to the factory, and the listener receives the Item returned by
        // the server.
        return executeRestOperation(operationFactory.createRenameItemOperation(item, newName),
                new CommonOperationResultListener<Item, Activity>(listener));
    }

    public Operation resendShareMail(int shareId, OperationResultListener<Boolean> listener) {
        return executeRestOperation(operationFactory.createResendShareMailOperation(shareId),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    public Operation searchAlbums(String pattern, final ItemActionFragment.SortType sortType,
            final BaseOperationResultListener<List<Album>> listener) {
        // The sort type is passed through to the factory; failures other than 401 reach the
        // caller.
        return executeRestOperation(operationFactory.createSearchAlbumsOperation(pattern, sortType),
                new CommonOperationResultListener<List<Album>, Activity>(listener));
    }

    public Operation searchContact(String pattern, OperationResultListener<List<SBContact>> listener) {
        return executeRestOperation(operationFactory.createSearchContactOperation(pattern),
                new CommonOperationResultListener<List<SBContact>, Activity>(listener));
    }

    public Operation searchItems(String pattern, final ItemActionFragment.SortType sortType, final int resultLimit,
            final BaseOperationResultListener<SearchItemsResult> listener) {
        return executeRestOperation(operationFactory.createSearchItemsOperation(pattern, sortType, resultLimit),
                new CommonOperationResultListener<SearchItemsResult, Activity>(listener));
    }

    public Operation searchShares(String pattern, BaseOperationResultListener<List<Share>> listener) {
        return executeRestOperation(operationFactory.createSearchSharesOperation(pattern),
                new CommonOperationResultListener<List<Share>, Activity>(listener));
    }

    /**
     * The self-ban request is started first, while the crypto key is still in preferences; finally
     * makes sure the wipe runs even if building or starting that request throws. The null listener
     * keeps CommonOperationResultListener out, so a 401 on this request cannot re-enter
     * onAuthFailed.
     */
    public Operation selfBanAndClearUserContext() {
        try {
            // Send self ban request to server
            return executeRestOperation(operationFactory.createSelfBanOperation(preferencesService.getCryptoKey()),
                    null);
        } finally {
            clearUserContext();
        }
    }

    public void sendCachedFileInBackground(long folderId, Item parentItem, File file) {
        // Passes true as the last factory argument, while sendFilesInBackground passes false; the
        // operation gets an id and is queued in the bound transfer service.
        FileUploadTransferOperation operation = operationFactory.createSendFileOperation(folderId, parentItem, file, true);
        setOperationId(operation);
        fileTransferService.addUpload(operation);
    }

    public Item sendCameraFileSynchronous(String tag, InstantUploadFile file, ProgressHandler progressHandler)
            throws FailOperationException, FatalOperationException {
        // The progress handler goes to the factory here, not to the operation afterwards as in
        // downloadItemSynchronous.
        Operation op = operationFactory.createUploadCameraFileOperation(file, progressHandler);
        op.setTag(tag);
        return executeOperationSynchronous(op);
    }

    /**
     * Send a file using an android {@link ParcelFileDescriptor} For example :
     * files obtained using a file provider.
     * 
     * @param folderId
     *            folder in which is the parent of the file
     * @param parentItem
     *            parent file
     * @param pfd
     *            file to send
     */
    public void sendFileDescriptorInBackground(long folderId, Item parentItem, ParcelFileDescriptor pfd) {
        // Uses the factory's input-stream operation for the descriptor, so content without a File
        // path can be uploaded; it needs a bound transfer service.
        UploadTransferOperation operation = operationFactory.createSendInputStreamOperation(folderId, parentItem, pfd);
        setOperationId(operation);
        fileTransferService.addUpload(operation);
    }

    /**
     * 
     * @param folderId
     *            folder in which sent the items
     * @param entries
     *            list containing folder entity in which send the files, and the
     *            file to send
     */
    public void sendFilesInBackground(long folderId, final List<Pair<Item, File>> entries) {
        // Each entry's first element is the parent item and its second the file. Every operation
        // gets its id before the whole batch goes to the transfer service in a single addUpload
        // call; an empty list still makes that call with an empty batch.
        List operations = new ArrayList();
        for (Pair<Item, File> entry : entries) {
            FileUploadTransferOperation operation = operationFactory.createSendFileOperation(folderId, entry.first,
                    entry.second, false);
            setOperationId(operation);
            operations.add(operation);
        }
        fileTransferService.addUpload(operations);
    }

    public void sendInstantUploadFingerprints(List<ItemFingerprint> fs) throws FailOperationException,
            FatalOperationException {
        // The result is discarded; only the declared exceptions tell the caller that the
        // fingerprints were not sent.
        executeOperationSynchronous(operationFactory.createSendInstantUploadFingerprintsOperation(fs));
    }

    public Operation sendPassphrase(final String passphrase, final OperationResultListener<Boolean> listener) {
        // Unlike authentication, the passphrase is installed before the request is sent, and it is
        // not cleared here if the request fails.
        advHttpRequester.setPassphrase(passphrase);
        return executeRestOperation(operationFactory.createSendPassphraseOperation(passphrase),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    /**
     * May stay null, in which case onAuthFailed only performs the self-ban and wipe.
     */
    private Runnable onAuthenticationFailedCallback;

    /**
     * Replaces any earlier callback; passing null disables the notification.
     */
    public void setOnAuthenticationFailedCallback(Runnable onAuthenticationFailedCallback) {
        this.onAuthenticationFailedCallback = onAuthenticationFailedCallback;
    }

    public Operation shareAlbumByMail(ShareByMailCreation creation, OperationResultListener<Share> listener) {
        // The creation object is forwarded unchanged; the listener receives the Share returned by
        // the server.
        return executeRestOperation(operationFactory.createShareAlbumByMailOperation(creation),
                new CommonOperationResultListener<Share, Activity>(listener));
    }

    public Operation shareByLink(ShareByLinkCreation creation, ShareByLinkOperation.ShareLinkType ShareLinkType,
            OperationResultListener<ItemLink> listener) {
        // The link type is forwarded to the factory with the creation object; the listener
        // receives the resulting ItemLink.
        return executeRestOperation(operationFactory.createShareByLinkOperation(creation, ShareLinkType),
                new CommonOperationResultListener<ItemLink, Activity>(listener));
    }

    public Operation shareItemByMail(ShareByMailCreation creation, OperationResultListener<Share> listener) {
        return executeRestOperation(operationFactory.createShareItemByMailOperation(creation),
                new CommonOperationResultListener<Share, Activity>(listener));
    }

    public SBNote updateNoteSynchronous(SBNote updateNote) throws FailOperationException, FatalOperationException {
        // Returns the note as produced by the operation, not the object passed in.
        return executeOperationSynchronous(operationFactory.createUpdateNoteOperation(updateNote));
    }

    public Operation updateShareActivation(int shareId, boolean activate, OperationResultListener<Boolean> listener) {
        // The activate flag is sent as given; the listener receives the Boolean result.
        return executeRestOperation(operationFactory.createUpdateShareActivationOperation(shareId, activate),
                new CommonOperationResultListener<Boolean, Activity>(listener));
    }

    /**
     * Forwards every event to the wrapped listener when there is one, except that a failure with
     * HTTP 401 goes to onAuthFailed and the wrapped listener never hears of it.
     */
    private final class CommonOperationResultListener<T, A extends Activity> extends WeakOperationResultListener<T, A> {

        private OperationResultListener<T> resultListener;

        public CommonOperationResultListener(OperationResultListener<T> resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void operationCanceled(Operation operation) {
            if (resultListener != null) {
                resultListener.operationCanceled(operation);
            }
        }

        @Override
        public void operationFailed(Operation operation, OperationException exception) {
            // For example, a FailOperationException with code 401 logs the user out and skips
            // operationFailed, while one with code 500 is forwarded to the caller.
            if (is401(exception)) {
                onAuthFailed();
            } else if (resultListener != null) {
                resultListener.operationFailed(operation, exception);
            }
        }

        @Override
        public void operationFinished(Operation operation, T result) {
            if (resultListener != null) {
                resultListener.operationFinished(operation, result);
            }
        }

        @Override
        public void operationPostProgress(Operation operation, Long progress, Long totalSize) {
            if (resultListener != null) {
                resultListener.operationPostProgress(operation, progress, totalSize);
            }
        }

        @Override
        public void operationStart(Operation operation) {
            if (resultListener != null) {
                resultListener.operationStart(operation);
            }
        }
    }

    /**
     * A pass-through listener with null guards and no 401 handling; authentication subclasses it
     * to add requester state changes after forwarding.
     */
    private class WrapperOperationResultListener<T> extends BaseOperationResultListener<T> {

        private OperationResultListener<T> resultListener;

        public WrapperOperationResultListener(OperationResultListener<T> resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void operationCanceled(Operation operation) {
            if (resultListener != null) {
                resultListener.operationCanceled(operation);
            }
        }

        @Override
        public void operationFailed(Operation operation, OperationException exception) {
            if (resultListener != null) {
                resultListener.operationFailed(operation, exception);
            }
        }

        @Override
        public void operationFinished(Operation operation, T result) {
            if (resultListener != null) {
                resultListener.operationFinished(operation, result);
            }
        }

        @Override
        public void operationPostProgress(Operation operation, Long progress, Long totalSize) {
            if (resultListener != null) {
                resultListener.operationPostProgress(operation, progress, totalSize);
            }
        }

        @Override
        public void operationStart(Operation operation) {
            if (resultListener != null) {
                resultListener.operationStart(operation);
            }
        }
    }

    /**
     * Builds the item metadata operation, tags it so getSynchronousOperations can find it, and
     * blocks until it finishes.
     */
    public Item getMetadataSynchronous(String tag, int itemId) throws FailOperationException, FatalOperationException {
        Operation operation = operationFactory.createGetItemMetadataOperation(itemId);
        operation.setTag(tag);
        return executeOperationSynchronous(operation);
    }

    public Operation searchItems(String pattern, final ItemActionFragment.SortType sortType,
            final BaseOperationResultListener<SearchItemsResult> listener) {
        // This overload fixes the result limit at 200 and otherwise behaves like the overload that
        // takes resultLimit.
        return executeRestOperation(operationFactory.createSearchItemsOperation(pattern, sortType, 200),
                new CommonOperationResultListener<SearchItemsResult, Activity>(listener));
    }
}
