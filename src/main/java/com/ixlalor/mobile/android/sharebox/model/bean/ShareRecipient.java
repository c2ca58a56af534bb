/*
 * Holds one recipient's id, email, names, access flags and last access date, and carries them
 * through a Parcel. writeToParcel writes them in field order and the private constructor reads
 * them in that same order, so the two must change together. Only the email takes part in equals
 * and hashCode.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

/**
 * A person a share was sent to by mail. Two recipients are equal when their emails are.
 */
public class ShareRecipient implements Parcelable {

    /**
     * Stays 0 for recipients built on the device, such as those that ShareUtils makes, and is left
     * out of equality.
     */
    public int id;

    public String email;

    public String firstName;

    public String lastName;

    /**
     * True once the recipient opened the share.
     */
    public boolean accessed;

    /**
     * True once the recipient imported the share into an account.
     */
    public boolean linked;

    public Date lastAccessDate;

    public ShareRecipient() {
        super();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShareRecipient)) {
            return false;
        }
        // Recipients with the same email are equal whatever their id, names or flags are; two
        // recipients with null emails are equal too.
        return Objects.equals(email, ((ShareRecipient) o).email);
    }

    @Override
    public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ShareRecipient(" + id + "," + email + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // Each flag takes one byte, 1 or 0; the constructor reads any nonzero byte as true.
        dest.writeByte(accessed ? (byte) 1 : 0);
        dest.writeByte(linked ? (byte) 1 : 0);
        // -1 stands for a null date.
        dest.writeLong(lastAccessDate != null ? lastAccessDate.getTime() : -1L);
    }

    private ShareRecipient(final Parcel in) {
        id = in.readInt();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        accessed = in.readByte() != 0;
        linked = in.readByte() != 0;
        final long timestamp = in.readLong();
        // Any other stored time becomes a Date, including 0, the epoch itself.
        lastAccessDate = timestamp == -1 ? null : new Date(timestamp);
    }

    public static final Parcelable.Creator<ShareRecipient> CREATOR = new Parcelable.Creator<ShareRecipient>() {
        @Override
        public ShareRecipient createFromParcel(final Parcel source) {
            return new ShareRecipient(source);
        }

        @Override
        public ShareRecipient[] newArray(final int size) {
            return new ShareRecipient[size];
        }
    };
}
