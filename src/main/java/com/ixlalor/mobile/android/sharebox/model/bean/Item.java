/*
 * A file or folder row mapped to the "item" table through ORMLite that also travels between
 * components as a Parcelable. An item carries two identities: the server id and the
 * database-generated localId. equals matches on the server id when both sides have one and falls
 * back to localId otherwise, while hashCode stays constant so that equal items always share a
 * hash. writeToParcel and the private Parcel constructor form a fixed-order pair, with enums sent
 * as ordinals and -1 standing for null. fillCreator copies the nested creator into the flat
 * creator columns, because only those columns are stored.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Item model bean. Each item can be a file or a folder.
 */
@SuppressWarnings("LawOfDemeter")
@DatabaseTable(tableName = Item.ITEM_TABLE)
public class Item implements Parcelable {

    /**
     * Local id.
     */
    @DatabaseField(columnName = Item.LOCAL_ID, generatedId = true, allowGeneratedIdInsert = true)
    public Integer localId;

    /**
     * id column.
     */
    @DatabaseField(columnName = ID, index = true)
    public Integer id;

    /**
     * parent id column.
     */
    @DatabaseField(columnName = PARENT_ID, index = true)
    public Integer parentId;

    /**
     * name column.
     */
    @DatabaseField(columnName = NAME)
    public String name;

    /**
     * size column.
     */
    @DatabaseField(columnName = SIZE)
    public Long size;

    /**
     * is directory column.
     */
    @DatabaseField(columnName = IS_DIRECTORY)
    public boolean isDir;

    /**
     * modification date column.
     */
    @DatabaseField(columnName = MODIFICATION_DATE)
    public Date modificationDate;

    /**
     * mime type column.
     */
    @DatabaseField(columnName = MIME_TYPE)
    public String mimeType;

    /**
     * In the parcel this field is sent as its ordinal, with -1 for null; the same encoding is used
     * for syncState.
     */
    @DatabaseField(columnName = LOCAL_STATE)
    public ItemLocalState localState;

    /**
     * is versioned column.
     */
    @DatabaseField(columnName = IS_VERSIONED)
    public boolean isVersioned;

    /**
     * thumbnail column.
     */
    @DatabaseField(columnName = THUMBNAIL)
    public String thumbnail;

    /**
     * medium image column.
     */
    @DatabaseField(columnName = MEDIUM_THUMBNAIL)
    public String mediumThumbnail;

    /**
     * medium large image column.
     */
    @DatabaseField(columnName = MEDIUM_LARGE_THUMBNAIL)
    public String mediumLargeThumbnail;

    /**
     * preview column.
     */
    @DatabaseField(columnName = PREVIEW)
    public String preview;

    /**
     * stream column.
     */
    @DatabaseField(columnName = STREAM)
    public String stream;

    /**
     * shareLink column.
     */
    @DatabaseField(columnName = SHARE_LINK)
    public String shareLink;

    /**
     * filesCount column.
     */
    @DatabaseField(columnName = FILES_COUNT)
    public Integer filesCount;

    /**
     * foldersCount column.
     */
    @DatabaseField(columnName = FOLDERS_COUNT)
    public Integer foldersCount;

    /**
     * isGalleryable column.
     */
    @DatabaseField(columnName = IS_GALLERYABLE)
    public boolean isGalleryable;

    /**
     * document column.
     */
    @DatabaseField(columnName = DOCUMENT)
    public String document;

    /**
     * sync state column.
     */
    @DatabaseField(columnName = SYNC_STATE)
    public SyncState syncState;

    /**
     * sha1 column.
     */
    @DatabaseField(columnName = SHA1)
    public String sha1;

    /**
     * This field and the other creator* columns are flat copies of the nested creator object,
     * filled by fillCreator.
     */
    @DatabaseField(columnName = CREATOR_FIRSTNAME)
    public String creatorFirstname;

    @DatabaseField(columnName = CREATOR_LASTNAME)
    public String creatorLastname;

    @DatabaseField(columnName = CREATOR_EMAIL)
    public String creatorEmail;

    @DatabaseField(columnName = CREATOR_INITIALS)
    public String creatorInitials;

    @DatabaseField(columnName = IS_WRITABLE_SHARE)
    public boolean isWritableShare;

    /**
     * Has no column mapping, so its data reaches the database only through the creator* columns
     * after fillCreator runs. It is parcelled whole with writeParcelable.
     */
    public ItemCreator creator;

    @DatabaseField(columnName = PREDOMINANT_COLOR)
    public String predominantColor;

    @DatabaseField(columnName = COVER)
    public String cover;

    @DatabaseField(columnName = IS_SHARED_FOLDER)
    public boolean isSharedFolder;

    @DatabaseField(columnName = IS_SHARED_FOLDER_CHILD)
    public boolean isSharedFolderChild;

    /**
     * A Boolean, so the column can hold null, but the parcel collapses null to false (see
     * writeToParcel and the constructor).
     */
    @DatabaseField(columnName = CREATOR_IS_ME)
    public Boolean creatorIsMe;

    /**
     * Neither this field nor details is mapped or parcelled, so both are null after a parcel round
     * trip.
     */
    public ItemMetadata properties;

    public String details;

    /**
     * Table name.
     */
    public static final String ITEM_TABLE = "item";
    /**
     * id column.
     */
    public static final String ID = "id";
    /**
     * parent id column.
     */
    public static final String PARENT_ID = "parentId";
    /**
     * sync column.
     */
    public static final String SYNC_STATE = "syncState";
    /**
     * is directory column.
     */
    public static final String IS_DIRECTORY = "isDirectory";
    /**
     * versioned column.
     */
    public static final String IS_VERSIONED = "isVersioned";
    /**
     * name column.
     */
    public static final String NAME = "name";
    /**
     * size column.
     */
    public static final String SIZE = "size";
    /**
     * modification date column.
     */
    public static final String MODIFICATION_DATE = "modificationDate";
    /**
     * mime column.
     */
    public static final String MIME_TYPE = "mimeType";

    public static final String LOCAL_STATE = "localState";
    /**
     * thumbnail column.
     */
    public static final String THUMBNAIL = "thumbnail";
    /**
     * medium thumbnail column.
     */
    public static final String MEDIUM_THUMBNAIL = "mediumThumbnail";
    /**
     * medium large thumbnail column.
     */
    public static final String MEDIUM_LARGE_THUMBNAIL = "mediumLargeThumbnail";

    /**
     * preview column.
     */
    public static final String PREVIEW = "preview";

    /**
     * stream column.
     */
    public static final String STREAM = "stream";
    /**
     * shareLink column.
     */
    public static final String SHARE_LINK = "shareLink";
    /**
     * filesCount column.
     */
    public static final String FILES_COUNT = "filesCount";
    /**
     * foldersCount column.
     */
    public static final String FOLDERS_COUNT = "foldersCount";
    /**
     * isGalleryable column.
     */
    public static final String IS_GALLERYABLE = "isGalleryable";
    /**
     * document column.
     */
    public static final String DOCUMENT = "document";
    /**
     * local id.
     */
    public static final String LOCAL_ID = "localId";

    /**
     * sha1 column.
     */
    public static final String SHA1 = "sha1";

    public static final String CREATOR_FIRSTNAME = "creator_firstname";
    public static final String CREATOR_LASTNAME = "creator_lasttname";
    public static final String CREATOR_EMAIL = "creator_email";
    public static final String CREATOR_INITIALS = "creator_initials";
    public static final String IS_WRITABLE_SHARE = "is_writable_share";

    public static final String PREDOMINANT_COLOR = "predominant_color";
    public static final String COVER = "cover";

    public static final String IS_SHARED_FOLDER = "is_shared_folder";
    public static final String IS_SHARED_FOLDER_CHILD = "is_shared_folder_child";
    public static final String CREATOR_IS_ME = "creator_is_me";

    /**
     * Default constructor.
     */
    public Item() {
        super();
    }

    /**
     * Prefers localId and falls back to the server id. For example, localId 5 with id 120 gives 5,
     * and a null localId with id 120 gives 120. If both are null, unboxing id throws a
     * NullPointerException.
     */
    public int id() {
        if (localId == null) {
            return id;
        } else {
            return localId;
        }
    }
    
    /**
     * Compares by reference on the enum, so a null syncState yields false here and in isToSync.
     */
    public boolean isSynced() {
        return syncState == SyncState.SYNCED;
    }
    
    public boolean isToSync() {
        return syncState == SyncState.TO_SYNC;
    }

    @Override
    public boolean equals(Object obj) {
        // Without a server id on both sides, or when obj is not an Item, equality rests entirely
        // on localId.
        if (id == null || !(obj instanceof Item) || ((Item) obj).id == null) {
            return equalsLocalId(obj);
        }

        final boolean equalsId = equalsId(obj);
        // Differing server ids still count as equal when the localIds match. For example, id 10
        // with localId 3 equals id 11 with localId 3.
        if (!equalsId) {
            return equalsLocalId(obj);
        }
        return equalsId;
    }

    public boolean equalsId(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Item)) {
            return false;
        }
        final Item other = (Item) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        // Reached only when the ids are equal. It makes two null server ids unequal unless both
        // references point to the same object.
        return (id != null || other.id != null);
    }

    public boolean equalsLocalId(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Item)) {
            return false;
        }
        final Item other = (Item) obj;
        if (localId == null) {
            if (other.localId != null) {
                return false;
            }
        } else if (!localId.equals(other.localId)) {
            return false;
        }
        // Two null localIds are likewise unequal unless both references point to the same object,
        // so unsaved items do not all collapse into one.
        return (localId != null || other.localId != null);
    }

    /**
     * With a constant hash, hash-based collections of Items still work but put everything in one
     * bucket, so lookups scan every element.
     */
    @Override
    public int hashCode() {
        // Equality can match on either the server id or localId, so the hash uses neither.
        return 31;
    }

    /**
     * Hashes by server id alone, giving 31 plus the id, so id 7 gives 38 and a null id gives 31.
     * hashCode does not use it.
     */
    public int hashCodeId() {
        final int prime = 31;
        int result = prime + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Same scheme as hashCodeId but keyed on localId; for example, localId 4 gives 35.
     */
    public int hashCodeLocalId() {
        final int prime = 31;
        int result = prime + ((localId == null) ? 0 : localId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Item(" + localId + "," + id + "," + name + "," + syncState + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeValue keeps null for the Integer and Long fields; the constructor reads them back
        // with readValue.
        dest.writeValue(localId);
        dest.writeValue(id);
        dest.writeValue(parentId);
        dest.writeString(name);
        dest.writeValue(size);
        dest.writeByte(isDir ? (byte) 1 : 0);
        // -1 marks a null date and is turned back into null when read.
        dest.writeLong(modificationDate != null ? modificationDate.getTime() : -1L);
        dest.writeString(mimeType);
        // The ordinal ties the parcel to the current order of the ItemLocalState constants on both
        // the writing and reading sides.
        dest.writeInt(localState == null ? -1 : localState.ordinal());
        dest.writeByte(isVersioned ? (byte) 1 : 0);
        dest.writeString(thumbnail);
        dest.writeString(mediumThumbnail);
        dest.writeString(mediumLargeThumbnail);
        dest.writeString(preview);
        dest.writeString(stream);
        dest.writeString(shareLink);
        dest.writeValue(filesCount);
        dest.writeValue(foldersCount);
        dest.writeByte(isGalleryable ? (byte) 1 : 0);
        dest.writeString(document);
        dest.writeInt(syncState != null ? syncState.ordinal() : -1);
        dest.writeString(sha1);
        dest.writeString(creatorFirstname);
        dest.writeString(creatorLastname);
        dest.writeString(creatorEmail);
        dest.writeString(creatorInitials);
        dest.writeByte(isWritableShare ? (byte) 1 : 0);
        // writeParcelable accepts a null creator, and the constructor reads the value back with
        // ItemCreator's class loader.
        dest.writeParcelable(creator, flags);
        dest.writeString(predominantColor);
        dest.writeString(cover);
        dest.writeByte(isSharedFolder ? (byte) 1 : 0);
        dest.writeByte(isSharedFolderChild ? (byte) 1 : 0);
        // Null and false both become 0, so after reading, creatorIsMe is never null.
        dest.writeByte(creatorIsMe != null && creatorIsMe ? (byte) 1 : 0);
    }

    /**
     * Reachable only through CREATOR. Each read mirrors one write in writeToParcel, in the same
     * order, so adding a field means changing both.
     */
    private Item(final Parcel in) {
        super();
        localId = (Integer) in.readValue(Integer.class.getClassLoader());
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        size = (Long) in.readValue(Long.class.getClassLoader());
        isDir = in.readByte() != 0;
        final long timestamp = in.readLong();
        modificationDate = timestamp == -1 ? null : new Date(timestamp);
        mimeType = in.readString();
        final int localStateValue = in.readInt();
        // -1 becomes null; any other value is an index into ItemLocalState.values().
        localState = localStateValue == -1 ? null : ItemLocalState.values()[localStateValue];
        isVersioned = in.readByte() != 0;
        thumbnail = in.readString();
        mediumThumbnail = in.readString();
        mediumLargeThumbnail = in.readString();
        preview = in.readString();
        stream = in.readString();
        shareLink = in.readString();
        filesCount = (Integer) in.readValue(Integer.class.getClassLoader());
        foldersCount = (Integer) in.readValue(Integer.class.getClassLoader());
        isGalleryable = in.readByte() != 0;
        document = in.readString();
        final int syncValue = in.readInt();
        // The same ordinal decoding as localState, applied to SyncState.
        syncState = syncValue != -1 ? SyncState.values()[syncValue] : null;
        sha1 = in.readString();
        creatorFirstname = in.readString();
        creatorLastname = in.readString();
        creatorEmail = in.readString();
        creatorInitials = in.readString();
        isWritableShare = in.readByte() != 0;
        creator = in.readParcelable(ItemCreator.class.getClassLoader());
        predominantColor = in.readString();
        cover = in.readString();
        isSharedFolder = in.readByte() != 0;
        isSharedFolderChild = in.readByte() != 0;
        creatorIsMe = in.readByte() != 0;
    }

    /**
     * Parcelable creator.
     */
    public static Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(final Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(final int size) {
            // Per the Parcelable contract, the array comes back with every slot null.
            return new Item[size];
        }
    };

    /**
     * Copies the nested creator into the five persisted creator columns. It must run after creator
     * is set and before the item is saved, or those columns keep their old values. When creator is
     * null it changes nothing.
     */
    public void fillCreator() {
        final ItemCreator creator = this.creator;
        if (creator == null) {
            return;
        }
        creatorEmail = creator.email;
        creatorFirstname = creator.firstName;
        creatorLastname = creator.lastName;
        creatorInitials = creator.initials;
        creatorIsMe = creator.isMe;
    }

    /**
     * True only when the thumbnail, mediumThumbnail and preview are all present;
     * mediumLargeThumbnail is not checked.
     */
    public boolean hasAllImgTransformations() {
        return thumbnail != null && mediumThumbnail != null && preview != null;
    }

    /**
     * Both a null state and NO_SYNC count as having no sync state.
     */
    public boolean hasSyncState() {
        return syncState != null && syncState != SyncState.NO_SYNC;
    }
}
