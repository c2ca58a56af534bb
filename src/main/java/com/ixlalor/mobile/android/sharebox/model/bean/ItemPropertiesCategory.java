/*
 * Holds a category's name and its properties and carries both through a Parcel. writeToParcel
 * writes the name and then the typed list, and the private parcel constructor reads them back in
 * that order through ItemProperty.CREATOR. Equality and hashing use only the name, so equal
 * categories can hold different lists.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A named group of file properties, e.g. "CHARACTERISTICS". Two categories are equal when their
 * names are, so a category keeps its collapsed state after being read again.
 */
public class ItemPropertiesCategory implements Parcelable {

    public String name;

    public List<ItemProperty> properties = new ArrayList<>();

    public ItemPropertiesCategory() {
        super();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ItemPropertiesCategory && Objects.equals(name, ((ItemPropertiesCategory) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals; a null name hashes to 0, and all null-named
        // categories are equal.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ItemPropertiesCategory(" + name + "," + properties + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeTypedList(properties);
    }

    private ItemPropertiesCategory(final Parcel in) {
        name = in.readString();
        // The field initializer has already created the list, so readTypedList has an instance to
        // fill.
        in.readTypedList(properties, ItemProperty.CREATOR);
    }

    public static final Parcelable.Creator<ItemPropertiesCategory> CREATOR = new Parcelable.Creator<ItemPropertiesCategory>() {
        @Override
        public ItemPropertiesCategory createFromParcel(final Parcel source) {
            return new ItemPropertiesCategory(source);
        }

        @Override
        public ItemPropertiesCategory[] newArray(final int size) {
            return new ItemPropertiesCategory[size];
        }
    };
}
