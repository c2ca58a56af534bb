/*
 * Delivers a fixed list of items given at construction. It inherits refreshItems from
 * ItemDiaporamaSource, which fetches and merges the album and then calls this loadItems. A refresh
 * therefore ends by firing the same stored list again, and it still needs a selected item with a
 * parentId. The parcel holds the list followed by the base fields.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.ArrayList;
import java.util.List;

public class StaticItemDiaporamaSource extends ItemDiaporamaSource {
	private List<Item> items;

	@Override
	public void loadItems(Context context) {
		// Fires synchronously on the caller's thread, with no background work.
		fireCallback(items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.items);
		dest.writeParcelable(selectedItem, 0);
		dest.writeInt(sortType == null ? -1 : sortType.ordinal());
		dest.writeByte((byte) (modificationAllowed ? 1 : 0));
	}

	public StaticItemDiaporamaSource() {
		super();
		items = new ArrayList<Item>();
	}

	public StaticItemDiaporamaSource(Item selectedItem, List<Item> items, ItemActionFragment.SortType sortType) {
		// Modification is allowed by default.
		this(selectedItem, items, sortType, true);
	}

	public StaticItemDiaporamaSource(Item selectedItem, List<Item> items, ItemActionFragment.SortType sortType,
			boolean modificationAllowed) {
		super(selectedItem, sortType);
		this.items = items;
		this.modificationAllowed = modificationAllowed;
	}

	private StaticItemDiaporamaSource(Parcel in) {
		this();
		// Fills the list created by the no-arg constructor, in the same order as writeToParcel.
		in.readTypedList(this.items, Item.CREATOR);
		this.selectedItem = in.readParcelable(Item.class.getClassLoader());
		int tmpSortType = in.readInt();
		this.sortType = tmpSortType == -1 ? null : ItemActionFragment.SortType.values()[tmpSortType];
		this.modificationAllowed = in.readByte() != 0;
	}

	public static Parcelable.Creator<StaticItemDiaporamaSource> CREATOR = new Parcelable.Creator<StaticItemDiaporamaSource>() {
		public StaticItemDiaporamaSource createFromParcel(Parcel source) {
			return new StaticItemDiaporamaSource(source);
		}

		public StaticItemDiaporamaSource[] newArray(int size) {
			return new StaticItemDiaporamaSource[size];
		}
	};
}
