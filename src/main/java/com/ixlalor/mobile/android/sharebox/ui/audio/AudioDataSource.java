/*
 * A playlist of items with a cursor, made Parcelable so it can be passed between Android
 * components. next wraps to the start after the last item, while previous stops at the first. The
 * list and the cursor are written to and read from a Parcel in the same order.
 */
package com.ixlalor.mobile.android.sharebox.ui.audio;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.ArrayList;
import java.util.List;

public class AudioDataSource implements Parcelable {
    /**
     * Filled once, by copying in the constructor or by reading from a parcel. The index is never
     * checked against it, so current() on an empty list throws.
     */
    private final List<Item> items = new ArrayList<>();
    private int current;

    public AudioDataSource(int current, @NonNull List<Item> items) {
        this.current = current;
        this.items.addAll(items);
    }

    public AudioDataSource() {
    }

    /**
     * With 3 items, current 2 becomes 3 and wraps to 0.
     */
    private int nextIndex() {
        current++;
        if (current >= items.size()) {
            current = 0;
        }
        return current;
    }

    /**
     * Clamps instead of wrapping, so at index 0 previous() returns the first item again.
     */
    private int previousIndex() {
        current--;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    @NonNull
    public Item current() {
        return items.get(current);
    }

    public boolean hasNext() {
        // Returns false at the last item even though next() would wrap to the first.
        return current + 1 < items.size();
    }

    public boolean hasPrevious() {
        return current - 1 >= 0;
    }

    @NonNull
    public Item next() {
        return items.get(nextIndex());

    }

    @NonNull
    public Item previous() {
        return items.get(previousIndex());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        // Must stay in the order the Parcel constructor reads: the list first, then the index.
        dest.writeInt(current);
    }

    private AudioDataSource(Parcel in) {
        this();
        in.readTypedList(items, Item.CREATOR);
        current = in.readInt();
    }

    public static Creator<AudioDataSource> CREATOR = new Creator<AudioDataSource>() {
        @Override
        public AudioDataSource createFromParcel(Parcel source) {
            return new AudioDataSource(source);
        }

        @Override
        public AudioDataSource[] newArray(int size) {
            return new AudioDataSource[size];
        }
    };
}
