package com.ixlalor.mobile.android.sharebox.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One property of a file, e.g. name "width", type "NUMBER", value "4032". The type tells how to
 * read the value: BOOLEAN, DATE (ISO-8601), GPSCOORDINATES ("lat,lng"), SIZE (bytes), NUMBER,
 * anything else is text.
 */
public class ItemProperty implements Parcelable {

    public String name;

    public String type;

    public String value;

    public ItemProperty() {
        super();
    }

    @Override
    public String toString() {
        return "ItemProperty(" + name + "," + type + "," + value + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(value);
    }

    private ItemProperty(final Parcel in) {
        name = in.readString();
        type = in.readString();
        value = in.readString();
    }

    public static final Parcelable.Creator<ItemProperty> CREATOR = new Parcelable.Creator<ItemProperty>() {
        @Override
        public ItemProperty createFromParcel(final Parcel source) {
            return new ItemProperty(source);
        }

        @Override
        public ItemProperty[] newArray(final int size) {
            return new ItemProperty[size];
        }
    };
}
