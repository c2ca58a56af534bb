/*
 * Supplies the items of a search result kept in the application's search memory cache under
 * searchId. loadItems delivers the cached result's items at once. refreshItems reruns the cached
 * query with the current sort type through the operation service and delivers the new items.
 * Modification is reported as not allowed whatever the inherited flag holds, though the flag is
 * still parceled.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.SearchItemsResult;
import com.ixlalor.mobile.android.sharebox.model.search.SearchMemoryCache;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;

public class SearchItemDiaporamaSource extends AbstractDiaporamaSource {
	/**
	 * Key into SearchMemoryCache. Both loadItems and refreshItems dereference the entry, so it
	 * must be present when they run.
	 */
	private String searchId;

	@Override
	public boolean modificationAllowed() {
		// Overrides the base flag, so neither constructors nor parcels can turn modification on
		// for search results.
		return false;
	}

	@Override
	public void loadItems(Context context) {
		ShareBoxApplication application = (ShareBoxApplication) context.getApplicationContext();
		SearchMemoryCache cache = application.getSearchMemoryCache();
		// The cached searchData is cast to SearchItemsResult, so the entry must hold that type.
		fireCallback(((SearchItemsResult) cache.get(searchId).searchData).items);
	}

	@Override
	public void refreshItems(final Context context) {
		ShareBoxApplication application = (ShareBoxApplication) context.getApplicationContext();
		SearchMemoryCache cache = application.getSearchMemoryCache();
		application.getOperationService().searchItems(cache.get(searchId).searchQuery, sortType,
				new BaseOperationResultListener<SearchItemsResult>() {

					@Override
					public void operationFinished(Operation operation, SearchItemsResult resultData) {
						super.operationFinished(operation, resultData);
						// The fresh result's items go to the callback; the cache entry is not
						// updated here.
						fireCallback(resultData.items);
					}
				});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// searchId is written first, and the parcel constructor reads it first.
		dest.writeString(this.searchId);
		dest.writeParcelable(selectedItem, 0);
		dest.writeInt(sortType == null ? -1 : sortType.ordinal());
		dest.writeByte((byte) (modificationAllowed ? 1 : 0));
	}

	public SearchItemDiaporamaSource() {
		super();
	}

	public SearchItemDiaporamaSource(Item selectedItem, ItemActionFragment.SortType sortType, String id) {
		super(selectedItem, sortType);
		searchId = id;
	}

	private SearchItemDiaporamaSource(Parcel in) {
		this();
		this.searchId = in.readString();
		this.selectedItem = in.readParcelable(Item.class.getClassLoader());
		int tmpSortType = in.readInt();
		this.sortType = tmpSortType == -1 ? null : ItemActionFragment.SortType.values()[tmpSortType];
		this.modificationAllowed = in.readByte() != 0;
	}

	public static Parcelable.Creator<SearchItemDiaporamaSource> CREATOR = new Parcelable.Creator<SearchItemDiaporamaSource>() {
		public SearchItemDiaporamaSource createFromParcel(Parcel source) {
			return new SearchItemDiaporamaSource(source);
		}

		public SearchItemDiaporamaSource[] newArray(int size) {
			return new SearchItemDiaporamaSource[size];
		}
	};

}
