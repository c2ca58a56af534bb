package com.ixlalor.mobile.android.sharebox.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this value needs a matching case in onUpgrade. Existing installs only receive the
     * steps listed there.
     */
    private static final int DATABASE_VERSION = 10;

    private static final String DATABASE_NAME = "sharebox.db";

    private Dao<Item, Integer> itemDAO = null;

    private Dao<Album, Integer> albumDAO = null;

    private Dao<InstantUploadFile, Integer> instantUploadFileDAO = null;

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties the rows but keeps the tables and schema. If one clear fails, the tables after it
     * are left untouched and the error is only logged.
     */
    public void clearDatabase() {
        try {
            ShareBoxLogger.d(this, "clear db :" + TableUtils.clearTable(connectionSource, Item.class));
            ShareBoxLogger.d(this, "clear db :" + TableUtils.clearTable(connectionSource, Album.class));
            ShareBoxLogger.d(this, "clear db :" + TableUtils.clearTable(connectionSource, InstantUploadFile.class));
        } catch (SQLException e) {
            ShareBoxLogger.e(this, "error while clearing db ", e);
        }
    }

    /**
     * The cached DAOs are dropped after the connection closes, so the getters ask ORMLite again on
     * the next use.
     */
    @Override
    public void close() {
        super.close();
        itemDAO = null;
        albumDAO = null;
        instantUploadFileDAO = null;
    }

    /**
     * Return the {@link Dao} instance associated to {@link Album} type
     */
    public Dao<Album, Integer> getAlbumDAO() {
        // Created lazily and then cached. A SQLException becomes an unchecked exception, so
        // callers need no checked handling.
        if (albumDAO == null) {
            try {
                albumDAO = getDao(Album.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return albumDAO;
    }

    /**
     * Return the {@link Dao} instance associated to {@link InstantUploadFile} type
     */
    public Dao<InstantUploadFile, Integer> getInstantUploadFileDAO() {
        if (instantUploadFileDAO == null) {
            try {
                instantUploadFileDAO = getDao(InstantUploadFile.class);
                // The object cache is turned off for this DAO only, so each query builds fresh
                // instances instead of returning cached ones.
                instantUploadFileDAO.setObjectCache(false);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return instantUploadFileDAO;
    }

    /**
     * Return the {@link Dao} instance associated to {@link Item} type
     */
    public Dao<Item, Integer> getItemDAO() {
        if (itemDAO == null) {
            try {
                itemDAO = getDao(Item.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return itemDAO;
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        try {
            // A fresh install gets the current schema here directly and never runs onUpgrade.
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, InstantUploadFile.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the database needs to be upgraded. The implementation of this method should drop tables, add tables,
     * or do anything else it needs to upgrade to the new schema version.
     * 
     * @param db
     *            The database.
     * @param connectionSource
     *            The connection source used to get to the database.
     * @param oldVersion
     *            The version of the database before it was upgraded.
     * @param newVersion
     *            The version of the database after it is upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        ShareBoxLogger.i(this, "oldVersion=" + oldVersion + " -> newVersion=" + newVersion);

        /*
         * Switch on the module version number from the oldVersion to the newVersion. The upgrades should handle if one
         * or more of the module versions were missed.
         */
        try {
            // The pre-increment applies every step after oldVersion up to newVersion inclusive.
            // For example, 7 to 10 runs cases 8, 9 and 10, and version 1 starts at case 2. A
            // version with no case is skipped.
            // Set once case 4 builds instant_upload_file from the current bean, which already
            // holds the columns that later steps add.
            boolean instantUploadFileCreated = false;
            while (++oldVersion <= newVersion) {
                ShareBoxLogger.i(this, "oldVersion=" + oldVersion + " -> newVersion=" + newVersion);
                switch (oldVersion) {
                case 2:
                    // Add syncState to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN syncState VARCHAR(40) DEFAULT '"
                            + SyncState.NO_SYNC.name() + "';");

                    // Add sha1 to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN sha1 VARCHAR(40) DEFAULT NULL;");

                    // Add mediumLargeThumbnail to item
                    getItemDAO()
                            .executeRaw("ALTER TABLE `item` ADD COLUMN mediumLargeThumbnail VARCHAR(40) DEFAULT NULL;");

                    // Add parentId column to album
                    getAlbumDAO().executeRaw("ALTER TABLE `album` ADD COLUMN parentId INTEGER DEFAULT NULL;");

                    // Create indexes on parentId columns
                    getItemDAO().executeRaw("CREATE INDEX item_parentId_idx ON item(parentId);");
                    // Plain CREATE INDEX fails if the index already exists. A repeated run would
                    // therefore land in the rebuild path below.
                    getAlbumDAO().executeRaw("CREATE INDEX album_parentId_idx ON album(parentId);");

                    break;

                case 3:
                    // Add read to album
                    getAlbumDAO().executeRaw("ALTER TABLE `album` ADD COLUMN read INTEGER DEFAULT NULL;");
                    break;

                case 4:
                    // Create instant_upload_file table
                    TableUtils.createTable(connectionSource, InstantUploadFile.class);
                    instantUploadFileCreated = true;
                    break;
                case 5:
                    // Add creator firstName to item
                    getItemDAO()
                            .executeRaw("ALTER TABLE `item` ADD COLUMN creator_firstname VARCHAR(128) DEFAULT NULL;");

                    // Add creator lastName to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN creator_lasttname VARCHAR(128) DEFAULT NULL;");

                    // Add creator email to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN creator_email VARCHAR(128) DEFAULT NULL;");

                    // Add creator initials to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN creator_initials VARCHAR(10) DEFAULT NULL;");

                    // Add isWritableShare to items
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN is_writable_share INTEGER DEFAULT NULL;");
                    break;
                case 6:
                    // Add color and cover to item
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN predominant_color VARCHAR(128) DEFAULT NULL;");
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN cover VARCHAR(128) DEFAULT NULL;");

                    // Add color to album
                    getItemDAO().executeRaw("ALTER TABLE `album` ADD COLUMN predominant_color VARCHAR(128) DEFAULT NULL;");
                    break;
                case 7:

                    // isSharedFolder to items
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN is_shared_folder INTEGER DEFAULT NULL;");
                    break;
                case 8:

                    // isSharedFolderChild to items
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN is_shared_folder_child INTEGER DEFAULT NULL;");
                    // is me to items
                    getItemDAO().executeRaw("ALTER TABLE `item` ADD COLUMN creator_is_me INTEGER DEFAULT NULL;");

                    break;
                case 9:

                    if (!instantUploadFileCreated) {
                    // sha1 to instant upload file
                    getInstantUploadFileDAO().executeRaw("ALTER TABLE `instant_upload_file` ADD COLUMN sha1 VARCHAR(128) DEFAULT NULL;");

                    // status to instant upload file
                    getInstantUploadFileDAO().executeRaw("ALTER TABLE `instant_upload_file` ADD COLUMN status VARCHAR(128) DEFAULT NULL;");

                    // thumbnail path to instant upload file
                    getInstantUploadFileDAO().executeRaw("ALTER TABLE `instant_upload_file` ADD COLUMN thumbnail_path VARCHAR(256) DEFAULT NULL;");
                    }

                    // add index on sha1
                    getInstantUploadFileDAO().executeRaw("CREATE UNIQUE INDEX IF NOT EXISTS instant_upload_file_sha1_idx ON instant_upload_file(sha1);");

                    break;
                case 10:

                    // localId to instant upload file
                    if (!instantUploadFileCreated) {
                        getInstantUploadFileDAO().executeRaw("ALTER TABLE `instant_upload_file` ADD COLUMN localId INTEGER DEFAULT NULL;");
                    }

                    break;
                default:
                    break;
                }
            }
        } catch (SQLException e) {
            // The loop stops at the first failing step. Steps already applied stay in place, and
            // every table is then rebuilt empty, losing all locally stored data.
            ShareBoxLogger.e(this, "Can't migrate databases, bootstrap database, data will be lost", e);
            try {
                // The true flag ignores errors, so a table that is already missing does not stop
                // the rebuild.
                TableUtils.dropTable(connectionSource, Item.class, true);
                TableUtils.dropTable(connectionSource, Album.class, true);
                // onCreate recreates this table too, so it must not remain
                TableUtils.dropTable(connectionSource, InstantUploadFile.class, true);
                // Rebuilding with onCreate leaves the schema at the current version, whatever step
                // failed.
                onCreate(db, connectionSource);
            } catch (SQLException droppingException) {
                ShareBoxLogger.e(this, "Can't drop tables to recreate db", e);
                throw new RuntimeException(droppingException);
            }
        }
    }
}
