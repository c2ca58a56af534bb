/*
 * Holds a contact's first name, last name and email and carries them through a Parcel in that
 * order. Ordering goes through sortKey, which builds the shown name, and then falls back to the
 * email. Equality and hashing use the email alone, so two contacts with equal emails but different
 * names are equal yet can compare apart.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

/**
 * A contact of the user's address book kept by the server. Contacts sort by the name shown for
 * them (first and last name, or the email when there is no name), ignoring case. Two contacts are
 * equal when their emails are, since names get edited.
 */
public class SBContact implements Parcelable, Comparable<SBContact> {

    public String firstName;

    public String lastName;

    public String email;

    public SBContact() {
        super();
    }

    public SBContact(final String firstName, final String lastName, final String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /**
     * True when both the first and the last name are given.
     */
    public boolean isFilled() {
        // Checks only for null or empty, without trimming, so here a name made of spaces counts as
        // given.
        return !isEmpty(firstName) && !isEmpty(lastName);
    }

    private static boolean isEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Trims each name and adds a space only after a non-empty first part, then lowercases in the
     * default locale; e.g. " Ann " and "Lee" give "ann lee", while "" and "Lee" give "lee".
     */
    private String sortKey() {
        final StringBuilder sb = new StringBuilder();
        if (firstName != null) {
            sb.append(firstName.trim());
        }
        if (lastName != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName.trim());
        }
        // Falls back to the email only when both names are missing or trim to nothing.
        if (sb.length() == 0 && email != null) {
            sb.append(email);
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    @Override
    public int compareTo(final SBContact other) {
        int result = sortKey().compareTo(other.sortKey());
        if (result == 0) {
            // Breaks ties on the shown name by email, ignoring case; String.valueOf turns a null
            // email into the text "null", which then sorts as that word.
            result = String.valueOf(email).compareToIgnoreCase(String.valueOf(other.email));
        }
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SBContact)) {
            return false;
        }
        return Objects.equals(email, ((SBContact) o).email);
    }

    @Override
    public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SBContact(" + firstName + "," + lastName + "," + email + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the parcel constructor's read order.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
    }

    private SBContact(final Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    public static final Parcelable.Creator<SBContact> CREATOR = new Parcelable.Creator<SBContact>() {
        @Override
        public SBContact createFromParcel(final Parcel source) {
            return new SBContact(source);
        }

        @Override
        public SBContact[] newArray(final int size) {
            return new SBContact[size];
        }
    };
}
