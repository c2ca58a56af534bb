/*
 * An album row mapped to the "album" table through ORMLite annotations that can also be passed
 * between Android components as a Parcelable. Identity rests on itemId alone: equals and hashCode
 * both use it, so two albums whose itemId is null compare equal. writeToParcel and the private
 * Parcel constructor must write and read the same fields in the same order, or every later field
 * will be decoded from the wrong bytes. The items list has no column mapping and is carried only
 * through the parcel.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Album.ALBUM_TABLE)
public class Album implements Parcelable {

    /**
     * Marked id = true without generation, so the caller has to set itemId before the row is
     * saved; ORMLite uses it as the primary key.
     */
    @DatabaseField(columnName = ID, id = true)
    public Integer itemId;

    @DatabaseField(columnName = PARENT_ID, index = true)
    public Integer parentId;

    @DatabaseField(columnName = IMAGE_COUNT)
    public Integer imageCount;

    @DatabaseField(columnName = VIDEO_COUNT)
    public Integer videoCount;

    @DatabaseField(columnName = NAME)
    public String name;

    @DatabaseField(columnName = MODIFICATION_DATE)
    public Date modificationDate;

    @DatabaseField(columnName = PREVIEW)
    public String preview;

    @DatabaseField(columnName = MEDIUM_LARGE_THUMBNAIL)
    public String mediumLargeThumbnail;

    @DatabaseField(columnName = READ)
    public boolean read;

    @DatabaseField(columnName = PREDOMINANT_COLOR)
    public String predominantColor;

    /**
     * Not annotated, so ORMLite never stores it. It is filled by callers or by the parcel
     * constructor, and it starts as an empty list so readTypedList has a list to fill.
     */
    public List<Item> items = new ArrayList<Item>();

    /**
     * Table name.
     */
    public static final String ALBUM_TABLE = "album";

    /**
     * id column.
     */
    public static final String ID = "id";

    /**
     * parent column.
     */
    public static final String PARENT_ID = "parentId";

    /**
     * image count column.
     */
    public static final String IMAGE_COUNT = "imageCount";

    /**
     * video count column.
     */
    public static final String VIDEO_COUNT = "videoCount";

    /**
     * name column.
     */
    public static final String NAME = "name";

    /**
     * modification date column.
     */
    public static final String MODIFICATION_DATE = "modificationDate";

    /**
     * preview column.
     */
    public static final String PREVIEW = "preview";

    /**
     * medium large thumbnail column.
     */
    public static final String MEDIUM_LARGE_THUMBNAIL = "mediumLargeThumbnail";

    /**
     * read column.
     */
    public static final String READ = "read";

    /**
     * predominant color column.
     */
    public static final String PREDOMINANT_COLOR = "predominant_color";

    public Album() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Album)) {
            return false;
        }
        final Album other = (Album) obj;
        // A null itemId equals only another null itemId. This matches hashCode, where a null id
        // hashes to the same value, 31.
        if (itemId == null) {
            return other.itemId == null;
        } else
            return itemId.equals(other.itemId);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result is 31 plus the id's hash; for example itemId 7 gives 38. A null id gives 31.
        result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Album [itemId=" + itemId + ", name=" + name + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeValue is used for the Integer fields so that null survives the round trip;
        // readValue restores it as null.
        dest.writeValue(itemId);
        dest.writeValue(parentId);
        dest.writeValue(imageCount);
        dest.writeValue(videoCount);
        dest.writeString(name);
        // A null date is encoded as -1, and the constructor turns -1 back into null.
        dest.writeLong(modificationDate != null ? modificationDate.getTime() : -1L);
        dest.writeString(preview);
        dest.writeString(mediumLargeThumbnail);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any non-zero value.
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(predominantColor);
        // Each item is written through Item.writeToParcel, and the constructor reads the items
        // back with Item.CREATOR.
        dest.writeTypedList(items);
    }

    /**
     * Reachable only through CREATOR. Each read here mirrors one write in writeToParcel, in the
     * same order.
     */
    private Album(final Parcel in) {
        super();
        itemId = (Integer) in.readValue(Integer.class.getClassLoader());
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
        imageCount = (Integer) in.readValue(Integer.class.getClassLoader());
        videoCount = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        final long timestamp = in.readLong();
        modificationDate = timestamp == -1 ? null : new Date(timestamp);
        preview = in.readString();
        mediumLargeThumbnail = in.readString();
        read = in.readByte() != 0;
        predominantColor = in.readString();
        // Reads into the list created by the field initializer, which has already run before this
        // line.
        in.readTypedList(items, Item.CREATOR);
    }

    /**
     * Parcelable creator.
     */
    public static Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(final Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(final int size) {
            return new Album[size];
        }
    };

}
