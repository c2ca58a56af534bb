/*
 * Persists and queries the app's items, albums and instant-upload records through ORMLite DAOs
 * taken from a shared DatabaseHelper. Every database call runs while holding one static monitor,
 * so all instances share a single lock. Methods that call one another re-enter that lock: batch
 * writes call single writes, and tree walks call getItems. Failures never reach the caller; each
 * one is logged, sent to Crashlytics and turned into an empty list, null, false or zero. Items
 * form a tree: a child's parentId holds its parent's server id, while rows are deleted by localId.
 */
package com.ixlalor.mobile.android.sharebox.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;
import com.ixlalor.mobile.android.sharebox.model.db.DatabaseHelper;
import com.ixlalor.mobile.android.sharebox.utils.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Service that provide the way to interact with database, uses iternaly the OpenHelperManager
 * pattern.
 */
public class ModelDatabaseService {
    /**
     * The model database service access monitor.
     */
    private static final Object MONITOR = new Object();

    /** The DEBUG flag. */
    private static final boolean DEBUG = false;

    /**
     * Used by every catch block to record the exception, and by getItems(Item) to log a parent
     * whose id is null.
     */
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private final Dao<Item, Integer> itemDAO;

    private final Dao<Album, Integer> albumDAO;

    private final Dao<InstantUploadFile, Integer> instantUploadFileDAO;

    /**
     * Takes all three DAOs from the helper that OpenHelperManager returns for this context, so
     * every instance works on the same underlying database.
     */
    public ModelDatabaseService(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        itemDAO = databaseHelper.getItemDAO();
        albumDAO = databaseHelper.getAlbumDAO();
        instantUploadFileDAO = databaseHelper.getInstantUploadFileDAO();
    }

    /**
     * Removes every row of the instant-upload table. It uses a delete builder with no where
     * clause, so nothing is filtered. A failure is logged and recorded, and the caller gets no
     * signal.
     */
    public void clearInstantUploadFiles() {
        synchronized (MONITOR) {
            try {
                DeleteBuilder<InstantUploadFile, Integer> deleteBuilder = instantUploadFileDAO.deleteBuilder();
                deleteBuilder.delete();

                ShareBoxLogger.i(this, "deleting all InstantUploadFiles");
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while deleting all InstantUploadFile", e);
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * Inserts or updates each album inside one ORMLite batch and returns the same list instance it
     * was given. If the batch throws, it returns an empty list instead, so callers can tell
     * failure from success only by the size.
     */
    public List<Album> createOrUpdateAlbums(final List<Album> albums) {
        synchronized (MONITOR) {
            try {
                Callable<List<Album>> callable = new Callable<List<Album>>() {
                    @Override
                    public List<Album> call() throws SQLException {
                        for (Album album : albums) {
                            // createOrUpdate inserts the album when its id is not yet in the table
                            // and updates the existing row otherwise.
                            albumDAO.createOrUpdate(album);
                        }

                        return albums;
                    }
                };

                // callBatchTasks runs the whole loop as a single batch on the album DAO, and its
                // exceptions land in the catch below.
                return albumDAO.callBatchTasks(callable);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while creating albums", e);
                crashlytics.recordException(e);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Returns the argument itself after the insert or update, or null if the DAO call threw.
     */
    public @Nullable
    InstantUploadFile createOrUpdateInstantUploadFile(InstantUploadFile instantUploadFile) {
        synchronized (MONITOR) {
            try {
                instantUploadFileDAO.createOrUpdate(instantUploadFile);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while creating or updating instantUploadFile", e);
                crashlytics.recordException(e);
                return null;
            }
        }

        return instantUploadFile;
    }

    /**
     * Same contract as the instant-upload variant: returns the passed item on success and null on
     * any exception.
     */
    public Item createOrUpdateItem(Item item) {
        synchronized (MONITOR) {
            try {
                itemDAO.createOrUpdate(item);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while creating or updating item", e);
                crashlytics.recordException(e);
                return null;
            }
        }

        return item;
    }

    /**
     * Runs createOrUpdateItem for each item inside one batch on the item DAO. Each inner call
     * catches its own exceptions, so one failing item is logged but does not stop the loop. The
     * returned list still contains that item.
     */
    public List<Item> createOrUpdateItems(final List<Item> items) {
        synchronized (MONITOR) {
            try {
                // The lambda calls back into createOrUpdateItem, which takes MONITOR again. This
                // works only because the lock is reentrant and is already held here.
                Callable<List<Item>> callable = () -> {
                    for (Item item : items) {
                        createOrUpdateItem(item);
                    }

                    return items;
                };

                return itemDAO.callBatchTasks(callable);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while creating items", e);
                crashlytics.recordException(e);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Deletes the given album rows in one DAO call. Errors are logged and recorded but not
     * reported back.
     */
    public void deleteAlbums(Collection<Album> albums) {
        synchronized (MONITOR) {
            try {
                albumDAO.delete(albums);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while deleting albums", e);
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * delete directory items (recursively) from item passed in parameters.
     * 
     * @param item
     * @return the list of all corresponding file item to the removed directory item.
     */
    public List<Item> deleteDirectoryItem(Item item) {
        // Walks the subtree breadth-first and collects the localId of every file and directory,
        // including the starting item. The returned list holds only the file items. Example: A
        // holds file f1 and directory B, and B holds file f2. The ids end up as f1, A, f2, B, and
        // the method returns [f1, f2].
        synchronized (MONITOR) {
            List<Item> deletedItems = new ArrayList<>();

            try {
                List<Integer> idsToDelete = new ArrayList<>();
                List<Item> dirItemsToProcess = new ArrayList<>();
                // The queue starts with the item itself, so its own row is deleted too, after its
                // children are queued.
                dirItemsToProcess.add(item);

                while (!dirItemsToProcess.isEmpty()) {
                    Item itemDir = dirItemsToProcess.remove(0);
                    // getItems(Item) matches children by the parent's server id, while deletion
                    // below uses localId.
                    List<Item> items = getItems(itemDir);

                    for (Item itemToDelete : items) {
                        if (itemToDelete.isDir) {
                            dirItemsToProcess.add(itemToDelete);
                        } else {
                            idsToDelete.add(itemToDelete.localId);
                            deletedItems.add(itemToDelete);
                        }
                    }

                    // The directory's own localId is added only after its file children have been
                    // collected.
                    idsToDelete.add(itemDir.localId);
                }

                // The collected ids go to ListUtils.chopped with size 500, and each resulting list
                // is removed with its own deleteIds call. A subtree of 1200 ids therefore takes
                // several delete statements rather than one.
                List<List<Integer>> choppedIdsToDelete = ListUtils.chopped(idsToDelete, 500);

                for (List<Integer> ids : choppedIdsToDelete) {
                    itemDAO.deleteIds(ids);
                }
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while deleting items", e);
                crashlytics.recordException(e);
            }

            return deletedItems;
        }
    }

    /**
     * Returns the number of rows the DAO removed for this item, or 0 when the delete throws. A
     * caller cannot tell a failure from an item that was already gone.
     */
    public int deleteFileItem(Item item) {
        synchronized (MONITOR) {
            try {
                int deletedRows = itemDAO.delete(item);

                return deletedRows;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while deleting item", e);
                crashlytics.recordException(e);
                return 0;
            }
        }
    }

    /**
     * True only when at least one row was removed; both an exception and a missing row give false.
     */
    public boolean deleteInstantUploadFile(InstantUploadFile instantUploadFile) {
        synchronized (MONITOR) {
            try {
                int deletedRows = instantUploadFileDAO.delete(instantUploadFile);

                return deletedRows > 0;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while creating or updating instantUploadFile", e);
                crashlytics.recordException(e);
                return false;
            }
        }
    }

    /**
     * Selects items whose id column is null, which are the rows that have no server id assigned.
     */
    public List<Item> findItemsWithoutServerId() {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();

                qb.where().isNull("id");

                return qb.query();
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving item without server id ", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Matches only items that have isGalleryable true, have parentId equal to the album id, and
     * have localState UPLOADED. All three conditions are ANDed.
     */
    public List<Item> getAlbumItems(Integer albumId) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();

                qb.where().eq("isGalleryable", true).and().eq("parentId", albumId).and()
                        .eq("localState", ItemLocalState.UPLOADED);

                List<Item> albumItems = qb.query();

                // Only SQLException is caught here, unlike the methods that catch Exception, so
                // other runtime errors reach the caller.
                return albumItems;
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving albums items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    public List<Album> getAlbums() {
        synchronized (MONITOR) {
            try {
                List<Album> albums = albumDAO.queryForAll();

                return albums;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving albums", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Returns an open ORMLite iterator over every galleryable item, or null on failure. The lock
     * is released when the method returns, so the caller iterates outside MONITOR and must close
     * the iterator itself.
     */
    public CloseableIterator<Item> getAlbumsItemsIterator() {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();

                qb.where().eq("isGalleryable", true);

                return itemDAO.iterator(qb.prepare());
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving albums items", e);
                crashlytics.recordException(e);
                return null;
            }
        }
    }

    /**
     * Selects the subdirectories directly under the given directory by matching parentId against
     * directory.id, its server id.
     */
    public List<Item> getDirectoryItems(Item directory) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();

                Where<Item, Integer> where = qb.where();

                where.eq("isDirectory", true);

                where.and();

                where.eq("parentId", directory.id);

                // The Where calls append conditions in order, so the query is isDirectory = true
                // AND parentId = directory.id.
                List<Item> directoryItems = qb.query();

                return directoryItems;
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving directory items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Mirror of getDirectoryItems with isDirectory false, giving the direct file children only.
     */
    public List<Item> getFileItems(Item directory) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();

                Where<Item, Integer> where = qb.where();

                where.eq("isDirectory", false);

                where.and();

                where.eq("parentId", directory.id);

                return qb.query();
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving directory items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Breadth-first walk from the given directory that keeps only non-directory descendants at any
     * depth. Subdirectories are queued but never returned. Example: A holds f1 and B, and B holds
     * f2. The result is [f1, f2]. Unlike deleteDirectoryItem, an error discards the partial result
     * and returns an empty list.
     */
    public List<Item> getFileItemsFlattened(Item directory) {
        synchronized (MONITOR) {
            List<Item> fileItems = new ArrayList<>();

            try {
                List<Item> items = new ArrayList<>();
                items.add(directory);

                while (!items.isEmpty()) {
                    Item itemDir = items.remove(0);

                    // Children are found through getItems(Integer) on the server id. That call
                    // takes MONITOR again and handles its own errors, returning an empty list
                    // instead of throwing.
                    List<Item> childrenItems = getItems(itemDir.id);

                    for (Item item : childrenItems) {
                        if (item.isDir) {
                            items.add(item);
                        } else {
                            fileItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retreiving items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }

            return fileItems;
        }
    }

    /**
     * Finds directories whose syncState is not NO_SYNC and whose parent is NO_SYNC, has a null
     * syncState or does not exist. These are the topmost synced directories of each synced branch.
     */
    public List<Item> getHasSyncStateRootDirItems() {
        synchronized (MONITOR) {
            GenericRawResults<Item> directoryItemsParentItemResults = null;

            try {
                // The LEFT JOIN keeps rows that have no parent row, and then parentItem.syncState
                // is null. The "is null" test therefore covers both the missing parent and a
                // parent with no state. In SQL, item_.syncState<>? is not true for a null
                // syncState, so items without a state never match.
                String query = "SELECT item_.* FROM item item_ LEFT JOIN item parentItem on parentItem.id = item_.parentId"
                        + " WHERE item_.syncState<>? AND item_.isDirectory=1 AND ( parentItem.syncState=? OR parentItem.syncState is null )";
                RawRowMapper<Item> mapper = itemDAO.getRawRowMapper();

                directoryItemsParentItemResults = itemDAO.queryRaw(query, mapper, SyncState.NO_SYNC.name(),
                        SyncState.NO_SYNC.name());

                // getResults reads every row into a list before the finally block closes the raw
                // results. The returned list stays usable after the close.
                List<Item> directoryItemsParentItem = directoryItemsParentItemResults.getResults();

                return directoryItemsParentItem;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving hassyncstate root dir items", e);
                crashlytics.recordException(e);
            } finally {
                // Closing happens on success and on failure alike, and an exception from close is
                // swallowed, so it cannot replace the return value.
                if (directoryItemsParentItemResults != null) {
                    try {
                        directoryItemsParentItemResults.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Same self-join as getHasSyncStateRootDirItems but restricted to isDirectory=0. It returns
     * synced files whose parent is unsynced, stateless or absent.
     */
    public List<Item> getHasSyncStateRootFileItems() {
        synchronized (MONITOR) {
            GenericRawResults<Item> directoryItemsParentItemResults = null;

            try {
                String query = "SELECT item_.* FROM item item_ LEFT JOIN item parentItem on parentItem.id = item_.parentId"
                        + " WHERE item_.syncState<>? AND item_.isDirectory=0 AND ( parentItem.syncState=? OR parentItem.syncState is null )";
                RawRowMapper<Item> mapper = itemDAO.getRawRowMapper();

                directoryItemsParentItemResults = itemDAO.queryRaw(query, mapper, SyncState.NO_SYNC.name(),
                        SyncState.NO_SYNC.name());

                List<Item> directoryItemsParentItem = directoryItemsParentItemResults.getResults();

                return directoryItemsParentItem;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving hassyncstate root file items", e);
                crashlytics.recordException(e);
            } finally {
                if (directoryItemsParentItemResults != null) {
                    try {
                        directoryItemsParentItemResults.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Same query without the isDirectory filter: every item, file or directory, whose own state is
     * not NO_SYNC and whose parent is NO_SYNC, stateless or missing.
     */
    public List<Item> getHasSyncStateRootItems() {
        synchronized (MONITOR) {
            GenericRawResults<Item> directoryItemsParentItemResults = null;

            try {
                String query = "SELECT item_.* FROM item item_ LEFT JOIN item parentItem on parentItem.id = item_.parentId"
                        + " WHERE item_.syncState<>? AND ( parentItem.syncState=? OR parentItem.syncState is null )";
                RawRowMapper<Item> mapper = itemDAO.getRawRowMapper();

                directoryItemsParentItemResults = itemDAO.queryRaw(query, mapper, SyncState.NO_SYNC.name(),
                        SyncState.NO_SYNC.name());

                List<Item> directoryItemsParentItem = directoryItemsParentItemResults.getResults();

                return directoryItemsParentItem;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving directory items", e);
                crashlytics.recordException(e);
            } finally {
                if (directoryItemsParentItemResults != null) {
                    try {
                        directoryItemsParentItemResults.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    public List<InstantUploadFile> getInstantUploadFiles() {
        synchronized (MONITOR) {
            try {
                List<InstantUploadFile> instantUploadFiles = instantUploadFileDAO.queryForAll();

                return instantUploadFiles;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving instant upload file", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Matches the status column by equality, so a status with no rows gives an empty list, just as
     * an error does.
     */
    public List<InstantUploadFile> getInstantUploadFilesByStatus(InstantUploadFile.Status status) {
        synchronized (MONITOR) {
            try {
                List<InstantUploadFile> instantUploadFiles = instantUploadFileDAO.queryForEq(
                        "status", status);

                return instantUploadFiles;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving instant upload file", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Looks up by the server id column, not the localId primary key. It returns the first match,
     * or null when nothing matches or the query fails.
     */
    public Item getItemById(Integer id) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                Where<Item, Integer> where = queryBuilder.where();

                where.eq("id", id);

                PreparedQuery<Item> preparedQuery = queryBuilder.prepare();

                Item item = itemDAO.queryForFirst(preparedQuery);

                return item;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while getting item", e);
                crashlytics.recordException(e);

                return null;
            }
        }
    }

    /**
     * Finds a child by exact name within one parent, returning the first match or null.
     */
    public Item getItemByNameNParentId(String name, Integer parentId) {
        synchronized (MONITOR) {
            try {
                // The name is bound through a SelectArg, so it is passed as a statement argument
                // rather than written into the SQL text.
                SelectArg itemNameSelectArg = new SelectArg(name);

                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                Where<Item, Integer> where = queryBuilder.where();

                where.eq("name", itemNameSelectArg);

                where.and();

                where.eq("parentId", parentId);

                PreparedQuery<Item> preparedQuery = queryBuilder.prepare();

                Item item = itemDAO.queryForFirst(preparedQuery);

                return item;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while getting item by name " + name + " and parent id " + parentId, e);
                crashlytics.recordException(e);

                return null;
            }
        }
    }

    /**
     * Returns the server ids of items in state SYNCED or TO_SYNC, read straight from the first
     * column of a raw query.
     */
    public List<Integer> getItemIdsWithSyncState() {
        synchronized (MONITOR) {
            GenericRawResults<Integer> rawResults = null;

            try {
                String query = "SELECT id FROM item"
                        + " WHERE syncState=? OR syncState=?";
                // The mapper reads only column 0, which is id. A null id becomes a null list
                // entry. A non-numeric value makes Integer.valueOf throw, so the whole call falls
                // back to an empty list.
                RawRowMapper<Integer> mapper = (columnNames, resultColumns) -> {
                    final String idAsStr = resultColumns[0];
                    if (idAsStr == null) {
                        return null;
                    }
                    return Integer.valueOf(idAsStr);
                };

                rawResults = itemDAO.queryRaw(query, mapper, SyncState.SYNCED.name(), SyncState.TO_SYNC.name());

                List<Integer> items = rawResults.getResults();

                return items;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving items with syncState", e);
                crashlytics.recordException(e);
            } finally {
                if (rawResults != null) {
                    try {
                        rawResults.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Returns the direct child items of the given parent item.
     * 
     * @param parentItem
     *        the parent item to check.
     * @return the list of child items of the parent item.
     */
    public List<Item> getItems(Item parentItem) {
        // A null id is only logged to Crashlytics. The query below still runs with parentId
        // compared to null.
        if (parentItem.id == null) {
            crashlytics.log(parentItem + "'s ID is null ");
        }

        // This overload does not take MONITOR itself; the Integer overload acquires it.
        return getItems(parentItem.id);
    }

    /**
     * Breadth-first walk like getFileItemsFlattened, but it returns directories and files alike,
     * in the order they are reached. The starting directory is not included. Example: A holds f1
     * and B, and B holds f2. The result is [f1, B, f2].
     */
    public List<Item> getItemsFlattened(Item directory) {
        synchronized (MONITOR) {
            List<Item> items = new ArrayList<>();

            try {
                List<Item> dirs = new ArrayList<>();
                dirs.add(directory);

                while (!dirs.isEmpty()) {
                    Item itemDir = dirs.remove(0);

                    List<Item> childrenItems = getItems(itemDir.id);

                    for (Item item : childrenItems) {
                        // A directory is queued for expansion and also falls through to be added
                        // to the result.
                        if (item.isDir) {
                            dirs.add(item);
                        }

                        items.add(item);
                    }
                }
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retreiving items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }

            return items;
        }
    }

    /**
     * Returns only non-directory items whose syncState is TO_SYNC. Directories in that state are
     * left out.
     */
    public List<Item> getItemsToSync() {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                Where<Item, Integer> where = queryBuilder.where();
                where.eq("isDirectory", false);
                where.and();
                where.eq("syncState", SyncState.TO_SYNC);

                return queryBuilder.query();
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving tosync items", e);
                crashlytics.recordException(e);

                return Collections.emptyList();
            }
        }
    }

    /**
     * Gathers each item's parentId and loads the parents that have a non-null syncState. On
     * failure it returns null rather than an empty list, so callers must check for null.
     */
    public List<Item> getParentItemsWithSyncState(List<Item> items) {
        synchronized (MONITOR) {
            try {
                List<Integer> parentItemIds = new ArrayList<>();

                for (Item childItem : items) {
                    // Shared parents add duplicate ids. The IN clause still returns each matching
                    // parent row once.
                    parentItemIds.add(childItem.parentId);
                }

                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                Where<Item, Integer> where = queryBuilder.where();

                where.in("id", parentItemIds);
                where.and();
                where.isNotNull("syncState");

                PreparedQuery<Item> preparedQuery = queryBuilder.prepare();

                List<Item> parentItems = itemDAO.query(preparedQuery);
                return parentItems;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while getting parent items by id", e);
                crashlytics.recordException(e);

                return null;
            }
        }
    }

    /**
     * Returns the first item with a null parentId, or null when there is none. If several rows
     * have no parent, which one comes first depends on the database's row order.
     */
    public Item getRootItem() {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                queryBuilder.where().isNull("parentId");

                return queryBuilder.queryForFirst();
            } catch (SQLException e) {
                ShareBoxLogger.e(this, "error while retrieving root item", e);
                crashlytics.recordException(e);
                return null;
            }
        }
    }

    /**
     * Returns synced items in two groups: every directory whose own state is not NO_SYNC, whatever
     * its parent, and non-directories whose parent is NO_SYNC, stateless or missing.
     */
    public List<Item> getSyncDirAndSingleFileItems() {
        synchronized (MONITOR) {
            GenericRawResults<Item> directoryItemsParentItemResults = null;

            try {
                // Because of the OR item_.isDirectory = 1 inside the parentheses, the parent
                // condition is skipped for directories. Only the item_.syncState<>? filter still
                // applies to them.
                String query = "SELECT item_.* FROM item item_ LEFT JOIN item parentItem on parentItem.id = item_.parentId"
                        + " WHERE item_.syncState<>? AND ( parentItem.syncState=? OR parentItem.syncState is null "
                        + " OR item_.isDirectory = 1 )";
                RawRowMapper<Item> mapper = itemDAO.getRawRowMapper();

                directoryItemsParentItemResults = itemDAO.queryRaw(query, mapper, SyncState.NO_SYNC.name(),
                        SyncState.NO_SYNC.name());

                List<Item> directoryItemsParentItem = directoryItemsParentItemResults.getResults();

                return directoryItemsParentItem;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving directory items", e);
                crashlytics.recordException(e);
            } finally {
                if (directoryItemsParentItemResults != null) {
                    try {
                        directoryItemsParentItemResults.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * For a directory, returns every file below it, at any depth, whose localState is set and is
     * not UPLOADED. A non-directory argument yields an empty list at once.
     */
    public List<Item> getUploadingItem(Item itemSelected) {
        synchronized (MONITOR) {
            if (!itemSelected.isDir) {
                return Collections.emptyList();
            }

            // getFileItemsFlattened re-enters MONITOR and returns an empty list on error, so a
            // failed walk looks the same as a directory with no pending uploads.
            List<Item> fileItems = getFileItemsFlattened(itemSelected);

            List<Item> uploadingFileItems = new ArrayList<>();

            if (fileItems != null && !fileItems.isEmpty()) {
                for (Item fileItem : fileItems) {
                    if (fileItem.isDir) {
                        continue;
                    }

                    ItemLocalState itemLocalState = fileItem.localState;

                    // Files with a null localState are excluded along with UPLOADED ones.
                    if (itemLocalState != null && itemLocalState != ItemLocalState.UPLOADED) {
                        uploadingFileItems.add(fileItem);
                    }
                }
            }

            return uploadingFileItems;
        }
    }

    /**
     * True when at least one instant-upload row still has a null sha1. The result comes from a
     * COUNT query, so no rows are loaded.
     */
    public boolean hasNonMigratedInstantUpload() {
        synchronized (MONITOR) {
            // Starts at -1 so that only a count of 1 or more read from the database can make the
            // result true.
            long rawValue = -1;

            try {
                String query = "SELECT count(name) FROM instant_upload_file WHERE sha1 is NULL";

                rawValue = instantUploadFileDAO.queryRawValue(query);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving instant upload file's sha1", e);
                crashlytics.recordException(e);

                // A query failure reports false, the same answer as when no rows need migration.
                return false;
            }

            return rawValue > 0;
        }
    }

    /**
     * Matches item names containing the text anywhere and having a non-null syncState. Because of
     * LIKE rules, % or _ typed in the search text act as wildcards. Returns null on failure.
     */
    public List<Item> searchItems(String query) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> queryBuilder = itemDAO.queryBuilder();

                Where<Item, Integer> where = queryBuilder.where();

                // bound as an argument so quotes in the search text are not inlined into the SQL
                where.like("name", new SelectArg("%" + query + "%"));
                where.and();
                where.isNotNull("syncState");

                List<Item> items = itemDAO.query(queryBuilder.prepare());

                return items;
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while getting parent items by id", e);
                crashlytics.recordException(e);

                return null;
            }
        }
    }

    /**
     * Updates the existing album row by id without creating one. Errors are only logged.
     */
    public void updateAlbum(Album album) {
        synchronized (MONITOR) {
            try {
                albumDAO.update(album);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while updating album", e);
                crashlytics.recordException(e);
            }

        }
    }

    public void updateItem(Item item) {
        synchronized (MONITOR) {
            try {
                itemDAO.update(item);
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while updating item", e);
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * Updates the items one at a time, with no batch. If one update throws, the loop stops there:
     * earlier updates stay written and later items are not updated.
     */
    public void updateItems(Collection<Item> items) {
        synchronized (MONITOR) {
            try {
                for (Item item : items) {
                    itemDAO.update(item);
                }
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while updating items", e);
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * Direct children of the given server id, any type. Both tree walks and getItems(Item) rely on
     * it, and it returns an empty list when the query fails.
     */
    public List<Item> getItems(Integer parentItemId) {
        synchronized (MONITOR) {
            try {
                QueryBuilder<Item, Integer> qb = itemDAO.queryBuilder();
                qb.where().eq("parentId", parentItemId);

                return qb.query();
            } catch (Exception e) {
                ShareBoxLogger.e(this, "error while retrieving directory items", e);
                crashlytics.recordException(e);
                return Collections.emptyList();
            }
        }
    }
}
