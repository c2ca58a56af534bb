package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

/**
 * The user who created an item, as the server sends it inside an item. Items read from the
 * database get one rebuilt from their creator_* columns, which may all be null.
 */
public class ItemCreator implements Parcelable, Comparable<ItemCreator> {

    public String email;

    public String firstName;

    public String lastName;

    public String initials;

    public Boolean isMe;

    public ItemCreator() {
        super();
    }

    /**
     * True when nothing identifies the creator: no email and no name.
     */
    public boolean isNotInitialized() {
        return email == null && firstName == null && lastName == null;
    }

    /**
     * Orders by first name, last name, then email, ignoring case, with missing parts as "". A
     * creator orders after a missing one.
     */
    @Override
    public int compareTo(final ItemCreator other) {
        if (other == null) {
            return 1;
        }
        int result = lower(firstName).compareTo(lower(other.firstName));
        if (result == 0) {
            result = lower(lastName).compareTo(lower(other.lastName));
        }
        if (result == 0) {
            result = lower(email).compareTo(lower(other.email));
        }
        return result;
    }

    private static String lower(final String value) {
        return value == null ? "" : value.toLowerCase(Locale.getDefault());
    }

    /**
     * Equal creators make one section when items are grouped by author.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemCreator)) {
            return false;
        }
        final ItemCreator that = (ItemCreator) o;
        return Objects.equals(email, that.email) && Objects.equals(firstName, that.firstName)
                && Objects.equals(lastName, that.lastName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, firstName, lastName);
    }

    @Override
    public String toString() {
        return "ItemCreator(" + firstName + "," + lastName + "," + email + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(initials);
        dest.writeValue(isMe);
    }

    private ItemCreator(final Parcel in) {
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        initials = in.readString();
        isMe = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ItemCreator> CREATOR = new Parcelable.Creator<ItemCreator>() {
        @Override
        public ItemCreator createFromParcel(final Parcel source) {
            return new ItemCreator(source);
        }

        @Override
        public ItemCreator[] newArray(final int size) {
            return new ItemCreator[size];
        }
    };
}
