package com.ixlalor.mobile.android.sharebox.model;

import android.net.Uri;
import android.util.Pair;

import com.j256.ormlite.dao.CloseableIterator;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.utils.BitmapUtils;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ModelBeanService {

    /**
     * Kinds of server-generated images an item can carry.
     */
    public enum TransformationType {
        THUMBNAIL, MEDIUM_THUMBNAIL, MEDIUM_LARGE_THUMBNAIL, PREVIEW
    }

    private final AdvImageLoader advImageLoader;

    private final ModelDatabaseService databaseService;

    private Item rootItem;

    private final ModelStorageService storageService;

    private final PathService pathService;

    public ModelBeanService(AdvImageLoader advImageLoader,
            ModelDatabaseService databaseService, ModelStorageService storageService,
            PathService pathService) {
        super();
        this.advImageLoader = advImageLoader;
        this.databaseService = databaseService;
        this.storageService = storageService;
        this.pathService = pathService;
    }

    /**
     * Albums with a null itemId are skipped. With duplicate ids, the last album wins.
     */
    private HashMap<Integer, Album> asAlbumsById(List<Album> albums) {
        HashMap<Integer, Album> itemMap = new HashMap<Integer, Album>();
        for (Album album : albums) {
            Integer itemId = album.itemId;
            if (itemId != null) {
                itemMap.put(itemId, album);
            }
        }
        return itemMap;
    }

    /**
     * Items with a null id are skipped. With duplicate ids, the last item wins.
     */
    private HashMap<Integer, Item> asItemsById(List<Item> items) {
        HashMap<Integer, Item> itemMap = new HashMap<Integer, Item>();
        for (Item item : items) {
            Integer id = item.id;
            if (id != null) {
                itemMap.put(id, item);
            }
        }
        return itemMap;
    }

    private HashMap<String, Item> asItemsByName(List<Item> items) {
        HashMap<String, Item> itemMap = new HashMap<String, Item>();
        for (Item item : items) {
            itemMap.put(item.name, item);
        }
        return itemMap;
    }

    /**
     * Builds an unsaved file item in UPLOADING state, with its MIME type guessed from the name.
     * When the folder has a sync state, its ancestors are marked TO_SYNC in the database right
     * away, even though the item itself is not persisted here.
     */
    private Item createBaseUploadItem(Item dirItem, String name, long size) {
        Item item = new Item();
        item.isDir = false;
        item.name = name;
        item.size = size;
        item.modificationDate = new Date();
        item.mimeType = FileUtils.getMimeType(name);
        item.parentId = dirItem.id;
        item.localState = ItemLocalState.UPLOADING;
        if (dirItem.hasSyncState()) {
            item.syncState = SyncState.TO_SYNC;
            setFileItemToSyncAscending(item);
        }
        return item;
    }

    private void deleteOldTransformationForNew(String oldUrl, String newUrl) {
        if (oldUrl != null) {
            if (oldUrl.contains("file://")) {
                if (newUrl != null && !newUrl.equals(oldUrl)) {
                    File oldThumbnailFile = new File(Uri.parse(oldUrl).getPath());
                    advImageLoader.removeImageFromMemory(oldUrl);
                    oldThumbnailFile.delete();
                    ShareBoxLogger.d(this, oldThumbnailFile + " deleted and removed from cache");
                }
            }
        }
    }

    private void mergeServerInLocalAlbum(Album serverAlbum, Album localAlbum) {
        // keep id's
        // keep album name

        // merge from server
        localAlbum.parentId = serverAlbum.parentId;
        localAlbum.imageCount = serverAlbum.imageCount;
        localAlbum.itemId = serverAlbum.itemId;

        // TODO change names according to Item

        localAlbum.mediumLargeThumbnail = serverAlbum.mediumLargeThumbnail;
        localAlbum.modificationDate = serverAlbum.modificationDate;
        localAlbum.name = serverAlbum.name;
        localAlbum.preview = serverAlbum.preview;
        localAlbum.videoCount = serverAlbum.videoCount;
        localAlbum.read = serverAlbum.read;

        localAlbum.predominantColor = serverAlbum.predominantColor;
    }

    /**
     * Copies server data onto the local item. Local-only fields (sync state, tmp stream and path)
     * are left as they are. Old transformation URLs, the sha1 and the modification date are
     * captured first, because the comparisons at the end need the values from before the
     * overwrite.
     */
    private void mergeServerInLocalItem(Item serverItem, Item localItem) {
        // keep local properties
        String oldPreview = localItem.preview;
        String oldMediumThumbnail = localItem.mediumThumbnail;
        String oldThumbnail = localItem.thumbnail;
        Date oldModificationDate = localItem.modificationDate;
        boolean isDir = localItem.isDir;
        String oldSha1 = localItem.sha1;

        // base properties
        localItem.id = serverItem.id;
        localItem.filesCount = serverItem.filesCount;
        localItem.foldersCount = serverItem.foldersCount;
        localItem.document = serverItem.document;

        // isDir is refreshed from the server so that the cleanup below follows the server's view
        // of the item.
        isDir = localItem.isDir = serverItem.isDir;
        localItem.isGalleryable = serverItem.isGalleryable;
        localItem.isVersioned = serverItem.isVersioned;
        localItem.mimeType = serverItem.mimeType;
        localItem.modificationDate = serverItem.modificationDate;
        localItem.name = serverItem.name;
        localItem.parentId = serverItem.parentId;
        localItem.shareLink = serverItem.shareLink;
        localItem.size = serverItem.size;
        localItem.stream = serverItem.stream;
        // merge transformations
        // it should be enough to keep them if the server did not provide them
        if (serverItem.preview != null) {
            localItem.preview = serverItem.preview;
        }
        if (serverItem.mediumThumbnail != null) {
            localItem.mediumThumbnail = serverItem.mediumThumbnail;
        }
        if (serverItem.thumbnail != null) {
            localItem.thumbnail = serverItem.thumbnail;
        }
        // this one should be always overridden, even with null
        localItem.mediumLargeThumbnail = serverItem.mediumLargeThumbnail;

        // consider uploaded
        localItem.localState = ItemLocalState.UPLOADED;

        // keep sync state as it is

        // keep tmp local stream and tmp local path

        // only for files
        localItem.sha1 = serverItem.sha1;

        // extend
        localItem.creatorEmail = serverItem.creatorEmail;
        localItem.creatorFirstname = serverItem.creatorFirstname;
        localItem.creatorInitials = serverItem.creatorInitials;
        localItem.creatorLastname = serverItem.creatorLastname;
        localItem.creatorIsMe = serverItem.creatorIsMe;

        localItem.isWritableShare = serverItem.isWritableShare;

        localItem.predominantColor = serverItem.predominantColor;
        localItem.cover = serverItem.cover;
        localItem.isSharedFolder = serverItem.isSharedFolder;
        localItem.isSharedFolderChild = serverItem.isSharedFolderChild;

        // remove old file previews for files
        // and update sync state
        if (!isDir) {
            // The old preview or thumbnail is only dropped when the server supplied a different
            // URL. When the server gave none, the field still holds the old URL, so nothing is
            // deleted.
            deleteOldTransformationForNew(oldPreview, localItem.preview);
            deleteOldTransformationForNew(oldThumbnail, localItem.thumbnail);
            deleteOldTransformationForNew(oldMediumThumbnail, localItem.mediumThumbnail);

            // Without a previous sha1, a file counts as changed only when the new modification
            // date is strictly later than the stored one. A null stored date never counts as a
            // change.
            if (oldSha1 == null) {
                if (oldModificationDate != null && oldModificationDate.before(localItem.modificationDate)) {
                    // there is no sha check and the file was updated
                    if (localItem.hasSyncState()) {
                        localItem.syncState = SyncState.TO_SYNC;
                    } else {
                        // delete local file
                        storageService.deleteFileItem(localItem, false);
                    }
                }
            } else {
                // With a previous sha1, any different value counts as a change, including a null
                // sha1 from the server.
                if (!oldSha1.equals(localItem.sha1)) {
                    if (localItem.hasSyncState()) {
                        // should be enough to detect file change
                        localItem.syncState = SyncState.TO_SYNC;
                    } else {
                        // delete local file
                        storageService.deleteFileItem(localItem);
                    }
                }
            }
        }

        // XXX check progress and finish dates
    }

    private void setFileItemSyncedAscending(Item fileItem) {
        Item parentItem = databaseService.getItemById(fileItem.parentId);
        setFolderItemSyncedAscending(parentItem);
    }

    private void setFileItemToSyncAscending(Item fileItem) {
        Item parentItem = databaseService.getItemById(fileItem.parentId);
        setFolderItemToSyncAscending(parentItem);
    }

    public void clear() {
        rootItem = null;
    }

    /**
     * A new folder under a parent with a sync state starts as SYNCED, since it has no children to
     * wait for.
     */
    public Item createFolderItem(Item parentItem, Item folderItem) {
        if (parentItem.hasSyncState()) {
            folderItem.syncState = SyncState.SYNCED;
        }
        return databaseService.createOrUpdateItem(folderItem);
    }

    /**
     * When the item is new, it is attached to a known parent, and a parent with a sync state makes
     * it TO_SYNC and marks that parent's ancestors as TO_SYNC too. When no parent row is found, no
     * sync state is set.
     */
    public Item createItem(Item serverItem) {
        Item itemDb = databaseService.getItemByNameNParentId(serverItem.name, serverItem.parentId);
        if (itemDb != null) {
            return mergeServerInLocalItemInDb(serverItem, itemDb);
        } else {
            Item item = new Item();
            mergeServerInLocalItem(serverItem, item);
            item.localState = ItemLocalState.UPLOADED;
            Item parentItem = databaseService.getItemById(serverItem.parentId);
            // File item
            if (parentItem != null) {
                if (parentItem.hasSyncState()) {
                    item.syncState = SyncState.TO_SYNC;
                    setFolderItemToSyncAscending(parentItem);
                }
            }
            return databaseService.createOrUpdateItem(item);
        }
    }

    /**
     * A null parentId marks the root. Ascending sync walks end there, once no parent is found.
     */
    public Item createRootItem(Integer id, String name) {
        Item item = new Item();
        item.id = id;
        item.name = name;
        item.parentId = null;
        item.isDir = true;
        item.modificationDate = new Date();
        return databaseService.createOrUpdateItem(item);
    }

    /**
     * The database call returns the removed rows, including nested ones. Their local files are
     * deleted afterwards.
     */
    public List<Item> deleteDirectoryItem(Item dirItem) {
        // delete all linked files for the deleted folders
        List<Item> deletedItems = databaseService.deleteDirectoryItem(dirItem);
        for (Item itemDeleted : deletedItems) {
            storageService.deleteFileItem(itemDeleted);
        }
        return deletedItems;
    }

    /**
     * The database row is removed before the local files.
     */
    public Item deleteFileItem(Item item) {
        // delete the item from the database
        databaseService.deleteFileItem(item);
        // delete files linked to the item
        storageService.deleteFileItem(item);
        return item;
    }

    public List<Item> deleteItem(Item item) {
        if (item.isDir) {
            return deleteDirectoryItem(item);
        } else {
            return Collections.singletonList(deleteFileItem(item));
        }
    }

    /**
     * The result can hold more items than were passed in, because folders expand to their whole
     * subtree.
     */
    public List<Item> deleteItems(Collection<Item> items) {
        ArrayList<Item> itemsDeleted = new ArrayList<Item>();
        for (Item item : items) {
            itemsDeleted.addAll(deleteItem(item));
        }
        return itemsDeleted;
    }

    public List<Item> deleteItemsWithoutServerId() {
        List<Item> items = databaseService.findItemsWithoutServerId();
        List<Item> deletedItems = deleteItems(items);
        return deletedItems;
    }

    public List<Item> getAlbumItems(Integer albumId) {
        return ItemUtils.withItemCreator(databaseService.getAlbumItems(albumId));
    }

    public CloseableIterator<Item> getAlbumItemsIterator() {
        return databaseService.getAlbumsItemsIterator();
    }

    public List<Album> getAlbums() {
        return databaseService.getAlbums();
    }

    public List<Item> getDirectoryItems(Item item) {
        return ItemUtils.withItemCreator(databaseService.getDirectoryItems(item));
    }

    public List<Item> getFileItems(Item item) {
        return ItemUtils.withItemCreator(databaseService.getFileItems(item));
    }

    public List<Item> getItems(Item item) {
        return ItemUtils.withItemCreator(databaseService.getItems(item));
    }

    /**
     * The root is loaded once and cached until clear() resets it.
     */
    public Item getRootItem() {
        if (rootItem == null) {
            rootItem = databaseService.getRootItem();
        }
        return rootItem;
    }

    public List<Item> getUploadingItems(Collection<Item> parentsItems) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (Item item : parentsItems) {
            items.addAll(databaseService.getUploadingItem(item));
        }
        return ItemUtils.withItemCreator(items);
    }

    public void mergeAlbumItems(Album album, List<Item> serverItems) {
        mergeAlbumItems(album, serverItems, databaseService.getAlbumItems(album.itemId));
    }

    /**
     * Albums are keyed by itemId. Albums left in the map after the loop were not returned by the
     * server and get deleted. Local albums with a null itemId are never put in the map, so this
     * path never deletes them.
     */
    public void mergeAlbums(List<Album> fileAlbums) {
        ArrayList<Item> serverItems = new ArrayList<Item>();
        ArrayList<Album> fileItemsToSave = new ArrayList<Album>();
        HashMap<Integer, Album> dbItemsById = asAlbumsById(databaseService.getAlbums());

        for (Album fileItem : fileAlbums) {
            // merge in local items by album db id
            Album dbItem = dbItemsById.remove(fileItem.itemId);
            if (dbItem == null) {
                // A new album is saved as the server object itself.
                dbItem = fileItem;
            }
            // merge server in local item
            mergeServerInLocalAlbum(fileItem, dbItem);
            fileItemsToSave.add(dbItem);

            // Only albums without an item row get one created from the album. Existing item rows
            // are not updated here.
            Item itemById = databaseService.getItemById(dbItem.itemId);
            if (itemById == null) {
                itemById = ItemUtils.toItem(dbItem);
                serverItems.add(itemById);
            }
            // XXX merge children ?
        }

        // delete local albums that were not returned
        // and their items
        databaseService.deleteAlbums(dbItemsById.values());
        databaseService.createOrUpdateAlbums(fileItemsToSave);

        // verify that Album items exists, otherwise create them
        databaseService.createOrUpdateItems(serverItems);
    }

    public void mergeItems(Item parentItem, List<Item> fileItems) {
        mergeItems(parentItem, fileItems, databaseService.getItems(parentItem.id));
    }

    public Item mergeServerInLocalItemInDb(Item serverItem, Item item) {
        mergeServerInLocalItem(serverItem, item);
        return databaseService.createOrUpdateItem(item);
    }

    /**
     * Re-parents the items, then adjusts sync states. A null source or destination makes this a
     * no-op, before any item is touched.
     */
    public void moveItems(List<Item> items, Item srcParentItem, Item dstParentItem, boolean sync) {
        if (dstParentItem == null) {
            return;
        }
        if (srcParentItem == null) {
            return;
        }

        ArrayList<Item> itemsToSyncDescending = new ArrayList<Item>();
        ArrayList<Item> itemsToUnsyncDescending = new ArrayList<Item>();
        for (Item item : items) {
            item.parentId = dstParentItem.id;
            // Descending sync is only forced when a stateless item moves from a stateless folder
            // into a folder that has a sync state.
            if (item.hasSyncState() || srcParentItem.hasSyncState() || !dstParentItem.hasSyncState()) {
                // trivial case : already sync FROM folder TO folder.
                // it will varies depending on each source and dst folders but
                // from item perspective, it could be to state set or not
            } else {
                // case not synced to folder synced
                itemsToSyncDescending.add(item);
            }

            // Leaving a folder with sync state for one without it clears the items' state, unless
            // the caller passes sync=true.
            if (srcParentItem.hasSyncState() && !dstParentItem.hasSyncState()) {
                // case sync to folder not synced
                if (!sync) {
                    itemsToUnsyncDescending.add(item);
                }
            }
        }

        // update modified items parent id
        databaseService.updateItems(items);
        // sync_dsc all items moved from a not synced folder to a synced one
        for (Item item : itemsToSyncDescending) {
            setItemToSync(item);
        }
        // unsync_dsc all items moved from a synced folder to a not synced one
        for (Item item : itemsToUnsyncDescending) {
            setItemNoSync(item);
        }
        // The source folder may now be SYNCED, since it lost children that might have been
        // pending.
        setFolderItemSyncedAscending(srcParentItem);
        // if an item has been modified from unsync to sync
        if (!itemsToSyncDescending.isEmpty()) {
            setFolderItemToSyncAscending(dstParentItem);
        }
    }

    public Item prepareThumbnailsItemForUpload(Item dirItem, String itemName, String mimeType, long fileSize) {
        // create a DB item as it does not already exists
        Item dbItem = databaseService.getItemByNameNParentId(itemName, dirItem.id);
        if (dbItem == null) {
            dbItem = createBaseUploadItem(dirItem, itemName, fileSize);
            if (mimeType != null) {
                // set default mime type if provided
                dbItem.mimeType = mimeType;
            }
        }
        return dbItem;
    }

    /**
     * Every prepared item, whether new or already existing, is saved together with dirItem in one
     * batch.
     */
    public List<Pair<Item, File>> prepareThumbnailsItemsForUpload(Item dirItem,
            Collection<File> fileThumbnails) {
        // create a DB item as it does not already exists
        List<Pair<Item, File>> items = new ArrayList<Pair<Item, File>>();
        for (File fileThumbnail : fileThumbnails) {
            Pair<Item, File> item = Pair.create(prepareThumbnailsItemForUpload(dirItem, fileThumbnail.getName(),
                    fileThumbnail), fileThumbnail);
            items.add(item);
        }
        // TODO one dirItem should be in items
        List<Item> itemList = ListUtils.listOfFirst(items);
        // dirItem is saved along with its files so that the folder row exists in the database.
        itemList.add(dirItem);
        databaseService.createOrUpdateItems(itemList);
        if (dirItem.hasSyncState()) {
            setFolderItemToSyncAscending(dirItem);
        }
        return items;
    }

    /**
     * The old name is captured before the overwrite so that storage can locate the file under its
     * previous name.
     */
    public void renameItem(Item itemDb, String newName) {
        String oldName = itemDb.name;
        itemDb.name = newName;
        databaseService.updateItem(itemDb);
        storageService.renameItem(itemDb, oldName);
    }

    /**
     * The local copy is always deleted, even when the item had no sync state.
     */
    public void setFileItemNoSync(Item itemFile) {
        // deleteFileItem linked file
        storageService.deleteFileItem(itemFile);

        // Change sync state
        itemFile.syncState = SyncState.NO_SYNC;
        ShareBoxLogger.d(this, "NO_SYNC on " + itemFile);
        databaseService.updateItem(itemFile);
    }

    /**
     * Only the file itself changes. Parent folders are not walked here.
     */
    public void setFileItemToSync(Item itemFile) {
        // Only if file is not yet in sync register set it to sync
        if (!itemFile.hasSyncState()) {
            // Change sync state to sync
            itemFile.syncState = SyncState.TO_SYNC;
            ShareBoxLogger.d(this, "TO_SYNC on " + itemFile + " (directly set)");
            databaseService.updateItem(itemFile);
        }
    }

    /**
     * Every file below the folder loses its local copy, and every descendant, folders included,
     * becomes NO_SYNC. All of them are saved in one batch.
     */
    public void setFolderItemNoSyncDescending(Item itemDir) {
        // All file item linked to the child folder will be deleted
        ArrayList<Item> items = new ArrayList<Item>();

        itemDir.syncState = SyncState.NO_SYNC;
        ShareBoxLogger.d(this, "NO_SYNC on " + itemDir);
        items.add(itemDir);

        // Find all child folders
        for (Item item : databaseService.getItemsFlattened(itemDir)) {
            if (!item.isDir) {
                // No more file local
                storageService.deleteFileItem(item);
            }
            // Change sync state to no sync
            item.syncState = SyncState.NO_SYNC;
            ShareBoxLogger.d(this, "NO_SYNC on " + item);
            items.add(item);
        }
        databaseService.createOrUpdateItems(items);

        // the SYNCED state is enough when only the directory is concerned
        // Change sync state to synced
        setFileItemSyncedAscending(itemDir);
    }

    /**
     * Walks up the ancestors and marks each one SYNCED as long as all of its children are synced.
     * A folder with no children counts as synced. The walk stops at the first folder with an
     * unsynced child, at one without a sync state, at one already SYNCED, or when no parent is
     * found.
     */
    public void setFolderItemSyncedAscending(Item itemDir) {

        // Go up in hierarchy
        // check if it has all its child sync
        // if yes
        // set it sync
        // set parent folder sync
        // if no
        // return

        Item cur = itemDir;
        while (cur != null && cur.hasSyncState() && !cur.isSynced()) {

            boolean is_ok = true;

            List<Item> children = databaseService.getItems(cur.id);
            for (Item child : children) {
                if (!child.isSynced()) {
                    is_ok = false;
                }
            }

            if (is_ok) {
                // Change sync state to synced
                cur.syncState = SyncState.SYNCED;
                databaseService.updateItem(cur);
                // TODO check sync added not set it with name instead
                // of message
                ShareBoxLogger.d(this, "SYNCED on " + cur);

                cur = databaseService.getItemById(cur.parentId);
            } else {
                return;
            }
        }
    }

    /**
     * Marks the folder and its ancestors TO_SYNC. The walk stops at the first ancestor that is
     * already TO_SYNC or has no sync state, so ancestors above that one are not revisited.
     */
    public void setFolderItemToSyncAscending(Item itemDir) {
        Item cur = itemDir;
        while (cur != null && cur.hasSyncState() && !cur.isToSync()) {

            // Change sync state to sync
            cur.syncState = SyncState.TO_SYNC;
            databaseService.updateItem(cur);
            // XXX check sync added not set it with name instead of
            // message
            ShareBoxLogger.d(this, "TO_SYNC on " + cur + " (TO_SYNC ascending)");
            cur = databaseService.getItemById(cur.parentId);
        }
    }

    /**
     * A folder that already has a sync state is left untouched, including its descendants.
     */
    public void setFolderItemToSyncDescending(Item folderItem) {
        if (folderItem.hasSyncState()) {
            return;
        }
        ArrayList<Item> items = new ArrayList<Item>();

        // Change sync state to sync
        folderItem.syncState = SyncState.TO_SYNC;
        ShareBoxLogger.d(this, "TO_SYNC on " + folderItem + " (TO_SYNC descending)");
        items.add(folderItem);

        // Find all child folders
        for (Item child : databaseService.getItemsFlattened(folderItem)) {
            // Descendants that already have a state keep it, e.g. a SYNCED file stays SYNCED.
            if (!child.hasSyncState()) {
                // Change sync state to sync, keeping existing item states
                child.syncState = SyncState.TO_SYNC;
                ShareBoxLogger.d(this, "TO_SYNC on " + child + " (TO_SYNC descending)");
                items.add(child);
            }
        }
        databaseService.createOrUpdateItems(items);
    }

    public void setItemNoSync(Item item) {
        if (item.isDir) {
            setFolderItemNoSyncDescending(item);
        } else {
            setFileItemNoSync(item);
        }
    }

    public void setItemToSync(Item item) {
        if (item.isDir) {
            setFolderItemToSyncDescending(item);
        } else {
            setFileItemToSync(item);
        }
    }

    public void setItemsNoSync(Collection<Item> base) {
        for (Item item : base) {
            setItemNoSync(item);
        }
    }

    public void setItemsToSync(Collection<Item> base) {
        for (Item item : base) {
            setItemToSync(item);
        }
    }

    public void updateItemLocalState(Item item, ItemLocalState state) {
        item.localState = state;
        databaseService.updateItem(item);
    }

    public List<Item> getAlbumItems(Album album) {
        return ItemUtils.withItemCreator(getAlbumItems(album.itemId));
    }

    /**
     * If no item exists yet for the album's itemId, one is created from the album, so the merge
     * below always has a parent to attach server items to.
     */
    public void mergeAlbumItems(Album album, List<Item> serverItems, List<Item> dbItems) {
        Item parentItem = databaseService.getItemById(album.itemId);
        if (parentItem == null) {
            parentItem = databaseService.createOrUpdateItem(ItemUtils.toItem(album));
        }
        mergeItems(parentItem, serverItems, dbItems);
    }

    /**
     * Reconciles one folder's children with the server listing. Server items are matched to local
     * ones first by id, then by name. Local items still left in dbItemsById afterwards are deleted
     * with their children. With an empty server list, every local child is deleted, and a folder
     * that has a sync state is marked SYNCED ascending, because isSynced stays true.
     */
    public void mergeItems(Item parentItem, List<Item> serverItems, List<Item> dbItems) {
        ArrayList<Item> itemsToSave = new ArrayList<Item>();

        HashMap<Integer, Item> dbItemsById = asItemsById(dbItems);
        // With duplicate names, the last item in dbItems wins.
        HashMap<String, Item> dbItemsByName = asItemsByName(dbItems);

        // isToSync takes precedence over isSynced when the parent's state is propagated at the
        // end.
        boolean isToSync = false;
        boolean isSynced = true;

        for (Item serverItem : serverItems) {
            // merge in local items by id *or* by name
            Item dbItem = dbItemsById.remove(serverItem.id);
            if (dbItem == null) {
                // if item exists locally, with another id
                dbItem = dbItemsByName.get(serverItem.name);
                if (dbItem != null) {
                    dbItemsById.remove(dbItem.id);
                }
                if (dbItem == null) {
                    // if no item exists locally, prepare to create
                    // it
                    dbItem = serverItem;
                } else if (dbItem.hasSyncState()) {
                    // if existing item is in folder that is synced the
                    // synchronized should be ascending
                    dbItem.syncState = SyncState.TO_SYNC;
                    ShareBoxLogger.d(this, "TO_SYNC on " + dbItem + " (merge,found by name not by id,old item hasSyncState)");
                }
            }
            // merge server in local item
            mergeServerInLocalItem(serverItem, dbItem);

            // Check if parent is synced, it means that all child shall be
            // synced
            if (parentItem.hasSyncState() && !dbItem.hasSyncState()) {
                dbItem.syncState = SyncState.TO_SYNC;
                ShareBoxLogger.d(this, "TO_SYNC on " + dbItem + " (merge,parent hasSyncState)");
            }

            if (dbItem.isToSync()) {
                isToSync = true;
            }
            if (!dbItem.isSynced()) {
                isSynced = false;
            }

            itemsToSave.add(dbItem);
        }

        // delete local items that were not returned
        // and their children
        deleteItems(dbItemsById.values());

        databaseService.createOrUpdateItems(itemsToSave);

        if (parentItem.hasSyncState()) {
            // Check sync state
            if (isToSync) {
                setFolderItemToSyncAscending(parentItem);
            } else if (isSynced) {
                setFolderItemSyncedAscending(parentItem);
            }
        }
    }

    /**
     * Returns an existing item found by the file's name, or a new unsaved upload item. For images
     * and videos, a 120-pixel thumbnail is generated into a private temp file. A failure is logged
     * and the item is returned without a thumbnail.
     */
    public Item prepareThumbnailsItemForUpload(Item dirItem, String itemName, File itemFile) {
        // create a DB item as it does not already exists
        Item dbItem = databaseService.getItemByNameNParentId(itemFile.getName(), dirItem.id);
        if (dbItem == null) {
            dbItem = createBaseUploadItem(dirItem, itemName, itemFile.length());

            // edit thumbnails
            ItemUtils.ItemMimeType mimeType = ItemUtils.getItemType(dbItem);
            try {
                if (mimeType == ItemUtils.ItemMimeType.IMAGE) {
                    // Only images are flagged galleryable. Videos get a thumbnail but keep the
                    // default flag.
                    dbItem.isGalleryable = true;
                    // try getting a thumbnail
                    File genFile = pathService.getPrivateTempThumbnailFile(dbItem);
                    if (BitmapUtils.generateImageThumbnail(itemFile, genFile, 120)) {
                        dbItem.thumbnail = Uri.fromFile(genFile).toString();
                    }
                } else if (mimeType == ItemUtils.ItemMimeType.VIDEO) {
                    // try getting a thumbnail
                    File genFile = pathService.getPrivateTempThumbnailFile(dbItem);
                    if (BitmapUtils.generateVideoThumbnail(itemFile, genFile, 120)) {
                        dbItem.thumbnail = Uri.fromFile(genFile).toString();
                    }
                }
            } catch (Exception e) {
                ShareBoxLogger.w(this, "error while generating thumbnails");
            }
        }
        return dbItem;
    }

    public Item createRootItem(Item source) {
        Item item = new Item();
        item.id = source.id;
        item.name = source.name;
        item.modificationDate = source.modificationDate;
        item.parentId = null;
        item.isDir = true;
        return databaseService.createOrUpdateItem(item);
    }
}
