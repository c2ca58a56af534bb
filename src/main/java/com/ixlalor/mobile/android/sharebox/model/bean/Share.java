package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A share made by the user: a link or a mail to recipients, for some items or an album. Two
 * shares are equal when their ids are.
 */
public class Share implements Parcelable {

    public int id;

    public String name;

    public Date creationDate;

    /**
     * Null when the server sends a kind this version does not know.
     */
    public ShareType type;

    /**
     * How many times the share was opened.
     */
    public int nbAccess;

    public Integer filesCount;

    public List<Item> items;

    public List<ShareRecipient> recipients;

    public String mediumLargeThumbnail;

    public boolean isEnabled;

    /**
     * True when recipients may add files to the shared folder.
     */
    public boolean isWritable;

    /**
     * True when a password protects the share.
     */
    public boolean isSecured;

    public Share() {
        super();
    }

    /**
     * Number of recipients who opened the share; 0 without recipients.
     */
    public int countAccessedRecipient() {
        int count = 0;
        if (recipients != null) {
            for (ShareRecipient recipient : recipients) {
                if (recipient != null && recipient.accessed) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Share && id == ((Share) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Share(" + id + "," + type + "," + name + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order must mirror the parcel constructor. Lists are written with a presence flag so
        // that null comes back as null.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(creationDate != null ? creationDate.getTime() : -1L);
        dest.writeInt(type != null ? type.ordinal() : -1);
        dest.writeInt(nbAccess);
        dest.writeValue(filesCount);
        dest.writeByte(items != null ? (byte) 1 : 0);
        if (items != null) {
            dest.writeTypedList(items);
        }
        dest.writeByte(recipients != null ? (byte) 1 : 0);
        if (recipients != null) {
            dest.writeTypedList(recipients);
        }
        dest.writeString(mediumLargeThumbnail);
        dest.writeByte(isEnabled ? (byte) 1 : 0);
        dest.writeByte(isWritable ? (byte) 1 : 0);
        dest.writeByte(isSecured ? (byte) 1 : 0);
    }

    private Share(final Parcel in) {
        id = in.readInt();
        name = in.readString();
        final long timestamp = in.readLong();
        creationDate = timestamp == -1 ? null : new Date(timestamp);
        final int typeValue = in.readInt();
        type = typeValue == -1 ? null : ShareType.values()[typeValue];
        nbAccess = in.readInt();
        filesCount = (Integer) in.readValue(Integer.class.getClassLoader());
        if (in.readByte() != 0) {
            items = new ArrayList<>();
            in.readTypedList(items, Item.CREATOR);
        }
        if (in.readByte() != 0) {
            recipients = new ArrayList<>();
            in.readTypedList(recipients, ShareRecipient.CREATOR);
        }
        mediumLargeThumbnail = in.readString();
        isEnabled = in.readByte() != 0;
        isWritable = in.readByte() != 0;
        isSecured = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
        @Override
        public Share createFromParcel(final Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(final int size) {
            return new Share[size];
        }
    };
}
