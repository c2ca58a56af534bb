/*
 * Supplies the items of one month, starting from a list handed in by the caller. loadItems first
 * delivers that list. When hasMore is set, it then asks the operation service for the month's
 * album items and delivers that result as a second callback. refreshItems does exactly the same.
 * The parcel keeps the month, the list, the hasMore flag and the shared base fields.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;

import java.util.ArrayList;
import java.util.List;

public class ItemForOneMonthDiaporamaSource extends AbstractDiaporamaSource {
	/**
	 * Starts empty in the no-arg constructor, so readTypedList has a list to fill.
	 */
	private List<Item> items;
	private String month;
	private boolean hasMore;

	@Override
	public void loadItems(Context context) {
		// Fired before any request, so the callback may be called twice: first with this list,
		// then with the fetched one.
		fireCallback(items);
		if (hasMore) {
			final ShareBoxApplication application = (ShareBoxApplication) context.getApplicationContext();
			// Only operationFinished is overridden here, so a failed request adds no callback
			// beyond the list already sent.
			application.getOperationService().getAlbumItemsForOneMonth(month, new BaseOperationResultListener<List<Item>>() {
				@Override
				public void operationFinished(Operation operation, final List<Item> resultData) {
					super.operationFinished(operation, resultData);
					fireCallback(resultData);
				}
			});
		}
	}

	@Override
	public void refreshItems(final Context context) {
		loadItems(context);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.month);
		dest.writeTypedList(items);
		dest.writeByte((byte) (hasMore ? 1 : 0));
		dest.writeParcelable(selectedItem, 0);
		dest.writeInt(sortType == null ? -1 : sortType.ordinal());
		dest.writeByte((byte) (modificationAllowed ? 1 : 0));
	}

	public ItemForOneMonthDiaporamaSource() {
		super();
		items = new ArrayList<Item>();
	}

	public ItemForOneMonthDiaporamaSource(Item selectedItem, String month, List<Item> items, boolean hasMore) {
		// The sort type is always DATE for this source.
		super(selectedItem, ItemActionFragment.SortType.DATE);
		this.month = month;
		this.items = items;
		this.hasMore = hasMore;
	}

	private ItemForOneMonthDiaporamaSource(Parcel in) {
		this();
		this.month = in.readString();
		// Read in the same order as writeToParcel: month, list, hasMore, then the base fields.
		in.readTypedList(this.items, Item.CREATOR);
		this.hasMore = in.readByte() != 0;
		this.selectedItem = in.readParcelable(Item.class.getClassLoader());
		int tmpSortType = in.readInt();
		this.sortType = tmpSortType == -1 ? null : ItemActionFragment.SortType.values()[tmpSortType];
		this.modificationAllowed = in.readByte() != 0;
	}

	public static Parcelable.Creator<ItemForOneMonthDiaporamaSource> CREATOR = new Parcelable.Creator<ItemForOneMonthDiaporamaSource>() {
		public ItemForOneMonthDiaporamaSource createFromParcel(Parcel source) {
			return new ItemForOneMonthDiaporamaSource(source);
		}

		public ItemForOneMonthDiaporamaSource[] newArray(int size) {
			return new ItemForOneMonthDiaporamaSource[size];
		}
	};

}
