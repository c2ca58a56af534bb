/*
 * Builds server operations for the app. Most public methods turn their arguments into a REST path
 * with RestURLResolver, wrap that path and any payload in an operation object, and pass it to
 * initOperation before returning it. initOperation gives every operation the same AdvHttpRequester
 * and JsonTransformer, so all operations from one factory share them. No method here runs an
 * operation: the caller decides when each request is sent. PathService is used only to choose the
 * local cache files that downloaded image transformations are written to.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.http.RestURLResolver;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemFingerprint;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByLinkCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailCreation;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;
import com.ixlalor.mobile.android.sharebox.operation.impl.AddShareRecipientOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.AuthenticationOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ConfigOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.CreateAccountSecurityOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.CreateFolderOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.DeleteItemsV2Operation;
import com.ixlalor.mobile.android.sharebox.operation.impl.DeleteShareOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.DeleteShareRecipientOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.DownloadItemFromProviderOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.DownloadTransformationsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.EmptyBinOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetAlbumItemsByMonthOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetAlbumItemsWithGeoOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetAlbumsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetAlbumsWithChildrenOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetCameraUploadItemFingerprintsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetContactOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetItemMetadataOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetItemPropertiesOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetItemsInfoOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetItemsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetParentsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetSearchHistoryOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.GetSharesOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ImportShareOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.LinkSharedFolderOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ModifyContactOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.MoveItemsOperationV2;
import com.ixlalor.mobile.android.sharebox.operation.impl.RegisterForPushNotificationsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.RenameItemOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ResendShareOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SearchAlbumsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SearchContactOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SearchItemsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SearchSharesOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SelfBanOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SendInstantUploadFingerprintsOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.SendPassphraseOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByMailOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.UpdateShareActivationOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.UploadCameraFileOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.note.CreateNoteOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.note.DeleteNoteOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.note.GetNotesOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.note.UpdateNoteOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.DownloadItemPartOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.FileDescriptorUploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.FileUploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.operation.impl.transfer.UploadTransferOperation;
import com.ixlalor.mobile.android.sharebox.service.PathService;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three fields are final and set only in the constructor. Every create method returns a new
 * operation object, so no operation is shared between calls.
 */
public class OperationFactory {

    /**
     * Injected into every operation. The cast-token response handler below also uses this field
     * directly to parse its map.
     */
    private final JsonTransformer jsonTransformer;
    /**
     * Read only by the two transformation-download methods that take an Item, to pick the cache
     * file for each transformation name.
     */
    private final PathService pathService;
    /**
     * Reaches operations only through initOperation. The factory itself never sends a request with
     * it.
     */
    private final AdvHttpRequester advHttpRequester;

    /**
     * All three collaborators are stored as given, with no null check, and stay fixed for the
     * factory's lifetime.
     */
    public OperationFactory(final JsonTransformer jsonTransformer, final PathService pathService,
            final AdvHttpRequester advHttpRequester) {
        this.jsonTransformer = jsonTransformer;
        this.pathService = pathService;
        this.advHttpRequester = advHttpRequester;
    }

    /**
     * Every public create method calls this once on its new operation before returning it. This is
     * where each operation receives the shared requester and transformer. The parameter type means
     * every operation class built here extends AbstractHttpOperation.
     */
    private void initOperation(final AbstractHttpOperation operation) {
        operation.init(advHttpRequester, jsonTransformer);
    }

    /**
     * With neither flag set, the plain "/share" path is used. Otherwise the set flags are joined
     * by commas into the f query parameter. Example: older=true and disabled=true build
     * "older,disabled,", which is trimmed to "older,disabled", giving "/share?f=older,disabled".
     * older alone gives "/share?f=older".
     */
    private String resolveSharesUrlWithFilter(final boolean older, final boolean disabled) {
        String url;

        if (!older && !disabled) {
            url = "/share";
        } else {
            // Each set flag appends its word plus a trailing comma. This branch runs only when at
            // least one flag is set, so the builder holds at least one comma when its last
            // character is trimmed below.
            StringBuilder filtersBuilder = new StringBuilder();
            if (older) {
                filtersBuilder.append("older");
                filtersBuilder.append(",");
            }
            if (disabled) {
                filtersBuilder.append("disabled");
                filtersBuilder.append(",");
            }

            // delete last "," character
            filtersBuilder.setLength(filtersBuilder.length() - 1);

            url = RestURLResolver.resolve("/share?f={filters}",
                    new RestURLResolver.URLPart("filters", filtersBuilder.toString()));
        }

        return url;
    }

    /**
     * The share is addressed by id in the path, and the recipient travels with the operation. The
     * same "/share/{shareId}" path is reused by the delete, resend and activation-update methods,
     * which differ only in the operation class they build.
     */
    public Operation createAddShareRecipientOperation(final int shareId, final ShareRecipient ShareRecipient) {
        String url = RestURLResolver.resolve("/share/{shareId}", new RestURLResolver.URLPart("shareId", "" + shareId));
        AddShareRecipientOperation result = new AddShareRecipientOperation(url, ShareRecipient);
        initOperation(result);
        return result;
    }

    /**
     * The credentials are handed to the operation rather than placed in the URL. The path is
     * relative, with no leading slash, like several others in this class.
     */
    public Operation createAuthenticationOperation(final String username, final String password) {
        AuthenticationOperation result = new AuthenticationOperation("authentication/validate", username,
                password);
        initOperation(result);
        return result;
    }

    /**
     * The operation is built inline as an anonymous DeleteHttpOperation with anydevice set to
     * false. The fingerprint-sending method uses the same query, while the fingerprint listing
     * method sends true.
     */
    public Operation createClearCameraFingerprintsOperation() {
        DeleteHttpOperation result = new DeleteHttpOperation(RestURLResolver.resolve("fingerprint/camera?anydevice={anydevice}",
                new RestURLResolver.URLPart("anydevice", "false"))) {

            // The response body is ignored and the result is always null, so a successful delete
            // yields no result value.
            @Override
            protected Object onSuccessResponse(final HttpRequest resp) {
                return null;
            }

        };
        initOperation(result);
        return result;
    }

    /**
     * The config, account-security, empty-bin, push-registration, self-ban and passphrase
     * operations get no URL from this factory. Their constructors take only data or nothing, so
     * their endpoints are not chosen here.
     */
    public Operation createConfigOperation() {
        ConfigOperation result = new ConfigOperation();
        initOperation(result);
        return result;
    }

    public Operation createCreateAccountSecurityOperation(final AccountSecurityType securityType,
            final String passphrase) {
        CreateAccountSecurityOperation result = new CreateAccountSecurityOperation(securityType, passphrase);
        initOperation(result);
        return result;
    }

    /**
     * Shares its path with createGetFoldersOperation; the two differ only in the operation class.
     * The folder name goes to the operation, not into the URL.
     */
    public Operation createCreateFolderOperation(final long parentItemId, final String name) {
        String url = RestURLResolver.resolve("item/{parentItemId}/folder", new RestURLResolver.URLPart("parentItemId", ""
                + parentItemId));
        CreateFolderOperation result = new CreateFolderOperation(url, name);
        initOperation(result);
        return result;
    }

    /**
     * Targets the notes collection path. Update and delete instead address a single note through
     * its server id.
     */
    public Operation createCreateNoteOperation(final SBNote note) {
        CreateNoteOperation creationOperation = new CreateNoteOperation("/data/notes", note);
        initOperation(creationOperation);
        return creationOperation;
    }

    public Operation createDeleteItemsV2Operation(final Collection<Item> items) {
        DeleteItemsV2Operation result = new DeleteItemsV2Operation("item/delete", items);
        initOperation(result);
        return result;
    }

    /**
     * note.mServerId becomes the last path segment, so the note must already carry its server id.
     * createUpdateNoteOperation has the same requirement.
     */
    public Operation createDeleteNoteOperation(final SBNote note) {
        String url = RestURLResolver.resolve("/data/notes/{noteId}", new RestURLResolver.URLPart("noteId", note.mServerId));
        DeleteNoteOperation result = new DeleteNoteOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createDeleteShareOperation(final int shareId) {
        String url = RestURLResolver.resolve("/share/{shareId}", new RestURLResolver.URLPart("shareId", "" + shareId));
        DeleteShareOperation result = new DeleteShareOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * Both ids are written with Integer.toString. For example, share 12 and recipient 5 give
     * "/share/12/recipient/5".
     */
    public Operation createDeleteShareRecipientOperation(final int shareId, final ShareRecipient shareRecipient) {
        String url = RestURLResolver.resolve("/share/{shareId}/recipient/{id}", new RestURLResolver.URLPart(
                "shareId", Integer.toString(shareId)), new RestURLResolver.URLPart(
                "id", Integer.toString(shareRecipient.id)));
        DeleteShareRecipientOperation result = new DeleteShareRecipientOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * The document, stream and item downloads all build a DownloadItemPartOperation writing to the
     * given file. The document and stream variants use the URL stored on the item (item.document
     * or item.stream) unchanged. The item variant resolves "item/{itemId}".
     */
    public DownloadItemPartOperation createDownloadDocumentOperation(final Item item, final File file) {
        DownloadItemPartOperation result = new DownloadItemPartOperation(item.document, item, file);
        initOperation(result);
        return result;
    }

    /**
     * Writes to the caller's OutputStream instead of a file and passes the CancellationSignal
     * through to the operation. It uses the same "item/{itemId}" path as
     * createDownloadItemOperation.
     */
    public DownloadItemFromProviderOperation createDownloadItemFromProviderOperation(final Item item,
            final OutputStream outputStream, final CancellationSignal cancellationSignal) {
        String url = RestURLResolver.resolve("item/{itemId}", new RestURLResolver.URLPart("itemId", "" + item.id));
        DownloadItemFromProviderOperation result = new DownloadItemFromProviderOperation(url, outputStream,
                cancellationSignal);
        initOperation(result);
        return result;
    }

    public DownloadItemPartOperation createDownloadItemOperation(final Item item, final File file) {
        String url = RestURLResolver.resolve("item/{itemId}", new RestURLResolver.URLPart("itemId", "" + item.id));
        DownloadItemPartOperation result = new DownloadItemPartOperation(url, item, file);
        initOperation(result);
        return result;
    }

    public DownloadItemPartOperation createDownloadStreamOperation(final Item item, final File file) {
        DownloadItemPartOperation result = new DownloadItemPartOperation(item.stream, item, file);
        initOperation(result);
        return result;
    }

    /**
     * Fetches one named transformation. The map holds a single entry, whose target file
     * PathService derives from the item and the name.
     */
    public Operation createDownloadTransformationOperation(final Item item, final String transformationName) {
        Map<String, File> transformations = new HashMap<String, File>();
        transformations.put(transformationName,
                pathService.getPrivateCacheItemTransformationFile(item, transformationName));

        DownloadTransformationsOperation result = new DownloadTransformationsOperation("/images", transformations);
        initOperation(result);
        return result;
    }

    /**
     * Requests four transformations in one operation, keyed by the names stored on the item.
     * Because the keys are item field values, two fields with equal values collapse into one
     * HashMap entry and the later put wins. For example, if thumbnail equalled preview, only the
     * preview file would be kept for that name.
     */
    public Operation createDownloadTransformationsOperation(final Item item) {
        Map<String, File> transformations = new HashMap<String, File>();
        transformations.put(item.thumbnail, pathService.getPrivateCacheItemThumbnailFile(item));
        transformations.put(item.mediumThumbnail, pathService.getPrivateCacheItemMediumThumbnailFile(item));
        transformations.put(item.mediumLargeThumbnail, pathService.getPrivateCacheItemMediumLargeThumbnailFile(item));
        transformations.put(item.preview, pathService.getPrivateCacheItemPreviewFile(item));

        DownloadTransformationsOperation result = new DownloadTransformationsOperation("/images",
                transformations);
        initOperation(result);
        return result;
    }

    public Operation createEmptyBinOperation() {
        EmptyBinOperation result = new EmptyBinOperation();
        initOperation(result);
        return result;
    }

    /**
     * Parses the token response as a string map and returns only its "accessUrl" value. The result
     * is null when that key is absent, or when the JSON cannot be transformed; in the second case
     * the error is logged.
     */
    public Operation createGenerateGoogleCastAccessTokenOperationUrl() {
        GetJsonHttpOperation result = new GetJsonHttpOperation(
                "authentication/chromecast/token") {
            @Override
            protected String onSuccessResponse(final String json) {
                try {
                    // The anonymous TypeToken subclass keeps the generic HashMap<String, String>
                    // type available to Gson at runtime, which HashMap.class alone would lose.
                    HashMap<String, String> iMap = jsonTransformer.transform(json,
                            new TypeToken<HashMap<String, String>>() {
                            });
                    return iMap.get("accessUrl");
                } catch (JsonTransformerException e) {
                    ShareBoxLogger.e("GenerateGoogleCastAccessTokenOperation",
                            "error while transforming json to item fingerprints", e);
                    return null;
                }
            }

        };
        // The override reads this factory's jsonTransformer field directly, not anything the
        // operation received through initOperation.
        initOperation(result);
        return result;
    }

    public Operation createGetAlbumItemsByGeoOperation() {
        GetAlbumItemsWithGeoOperation result = new GetAlbumItemsWithGeoOperation();
        initOperation(result);
        return result;
    }

    /**
     * The by-month listing uses its own operation class on a fixed path. The single-month method
     * below appends monthKey and reuses the generic GetItemsOperation.
     */
    public Operation createGetAlbumItemsByMonthOperation() {
        GetAlbumItemsByMonthOperation result = new GetAlbumItemsByMonthOperation("/item/gallerybydate");
        initOperation(result);
        return result;
    }

    /**
     * monthKey is placed in the path as given, with no URL encoding in this method.
     */
    public Operation createGetAlbumItemsForOneMonthOperation(String monthKey) {
        String url = RestURLResolver.resolve("item/gallerybydate/{month}", new RestURLResolver.URLPart("month", monthKey));
        GetItemsOperation result = new GetItemsOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * Uses the same "item/album/{albumId}" path that the ALBUM case of
     * createGetItemPropertiesOperation resolves, but parses the response as items.
     */
    public Operation createGetAlbumItemsOperation(final long albumItemId) {
        String url = RestURLResolver.resolve("item/album/{albumId}", new RestURLResolver.URLPart("albumId", "" + albumItemId));
        GetItemsOperation result = new GetItemsOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * The item, album and share search histories use one operation class and differ only in path.
     */
    public Operation createGetAlbumSearchHistoryOperation() {
        GetSearchHistoryOperation result = new GetSearchHistoryOperation("/item/album/search/history");
        initOperation(result);
        return result;
    }

    public Operation createGetAlbumsOperation() {
        GetAlbumsOperation result = new GetAlbumsOperation("item/album");
        initOperation(result);
        return result;
    }

    public Operation createGetAlbumsWithChildrenOperation() {
        GetAlbumsWithChildrenOperation result = new GetAlbumsWithChildrenOperation("item/album");
        initOperation(result);
        return result;
    }

    /**
     * Sends anydevice=true, unlike the clear and send fingerprint methods, which pass false.
     */
    public Operation createGetCameraUploadItemFingerprintsOperation() {
        String url = RestURLResolver.resolve("fingerprint/camera?anydevice={anydevice}",
                new RestURLResolver.URLPart("anydevice", "true"));
        GetCameraUploadItemFingerprintsOperation result = new GetCameraUploadItemFingerprintsOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createGetContactOperation() {
        GetContactOperation result = new GetContactOperation("/contact");
        initOperation(result);
        return result;
    }

    public Operation createGetFoldersOperation(final long parentItemId) {
        String url = RestURLResolver.resolve("item/{parentItemId}/folder", new RestURLResolver.URLPart("parentItemId", ""
                + parentItemId));
        GetItemsOperation result = new GetItemsOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createGetItemMetadataOperation(final int itemId) {
        GetItemMetadataOperation result = new GetItemMetadataOperation(RestURLResolver.resolve("item/{itemId}",
                new RestURLResolver.URLPart("itemId", "" + itemId)));
        initOperation(result);
        return result;
    }

    /**
     * The path depends on the type. ITEM gives "item/{itemId}" and ALBUM gives
     * "item/album/{albumId}". For any other value, including null, url stays null and the
     * operation is built with that null url.
     */
    public Operation createGetItemPropertiesOperation(final int itemId,
            final FilePropertiesActivity.PropertiesType propertiesType) {
        String url = null;
        if (propertiesType == FilePropertiesActivity.PropertiesType.ITEM) {
            url = RestURLResolver.resolve("item/{itemId}", new RestURLResolver.URLPart("itemId", String
                    .valueOf(itemId)));
        } else if (propertiesType == FilePropertiesActivity.PropertiesType.ALBUM) {
            url = RestURLResolver.resolve("item/album/{albumId}",
                    new RestURLResolver.URLPart("albumId", String.valueOf(itemId)));
        }

        GetItemPropertiesOperation result = new GetItemPropertiesOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createGetItemSearchHistoryOperation() {
        GetSearchHistoryOperation result = new GetSearchHistoryOperation("/item/search/history");
        initOperation(result);
        return result;
    }

    /**
     * resolve is called with no parts, so the plain "item" path is used and the items travel with
     * the operation.
     */
    public Operation createGetItemsInfoOperation(final Collection<Item> items) {
        String url = RestURLResolver.resolve("item");
        GetItemsInfoOperation result = new GetItemsInfoOperation(url, items);
        initOperation(result);
        return result;
    }

    /**
     * Child items use "item/{id}/item" and folders use "item/{id}/folder". Both are parsed by
     * GetItemsOperation, and the id is written as decimal text, e.g. 42 gives "item/42/item".
     */
    public Operation createGetItemsOperation(final long parentItemId) {
        String url = RestURLResolver.resolve("item/{parentItemId}/item", new RestURLResolver.URLPart("parentItemId", ""
                + parentItemId));
        GetItemsOperation result = new GetItemsOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createGetNotesOperation() {
        GetNotesOperation creationOperation = new GetNotesOperation("/data/notes");
        initOperation(creationOperation);
        return creationOperation;
    }

    public Operation createGetParentsOperation(final long parentItemId) {
        String url = RestURLResolver.resolve("item/{itemId}/parents", new RestURLResolver.URLPart("itemId",
                String.valueOf(parentItemId)));
        GetParentsOperation result = new GetParentsOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * itemId fills {id}, giving e.g. "/item/42/path". The result is parsed by the generic items
     * operation.
     */
    public Operation createGetPathOperation(final int itemId) {
        String url = RestURLResolver.resolve("/item/{id}/path", new RestURLResolver.URLPart("id", "" + itemId));
        GetItemsOperation result = new GetItemsOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createGetShareSearchHistoryOperation() {
        GetSearchHistoryOperation result = new GetSearchHistoryOperation("/share/search/history");
        initOperation(result);
        return result;
    }

    /**
     * The two flags become the query string through resolveSharesUrlWithFilter. For example,
     * (false, true) gives "/share?f=disabled" and (false, false) gives "/share".
     */
    public Operation createGetSharesV2Operation(final boolean filterOlder, final boolean filterDisabled) {
        GetSharesOperation result = new GetSharesOperation(resolveSharesUrlWithFilter(filterOlder, filterDisabled));
        initOperation(result);
        return result;
    }

    /**
     * The shareId string fills the {shareKey} placeholder. The passphrase goes to the operation,
     * not into the URL.
     */
    public Operation createImportShareOperation(final String shareId, final String passphrase) {
        String url = RestURLResolver.resolve("/share/import/{shareKey}", new RestURLResolver.URLPart("shareKey", shareId));
        ImportShareOperation result = new ImportShareOperation(url, passphrase);
        initOperation(result);
        return result;
    }

    /**
     * The key is appended after resolution, so it does not pass through RestURLResolver or
     * URLEncoder. With a null key the URL has no query: "/shareaccess/link/abc" versus
     * "/shareaccess/link/abc?key=k".
     */
    public Operation createLinkSharedFolderOperation(final String shareId, final String key) {
        String url = RestURLResolver.resolve("/shareaccess/link/{shareId}", new RestURLResolver.URLPart("shareId", shareId));
        if (key != null) {
            url += "?key=" + key;
        }
        LinkSharedFolderOperation result = new LinkSharedFolderOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createModifyContactOperation(final List<SBContact> userContacts) {
        ModifyContactOperation creationOperation = new ModifyContactOperation("/contact", userContacts);
        initOperation(creationOperation);
        return creationOperation;
    }

    /**
     * The path is fixed. The items and the destination folder id both travel with the operation.
     */
    public Operation createMoveItemsOperationV2(final Collection<Item> items, final long dstFolderItemId) {
        MoveItemsOperationV2 result = new MoveItemsOperationV2("/item/move", items, dstFolderItemId);
        initOperation(result);
        return result;
    }

    public Operation createRegisterForPushNotificationsOperation(final String gcmRegistrationId) {
        RegisterForPushNotificationsOperation result = new RegisterForPushNotificationsOperation(gcmRegistrationId);
        initOperation(result);
        return result;
    }

    public Operation createRenameItemOperation(final Item item, final String name) {
        String url = RestURLResolver.resolve("item/{itemId}", new RestURLResolver.URLPart("itemId", "" + item.id));
        RenameItemOperation result = new RenameItemOperation(url, name);
        initOperation(result);
        return result;
    }

    public Operation createResendShareMailOperation(final int shareId) {
        String resolvedURL = RestURLResolver.resolve("/share/{shareId}", new RestURLResolver.URLPart("shareId", "" + shareId));
        ResendShareOperation resendOperation = new ResendShareOperation(resolvedURL);
        initOperation(resendOperation);
        return resendOperation;
    }

    /**
     * The query is URL-encoded as UTF-8 before going into the path, so "my photos" becomes
     * "my+photos". UTF-8 support is required on every Java platform, so the catch, which would
     * keep the raw query, is not expected to run. The sort type is sent as its enum constant name
     * in lower case.
     */
    public Operation createSearchAlbumsOperation(final String query, final ItemActionFragment.SortType sortType) {
        String encodedQuery = query;
        try {
            encodedQuery = URLEncoder.encode(encodedQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ShareBoxLogger.d(this, "error while encoding", e);
        }

        String url = RestURLResolver.resolve("/item/album/search?q={searchQuery}&s={sortType}",
                new RestURLResolver.URLPart("searchQuery", encodedQuery), new RestURLResolver.URLPart(
                "sortType", sortType.name().toLowerCase()));
        SearchAlbumsOperation result = new SearchAlbumsOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createSearchContactOperation(final String query) {
        // The query goes through the same URLEncoder step and fallback as the other search methods.
        // A null query stays null, which asks for all contacts. The server reads "+" in this query
        // as a plus, so spaces go as "%20".
        String encodedQuery = query;
        try {
            if (query != null) {
                // The encoder has already turned any literal "+" into "%2B", so the replace
                // touches only the plus signs that stood for spaces. For example, "a b+c" becomes
                // "a+b%2Bc" and then "a%20b%2Bc".
                encodedQuery = URLEncoder.encode(encodedQuery, "utf-8").replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            ShareBoxLogger.d(this, "error while encoding", e);
        }
        String url = RestURLResolver.resolve("/contact/search?q={searchQuery}",
                new RestURLResolver.URLPart("searchQuery", encodedQuery));
        SearchContactOperation result = new SearchContactOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * Uses the same encoding and lower-cased sort name as album search. The limit is added as
     * decimal text, e.g. 50 gives "&limit=50".
     */
    public Operation createSearchItemsOperation(final String searchQuery, final ItemActionFragment.SortType sortType,
            final int limit) {
        String encodedSearchQuery = searchQuery;
        try {
            encodedSearchQuery = URLEncoder.encode(encodedSearchQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ShareBoxLogger.d(this, "error while encoding", e);
        }

        String url = RestURLResolver.resolve("/item/search?q={searchQuery}&s={sortType}&limit={limit}",
                new RestURLResolver.URLPart("searchQuery", encodedSearchQuery),
                new RestURLResolver.URLPart("sortType", sortType.name().toLowerCase()),
                new RestURLResolver.URLPart("limit", Integer.toString(limit)));
        SearchItemsOperation result = new SearchItemsOperation(url);
        initOperation(result);
        return result;
    }

    /**
     * Share search sends only the encoded query, with no sort or limit parameter.
     */
    public Operation createSearchSharesOperation(final String searchQuery) {
        String encodedSearchQuery = searchQuery;
        try {
            encodedSearchQuery = URLEncoder.encode(encodedSearchQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ShareBoxLogger.d(this, "error while encoding", e);
        }

        String url = RestURLResolver.resolve("/share/search?q={searchQuery}",
                new RestURLResolver.URLPart("searchQuery", encodedSearchQuery));
        SearchSharesOperation result = new SearchSharesOperation(url);
        initOperation(result);
        return result;
    }

    public Operation createSelfBanOperation(final String deviceName) {
        SelfBanOperation result = new SelfBanOperation(deviceName);
        initOperation(result);
        return result;
    }

    /**
     * File and file-descriptor uploads use the same "item/{parentItemId}/file" path. They differ
     * in the source the operation reads from, and only the file variant takes overwrite. Both
     * methods declare their transfer classes as return types rather than Operation.
     */
    public FileUploadTransferOperation createSendFileOperation(final long targetParentItemId, final Item uploadedItem,
            final File file, boolean overwrite) {
        String url = RestURLResolver.resolve("item/{parentItemId}/file", new RestURLResolver.URLPart("parentItemId", ""
                + targetParentItemId));
        FileUploadTransferOperation result = new FileUploadTransferOperation(url, uploadedItem, file, overwrite);
        initOperation(result);
        return result;
    }

    public UploadTransferOperation createSendInputStreamOperation(final long targetParentItemId,
            final Item uploadedItem, final ParcelFileDescriptor input) {
        String url = RestURLResolver.resolve("item/{parentItemId}/file", new RestURLResolver.URLPart("parentItemId", ""
                + targetParentItemId));
        FileDescriptorUploadTransferOperation result = new FileDescriptorUploadTransferOperation(url, uploadedItem,
                input);
        initOperation(result);
        return result;
    }

    /**
     * Uses the same fingerprint path with anydevice=false as
     * createClearCameraFingerprintsOperation. The caller's list of fingerprints travels with the
     * operation.
     */
    public Operation createSendInstantUploadFingerprintsOperation(final List<ItemFingerprint> unknownItemFingerprints) {
        SendInstantUploadFingerprintsOperation result = new SendInstantUploadFingerprintsOperation(
                RestURLResolver.resolve("fingerprint/camera?anydevice={anydevice}",
                        new RestURLResolver.URLPart("anydevice", "false")), unknownItemFingerprints);
        initOperation(result);
        return result;
    }

    public Operation createSendPassphraseOperation(final String passphrase) {
        SendPassphraseOperation result = new SendPassphraseOperation(passphrase);
        initOperation(result);
        return result;
    }

    /**
     * Album and item shares by mail use the same operation class and differ only in path:
     * "/share/album" versus "/share/mail".
     */
    public Operation createShareAlbumByMailOperation(final ShareByMailCreation shareCreation) {
        ShareByMailOperation createShareOperation = new ShareByMailOperation("/share/album", shareCreation);
        initOperation(createShareOperation);
        return createShareOperation;
    }

    /**
     * The path is fixed. The link type travels to the operation together with the creation data.
     */
    public Operation createShareByLinkOperation(final ShareByLinkCreation shareCreation,
            final ShareByLinkOperation.ShareLinkType shareType) {
        ShareByLinkOperation creationOperation = new ShareByLinkOperation("/share/link", shareCreation, shareType);
        initOperation(creationOperation);
        return creationOperation;
    }

    public Operation createShareItemByMailOperation(final ShareByMailCreation shareCreation) {
        ShareByMailOperation createShareOperation = new ShareByMailOperation("/share/mail", shareCreation);
        initOperation(createShareOperation);
        return createShareOperation;
    }

    public Operation createUpdateNoteOperation(final SBNote note) {
        String url = RestURLResolver.resolve("/data/notes/{noteId}", new RestURLResolver.URLPart("noteId", note.mServerId));
        UpdateNoteOperation result = new UpdateNoteOperation(url, note);
        initOperation(result);
        return result;
    }

    /**
     * The new activation status travels with the operation on the shared "/share/{shareId}" path.
     */
    public Operation createUpdateShareActivationOperation(final int shareId, final boolean activationStatus) {
        String url = RestURLResolver.resolve("/share/{shareId}", new RestURLResolver.URLPart("shareId", "" + shareId));
        UpdateShareActivationOperation result = new UpdateShareActivationOperation(url, activationStatus);
        initOperation(result);
        return result;
    }

    /**
     * A length of zero or less is only logged. The RuntimeException is passed to the logger and
     * never thrown, and the operation is still built and returned. A negative length logs the same
     * "length 0" message.
     */
    public Operation createUploadCameraFileOperation(final InstantUploadFile item, ProgressHandler progressHandler) {
        if (item.length <= 0) {
            ShareBoxLogger.e(this, "createUploadCameraFileOperation Exception:", new RuntimeException(
                    "Creating upload file operation for file with length 0; file: " + item));
        }
        UploadCameraFileOperation result = new UploadCameraFileOperation("item/special/camera", item,
                progressHandler);
        initOperation(result);
        return result;
    }

    /**
     * For callers that already hold their own name-to-file map. The map is passed on as given,
     * with no PathService lookup.
     */
    public Operation createDownloadTransformationsOperation(final Map<String, File> fileMap) {
        DownloadTransformationsOperation result = new DownloadTransformationsOperation("/images", fileMap);
        initOperation(result);
        return result;
    }

}
